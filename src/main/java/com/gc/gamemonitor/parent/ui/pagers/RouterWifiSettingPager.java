/*
 * Lets the user view and change the router's 2.4g and 5g wifi name, password and on/off state, one
 * band at a time. initData fetches the current settings into the form and into both sets of flags.
 * The toggles change only the local flags and the styling, and the tabs pick which band is sent.
 * Confirm sends the selected band through setWifiConfig and also schedules CheckWifiSettingTask,
 * which polls the router until some reply sets isResponse. The request callbacks and the task
 * share isResponse, the server-state flags and the static router token, which the task may refresh
 * by logging in again with stored credentials.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.RouterErrorResult;
import com.gc.gamemonitor.parent.domain.RouterLoginResult;
import com.gc.gamemonitor.parent.domain.SSIDInfoBean;
import com.gc.gamemonitor.parent.domain.SetWifiResult;
import com.gc.gamemonitor.parent.protocol.http.RouterCheckWifiSettingSuccessProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterGetSSIDProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterLoginProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterSetWifiProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.routersetting.RouterLoginActivity;
import com.gc.gamemonitor.parent.ui.dialog.ConfirmMsgDialog;
import com.gc.gamemonitor.parent.ui.dialog.RestartRouterDialog;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

/**
 * 路由器wifi名称和密码设置的界面
 */

public class RouterWifiSettingPager extends BasePager{
    /**
     * Tags for the selected band tab, only compared with each other. checked24g and checked5g set
     * checkedWifiType. setWifiConfig and the check task read it to pick the band and the toast
     * text.
     */
    private static final int WIFI_24G = 100;
    private static final int WIFI_5G = 101;
    private int checkedWifiType = WIFI_24G;

    private ImageView mIvBack;

    private FrameLayout mFlToggle24g;

    private FrameLayout mFlToggle5g;

    private TextView mTv24gLabelName;

    private TextView mTv24gLabelPwd;

    private TextView mTv5gLabelName;

    private TextView mTv5gLabelPwd;


    //2.4g wifi密开关图标是否已开启
    private boolean is24gOn;

    //2.4g wifi开关图标服务器状态是否已开启
    private boolean is24gOnFromServer;

    //5g wifi是否已开启
    private boolean is5gOn;

    //5g wifi开关图标服务器状态是否已开启
    private boolean is5gOnFromServer;

    private ImageView mIv24gOn;

    private ImageView mIv24gOff;

    private ImageView mIv5gOn;

    private ImageView mIv5gOff;

    private TextView mTvSetWifiConfig;

    private EditText mEt24gWifiName;

    private EditText mEt24gWifiPwd;

    private EditText mEt5gWifiName;

    private EditText mEt5gWifiPwd;

    private LinearLayout mLl24gItem;

    private LinearLayout mLl5gItem;

    private FrameLayout mFl24g;

    private FrameLayout mFl5g;

    private TextView mTv24gText;

    private TextView mTv5gText;

    private View mV24gTextUnderline;

    private View mV5gTextUnderline;

    /**
     * Set to true by whichever reply arrives first: the set-wifi callback, the delayed check, or
     * the band check's refusal.
     * Every other reply tests it and quietly drops itself, so the toast and hideLoading run only
     * once per confirm. confirm resets it to false before a new attempt.
     */
    private boolean isResponse = false;

    /**
     * One shared instance, so removeCallbacks can cancel its pending run before a fresh post. Each
     * run reposts this same object, so the remove-then-post in the token paths replaces the
     * pending 12-second run rather than adding a second chain.
     */
    private CheckWifiSettingTask mCheckWifiSettingTask = new CheckWifiSettingTask();

    /**
     * Set when a check reply says the token changed, so the next run logs in again instead of
     * checking. A successful login clears it. A failed login leaves it set, so the following
     * 12-second run tries the login again.
     */
    private boolean isTokenChanged = false;

    /**
     * Holds the most recent loading dialog. showLoading replaces it on each attempt and
     * hideLoading dismisses whichever one it holds.
     */
    private RestartRouterDialog mRestartRouterDialog;

    public RouterWifiSettingPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initView() {
        View view = CommonUtils.inflateView(R.layout.pager_router_wifi_setting);
        findViews(view);
        // Listeners are attached after findViews because they use the fields it sets.
        initListener();
        return view;
    }

