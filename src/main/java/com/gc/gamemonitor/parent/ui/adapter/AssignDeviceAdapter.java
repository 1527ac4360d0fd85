/*
 * Lists UserInfo entries for an assignment dialog. Each AssignDeviceHolder gets this adapter and
 * the dialog. The chosen username and the chosen user ids live in static fields, so any code can
 * read them after a row is picked.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.UserList.UserInfo;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.dialog.AssignDeviceAllRoleDialog;
import com.gc.gamemonitor.parent.ui.holder.AssignDeviceHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 指定特權，分配基準，用户
 *
 */
public class AssignDeviceAdapter extends BaseListViewAdapter<UserInfo> {
	private AssignDeviceAllRoleDialog assignDeviceAllRoleDialog;
	/**
	 * Static, so one value is shared by all instances and stays after an adapter is discarded. The
	 * constructor never resets it.
	 */
	public static String checkedUsername;//点击用户后的用户名
	
	//选择用户的id集合
	public static ArrayList<Long> checkedId = new ArrayList<Long>();
	
	public AssignDeviceAdapter(ArrayList<UserInfo> listData,AssignDeviceAllRoleDialog assignDeviceAllRoleDialog) {
		super(listData);
		this.assignDeviceAllRoleDialog = assignDeviceAllRoleDialog;
	}

	@Override
	public ArrayList<UserInfo> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Ignores position. Every call builds a new holder tied to this adapter and the dialog.
		return new AssignDeviceHolder(this,assignDeviceAllRoleDialog);
	}

}
