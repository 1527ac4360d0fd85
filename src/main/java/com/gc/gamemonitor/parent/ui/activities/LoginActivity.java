/*
 * Login screen of the parent app that first tries a silent login from stored values and otherwise
 * lets the user sign in by username and password or by phone number and PIN. currentLoginType is
 * shared state: the two tab handlers switch it and restyle the form, and login() reads it to pick
 * LoginProtocol or PhonePinLoginProtocol. Every successful path, silent or typed, ends in
 * LoginManager.doLoginAfter with this activity. A result whose role is "CHILD" is turned away with
 * a toast.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.LoginResultBean;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.LoginProtocol;
import com.gc.gamemonitor.parent.protocol.http.PhonePinLoginProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

public class LoginActivity extends BaseActivity {

    /**
     * Mode values held in currentLoginType. They are only compared with each other, so all that
     * matters is that the two differ.
     */
    public static final int LOGIN_TYPE_COMMON = 100;
    public static final int LOGIN_TYPE_PHONE_PIN = 101;

    private LinearLayout mLlControlThisDevice;
    private ImageView mIvBack;
    private TextView mTvCommonLogin;
    private ImageView mIvCommonLoginTriangle;
    private TextView mTvPhonePinLogin;
    private ImageView mIvPhonePinLoginTriangle;
    private EditText mEtPhoneNum;
    private EditText mEtPasswordOrPin;
    private TextView mTvForgetPassword;
    private TextView mTvLogin;
    private TextView mTvQuickRegister;
    private TextView mTvSendPin;

    /**
     * Starts in username/password mode, so changeToCommonLogin does nothing until the user has
     * first switched to PIN mode.
     */
    private int currentLoginType = LOGIN_TYPE_COMMON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set. If stored credentials are complete it hands off to
        // LoginManager.doLoginAfter, but the rest of onCreate still builds the form afterwards.
        tokenLogin();

        setContentView(R.layout.activity_login);

        // Must come before initListener and initData, because both dereference the view fields
        // that findViews fills in.
        findViews();
        initListener();
        initData();

    }

    /**
     * findViewById only finds these ids after setContentView, so this has to run after it.
     * Otherwise every field stays null.
     */
    private void findViews() {
        mIvBack = findViewById(R.id.iv_back);
        mTvCommonLogin = findViewById(R.id.tv_common_login);
        mTvPhonePinLogin = findViewById(R.id.tv_phone_pin_login);
        mIvCommonLoginTriangle = findViewById(R.id.iv_common_login_triangle);
        mIvPhonePinLoginTriangle = findViewById(R.id.iv_phone_pin_login_triangle);
        mEtPhoneNum = findViewById(R.id.et_phone_num);
        mEtPasswordOrPin = findViewById(R.id.et_password_or_pin);
        mTvSendPin = findViewById(R.id.tv_send_pin);
        mTvForgetPassword = findViewById(R.id.tv_forget_password);
        mTvQuickRegister = findViewById(R.id.tv_quick_register);
        mTvLogin = findViewById(R.id.tv_login);
        mLlControlThisDevice = findViewById(R.id.ll_control_this_device);
    }

    private void initListener() {

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvCommonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToCommonLogin();
            }
        });

        mTvPhonePinLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToPhonePinLogin();
            }
        });

        mTvQuickRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentRegisterActivity = new Intent(CommonUtils.getContext(), RegisterActivity.class);
                startActivity(intentRegisterActivity);
            }
        });

        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        mTvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFindPwdActivity = new Intent(CommonUtils.getContext(), FindPwdActivity.class);
                startActivity(intentFindPwdActivity);
            }
        });

        // Only checks that the field is non-empty. Any other text, including a malformed number,
        // is passed to LoginManager.sendBindPhonePin as typed.
        mTvSendPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = mEtPhoneNum.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtils.shortToast("手机号不能为空");
                } else {
                    LoginManager.sendBindPhonePin(phoneNum);
                }
            }
        });

        mLlControlThisDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentDeviceQRCode = new Intent(CommonUtils.getContext(), DeviceQRCodeActivity.class);
                startActivity(intentDeviceQRCode);
            }
        });

    }

    private void initData() {
        setSavedUsernameAndPwd();
    }


    /**
     * Missing keys come back as empty strings, so on a fresh install both fields are cleared. It
     * is called at start-up and again each time the user returns to common mode.
     */
    private void setSavedUsernameAndPwd() {
        String savedUsername = SpUtils.getString("username", "");
        String savedPassword = SpUtils.getString("password", "");
        mEtPhoneNum.setText(savedUsername);
        mEtPasswordOrPin.setText(savedPassword);
    }


    /**
     * The guard turns repeated taps on the active tab into no-ops. A real switch reloads the saved
     * username and password, overwriting whatever was typed in PIN mode.
     */
    private void changeToCommonLogin() {
        if (currentLoginType != LOGIN_TYPE_COMMON) {
            currentLoginType = LOGIN_TYPE_COMMON;

            mIvCommonLoginTriangle.setVisibility(View.VISIBLE);
            mIvPhonePinLoginTriangle.setVisibility(View.GONE);
            mTvCommonLogin.setTextColor(0xffffffff);
            mTvPhonePinLogin.setTextColor(0x7fffffff);
            mTvForgetPassword.setVisibility(View.VISIBLE);

            mEtPasswordOrPin.setHint("请输入密码");
            mTvSendPin.setVisibility(View.GONE);

            mEtPhoneNum.setHint("请输入用户名");
            // Restores plain-text input after PIN mode set the field to phone input.
            mEtPhoneNum.setInputType(InputType.TYPE_CLASS_TEXT);

            setSavedUsernameAndPwd();
        }
    }


    /**
     * Clears both fields so the saved username and password loaded in common mode are not sent as
     * a phone number and PIN.
     */
    private void changeToPhonePinLogin() {
        if (currentLoginType != LOGIN_TYPE_PHONE_PIN) {
            currentLoginType = LOGIN_TYPE_PHONE_PIN;

            mIvCommonLoginTriangle.setVisibility(View.GONE);
            mIvPhonePinLoginTriangle.setVisibility(View.VISIBLE);
            mTvCommonLogin.setTextColor(0x7fffffff);
            mTvPhonePinLogin.setTextColor(0xffffffff);
            // INVISIBLE rather than GONE keeps the link's space in the layout, so the surrounding
            // views do not shift when the mode changes.
            mTvForgetPassword.setVisibility(View.INVISIBLE);

            mEtPasswordOrPin.setHint("请输入验证码");
            mTvSendPin.setVisibility(View.VISIBLE);

            mEtPhoneNum.setHint("请输入手机号");
            mEtPhoneNum.setInputType(InputType.TYPE_CLASS_PHONE);

            mEtPhoneNum.setText("");
            mEtPasswordOrPin.setText("");
        }
    }


    /**
     * Reads both fields and branches on currentLoginType. Each branch refuses an empty field with
     * its own toast before making any request, and the results come back through the
     * IResultExecutor callbacks.
     */
    private void login() {
        final String usernameOrPhonenum = mEtPhoneNum.getText().toString();
        final String passwordOrPin = mEtPasswordOrPin.getText().toString();
        if (currentLoginType == LOGIN_TYPE_COMMON) {
            if (TextUtils.isEmpty(usernameOrPhonenum) || TextUtils.isEmpty(passwordOrPin)) {
                ToastUtils.shortToast("用户名或密码不能为空");
            } else {
                // The username and password go to the server exactly as typed, with no trimming.
                LoginProtocol loginProtocol = new LoginProtocol(usernameOrPhonenum, passwordOrPin);
                loginProtocol.execute(new BaseHttpProtocol.IResultExecutor<LoginResultBean>() {
                    @Override
                    public void execute(LoginResultBean dataBean, int errCode) {
                        // Only the exact string "CHILD" is refused. Any other role, including an
                        // empty one, goes on to doLoginAfter.
                        String role = dataBean.role;

                        // In this branch the typed password goes to doLoginAfter, whereas the PIN
                        // branch passes null in that position.
                        if (role.equals("CHILD")) {
                            ToastUtils.shortToast("当前用户是孩子用户，无法在家长端登录");
                        } else {
                            // 调用登录后需要做的事
                            LoginManager.doLoginAfter(dataBean.token, dataBean.id, dataBean.username, dataBean.mac5g, dataBean.mac24g, LoginActivity.this, passwordOrPin, role);
                        }
                    }

                    // Every failure shows the same generic toast, and errCode is ignored.
                    @Override
                    public void executeResultError(String result, int errCode) {
                        ToastUtils.shortToast("登录失败");
                    }
                });
            }
        } else {
            if (TextUtils.isEmpty(usernameOrPhonenum) || TextUtils.isEmpty(passwordOrPin)) {
                ToastUtils.shortToast("手机号或验证码不能为空");
            } else {
                // The phone number and the PIN are sent as typed.
                PhonePinLoginProtocol phonePinLoginProtocol = new PhonePinLoginProtocol(usernameOrPhonenum, passwordOrPin);
                phonePinLoginProtocol.execute(new BaseHttpProtocol.IResultExecutor<LoginResultBean>() {
                    @Override
                    public void execute(LoginResultBean dataBean, int errCode) {
                        String role = dataBean.role;

                        // Same role check as the password branch. Here null takes the password's
                        // place, because a PIN is not worth storing.
                        if (role.equals("CHILD")) {
                            ToastUtils.shortToast("当前用户是孩子用户，无法在家长端登录");
                        } else {
                            // 调用登录后需要做的事
                            LoginManager.doLoginAfter(dataBean.token, dataBean.id, dataBean.username, dataBean.mac5g, dataBean.mac24g, LoginActivity.this, null, role);
                        }
                    }

                    @Override
                    public void executeResultError(String result, int errCode) {
                        ToastUtils.shortToast("登录失败");
                    }
                });
            }
        }
    }

    /**
     * Silent login needs a non-empty token, a userId above zero, a non-empty username and at least
     * one non-empty MAC. For example, token "t", userId 7, username "u", mac5g "" and mac24g "x"
     * passes, while a missing userId reads as -1 and fails. The role is not checked, so it may be
     * passed on as "".
     */
    private void tokenLogin() {
        String token = SpUtils.getString("loginToken", "");
        long userId = SpUtils.getLong("userId", -1);
        String username = SpUtils.getString("username", "");
        String mac5g = SpUtils.getString("mac5g", "");
        String mac24g = SpUtils.getString("mac24g", "");
        String role = SpUtils.getString("role", "");
        if (!TextUtils.isEmpty(token) && userId > 0 && !TextUtils.isEmpty(username) && !(TextUtils.isEmpty(mac5g) && TextUtils.isEmpty(mac24g))) {
            LoginManager.doLoginAfter(token, userId, username, mac5g, mac24g, this, null, role);
        }
    }

}
