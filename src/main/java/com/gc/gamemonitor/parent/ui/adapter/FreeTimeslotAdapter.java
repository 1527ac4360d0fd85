/*
 * Lists OneUserTimeSlot entries. Each FreeTimeslotHolder is given a reference to this adapter, so
 * a row can reach the adapter that owns it.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.OneUserTimeSlot;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.FreeTimeslotHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 设置自由时段列表
 *
 */
public class FreeTimeslotAdapter extends BaseListViewAdapter<OneUserTimeSlot> {

	public FreeTimeslotAdapter(ArrayList<OneUserTimeSlot> listData) {
		super(listData);
	}

	@Override
	public ArrayList<OneUserTimeSlot> onLoadMore() {
		// Returns null rather than a further page.
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		return new FreeTimeslotHolder(this);
	}

}
