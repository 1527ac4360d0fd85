/*
 * Lists MessageInfo entries and creates for each row a MessageListHolder holding a reference to
 * this adapter.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.MessageList.MessageInfo;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.MessageListHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageListAdapter extends BaseListViewAdapter<MessageInfo> {

	public MessageListAdapter(ArrayList<MessageInfo> listData) {
		super(listData);
	}

	@Override
	public ArrayList<MessageInfo> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Position is ignored, and every holder shares this same adapter.
		return new MessageListHolder(this);
	}

}
