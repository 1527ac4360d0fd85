/*
 * Lists UserList.UserInfo entries for a user page. Each UserManagerHolder receives the stored
 * Activity and the full list given at construction.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import android.app.Activity;

import com.gc.gamemonitor.parent.domain.UserList.UserInfo;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.UserManagerHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 用户页面
 *
 */
public class UserManagerAdapter extends BaseListViewAdapter<UserInfo> {
	private Activity mActivity;
	/**
	 * Kept so that every holder can see the whole list, not only its own row's item.
	 */
	private ArrayList<UserInfo> listData;

	public UserManagerAdapter(Activity activity,ArrayList<UserInfo> listData) {
		super(listData);
		mActivity=activity;
		this.listData = listData;
	}

	@Override
	public ArrayList<UserInfo> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Ignores position and builds a new holder with the same Activity and list each time.
		return new UserManagerHolder(mActivity,listData);
	}

}
