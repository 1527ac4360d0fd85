/*
 * Changes the router password through a form with the username, the old password and the new
 * password entered twice. The finish button validates the fields in order and then passes the
 * three values to updatePwd. On success that method updates RouterLoginActivity.oldPassword and
 * closes the screen. Any failure leaves the screen open with a toast.
 */
package com.gc.gamemonitor.parent.ui.activities.routersetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.RouterLoginResult;
import com.gc.gamemonitor.parent.domain.RouterUpdatePwdResult;
import com.gc.gamemonitor.parent.protocol.http.RouterChangePwdProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterLoginProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.ToastUtils;

public class RouterUpdatePwdActivity extends BaseActivity
{
    private EditText mEtUsername;
    private EditText mEtOldPassword;
    private EditText mEtNewPassword;
    private EditText mEtNewPasswordSure;
    private TextView mTvFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_router_update_pwd);

        findViews();

        initListener();
    }

    private void findViews()
    {
        mEtUsername = (EditText) findViewById(R.id.et_username);
        mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
        mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
        mEtNewPasswordSure = (EditText) findViewById(R.id.et_new_password_sure);

        mTvFinish = (TextView) findViewById(R.id.tv_finish);
    }

    private void initListener()
    {
        mTvFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the values passed on are final, because the nested callbacks capture them;
                // the confirmation is only compared here.
                final String username = mEtUsername.getText().toString();
                final String oldPassword = mEtOldPassword.getText().toString();
                final String newPassword = mEtNewPassword.getText().toString();
                String newPasswordSure = mEtNewPasswordSure.getText().toString();

                // The checks run in order and only the first failing one shows its toast, so each
                // click shows at most one message.
                if(TextUtils.isEmpty(username))
                {
                    ToastUtils.shortToast("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
                }
                else if(TextUtils.isEmpty(oldPassword))
                {
                    ToastUtils.shortToast("\u539f\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                }
                else if(TextUtils.isEmpty(newPassword))
                {
                    ToastUtils.shortToast("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                }
                else if(!newPassword.equals(newPasswordSure))
                {
                    ToastUtils.shortToast("\u4e24\u6b21\u65b0\u5bc6\u7801\u4e0d\u4e00\u81f4");
                }
                else
                {
                    updatePwd(username, oldPassword, newPassword);
                }
            }
        });
    }

    /**
     * Logs in to the router with the old password, then changes it with the token that comes back.
     */
    private void updatePwd(final String username, final String oldPassword, final String newPassword)
    {
        // It logs in again instead of reusing RouterLoginActivity.routerToken, so this screen does
        // not depend on an earlier login in the same process.
        new RouterLoginProtocol(username, oldPassword).execute(new BaseHttpProtocol.IResultExecutor<RouterLoginResult>()
        {
            @Override
            public void execute(RouterLoginResult dataBean, int code)
            {
                // Arguments in order: username, the token from this login's result data, old
                // password, new password.
                RouterChangePwdProtocol protocol = new RouterChangePwdProtocol(username, dataBean.data, oldPassword, newPassword);
                protocol.execute(new BaseHttpProtocol.IResultExecutor<RouterUpdatePwdResult>()
                {
                    @Override
                    public void execute(RouterUpdatePwdResult dataBean, int code)
                    {
                        ToastUtils.shortToast("\u4fee\u6539\u5bc6\u7801\u6210\u529f");
                        // Keeps the static copy in step with the router, so code that reads it
                        // later gets the new password.
                        RouterLoginActivity.oldPassword = newPassword;
                        // Closing returns to whatever screen launched this one.
                        finish();
                    }

                    @Override
                    public void executeResultError(String errorResult, int code)
                    {
                        // The change request was sent but rejected; the form stays filled in for
                        // another try.
                        ToastUtils.shortToast("\u4fee\u6539\u5931\u8d25");
                    }
                });
            }

            @Override
            public void executeResultError(String errorResult, int code)
            {
                // The login with the old credentials failed, so no change request is sent; it
                // shows the same message as a rejected change, so the user can't tell which step
                // failed.
                ToastUtils.shortToast("\u4fee\u6539\u5931\u8d25");
            }
        });
    }
}
