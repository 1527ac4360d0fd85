/*
 * Binds a list of UserInfo entries to rows through the base adapter, and gives each
 * AddUserListHolder the same list the adapter was constructed with.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.UserList.UserInfo;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.AddUserListHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 新增用戶
 *
 */
public class AddUserListAdapter extends BaseListViewAdapter<UserInfo> {
	/**
	 * Kept here so getHolder can hand the full list, not just one item, to every row holder.
	 */
	private ArrayList<UserInfo> listData;

	public AddUserListAdapter(ArrayList<UserInfo> listData) {
		super(listData);
		this.listData = listData;
	}

	@Override
	public ArrayList<UserInfo> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		return new AddUserListHolder(listData);
	}

}
