/*
 * Lists TaskTypeInfo entries and keeps the chosen type in a static id. Each TaskTypeListHolder
 * receives this adapter.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.TaskTypeList.TaskTypeInfo;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.TaskTypeListHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 添加任务:任务类型列表
 */
public class TaskTypeListAdapter extends BaseListViewAdapter<TaskTypeInfo> {
	/**
	 * Static, so one selection is shared by all instances, and -1 is its value before anything is
	 * chosen.
	 */
	public static long checkedTypeId = -1L;// 选中任务类型的id

	public TaskTypeListAdapter(ArrayList<TaskTypeInfo> listData) {
		super(listData);
		// Creating any new adapter puts the shared selection back to -1 for every reader of this
		// field.
		checkedTypeId = -1L;
	}

	@Override
	public ArrayList<TaskTypeInfo> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		return new TaskTypeListHolder(this);
	}

}
