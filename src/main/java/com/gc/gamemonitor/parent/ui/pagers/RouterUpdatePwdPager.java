/*
 * Lets the user set a new router login password. initView inflates the layout, binds the confirm
 * button and two text fields, then attaches a click listener. A click reads both fields, rejects
 * empty input with a toast, and sends a change-password request built from the token and old
 * password held in static fields of RouterLoginActivity. On success the new password replaces that
 * static old password and the hosting NetworkSettingActivity is told to go back. On failure a
 * toast is shown.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.RouterUpdatePwdResult;
import com.gc.gamemonitor.parent.protocol.http.RouterChangePwdProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.routersetting.NetworkSettingActivity;
import com.gc.gamemonitor.parent.ui.activities.routersetting.RouterLoginActivity;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.ToastUtils;

/**
 * 更新路由器登录密码界面
 */

public class RouterUpdatePwdPager extends BasePager {

    private TextView mTvOkUpdatePwd;
    private EditText mEtUsername;
    private EditText mEtPassword;

    public RouterUpdatePwdPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initView() {
        View view = CommonUtils.inflateView(R.layout.pager_router_update_pwd);
        // findViews must run before initListener, because the listener is attached to the button
        // that findViews assigns.
        findViews(view);
        initListener();
        return view;
    }


    private void findViews(View view) {
        mTvOkUpdatePwd = (TextView) view.findViewById(R.id.tv_ok_update_pwd);
        mEtUsername = (EditText) view.findViewById(R.id.et_username);
        mEtPassword = (EditText) view.findViewById(R.id.et_password);


    }

    private void initListener() {
        mTvOkUpdatePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePwd();
            }
        });
    }

    /*更新路由器密码*/
    private void updatePwd() {
        String username = mEtUsername.getText().toString();
        String password = mEtPassword.getText().toString();
        // isEmpty is true only for null or zero-length text, so a name made only of spaces still
        // passes.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtils.shortToast("用户名或密码不能为空");
            return;
        }
        // Logs whether the token exists, never its value.
        LogKit.v("RouterLoginActivity.routerToken present:" + (RouterLoginActivity.routerToken != null));
        RouterChangePwdProtocol protocol = new RouterChangePwdProtocol(username, RouterLoginActivity.routerToken, RouterLoginActivity.oldPassword, password);
        protocol.execute(new BaseHttpProtocol.IResultExecutor<RouterUpdatePwdResult>() {
            @Override
            public void execute(RouterUpdatePwdResult dataBean, int errorCode) {
                ToastUtils.shortToast("修改密码成功");
                // Storing the new password as the old one lets a later change from this page send
                // the correct current password.
                RouterLoginActivity.oldPassword = password;
                // The cast assumes the host is a NetworkSettingActivity; any other activity throws
                // ClassCastException here.
                NetworkSettingActivity networkSettingActivity = (NetworkSettingActivity) activity;
                networkSettingActivity.backFromUpdatePwdPager();

            }
            @Override
            public void executeResultError(String result, int errorCode) {
                ToastUtils.shortToast("修改失败");
            }
        });
    }
}
