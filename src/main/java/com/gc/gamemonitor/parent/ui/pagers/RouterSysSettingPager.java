/*
 * Shows the router system settings: a back button, an entry that opens the password-change pager,
 * and a logout action. Logout clears the shared router token and returns to the login screen.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.routersetting.NetworkSettingActivity;
import com.gc.gamemonitor.parent.ui.activities.routersetting.RouterLoginActivity;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class RouterSysSettingPager extends BasePager {

    private ImageView mIvBack;
    private FrameLayout mFlUpdatePwd,mFlLogoutRouter;
    public RouterSysSettingPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initView() {
        View mRootView = CommonUtils.inflateView(R.layout.pager_router_sys_setting);

        findViews(mRootView);

        initListener();

        return mRootView;
    }

    private void findViews(View mRootView) {
        mIvBack = mRootView.findViewById(R.id.iv_back);
        mFlUpdatePwd = mRootView.findViewById(R.id.fl_update_pwd);
        mFlLogoutRouter = mRootView.findViewById(R.id.fl_logout_router);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        mFlUpdatePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires this pager to be hosted by NetworkSettingActivity; any other
                // host would throw ClassCastException here.
                NetworkSettingActivity networkSettingActivity = (NetworkSettingActivity) activity;
                networkSettingActivity.gotoUpdatePwdPager();
            }
        });

        mFlLogoutRouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the static token comes before the login screen opens. Router protocols
                // that read it afterwards get an empty token until the user logs in again.
                RouterLoginActivity.routerToken = "";
                Intent intent = new Intent(CommonUtils.getContext(), RouterLoginActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
