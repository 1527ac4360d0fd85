/*
 * Binds one row of a device's user list, showing the user name and the use count with the 次
 * suffix, and hides the divider below the last row.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.DeviceUseinfoBean;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class DeviceUsersListHolder extends BaseListViewHolder<DeviceUseinfoBean> {
    private TextView mTvUsername;
    private TextView mTvDeviceUseTimes;
    private View mVItemUnderline;
    @Override
    public View initView() {
        View view = CommonUtils.inflateView(R.layout.item_device_users_list);

        findViews(view);

        return view;
    }

    private void findViews(View view) {
        mTvUsername = (TextView) view.findViewById(R.id.tv_username);
        mTvDeviceUseTimes = (TextView) view.findViewById(R.id.tv_device_use_times);
        mVItemUnderline = view.findViewById(R.id.v_item_underline);
    }

    @Override
    public void refreshView(DeviceUseinfoBean data)  {
        mTvUsername.setText(data.user);
        mTvDeviceUseTimes.setText(data.count + "次");
        // Example: with 3 items, position 2 is last and hides its underline with GONE, while
        // positions 0 and 1 show it.
        if(getCurrentPosition() >= getListData().size()-1) {
            mVItemUnderline.setVisibility(View.GONE);
        } else {
            mVItemUnderline.setVisibility(View.VISIBLE);
        }
    }
}
