/*
 * Lists TimeShopInfo entries. Each TimeShopListHolder is given both the stored Activity and this
 * adapter, so a row has access to both.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import android.app.Activity;

import com.gc.gamemonitor.parent.domain.TimeShopList.TimeShopInfo;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.TimeShopListHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 时间商城
 *
 */
public class TimeShopListAdapter extends BaseListViewAdapter<TimeShopInfo> {

	/**
	 * Set once in the constructor and passed to every holder.
	 */
	private Activity activity;

	public TimeShopListAdapter(ArrayList<TimeShopInfo> listData, Activity activity) {
		super(listData);
		this.activity = activity;
	}

	@Override
	public ArrayList<TimeShopInfo> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Position is unused, and a new holder is built on each call.
		return new TimeShopListHolder(activity, this);
	}

}
