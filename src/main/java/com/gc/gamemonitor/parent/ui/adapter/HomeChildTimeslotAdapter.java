/*
 * Pages the home screen's time slots for the current day using only base adapter behaviour, one
 * page per list entry, in list order.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.ui.adapter.base.BasePagerListAdapter;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;

import java.util.List;

/**
 * 首页孩子当天的时间段
 */
public class HomeChildTimeslotAdapter extends BasePagerListAdapter {

    public HomeChildTimeslotAdapter(List<BasePager> listPagers) {
        super(listPagers);
    }
}
