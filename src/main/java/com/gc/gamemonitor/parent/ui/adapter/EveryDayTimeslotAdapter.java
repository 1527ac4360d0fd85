/*
 * Lists OneUserTimeSlot entries through the base adapter and creates a fresh
 * EveryDayTimeslotHolder for each requested row, with no link back to the adapter.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.OneUserTimeSlot;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.EveryDayTimeslotHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 设置指定时段的使用时限--每天一样的时限
 *
 */
public class EveryDayTimeslotAdapter extends BaseListViewAdapter<OneUserTimeSlot> {

	public EveryDayTimeslotAdapter(ArrayList<OneUserTimeSlot> listData) {
		super(listData);
	}

	@Override
	public ArrayList<OneUserTimeSlot> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Position is unused, so every row gets an identically built holder.
		return new EveryDayTimeslotHolder();
	}

}
