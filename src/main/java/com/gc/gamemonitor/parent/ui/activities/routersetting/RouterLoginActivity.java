/*
 * Logs in to the router and, on success, opens NetworkSettingActivity and closes itself. The
 * fields are prefilled from the username and password saved in SpUtils, and both are written back
 * after each successful login. The token returned by the login and the password used are kept in
 * public static fields that outlive this activity. RouterUpdatePwdActivity overwrites oldPassword
 * after it changes the password.
 */
package com.gc.gamemonitor.parent.ui.activities.routersetting;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.RouterLoginResult;
import com.gc.gamemonitor.parent.protocol.http.RouterLoginProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

public class RouterLoginActivity extends BaseActivity
{
    /**
     * Set from the data field of a successful login result; it stays null until routerLogin
     * succeeds.
     */
    public static String routerToken;
    /**
     * Password of the last successful login. RouterUpdatePwdActivity replaces it after a
     * successful change.
     */
    public static String oldPassword;
    private ImageView mIvBack;
    private TextView mTvUserAgreement;
    private TextView mTvLoginRouter;
    private EditText mEtUsername;
    private EditText mEtPassword;
    private TextView mTvUpdatePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_loing_1);

        findViews();

        initData();

        setUnderline();

        initListener();
    }

    private void initData()
    {
        // The empty-string defaults leave both fields blank until a login has succeeded at least
        // once.
        String username = SpUtils.getString("routerLoginUsername", "");
        String password = SpUtils.getString("routerLoginPassword", "");

        mEtUsername.setText(username);
        mEtPassword.setText(password);
    }

    private void findViews()
    {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
        mTvLoginRouter = (TextView) findViewById(R.id.tv_long_router);
        mTvUpdatePwd = (TextView) findViewById(R.id.tv_update_pwd);

        mEtUsername = (EditText) findViewById(R.id.et_username);
        mEtPassword = (EditText) findViewById(R.id.et_password);
    }

    private void setUnderline()
    {
        // setFlags replaces the paint's whole flag set rather than adding to it, so only the
        // underline flag remains afterwards.
        mTvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initListener()
    {
        mIvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mTvUserAgreement.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The context only resolves the target class; the launch itself goes through this
                // activity's startActivity.
                Intent intentUserAgreementActivity = new Intent(CommonUtils.getContext(), UserAgreementActivity.class);
                startActivity(intentUserAgreementActivity);
            }
        });

        mTvUpdatePwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentRouterUpdatePwdActivity = new Intent(CommonUtils.getContext(), RouterUpdatePwdActivity.class);
                startActivity(intentRouterUpdatePwdActivity);
            }
        });

        mTvLoginRouter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                routerLogin();
            }
        });
    }

    private void routerLogin()
    {
        // Declared final so the result callback below can capture them.
        final String username = mEtUsername.getText().toString();
        final String password = mEtPassword.getText().toString();

        // Both fields must be non-empty; otherwise a toast is shown and no request is sent.
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
        {
            ToastUtils.shortToast("\u7528\u6237\u540d\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        RouterLoginProtocol routerLoginProtocol = new RouterLoginProtocol(username, password);
        routerLoginProtocol.execute(new BaseHttpProtocol.IResultExecutor<RouterLoginResult>()
        {
            @Override
            public void execute(RouterLoginResult dataBean, int code)
            {
                // This token exists only in memory; a new process starts with it null until the
                // next login.
                routerToken = dataBean.data;

                oldPassword = password;

                // Credentials are saved only inside the success callback, so a failed attempt
                // never overwrites the stored values.
                SpUtils.setString("routerLoginUsername", username);

                SpUtils.setString("routerLoginPassword", password);

                Intent intentNetworkSettingActivity = new Intent(CommonUtils.getContext(), NetworkSettingActivity.class);
                startActivity(intentNetworkSettingActivity);
                // Finishing after the launch takes the login screen off the back stack, so Back
                // from the settings screen does not return here.
                finish();
            }

            @Override
            public void executeResultError(String errorResult, int code)
            {
                // On failure the fields, the stored values and the static fields all stay as they
                // were.
                ToastUtils.shortToast("\u767b\u5f55\u5931\u8d25");
            }
        });
    }
}
