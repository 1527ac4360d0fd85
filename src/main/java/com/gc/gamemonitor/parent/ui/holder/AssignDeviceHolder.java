/*
 * Binds one user row in a single-choice list used to pick who a device is assigned to. The
 * selection is kept in static fields of AssignDeviceAdapter: the checkedId collection and
 * checkedUsername. Every row reads and writes this shared state, so it persists across rows and
 * redraws. refreshView puts the current user in the row frame's tag and draws the check icon from
 * whether that user's id is in checkedId. A tap either clears this user's selection or makes it
 * the only one, then refreshes the other rows and the optional dialog.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.ui.adapter.AssignDeviceAdapter;
import com.gc.gamemonitor.parent.ui.dialog.AssignDeviceAllRoleDialog;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class AssignDeviceHolder extends BaseListViewHolder<UserList.UserInfo>
{
	private View					mRootView;

	private TextView				mTvName;
	private FrameLayout				mFlItem;
	private ImageView				mIvCheckedBtn;
	private View					mVItemUnderline;
	private AssignDeviceAdapter		assignDeviceAdapter;
	/**
	 * May be null; it is only called when a new user is selected.
	 */
	private AssignDeviceAllRoleDialog assignDeviceAllRoleDialog;

	public AssignDeviceHolder(AssignDeviceAdapter assignDeviceAdapter, AssignDeviceAllRoleDialog assignDeviceAllRoleDialog)
	{
		this.assignDeviceAdapter = assignDeviceAdapter;
		this.assignDeviceAllRoleDialog = assignDeviceAllRoleDialog;
	}

	@Override
	public View initView()
	{
		mRootView = CommonUtils.inflateView(R.layout.item_assign_device);
		findViews(mRootView);
		initListener();
		return mRootView;
	}

	private void findViews(View view)
	{
		mTvName = (TextView) view.findViewById(R.id.tv_name);
		mIvCheckedBtn = (ImageView) view.findViewById(R.id.iv_checked_btn);
		mVItemUnderline = view.findViewById(R.id.v_item_underline);
		mFlItem = (FrameLayout) view.findViewById(R.id.fl_item);

	}

	private void initListener()
	{
		mFlItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// v is mFlItem, whose tag refreshView sets to the bound user; before the first
				// bind the tag is null and the tap does nothing.
				Object tag = v.getTag();
				if (tag != null)
				{
					UserList.UserInfo info = (UserList.UserInfo) tag;
					long id = info.id;
					// Tapping the checked user unchecks it, leaving nobody selected and the name
					// empty; only this row's icon changes, so no list refresh is made.
					if (AssignDeviceAdapter.checkedId.contains(id))
					{
						AssignDeviceAdapter.checkedId.remove(Long.valueOf(id));
						AssignDeviceAdapter.checkedUsername = "";
						mIvCheckedBtn.setImageResource(R.mipmap.time_item_unchecked);
					}
					else
					{
						// Clearing before adding keeps at most one id selected; e.g. with id 5
						// checked, tapping user 8 leaves only 8.
						AssignDeviceAdapter.checkedId.clear();
						AssignDeviceAdapter.checkedId.add(id);
						AssignDeviceAdapter.checkedUsername = info.name;
						mIvCheckedBtn.setImageResource(R.mipmap.time_item_checked);
						if (assignDeviceAdapter != null)
						{
							// Redraws every row so the previously checked row, whose icon was not
							// touched here, turns unchecked.
							assignDeviceAdapter.notifyDataSetChanged();
						}
						if (assignDeviceAllRoleDialog!=null)
						{
							// Only picking a user triggers this call; unchecking a user does not.
							assignDeviceAllRoleDialog.setUncheckedDevice();
						}
					}
				}
			}
		});
	}

	@Override
	public void refreshView(UserList.UserInfo data)
	{
		mTvName.setText(data.name);
		// The tag is refreshed on every bind so a reused row acts on the user it now shows.
		mFlItem.setTag(data);
		long id = data.id;
		if (AssignDeviceAdapter.checkedId.contains(id))
		{
			mIvCheckedBtn.setImageResource(R.mipmap.time_item_checked);
		}
		else
		{
			mIvCheckedBtn.setImageResource(R.mipmap.time_item_unchecked);
		}

		int position = getCurrentPosition();
		// Hides the divider on the last row; with 4 users, positions 0–2 show it and position 3
		// hides it.
		if (position < getListData().size() - 1)
		{
			mVItemUnderline.setVisibility(View.VISIBLE);
		}
		else
		{
			mVItemUnderline.setVisibility(View.INVISIBLE);
		}

	}

}
