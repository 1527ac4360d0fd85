/*
 * Shows RunningAppInfo entries in a list. Each row uses a new RunningAppHolder built without
 * arguments.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.RunningAppList.RunningAppInfo;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.RunningAppHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 正在运行的应用列表
 */
public class RunningAppAdapter extends BaseListViewAdapter<RunningAppInfo> {

	public RunningAppAdapter(ArrayList<RunningAppInfo> listData) {
		super(listData);
	}

	@Override
	public ArrayList<RunningAppInfo> onLoadMore() {
		// Returns null rather than supplying more items.
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		return new RunningAppHolder();
	}

}
