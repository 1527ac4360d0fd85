/*
 * Shows DeviceInfo entries in a list. The Activity and device type passed in are stored and
 * forwarded unchanged to each DeviceListHolder2 it creates.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import android.app.Activity;

import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList.DeviceInfo;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.DeviceListHolder2;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 已连接设备列表
 */
public class DeviceListAdapter2 extends BaseListViewAdapter<DeviceInfo> {
	private Activity mActivity;
	/**
	 * Fixed for the adapter's lifetime, so all rows are built with the same type value.
	 */
	private int deviceType;

	public DeviceListAdapter2(ArrayList<DeviceInfo> listData,Activity activity,int deviceType) {
		super(listData);
		mActivity=activity;
		this.deviceType=deviceType;
	}

	@Override
	public ArrayList<DeviceInfo> onLoadMore() {
		// Returns null instead of a further page of items.
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		return new DeviceListHolder2(mActivity,deviceType);
	}

}
