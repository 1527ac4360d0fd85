/*
 * Binds one row of a user list with a checkbox-style icon that the user toggles. The toggle flips
 * isAdded on the row's UserInfo object itself, so the choice lives in the shared list data and
 * survives row reuse. refreshView stores the current item in the icon's tag and draws the icon
 * from isAdded. The click handler reads that tag back.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;

import java.util.ArrayList;

public class AddUserListHolder extends BaseListViewHolder<UserList.UserInfo>
{
	private View							mRootView;

	private ImageView						mIvCheckedRadiobtn;
	private TextView						mTvName;

	private View							mVItemUnderline;
	/**
	 * Held only to find the last row, so the divider can be hidden there.
	 */
	private ArrayList<UserList.UserInfo>	listData;

	public AddUserListHolder(ArrayList<UserList.UserInfo> listData)
	{
		this.listData = listData;
	}

	@Override
	public View initView()
	{
		mRootView = CommonUtils.inflateView(R.layout.item_add_user);
		findViews(mRootView);
		initListener(mRootView);
		return mRootView;
	}

	private void findViews(View view)
	{
		mIvCheckedRadiobtn = (ImageView) view.findViewById(R.id.iv_checked_radiobtn);
		mTvName = (TextView) view.findViewById(R.id.tv_name);
		mVItemUnderline = view.findViewById(R.id.v_item_underline);
	}

	private void initListener(View view)
	{
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The tag is set in refreshView; before the first bind it is null and the tap is
				// ignored.
				Object tag = mIvCheckedRadiobtn.getTag();
				if (tag != null)
				{
					UserList.UserInfo data = (UserList.UserInfo) tag;
					// Only this row's icon is redrawn; other rows are not refreshed because their
					// data is unchanged.
					if (data.isAdded)
					{
						data.isAdded = false;
						mIvCheckedRadiobtn.setImageResource(R.mipmap.user_unchecked_icon);
					}
					else
					{
						data.isAdded = true;
						mIvCheckedRadiobtn.setImageResource(R.mipmap.user_checked_icon);
					}
				}
			}
		});
	}

	@Override
	public void refreshView(UserList.UserInfo data)
	{
		mTvName.setText(data.name);
		int position = getCurrentPosition();
		// Hides the divider under the last row only; with 3 users, rows 0 and 1 show it and row 2
		// (not < 2) hides it.
		if (position < listData.size() - 1)
		{
			mVItemUnderline.setVisibility(View.VISIBLE);
		}
		else
		{
			mVItemUnderline.setVisibility(View.INVISIBLE);
		}
		// Rebinding replaces the tag, so a reused row toggles the item it now shows, not the one
		// it showed before.
		mIvCheckedRadiobtn.setTag(data);
		if (data.isAdded)
		{
			mIvCheckedRadiobtn.setImageResource(R.mipmap.user_checked_icon);
		}
		else
		{
			mIvCheckedRadiobtn.setImageResource(R.mipmap.user_unchecked_icon);
		}
	}

}
