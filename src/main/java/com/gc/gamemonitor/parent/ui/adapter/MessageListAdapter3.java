/*
 * Lists OneUserMsgBean entries. It forwards one flag and the Activity, both stored at
 * construction, to each MessageListHolder3 it creates.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import android.app.Activity;

import com.gc.gamemonitor.parent.domain.OneUserMsgBean;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.MessageListHolder3;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageListAdapter3 extends BaseListViewAdapter<OneUserMsgBean> {
	private boolean isAllChildMsg;
	private Activity activity;

	/**
	 * The flag and Activity are fixed for this adapter, so every row it builds shares them.
	 */
	public MessageListAdapter3(ArrayList<OneUserMsgBean> listData, boolean isAllChildMsg, Activity activity) {
		super(listData);
		this.isAllChildMsg = isAllChildMsg;
		this.activity = activity;
	}

	@Override
	public ArrayList<OneUserMsgBean> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Ignores position and returns a fresh holder on each call.
		return new MessageListHolder3(isAllChildMsg, activity);
	}

}
