/*
 * Binds one running-app list row inflated from item_running_app_info; refreshView writes only the
 * name text, taken from the game field of the RunningAppInfo.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.RunningAppList;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;

/**
 * 运行的app或者game Holder
 */
public class RunningAppHolder extends BaseListViewHolder<RunningAppList.RunningAppInfo> {

    private ImageView mIvIcon;
    private TextView mTvName;

    @Override
    public View initView() {
        View rootView = CommonUtils.inflateView(R.layout.item_running_app_info);

        //findviewByid
        findViews(rootView);
        return rootView;
    }

    /**
     * findviewByid
     *
     * @param rootView
     */
    private void findViews(View rootView) {
        mIvIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
        mTvName = (TextView) rootView.findViewById(R.id.tv_name);
    }

    @Override
    public void refreshView(RunningAppList.RunningAppInfo data) {
        // App rows also take their name from the game field. RunningGameHolder binds the same type
        // the same way, using a different layout.
        mTvName.setText(data.game);
    }
}
