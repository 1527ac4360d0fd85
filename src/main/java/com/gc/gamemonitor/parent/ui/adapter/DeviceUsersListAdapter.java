/*
 * Renders DeviceUseinfoBean entries through the base adapter. Each row gets a plain
 * DeviceUsersListHolder with no reference back to the adapter or its data.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.DeviceUseinfoBean;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.DeviceUsersListHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 设备使用者列表
 *
 */
public class DeviceUsersListAdapter extends BaseListViewAdapter<DeviceUseinfoBean> {

	public DeviceUsersListAdapter(ArrayList<DeviceUseinfoBean> listData) {
		super(listData);
	}

	@Override
	public ArrayList<DeviceUseinfoBean> onLoadMore() {
		// Returns null, so no extra items are produced here.
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		return new DeviceUsersListHolder();
	}

}
