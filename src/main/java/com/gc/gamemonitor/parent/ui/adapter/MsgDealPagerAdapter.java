/*
 * Pages the two message-handling screens with plain base pager behaviour; pages and order are
 * whatever the caller's list holds.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.ui.adapter.base.BasePagerListAdapter;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;

import java.util.List;

/**
 * 消息处理的两个页面
 */
public class MsgDealPagerAdapter extends BasePagerListAdapter {

    public MsgDealPagerAdapter(List<BasePager> listPagers) {
        super(listPagers);
    }
}
