/*
 * Collects a phone number, an SMS pin, a username and two password fields to create an account.
 * The send-pin button posts the phone number alone. The register button checks the fields in
 * screen order and shows a toast for the first empty one. Only when all five are filled is
 * RegisterProtocol called with them. On success the screen closes, while an error leaves the
 * fields as typed.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.RegisterResultBean;
import com.gc.gamemonitor.parent.domain.SendPhonePinResult;
import com.gc.gamemonitor.parent.protocol.http.RegisterProtocol;
import com.gc.gamemonitor.parent.protocol.http.SendPhonePinProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.ToastUtils;

/**
 * 注册账号
 */
public class RegisterActivity extends BaseActivity {

    private ImageView mIvBack;
    private EditText mEtPhoneNum;
    private EditText mEtPhonePin;
    private TextView mTvSendPin;
    private EditText mEtUsername;
    private EditText mEtPassword;
    private EditText mEtPasswordConfirm;
    private TextView mTvRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        findViews();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mEtPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        mEtPhonePin = (EditText) findViewById(R.id.et_phone_pin);
        mTvSendPin = (TextView) findViewById(R.id.tv_send_pin);
        mEtUsername = (EditText) findViewById(R.id.et_username);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtPasswordConfirm = (EditText) findViewById(R.id.et_password_confirm);
        mTvRegister = (TextView) findViewById(R.id.tv_register);
    }

    private void initListener() {
        //返回
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //发验证码
        mTvSendPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is tested, so any non-empty text is sent as the number.
                String phoneNum = mEtPhoneNum.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.shortToast("手机号不能为空");
                } else {
                    // Unlike LoginManager's two senders, this protocol takes the phone number with
                    // no bound or unbound choice.
                    SendPhonePinProtocol sendPhonePinProtocol = new SendPhonePinProtocol(phoneNum);
                    sendPhonePinProtocol.execute(new BaseHttpProtocol.IResultExecutor<SendPhonePinResult>() {
                        @Override
                        public void execute(SendPhonePinResult dataBean, int code) {
                            // An error sending the pin shows nothing; only success gives a toast.
                            ToastUtils.shortToast("验证码已发送");
                        }

                        @Override
                        public void executeResultError(String errorResult, int code) {

                        }
                    });
                }
            }
        });

        //注册
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        // The fields are read fresh on every tap, so a phone number edited after the pin was sent
        // is the one submitted.
        String phoneNum = mEtPhoneNum.getText().toString();
        String phonePin = mEtPhonePin.getText().toString();
        String username = mEtUsername.getText().toString();
        String password = mEtPassword.getText().toString();
        String passwordConfirm = mEtPasswordConfirm.getText().toString();
        // Only emptiness is checked here; the server compares the two passwords.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.shortToast("手机号不能为空");
        } else if (TextUtils.isEmpty(phonePin)) {
            // The chain stops at the first empty field. With the phone filled and the pin empty,
            // only this toast shows and the later fields are not checked.
            ToastUtils.shortToast("请输入验证码");
        } else if (TextUtils.isEmpty(username)) {
            ToastUtils.shortToast("用户名不能为空");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.shortToast("密码不能为空");
        } else if (TextUtils.isEmpty(passwordConfirm)) {
            ToastUtils.shortToast("请再次输入密码");
        } else {
            // The argument order differs from the screen order: the username and both passwords
            // come before the pin.
            RegisterProtocol registerProtocol = new RegisterProtocol(phoneNum, username, password, passwordConfirm, phonePin);
            registerProtocol.execute(new BaseHttpProtocol.IResultExecutor<RegisterResultBean>() {
                @Override
                public void execute(RegisterResultBean dataBean, int code) {
                    ToastUtils.shortToast("注册成功，请登录");
                    // Back to the login screen that opened this one.
                    finish();
                }

                // An error leaves every field as typed, so the user can correct them and tap
                // again.
                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        }
    }
}
