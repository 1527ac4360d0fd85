/*
 * Changes the user's password. It checks the three fields locally and, only if every check passes,
 * sends the old and new passwords with UpdaterPasswordProtocol. On success it shows a toast and
 * closes. On error it parses the response body with Gson as UpdatePasswordResult and shows its msg
 * and old_password fields together.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.UpdatePasswordResult;
import com.gc.gamemonitor.parent.protocol.http.UpdaterPasswordProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.ToastUtils;
import com.google.gson.Gson;

public class UpdatePwdActivity extends BaseActivity {

    private ImageView mIvBack;
    private EditText mEtOldPassword;
    private EditText mEtPassword;
    private EditText mEtPasswordSure;
    private TextView mTvFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);

        findViews();

        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtPasswordSure = (EditText) findViewById(R.id.et_password_sure);
        mTvFinish = (TextView) findViewById(R.id.tv_finish);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = mEtOldPassword.getText().toString();
                String newPassword = mEtPassword.getText().toString();
                String sureNewPassword = mEtPasswordSure.getText().toString();

                // The checks run in this order, and only the first one that fails shows a toast.
                // For example, "abc" and "abd" report the mismatch before the length.
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.shortToast("旧密码不能为空");
                } else if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.shortToast("新密码不能为空");
                } else if (!newPassword.equals(sureNewPassword)) {
                    ToastUtils.shortToast("两次新密码不一致");
                } else if (newPassword.length() < 8) {
                    ToastUtils.shortToast("新密码不能少于8个字符");
                } else {
                    // parseLong is used to test for a purely numeric password. "12345678" parses
                    // and is rejected. "abcd1234" throws, which sends the request. A leading sign
                    // such as "-1234567" also parses and is rejected, while a run of digits too
                    // long for a long throws and goes through.
                    try {
                        Long.parseLong(newPassword);
                        ToastUtils.shortToast("新密码不能是纯数字");
                    } catch (NumberFormatException e) {
                        UpdaterPasswordProtocol updaterPasswordProtocol = new UpdaterPasswordProtocol(oldPassword, newPassword);
                        updaterPasswordProtocol.execute(new BaseHttpProtocol.IResultExecutor<UpdatePasswordResult>() {

                            @Override
                            public void execute(UpdatePasswordResult dataBean, int code) {
                                ToastUtils.shortToast("修改成功");
                                finish();
                            }

                            @Override
                            public void executeResultError(String errorResult, int code) {
                                // The error body is expected to be JSON with the same shape as
                                // UpdatePasswordResult.
                                Gson gson = new Gson();
                                UpdatePasswordResult updatePasswordResult = gson.fromJson(errorResult, UpdatePasswordResult.class);
                                // The two fields are joined by string concatenation, so a field
                                // absent from the body appears as "null".
                                ToastUtils.shortToast(updatePasswordResult.msg + updatePasswordResult.old_password);
                            }
                        });
                    }
                }
            }
        });
    }
}
