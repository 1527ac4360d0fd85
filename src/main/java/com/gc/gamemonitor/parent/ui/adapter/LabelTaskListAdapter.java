/*
 * Lists OneUserTaskBean entries. Each LabelTaskListHolder is given the list and this adapter, so
 * rows can work with the selected task id, the update list and the static mode.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.OneUserTaskBean;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.LabelTaskListHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 设置任务标签的任务
 */
public class LabelTaskListAdapter extends BaseListViewAdapter<OneUserTaskBean> {
	public static final int TASK_LIST_MODE_VIEW = 0;
	public static final int TASK_LIST_MODE_EDIT = 1;
	/**
	 * Static and never reset by the constructor, so the mode carries over to later adapters.
	 */
	public static int taskListMode = TASK_LIST_MODE_VIEW;

	/**
	 * Stays -1 until a row sets it, and it is held per instance.
	 */
	public long checkedTaskId = -1L;// 選中TaskInfo的id

	/**
	 * Each adapter gets its own list, which is empty at construction.
	 */
	public ArrayList<OneUserTaskBean> updateTimeList = new ArrayList<OneUserTaskBean>();

	private ArrayList<OneUserTaskBean> listData;

	public LabelTaskListAdapter(ArrayList<OneUserTaskBean> listData) {
		super(listData);
		this.listData = listData;
		updateTimeList.clear();
	}

	@Override
	public ArrayList<OneUserTaskBean> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		return new LabelTaskListHolder(listData, this);
	}

}
