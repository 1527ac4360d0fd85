/*
 * Pages each child's time-slot settings, using the pager at each position to supply that tab's
 * title, the child's name.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.ui.adapter.base.BasePagerListAdapter;
import com.gc.gamemonitor.parent.ui.pagers.TimeSlotSetPager;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;

import java.util.List;

/**
 * 每个孩子的时间段设置页面，标题是孩子的名字
 */
public class TimeslotPagerAdapter extends BasePagerListAdapter {

    public TimeslotPagerAdapter(List<BasePager> listPagers) {
        super(listPagers);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every entry must be a TimeSlotSetPager, or the cast fails when a tab strip builds its
        // titles.
        return ((TimeSlotSetPager) listPagers.get(position)).getTitle();
    }
}
