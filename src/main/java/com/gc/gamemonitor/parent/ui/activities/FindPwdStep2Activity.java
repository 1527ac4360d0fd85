/*
 * Second step of the password reset: reads the ForgetPasswordOneResult that step 1 put into the
 * launching Intent and takes a new password and its confirmation. It sends these with that
 * result's token and user through ForgetPasswordTwoProtocol. initData runs in onCreate before any
 * click can occur, so the finish handler always sees the loaded result or null. Success shows a
 * toast and closes the screen; failure shows a toast and leaves the inputs for another try.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.ForgetPasswordOneResult;
import com.gc.gamemonitor.parent.domain.ForgetPasswordTwoResult;
import com.gc.gamemonitor.parent.protocol.http.ForgetPasswordTwoProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.ToastUtils;

/**
 * description: 找回密码步骤2
 */
public class FindPwdStep2Activity extends BaseActivity {

    private ImageView mIvBack;
    private EditText mEtPassword;
    private EditText mEtPasswordSure;
    private TextView mTvFinish;
    /**
     * Carries the token and user id from step 1; it is null when the screen was started without
     * the "forgetPasswordOneResult" extra.
     */
    private ForgetPasswordOneResult mForgetPasswordOneResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_step2);

        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = findViewById(R.id.iv_back);
        mEtPassword = findViewById(R.id.et_password);
        mEtPasswordSure = findViewById(R.id.et_password_sure);
        mTvFinish = findViewById(R.id.tv_finish);
    }

    private void initData() {
        // getSerializableExtra returns null when the key is absent, and the finish handler checks
        // for that before reading token or user.
        mForgetPasswordOneResult = (ForgetPasswordOneResult) getIntent().getSerializableExtra("forgetPasswordOneResult");
    }

    private void initListener() {
        //返回
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //完成
        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no step-1 result, the handler stops here and keeps the screen open, since
                // neither the token nor the user id can be supplied.
                if(mForgetPasswordOneResult == null) {
                    ToastUtils.shortToast("操作失败，未能获取验证token信息");
                }else {
                    String token = mForgetPasswordOneResult.token;
                    long user = mForgetPasswordOneResult.user;
                    String password = mEtPassword.getText().toString();
                    String passwordSure = mEtPasswordSure.getText().toString();
                    if(TextUtils.isEmpty(password)) {
                        ToastUtils.shortToast("请输入新密码");
                    }else {
                        // The comparison is exact, so "Abc1" against "abc1" is rejected. Because
                        // password is already non-empty here, passing this check also means the
                        // confirmation is non-empty.
                        if(!password.equals(passwordSure)) {
                            ToastUtils.shortToast("两次密码输入不一致");
                        }else {
                            // Both the password and its confirmation are sent, although they are
                            // known to be equal at this point.
                            ForgetPasswordTwoProtocol forgetPasswordTwoProtocol = new ForgetPasswordTwoProtocol(token, user, password, passwordSure);
                            forgetPasswordTwoProtocol.execute(new BaseHttpProtocol.IResultExecutor<ForgetPasswordTwoResult>() {
                                @Override
                                public void execute(ForgetPasswordTwoResult dataBean, int code) {
                                    ToastUtils.shortToast("重置密码成功");
                                    // Closing here returns to whatever screen launched step 1,
                                    // because step 1 finished itself when it started this
                                    // activity.
                                    FindPwdStep2Activity.this.finish();
                                }

                                @Override
                                public void executeResultError(String errorResult, int code) {
                                    ToastUtils.shortToast("重置密码失败");
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
