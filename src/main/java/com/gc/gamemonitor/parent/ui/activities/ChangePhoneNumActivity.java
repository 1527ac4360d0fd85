/*
 * Lets the user replace the account's phone number by one of two routes, chosen with two tabs. The
 * first route verifies the old number with a code, then confirms a new number with its own code.
 * The second route sends the new number together with the password. Within the phone route, the
 * step 1 panel is swapped for step 2 only after the step 1 request returns a non-empty token, and
 * that token is the only state carried between the steps. Every input is checked only for
 * emptiness before a request, and each successful final request shows a toast and closes the
 * screen.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.ChangePhoneByPwdResult;
import com.gc.gamemonitor.parent.domain.ChangePhoneStep1Result;
import com.gc.gamemonitor.parent.domain.ChangePhoneStep2Result;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.ChangePhoneNumByPwdProtocol;
import com.gc.gamemonitor.parent.protocol.http.ChangePhoneNumStep1Protocol;
import com.gc.gamemonitor.parent.protocol.http.ChangePhoneNumStep2Protocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.ToastUtils;

/**
 * Description：修改手机号
 */
public class ChangePhoneNumActivity extends BaseActivity {

    private ImageView mIvBack;
    private FrameLayout mFlPhonenumVerifi;
    private FrameLayout mFlPwdVerifi;
    private TextView mTvPhonenumVerifiText;
    private TextView mTvPwdVerifiText;
    private View mVPhonenumVerifiUnderline;
    private View mVPwdVerifiUnderline;
    private FrameLayout mFlOldPhoneChangePhoneNum;
    private LinearLayout mLlChangePhoneStep1;
    private LinearLayout mLlChangePhoneStep2;
    private LinearLayout mLlPwdChangePhoneNum;
    private EditText mEtPhonenumOld;
    private TextView mTvSendPinOld;
    private EditText mEtPhonePinOld;
    private TextView mTvNextByPhone;
    private EditText mEtPhonenumNew;
    private TextView mTvSendPinNew;
    private EditText mEtPhonePinNew;
    private TextView mTvFinishByPhone;
    private EditText mEtPhonenumNewByPwd;
    private EditText mEtPassword;
    private TextView mTvFinishByPwd;

