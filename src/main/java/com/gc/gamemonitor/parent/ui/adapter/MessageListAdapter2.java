/*
 * Lists OneUserMsgBean entries. The two flags and the Activity given at construction are stored
 * and passed unchanged to each MessageListHolder2, so every row is built with the same settings.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import android.app.Activity;

import com.gc.gamemonitor.parent.domain.OneUserMsgBean;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.MessageListHolder2;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageListAdapter2 extends BaseListViewAdapter<OneUserMsgBean> {
	private boolean isAllChildMsg;
	private boolean isDeal;
	private Activity activity;

	/**
	 * The flags are fixed at construction, so showing rows with other flag values needs a new
	 * adapter.
	 */
	public MessageListAdapter2(ArrayList<OneUserMsgBean> listData, boolean isAllChildMsg, Activity activity, boolean isDeal) {
		super(listData);
		this.isAllChildMsg = isAllChildMsg;
		this.activity = activity;
		this.isDeal = isDeal;
	}

	@Override
	public ArrayList<OneUserMsgBean> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Position is unused, and each call builds a new holder.
		return new MessageListHolder2(isAllChildMsg, activity, isDeal);
	}

}
