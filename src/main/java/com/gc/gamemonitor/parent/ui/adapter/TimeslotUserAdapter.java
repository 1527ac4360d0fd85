/*
 * Lists FamilyAllDeviceList.UserInfo entries. Each row's TimeslotUserHolder gets this adapter, and
 * the chosen username and user ids are kept in static fields.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList.UserInfo;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.TimeslotUserHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 指定用户调整时间限制
 *
 */
public class TimeslotUserAdapter extends BaseListViewAdapter<UserInfo> {
	/**
	 * These statics are separate from the same-named fields in AssignDeviceAdapter. They are
	 * shared by all instances here and never reset by the constructor.
	 */
	public static String checkedUsername;//点击用户后的用户名
	//选择用户的id集合
	public static ArrayList<Long> checkedId = new ArrayList<Long>();

	public TimeslotUserAdapter(ArrayList<UserInfo> listData) {
		super(listData);
	}

	@Override
	public ArrayList<UserInfo> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Position is unused, so each call builds a new holder tied to this adapter.
		return new TimeslotUserHolder(this);
	}

}