    /**
     * Token from the step 1 response that proves the old number was verified. It is null until a
     * step 1 response arrives and is overwritten by each later response, including one whose token
     * is empty. The step 2 request sends it back.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_num);
        // findViews must run before initListener, because every listener is attached to a view
        // field that findViews fills; in the other order setOnClickListener would be called on
        // null.
        findViews();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mFlPhonenumVerifi = (FrameLayout) findViewById(R.id.fl_phonenum_verifi);
        mFlPwdVerifi = (FrameLayout) findViewById(R.id.fl_pwd_verifi);
        mTvPhonenumVerifiText = (TextView) findViewById(R.id.tv_phonenum_verifi_text);
        mTvPwdVerifiText = (TextView) findViewById(R.id.tv_pwd_verifi_text);
        mVPhonenumVerifiUnderline = findViewById(R.id.v_phonenum_verifi_underline);
        mVPwdVerifiUnderline = findViewById(R.id.v_pwd_verifi_underline);
        mFlOldPhoneChangePhoneNum = (FrameLayout) findViewById(R.id.fl_oldphone_change_phonenum);
        mLlChangePhoneStep1 = (LinearLayout) findViewById(R.id.ll_change_phone_step1);
        mLlChangePhoneStep2 = (LinearLayout) findViewById(R.id.ll_change_phone_step2);
        mLlPwdChangePhoneNum = (LinearLayout) findViewById(R.id.ll_pwd_change_phonenum);
        mEtPhonenumOld = (EditText) findViewById(R.id.et_phonenum_old);
        mTvSendPinOld = (TextView) findViewById(R.id.tv_send_pin_old);
        mEtPhonePinOld = (EditText) findViewById(R.id.et_phone_pin_old);
        mTvNextByPhone = (TextView) findViewById(R.id.tv_next_by_phone);
        mEtPhonenumNew = (EditText) findViewById(R.id.et_phone_num_new);
        mTvSendPinNew = (TextView) findViewById(R.id.tv_send_pin_new);
        mEtPhonePinNew = (EditText) findViewById(R.id.et_phone_pin_new);
        mTvFinishByPhone = (TextView) findViewById(R.id.tv_finish_by_phone);
        mEtPhonenumNewByPwd = (EditText) findViewById(R.id.et_new_phonenum_by_pwd);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mTvFinishByPwd = (TextView) findViewById(R.id.tv_finish_by_pwd);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Asks for a code for the old number. A request goes out only when the old-number field is
        // non-empty; otherwise a toast asks for the number.
        mTvSendPinOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = mEtPhonenumOld.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.shortToast("旧手机号不能为空");
                } else {
                    LoginManager.sendBindPhonePin(phoneNum);
                }
            }
        });

        // Same check for the new number: an empty field gives a toast, and any other text triggers
        // the code request for that number.
        mTvSendPinNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = mEtPhonenumNew.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.shortToast("新手机号不能为空");
                } else {
                    LoginManager.sendUnbindPhonePin(phoneNum);
                }
            }
        });

        // 验证旧手机号，获取token后进入第二步
        mTvNextByPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time, so the request uses whatever the fields hold
                // now, which may differ from the number the code was sent to.
                String phoneNum = mEtPhonenumOld.getText().toString();
                String phonePin = mEtPhonePinOld.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.shortToast("旧手机号不能为空");
                } else if (TextUtils.isEmpty(phonePin)) {
                    ToastUtils.shortToast("请输入验证码");
                } else {
                    ChangePhoneNumStep1Protocol changePhoneNumStep1Protocol =
                            new ChangePhoneNumStep1Protocol(phoneNum, phonePin);
                    changePhoneNumStep1Protocol.execute(new BaseHttpProtocol.IResultExecutor<ChangePhoneStep1Result>() {
                        @Override
                        public void execute(ChangePhoneStep1Result dataBean, int code) {
                            // The token is stored before it is checked, so an empty response also
                            // wipes any earlier token, and the step 2 button then falls back to
                            // step 1.
                            token = dataBean.token;
                            if (TextUtils.isEmpty(token)) {
                                ToastUtils.shortToast("获取的token为空");
                            } else {
                                // The panels are swapped only when the token is non-empty, so a
                                // user normally reaches step 2 with a token already stored.
                                mLlChangePhoneStep1.setVisibility(View.GONE);
                                mLlChangePhoneStep2.setVisibility(View.VISIBLE);
                                ToastUtils.shortToast("旧手机号已验证完毕");
                            }
                        }

                        @Override
                        public void executeResultError(String errorResult, int code) {

                        }
                    });
                }
            }
        });

        mTvFinishByPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有token时回到第一步
                if (TextUtils.isEmpty(token)) {
                    mLlChangePhoneStep1.setVisibility(View.VISIBLE);
                    mLlChangePhoneStep2.setVisibility(View.GONE);
                } else {
                    // Past the token check, the new number and its code get the same emptiness
                    // checks as step 1, in the same order: number first, then code.
                    String phoneNum = mEtPhonenumNew.getText().toString();
                    String phonePin = mEtPhonePinNew.getText().toString();
                    if (TextUtils.isEmpty(phoneNum)) {
                        ToastUtils.shortToast("新手机号不能为空");
                    } else if (TextUtils.isEmpty(phonePin)) {
                        ToastUtils.shortToast("请输入验证码");
                    } else {
                        ChangePhoneNumStep2Protocol changePhoneNumStep2Protocol =
                                new ChangePhoneNumStep2Protocol(token, LoginManager.userId, phoneNum, phonePin);
                        changePhoneNumStep2Protocol.execute(new BaseHttpProtocol.IResultExecutor<ChangePhoneStep2Result>() {
                            @Override
                            public void execute(ChangePhoneStep2Result dataBean, int code) {
                                ToastUtils.shortToast("修改手机号成功");
                                finish();
                            }

                            @Override
                            public void executeResultError(String errorResult, int code) {

                            }
                        });
                    }
                }
            }
        });

        mTvFinishByPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password route ignores the token and the step panels entirely; it needs only
                // the new number and the password, checked in that order.
                String phoneNum = mEtPhonenumNewByPwd.getText().toString();
                String password = mEtPassword.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.shortToast("新手机号不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.shortToast("请输入密码");
                } else {
                    ChangePhoneNumByPwdProtocol changePhoneNumByPwdProtocol =
                            new ChangePhoneNumByPwdProtocol(phoneNum, password);
                    changePhoneNumByPwdProtocol.execute(new BaseHttpProtocol.IResultExecutor<ChangePhoneByPwdResult>() {
                        @Override
                        public void execute(ChangePhoneByPwdResult dataBean, int code) {
                            ToastUtils.shortToast("修改手机号成功");
                            finish();
                        }

                        @Override
                        public void executeResultError(String errorResult, int code) {

                        }
                    });
                }
            }
        });

        // The two tab frames call mirror-image methods: each makes its own label opaque and shows
        // its own underline and panel, and it dims the other label and hides the other underline
        // and panel.
        mFlPhonenumVerifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedPhonenumVerifi();
            }
        });

        mFlPwdVerifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedPwdVerifi();
            }
        });
    }

    private void checkedPhonenumVerifi() {
        // Colours are ARGB: 0xFFFFFFFF is opaque white for the selected tab, and 0x7FFFFFFF is
        // white at about half alpha for the other one.
        mTvPhonenumVerifiText.setTextColor(0xFFFFFFFF);
        mTvPwdVerifiText.setTextColor(0x7FFFFFFF);
        mVPhonenumVerifiUnderline.setVisibility(View.VISIBLE);
        mVPwdVerifiUnderline.setVisibility(View.GONE);
        // Only visibility changes here. Field contents, the token and which step panel is showing
        // all survive, so coming back to the phone tab shows the step that was last reached.
        mFlOldPhoneChangePhoneNum.setVisibility(View.VISIBLE);
        mLlPwdChangePhoneNum.setVisibility(View.GONE);
    }

    private void checkedPwdVerifi() {
        mTvPhonenumVerifiText.setTextColor(0x7FFFFFFF);
        mTvPwdVerifiText.setTextColor(0xFFFFFFFF);
        mVPhonenumVerifiUnderline.setVisibility(View.GONE);
        mVPwdVerifiUnderline.setVisibility(View.VISIBLE);
        mFlOldPhoneChangePhoneNum.setVisibility(View.GONE);
        mLlPwdChangePhoneNum.setVisibility(View.VISIBLE);
    }

}
