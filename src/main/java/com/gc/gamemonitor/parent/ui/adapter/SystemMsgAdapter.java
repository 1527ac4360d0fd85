/*
 * Lists SystemMsgInfo entries through the base adapter. Each row gets a new SystemMsgHolder with
 * no link to the adapter.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.SystemMsgList.SystemMsgInfo;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.SystemMsgHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 消息列表
 *
 */
public class SystemMsgAdapter extends BaseListViewAdapter<SystemMsgInfo> {

	public SystemMsgAdapter(ArrayList<SystemMsgInfo> listData) {
		super(listData);
	}

	@Override
	public ArrayList<SystemMsgInfo> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Position is unused, so every call builds an identical holder.
		return new SystemMsgHolder();
	}

}
