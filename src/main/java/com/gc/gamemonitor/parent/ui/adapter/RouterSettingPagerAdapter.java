/*
 * Pages the router-setting screens with the base adapter unchanged, so the caller's list decides
 * how many pages there are and their order.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.ui.adapter.base.BasePagerListAdapter;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;

import java.util.List;

/**
 * 路由器设置的各个页面
 */
public class RouterSettingPagerAdapter extends BasePagerListAdapter {

    public RouterSettingPagerAdapter(List<BasePager> listPagers) {
        super(listPagers);
    }
}
