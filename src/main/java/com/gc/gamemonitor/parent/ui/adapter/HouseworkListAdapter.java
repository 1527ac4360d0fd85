/*
 * Lists HouseworkInfoBean entries. Each HouseworkListHolder receives both the list and this
 * adapter, so rows can read and change the adapter's selected id, its update list and the shared
 * mode.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.HouseworkInfoList;
import com.gc.gamemonitor.parent.domain.HouseworkInfoList.HouseworkInfoBean;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.HouseworkListHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 任務列表
 */
public class HouseworkListAdapter extends BaseListViewAdapter<HouseworkInfoBean> {
	public static final int HOUSEWORK_LIST_MODE_VIEW = 0;
	public static final int HOUSEWORK_LIST_MODE_EDIT = 1;
	/**
	 * Static, so the view or edit mode is shared by all instances. The constructor does not reset
	 * it, so a new adapter starts in whatever mode was last set.
	 */
	public static int houseworkListMode = HOUSEWORK_LIST_MODE_VIEW;

	/**
	 * Stays -1 until set, and unlike the mode it belongs to each instance.
	 */
	public long checkedHouseworkId = -1L;// 選中HouseworkInfo的id

	/**
	 * Starts empty for each adapter, and the constructor's clear leaves it empty.
	 */
	public ArrayList<HouseworkInfoBean> updateTimeList = new ArrayList<HouseworkInfoList.HouseworkInfoBean>();

	private ArrayList<HouseworkInfoBean> listData;

	public HouseworkListAdapter(ArrayList<HouseworkInfoBean> listData) {
		super(listData);
		this.listData = listData;
		updateTimeList.clear();
	}

	@Override
	public ArrayList<HouseworkInfoBean> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		return new HouseworkListHolder(listData, this);
	}

}
