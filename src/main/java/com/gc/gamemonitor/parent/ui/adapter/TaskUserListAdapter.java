/*
 * Lists plain String entries. Each row gets a TaskUserListHolder built from the Activity stored at
 * construction.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import android.app.Activity;

import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.TaskUserListHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 添加任务:任务用户列表
 */
public class TaskUserListAdapter extends BaseListViewAdapter<String> {
	private Activity activity;

	/**
	 * Only the Activity is kept, and the list goes to the base adapter alone.
	 */
	public TaskUserListAdapter(ArrayList<String> listData, Activity activity) {
		super(listData);
		this.activity = activity;

	}

	@Override
	public ArrayList<String> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Ignores position, and every holder shares the one Activity.
		return new TaskUserListHolder(activity);
	}

}
