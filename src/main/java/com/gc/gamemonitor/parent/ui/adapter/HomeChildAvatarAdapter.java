/*
 * Pages the home screen's child avatars with the base pager behaviour unchanged, so pages and
 * their order come from the given list.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.ui.adapter.base.BasePagerListAdapter;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;

import java.util.List;

/**
 * 首页孩子头像
 */
public class HomeChildAvatarAdapter extends BasePagerListAdapter {

    public HomeChildAvatarAdapter(List<BasePager> listPagers) {
        super(listPagers);
    }
}
