/*
 * Lists TimeslotBean entries. Each TimeslotHolder is given a reference to this adapter.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.TimeslotBean;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.TimeslotHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 設置時間段
 *
 */
public class TimeslotAdapter extends BaseListViewAdapter<TimeslotBean> {

	public TimeslotAdapter(ArrayList<TimeslotBean> listData) {
		super(listData);
	}

	@Override
	public ArrayList<TimeslotBean> onLoadMore() {
		// Returns null instead of further items.
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Ignores position and builds a fresh holder each time.
		return new TimeslotHolder(this);
	}

}
