/*
 * Pages task lists grouped by label, taking each tab title from the pager shown at that position.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.ui.adapter.base.BasePagerListAdapter;
import com.gc.gamemonitor.parent.ui.pagers.LabelTaskListPager;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;

import java.util.List;

/**
 * 按任务分组的任务列表页面，标题是分组名
 */
public class LabelTaskPagerAdapter extends BasePagerListAdapter {

    public LabelTaskPagerAdapter(List<BasePager> listPagers) {
        super(listPagers);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every entry in the list must be a LabelTaskListPager; any other BasePager here fails the
        // cast when the tab strip asks for titles.
        return ((LabelTaskListPager) listPagers.get(position)).getTitle();
    }
}
