/*
 * Pages the home screen's bottom-navigation screens, adding nothing to the base adapter; the given
 * list sets the pages.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.ui.adapter.base.BasePagerListAdapter;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;

import java.util.List;

/**
 * 首页底部导航的各个页面
 */
public class TabPagerAdapter extends BasePagerListAdapter {

    public TabPagerAdapter(List<BasePager> listPagers) {
        super(listPagers);
    }
}