    private void findViews(View view) {
        mIvBack = (ImageView) view.findViewById(R.id.iv_back);
        mFlToggle24g = (FrameLayout) view.findViewById(R.id.fl_toggle_24g);
        mFlToggle5g = (FrameLayout) view.findViewById(R.id.fl_toggle_5g);
        mTv24gLabelName = (TextView) view.findViewById(R.id.tv_24g_label_name);
        mTv24gLabelPwd = (TextView) view.findViewById(R.id.tv_24g_label_pwd);
        mTv5gLabelName = (TextView) view.findViewById(R.id.tv_5g_label_name);
        mTv5gLabelPwd = (TextView) view.findViewById(R.id.tv_5g_label_pwd);
        mIv24gOn = (ImageView) view.findViewById(R.id.iv_24g_on);
        mIv24gOff = (ImageView) view.findViewById(R.id.iv_24g_off);
        mIv5gOn = (ImageView) view.findViewById(R.id.iv_5g_on);
        mIv5gOff = (ImageView) view.findViewById(R.id.iv_5g_off);
        mTvSetWifiConfig = (TextView) view.findViewById(R.id.tv_set_wifi_config);
        mEt24gWifiName = (EditText) view.findViewById(R.id.et_24g_wifi_name);
        mEt24gWifiPwd = (EditText) view.findViewById(R.id.et_24g_wifi_pwd);
        mEt5gWifiName = (EditText) view.findViewById(R.id.et_5g_wifi_name);
        mEt5gWifiPwd = (EditText) view.findViewById(R.id.et_5g_wifi_pwd);
        mLl24gItem = (LinearLayout) view.findViewById(R.id.ll_24g_item);
        mLl5gItem = (LinearLayout) view.findViewById(R.id.ll_5g_item);
        mFl24g = (FrameLayout) view.findViewById(R.id.fl_24g);
        mFl5g = (FrameLayout) view.findViewById(R.id.fl_5g);
        mTv24gText = (TextView) view.findViewById(R.id.tv_24g_text);
        mTv5gText = (TextView) view.findViewById(R.id.tv_5g_text);
        mV24gTextUnderline = view.findViewById(R.id.v_24g_text_underline);
        mV5gTextUnderline = view.findViewById(R.id.v_5g_text_underline);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        mFlToggle24g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only the local flag and restyles the band; nothing reaches the router
                // until confirm. The FromServer flag keeps the router's last known state for the
                // band check.
                is24gOn = !is24gOn;
                set24gStyle();
            }
        });

        mFlToggle5g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is5gOn = !is5gOn;
                set5gStyle();
            }
        });

        mTvSetWifiConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgContent = "修改wifi设置需要重启路由器\n是否确认？";
                final ConfirmMsgDialog confirmMsgDialog = new ConfirmMsgDialog(activity, msgContent);
                confirmMsgDialog.setOnClickListener(new ConfirmMsgDialog.OnClickListener() {
                    @Override
                    public void cancel() {
                        confirmMsgDialog.dismiss();
                    }

                    @Override
                    public void confirm() {
                        // Clears the reply flag before both the set request and the first delayed
                        // check start, so whichever replies first for this attempt wins. The two
                        // run independently: the check fires 7 seconds later whether or not the
                        // set request has answered.
                        isResponse = false;
                        setWifiConfig();
                        checkWifiSettingSuccess();
                        confirmMsgDialog.dismiss();
                    }
                });
                confirmMsgDialog.showDialog();
            }
        });

        mFl24g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checked24g();
            }
        });

        mFl5g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checked5g();
            }
        });
    }

    private void checked24g() {
        checkedWifiType = WIFI_24G;
        // The selected tab gets opaque white text and its underline, and the other tab gets white
        // at about half alpha with no underline. Only the selected band's form stays visible, so
        // only that band can be edited before confirm.
        mTv24gText.setTextColor(0xffffffff);
        mTv5gText.setTextColor(0x7fffffff);
        mV24gTextUnderline.setVisibility(View.VISIBLE);
        mV5gTextUnderline.setVisibility(View.GONE);
        mLl24gItem.setVisibility(View.VISIBLE);
        mLl5gItem.setVisibility(View.GONE);
    }

    private void checked5g() {
        checkedWifiType = WIFI_5G;
        mTv24gText.setTextColor(0x7fffffff);
        mTv5gText.setTextColor(0xffffffff);
        mV24gTextUnderline.setVisibility(View.GONE);
        mV5gTextUnderline.setVisibility(View.VISIBLE);
        mLl24gItem.setVisibility(View.GONE);
        mLl5gItem.setVisibility(View.VISIBLE);
    }

    private void setWifiConfig() {
        // The loading dialog opens first. When the band check below rejects the request, the
        // refusal is this attempt's reply: it closes the dialog again and stops the polling.
        showLoading();

        // A band may be switched off only while the other band is on at the router. Example: the
        // router has 2.4g open and 5g disabled. The user turns 2.4g off, so is24gOn and
        // is5gOnFromServer are both false and the request is refused. With 5g open on the router,
        // the same change is sent as "disabled".
        if (checkedWifiType == WIFI_24G) {
            if (is24gOn || is5gOnFromServer) {
                String name_24g = mEt24gWifiName.getText().toString();
                String pwd_24g = mEt24gWifiPwd.getText().toString();
                // Sends the name and password from the fields even when disabling the band, with
                // the state taken from the local toggle. The token is read from the static field
                // at call time, so a token refreshed by the check task is used by later requests.
                RouterSetWifiProtocol routerSetWifiProtocol24g = new RouterSetWifiProtocol(RouterLoginActivity.routerToken, pwd_24g, name_24g, "2.4g", is24gOn ? "open" : "disabled");
                routerSetWifiProtocol24g.execute(new BaseHttpProtocol.IResultExecutor<SetWifiResult>() {
                    @Override
                    public void execute(SetWifiResult dataBean, int code) {
                        if (!isResponse) {
                            isResponse = true;
                            ToastUtils.shortToast("2.4g wifi 设置成功");
                            hideLoading();
                        }
                        // Records the sent state as the router's state on success even if the
                        // check task answered first, so later band checks use it.
                        is24gOnFromServer = is24gOn;
                    }

                    @Override
                    public void executeResultError(String errorResult, int code) {
                        if (!isResponse) {
                            isResponse = true;
                            ToastUtils.shortToast("2.4g wifi 设置失败");
                            hideLoading();
                        }
                    }
                });
            } else {
                // Marking the reply here also ends the check that confirm posts: its first run
                // sees isResponse, sends nothing and does not repost.
                isResponse = true;
                ToastUtils.shortToast("2.4G或者5G wifi至少有一个开启");
                hideLoading();
            }
        } else if (checkedWifiType == WIFI_5G) {
            // Mirrors the 2.4g rule: allowed when the 5g toggle is on or the router last reported
            // 2.4g open.
            if (is24gOnFromServer || is5gOn) {
                String name_5g = mEt5gWifiName.getText().toString();
                String pwd_5g = mEt5gWifiPwd.getText().toString();
                RouterSetWifiProtocol routerSetWifiProtocol5g = new RouterSetWifiProtocol(RouterLoginActivity.routerToken, pwd_5g, name_5g, "5g", is5gOn ? "open" : "disabled");
                routerSetWifiProtocol5g.execute(new BaseHttpProtocol.IResultExecutor<SetWifiResult>() {
                    @Override
                    public void execute(SetWifiResult dataBean, int code) {
                        if (!isResponse) {
                            isResponse = true;
                            ToastUtils.shortToast("5g wifi 设置成功");
                            hideLoading();
                        }
                        is5gOnFromServer = is5gOn;
                    }

                    @Override
                    public void executeResultError(String errorResult, int code) {
                        if (!isResponse) {
                            isResponse = true;
                            ToastUtils.shortToast("5g wifi 设置失败");
                            hideLoading();
                        }
                    }
                });
            } else {
                isResponse = true;
                ToastUtils.shortToast("2.4G或者5G wifi至少有一个开启");
                hideLoading();
            }
        }
    }

    /**
     * Polls the router after a change until isResponse is set. Each run that still finds no reply
     * either sends a check with the current token or, when isTokenChanged is set, logs in again,
     * and then reposts itself 12 seconds later. A run that finds isResponse set does nothing,
     * which ends the chain. Timing example: confirm posts the first run at 7 s, so checks go out
     * at about 7 s, 19 s, 31 s and so on.
     */
    private class CheckWifiSettingTask implements Runnable {
        @Override
        public void run() {
            LogKit.v("isResponse:"+isResponse);
            if (!isResponse) {
                LogKit.v("CheckWifiSettingTask");
                if (!isTokenChanged) {
                    RouterCheckWifiSettingSuccessProtocol routerCheckWifiSettingSuccessProtocol = new RouterCheckWifiSettingSuccessProtocol(RouterLoginActivity.routerToken);
                    routerCheckWifiSettingSuccessProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
                        @Override
                        public void execute(String bodyString, int code) {
                            if (!isResponse) {
                                //设置成功
                                isResponse = true;

                                //停止刷新
                                hideLoading();

                                // A successful check reply counts as success of the change. Both
                                // band flags are then taken from the router's report, overriding
                                // what the set callbacks stored. Any status other than "open"
                                // counts as off.
                                SSIDInfoBean ssidInfoBean = routerCheckWifiSettingSuccessProtocol.resolveJson(bodyString);
                                String status_24g = ssidInfoBean.status_24g;
                                String status_5g = ssidInfoBean.status_5g;

                                if (checkedWifiType == WIFI_24G) {
                                    ToastUtils.shortToast("2.4g wifi 设置成功");
                                } else if (checkedWifiType == WIFI_5G) {
                                    ToastUtils.shortToast("5g wifi 设置成功");
                                }

                                if (!status_24g.equals("open")) {
                                    is24gOnFromServer = false;
                                } else {
                                    is24gOnFromServer = true;
                                }
                                if (!status_5g.equals("open")) {
                                    is5gOnFromServer = false;
                                } else {
                                    is5gOnFromServer = true;
                                }
                            }
                        }

                        @Override
                        public void executeResultError(String errorResult, int code) {
                            if (!isResponse) {
                                try {
                                    // The error body is parsed as the router's error JSON. A body
                                    // that is not JSON throws, is caught below and only logged,
                                    // and the already scheduled 12-second run tries again.
                                    RouterErrorResult routerErrorResult = routerCheckWifiSettingSuccessProtocol.getGson().fromJson(errorResult, RouterErrorResult.class);
                                    int errorCode = routerErrorResult.code;
                                    String message = routerErrorResult.message;

                                    if (errorCode == -9999) {
                                        //非本路由器返回的错误
                                        LogKit.v("CheckWifiSettingTask:非本路由器返回的json字符串");
                                    } else if (errorResult.contains("\"code\":606") || errorResult.contains("token")) {
                                        //路由器上线，token已变更
                                        isTokenChanged = true;
                                        // Cancels the pending 12-second run and runs the task at
                                        // once, which now takes the login branch.
                                        CommonUtils.getHandler().removeCallbacks(mCheckWifiSettingTask);
                                        CommonUtils.getHandler().post(mCheckWifiSettingTask);
                                    } else {
                                        //设置失败
                                        isResponse = true;
                                        // Any other error body ends the attempt as a failure for
                                        // the selected band.
                                        if (checkedWifiType == WIFI_24G) {
                                            ToastUtils.shortToast("2.4g wifi 设置失败");
                                        } else if (checkedWifiType == WIFI_5G) {
                                            ToastUtils.shortToast("5g wifi 设置失败");
                                        }
                                        hideLoading();
                                    }
                                } catch (Exception e) {
                                    //返回的不是json
                                    LogKit.v("CheckWifiSettingTask:非json字符串");
                                }
                            }
                        }
                    });
                } else {
                    // Credentials come from preferences. Missing ones default to empty strings and
                    // are sent as they are.
                    String username = SpUtils.getString("routerLoginUsername", "");
                    String password = SpUtils.getString("routerLoginPassword", "");
                    RouterLoginProtocol routerLoginProtocol = new RouterLoginProtocol(username, password);
                    routerLoginProtocol.execute(new BaseHttpProtocol.IResultExecutor<RouterLoginResult>() {
                        @Override
                        public void execute(RouterLoginResult dataBean, int code) {
                            // Stores the new token in the static field the other requests on this
                            // screen read. It then clears the flag and checks at once instead of
                            // waiting for the pending 12-second run.
                            RouterLoginActivity.routerToken = dataBean.data;
                            isTokenChanged = false;
                            CommonUtils.getHandler().removeCallbacks(mCheckWifiSettingTask);
                            CommonUtils.getHandler().post(mCheckWifiSettingTask);
                        }

                        @Override
                        public void executeResultError(String errorResult, int code) {

                        }
                    });
                }
                // Scheduled on every run that finds no reply, whichever branch sent a request, so
                // an ignored or lost reply does not stop the polling.
                CommonUtils.getHandler().postDelayed(mCheckWifiSettingTask, 12000);
            }
        }
    }

    private void checkWifiSettingSuccess() {
        // First check 7 seconds after confirm; later runs reschedule themselves.
        CommonUtils.getHandler().postDelayed(mCheckWifiSettingTask, 7000);
    }

    @Override
    public void initData() {
        RouterGetSSIDProtocol routerGetSSIDProtocol = new RouterGetSSIDProtocol(RouterLoginActivity.routerToken);
        routerGetSSIDProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
            @Override
            public void execute(String bodyString, int code) {
                SSIDInfoBean ssidInfoBean = routerGetSSIDProtocol.resolveJson(bodyString);
                String name_24g = ssidInfoBean.name_24g;
                String pwd_24g = ssidInfoBean.pwd_24g;
                String status_24g = ssidInfoBean.status_24g;
                String name_5g = ssidInfoBean.name_5g;
                String pwd_5g = ssidInfoBean.pwd_5g;
                String status_5g = ssidInfoBean.status_5g;

                // Local and server flags start equal, so the band check first reflects the
                // router's reported state. Any status other than "open" counts as off.
                if (!status_24g.equals("open")) {
                    //24g wifi已关闭
                    is24gOn = false;
                    is24gOnFromServer = false;
                } else {
                    //24g wifi已开启
                    is24gOn = true;
                    is24gOnFromServer = true;
                }

                mEt24gWifiName.setText(name_24g);
                mEt24gWifiPwd.setText(pwd_24g);

                if (!status_5g.equals("open")) {
                    //5g wifi已关闭
                    is5gOn = false;
                    is5gOnFromServer = false;
                } else {
                    //5g wifi已开启
                    is5gOn = true;
                    is5gOnFromServer = true;
                }

                mEt5gWifiName.setText(name_5g);
                mEt5gWifiPwd.setText(pwd_5g);

                // Styles are applied after the flags and texts are set. This also disables the
                // fields of a band that is off.
                set24gStyle();
                set5gStyle();
            }

            @Override
            public void executeResultError(String errorResult, int code) {
                // On failure both bands stay off in the flags. setWifiConfig then refuses any
                // change unless the selected band's toggle is turned on.
                ToastUtils.shortToast("获取wifi设置信息失败");
            }
        });
    }

    private void set24gStyle() {
        // On shows the on icon, dark text and editable fields. Off shows the off icon and grey
        // text, and disables both fields so a band that is off can't be edited.
        if (is24gOn) {
            mIv24gOn.setVisibility(View.VISIBLE);
            mIv24gOff.setVisibility(View.GONE);
            mTv24gLabelName.setTextColor(0xff4a4a4a);
            mTv24gLabelPwd.setTextColor(0xff4a4a4a);
            mEt24gWifiName.setTextColor(0xff4a4a4a);
            mEt24gWifiPwd.setTextColor(0xff4a4a4a);
            mEt24gWifiName.setEnabled(true);
            mEt24gWifiPwd.setEnabled(true);
        } else {
            mIv24gOn.setVisibility(View.GONE);
            mIv24gOff.setVisibility(View.VISIBLE);
            mTv24gLabelName.setTextColor(0xffc5c5c5);
            mTv24gLabelPwd.setTextColor(0xffc5c5c5);
            mEt24gWifiName.setTextColor(0xffc5c5c5);
            mEt24gWifiPwd.setTextColor(0xffc5c5c5);
            mEt24gWifiName.setEnabled(false);
            mEt24gWifiPwd.setEnabled(false);
        }
    }

    /**
     * Same styling as set24gStyle, applied to the 5g views.
     */
    private void set5gStyle() {
        if (is5gOn) {
            mIv5gOn.setVisibility(View.VISIBLE);
            mIv5gOff.setVisibility(View.GONE);
            mTv5gLabelName.setTextColor(0xff4a4a4a);
            mTv5gLabelPwd.setTextColor(0xff4a4a4a);
            mEt5gWifiName.setTextColor(0xff4a4a4a);
            mEt5gWifiPwd.setTextColor(0xff4a4a4a);
            mEt5gWifiName.setEnabled(true);
            mEt5gWifiPwd.setEnabled(true);
        } else {
            mIv5gOn.setVisibility(View.GONE);
            mIv5gOff.setVisibility(View.VISIBLE);
            mTv5gLabelName.setTextColor(0xffc5c5c5);
            mTv5gLabelPwd.setTextColor(0xffc5c5c5);
            mEt5gWifiName.setTextColor(0xffc5c5c5);
            mEt5gWifiPwd.setTextColor(0xffc5c5c5);
            mEt5gWifiName.setEnabled(false);
            mEt5gWifiPwd.setEnabled(false);
        }
    }

    private void showLoading() {
        // A new dialog is built for each attempt. Its exit button finishes the whole activity, not
        // just the dialog.
        mRestartRouterDialog = new RestartRouterDialog(activity);
        mRestartRouterDialog.setOnClickListener(new RestartRouterDialog.OnClickListener() {
            @Override
            public void onExit() {
                activity.finish();
            }
        });
        mRestartRouterDialog.showDialog();
    }

    private void hideLoading() {
        // Covers a call before any dialog has been created.
        if (mRestartRouterDialog != null) {
            mRestartRouterDialog.dismiss();
        }
    }
}
