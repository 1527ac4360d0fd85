/*
 * Shows FamilyAllDeviceList.UserInfo entries. A ConnectUsersHolder is created for each row from
 * the Activity given at construction, and this class adds no paging of its own.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import android.app.Activity;

import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList.UserInfo;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.ConnectUsersHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 連接設備頁面
 *
 */
public class ConnectUsersAdapter extends BaseListViewAdapter<UserInfo> {

	private Activity mActivity;

	public ConnectUsersAdapter(ArrayList<UserInfo> listData,Activity activity) {
		super(listData);
		mActivity=activity;
	}

	@Override
	public ArrayList<UserInfo> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Position is unused. Every call builds a new holder bound to the same Activity.
		return new ConnectUsersHolder(mActivity);
	}

}
