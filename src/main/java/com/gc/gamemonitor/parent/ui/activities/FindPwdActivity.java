/*
 * First step of a two-screen password reset: the user enters a phone number, can request a code
 * for it, and submits the number and code through ForgetPasswordOneProtocol. On success, the
 * returned ForgetPasswordOneResult goes to FindPwdStep2Activity as an Intent extra and this screen
 * closes. On failure, a toast is shown and the user stays on this form.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.ForgetPasswordOneResult;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.ForgetPasswordOneProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

/**
 * description: 找回密码步骤1
 */
public class FindPwdActivity extends BaseActivity {

    private ImageView mIvBack;
    private EditText mEtPhoneNum;
    private EditText mEtPhonePin;
    private TextView mTvSendPin;
    private TextView mTvNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);

        // findViews must run before initListener because the listeners are attached to the fields
        // it fills; in the other order, each setOnClickListener call would hit a null field.
        findViews();
        initListener();
    }

    private void findViews() {
        mIvBack = findViewById(R.id.iv_back);
        mEtPhoneNum = findViewById(R.id.et_phone_num);
        mEtPhonePin = findViewById(R.id.et_phone_pin);
        mTvSendPin = findViewById(R.id.tv_send_pin);
        mTvNext = findViewById(R.id.tv_next);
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
                // Only emptiness is checked, so any non-empty text, spaces or letters included, is
                // passed to LoginManager.sendBindPhonePin unchanged.
                String phoneNum = mEtPhoneNum.getText().toString();
                if(TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.shortToast("手机号不能为空");
                }else {
                    LoginManager.sendBindPhonePin(phoneNum);
                }
            }
        });

        //下一步
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = mEtPhoneNum.getText().toString();
                if(TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.shortToast("手机号不能为空");
                }else {
                    // The code is read only after the phone check passes, so an empty phone number
                    // with an empty code yields just the phone-number message.
                    String phonePin = mEtPhonePin.getText().toString();
                    if(TextUtils.isEmpty(phonePin)) {
                        ToastUtils.shortToast("请输入验证码");
                    }else {
                        ForgetPasswordOneProtocol forgetPasswordOneProtocol = new ForgetPasswordOneProtocol(phoneNum, phonePin);
                        forgetPasswordOneProtocol.execute(new BaseHttpProtocol.IResultExecutor<ForgetPasswordOneResult>() {
                            @Override
                            public void execute(ForgetPasswordOneResult forgetPasswordOneResult, int code) {
                                Intent intentFindPwdStep2Activity = new Intent(CommonUtils.getContext(), FindPwdStep2Activity.class);
                                // This key must match the one FindPwdStep2Activity reads with
                                // getSerializableExtra; with any other key, step 2 gets null and
                                // refuses to submit.
                                intentFindPwdStep2Activity.putExtra("forgetPasswordOneResult", forgetPasswordOneResult);
                                startActivity(intentFindPwdStep2Activity);
                                // Finishing here removes step 1 from the back stack, so leaving
                                // step 2 does not return to this form.
                                finish();
                            }

                            @Override
                            public void executeResultError(String errorResult, int code) {
                                ToastUtils.shortToast("手机号验证失败");
                            }
                        });
                    }
                }
            }
        });
    }
}
