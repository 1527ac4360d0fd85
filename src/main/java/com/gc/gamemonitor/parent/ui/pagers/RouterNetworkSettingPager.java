/*
 * Lets the user read and change the router's internet connection type (PPPoE, DHCP or static IP)
 * through the router's HTTP protocols. initData loads the current config with the shared router
 * token, picks the matching type and fills its input fields; the type dialog updates checkedType,
 * and showNetworkType shows only that type's input group. Confirming sends one set request and
 * schedules CheckSettingSuccessTask, which polls the router's config until it reports the chosen
 * protocol or an error. The set callbacks, the input checks and the poller all share the
 * isResponse flag, so whichever finishes first shows the single result toast and hides the restart
 * dialog.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.RouterErrorResult;
import com.gc.gamemonitor.parent.domain.RouterLoginResult;
import com.gc.gamemonitor.parent.domain.RouterNetworkConfigBean;
import com.gc.gamemonitor.parent.domain.SetNetworkResult;
import com.gc.gamemonitor.parent.protocol.http.RouterCheckNetworkSettingSuccessProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterGetConfigProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterLoginProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterSetDHCPProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterSetPPPOEProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterSetStaticIpProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.routersetting.RouterLoginActivity;
import com.gc.gamemonitor.parent.ui.dialog.CheckedNetworkTypeDialog;
import com.gc.gamemonitor.parent.ui.dialog.ConfirmMsgDialog;
import com.gc.gamemonitor.parent.ui.dialog.RestartRouterDialog;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

public class RouterNetworkSettingPager extends BasePager{

    private ImageView mIvBack;
    private LinearLayout mLlSelectNetworkType;
    private TextView mTvNetworkType,mTvSetNetworkConfig;

    private int checkedType = 0;//选择网络类型 0:pppoe,1:dhcp(自动获取ip地址),2:静态ip

    private LinearLayout mLlNetworkPPPOE,mLlNetworkDHCP,mLlNetworkStaticIP;

    private EditText mEtPppoeUsername,mEtPppoePassword,mEtIp,mEtNetworkMask,mEtGateway,mEtDNS1,mEtDNS2;


    public RouterNetworkSettingPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initView() {
        View mRootView = CommonUtils.inflateView(R.layout.pager_router_network_setting);

        // findViews must run before initListener, because the listeners and later callbacks use
        // the view fields it assigns.
        findViews(mRootView);

        initListener();

        return mRootView;
    }

    private void findViews(View mRootView) {
        mIvBack = mRootView.findViewById(R.id.iv_back);
        mLlSelectNetworkType = mRootView.findViewById(R.id.ll_select_network_type);

        mLlNetworkPPPOE = mRootView.findViewById(R.id.ll_network_pppoe);
        mLlNetworkDHCP = mRootView.findViewById(R.id.ll_network_dhcp);
        mLlNetworkStaticIP = mRootView.findViewById(R.id.ll_network_staticip);

        //设置网络参数
        mTvSetNetworkConfig = mRootView.findViewById(R.id.tv_set_network_config);

        mTvNetworkType = mRootView.findViewById(R.id.tv_network_type);

        mEtPppoeUsername = mRootView.findViewById(R.id.et_username);
        mEtPppoePassword = mRootView.findViewById(R.id.et_password);

        mEtIp = mRootView.findViewById(R.id.et_ip);
        mEtNetworkMask = mRootView.findViewById(R.id.et_network_mask);
        mEtGateway = mRootView.findViewById(R.id.et_gateway);
        mEtDNS1 = mRootView.findViewById(R.id.et_dns1);
        mEtDNS2 = mRootView.findViewById(R.id.et_dns2);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        mLlSelectNetworkType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckedNetworkTypeDialog checkedNetworkTypeDialog = new CheckedNetworkTypeDialog(activity,checkedType);
                checkedNetworkTypeDialog.setOnCheckedListener(new CheckedNetworkTypeDialog.OnCheckedListener() {
                    @Override
                    public void onChecked(int type) {
                        // The choice is stored before the views are switched, so a later confirm
                        // sends the request type the user last picked.
                        checkedType = type;
                        showNetworkType(checkedType);
                        checkedNetworkTypeDialog.dismiss();
                    }
                });
                checkedNetworkTypeDialog.showDialog();
            }
        });

        mTvSetNetworkConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgContent = "修改网络配置需要重启路由器\n是否确认？";
                final ConfirmMsgDialog confirmMsgDialog = new ConfirmMsgDialog(activity,msgContent);
                confirmMsgDialog.setOnClickListener(new ConfirmMsgDialog.OnClickListener() {
                    @Override
                    public void cancel() {
                        confirmMsgDialog.dismiss();
                    }

                    @Override
                    public void confirm() {
                        // Clears the previous attempt's result so that the set callbacks and the
                        // poller can report this new attempt.
                        isResponse = false;
                        //设置路由器信息
                        if (checkedType==0){
                            setPPPOE();
                            // The poller is scheduled even when input checks failed; in that case
                            // the set method has already set isResponse, so the poll exits without
                            // acting.
                            checkedSettingSuccess();
                        }else if (checkedType==1){
                            setDHCP();
                            checkedSettingSuccess();
                        }else if (checkedType==2){
                            setStaticIP();
                            checkedSettingSuccess();
                        }

                        confirmMsgDialog.dismiss();
                    }
                });
                confirmMsgDialog.showDialog();
            }
        });
    }

    /**
     * A single shared Runnable instance, so removeCallbacks can drop any pending run before the
     * task is posted again, and at most one copy stays queued.
     */
    private CheckSettingSuccessTask mCheckSettingSuccessTask = new CheckSettingSuccessTask();
    /**
     * Set to true by the first result, whether from the set request, the poller or an input check;
     * every later callback sees true and stays silent. It also stops the polling loop.
     */
    private boolean isResponse = false;
    private class CheckSettingSuccessTask implements Runnable{
        @Override
        public void run() {
            LogKit.v("isResponse:"+isResponse);
            // Once a result is in, the task neither polls nor reschedules itself, which ends the
            // loop.
            if (!isResponse){
                LogKit.v("CheckSettingSuccessTask");
                if (!isTokenChanged) {
                    final RouterCheckNetworkSettingSuccessProtocol routerCheckNetworkSettingSuccessProtocol = new RouterCheckNetworkSettingSuccessProtocol(RouterLoginActivity.routerToken);
                    routerCheckNetworkSettingSuccessProtocol.execute(new BaseHttpProtocol.IResultExecutor<RouterNetworkConfigBean>() {
                        @Override
                        public void execute(RouterNetworkConfigBean dataBean, int retCode) {
                            // Success means the router now reports the protocol the user chose.
                            // For example, checkedType 1 with proto "dhcp" toasts success, and
                            // checkedType 1 with proto "pppoe" toasts failure.
                            String proto = dataBean.data.proto;
                            if ((proto.equals("pppoe")&&(checkedType==0))
                                    ||(proto.equals("dhcp")&&(checkedType==1))
                                    ||(proto.equals("static")&&(checkedType==2))) {
                                if (!isResponse) {
                                    isResponse = true;
                                    ToastUtils.shortToast("设置成功");
                                    hideLoading();
                                }
                            }else{
                                if (!isResponse) {
                                    isResponse = true;
                                    ToastUtils.shortToast("设置失败");
                                    hideLoading();
                                }
                            }
                        }

                        @Override
                        public void executeResultError(String rawResult, int retCode) {
                            if (!isResponse) {
                                try {
                                    RouterErrorResult routerErrorResult = routerCheckNetworkSettingSuccessProtocol.getGson().fromJson(rawResult, RouterErrorResult.class);
                                    int resultCode = routerErrorResult.code;
                                    String message = routerErrorResult.message;
                                    // This code is only logged; isResponse stays false, so the
                                    // 12-second rerun polls again.
                                    if (resultCode == -9999) {
                                        LogKit.v("CheckWifiSettingTask:非本路由器返回的json字符串");
                                    } else {
                                        // An error body with code 606 or any mention of token is
                                        // handled as an expired token: the flag is set and the
                                        // task reruns at once, taking the login branch.
                                        if (rawResult.contains("\"code\":606")||rawResult.contains("token")) {
                                            // token失效，重新登录后再检查
                                            isTokenChanged = true;
                                            CommonUtils.getHandler().removeCallbacks(mCheckSettingSuccessTask);
                                            CommonUtils.getHandler().post(mCheckSettingSuccessTask);
                                        }else{
                                            isResponse =true;
                                            ToastUtils.shortToast("设置失败");
                                            hideLoading();
                                        }
                                    }
                                } catch (Exception e) {
                                    // A body that Gson cannot parse is only logged, so polling
                                    // continues on the next scheduled run.
                                    LogKit.v("CheckWifiSettingTask:非json字符串");
                                }
                            }
                        }
                    });
                }else{
                    // Logs in again with credentials read from SpUtils under these keys,
                    // defaulting to empty strings when none are stored.
                    String username = SpUtils.getString("routerLoginUsername","");
                    String password = SpUtils.getString("routerLoginPassword","");
                    RouterLoginProtocol routerLoginProtocol = new RouterLoginProtocol(username,password);
                    routerLoginProtocol.execute(new BaseHttpProtocol.IResultExecutor<RouterLoginResult>() {
                        @Override
                        public void execute(RouterLoginResult result, int retCode) {
                            // Replaces the static token that the other router protocols read, then
                            // clears the flag so the immediate rerun polls the config with it.
                            RouterLoginActivity.routerToken = result.data;
                            isTokenChanged = false;
                            CommonUtils.getHandler().removeCallbacks(mCheckSettingSuccessTask);
                            CommonUtils.getHandler().post(mCheckSettingSuccessTask);
                        }

                        // Nothing is done here, so isTokenChanged stays true and the next
                        // 12-second run tries the login again.
                        @Override
                        public void executeResultError(String rawResult, int retCode) {

                        }
                    });
                }
                // While no result has arrived, the task queues itself to run again after 12
                // seconds, whichever branch ran.
                CommonUtils.getHandler().postDelayed(mCheckSettingSuccessTask,12000);
            }
        }
    }

    /**
     * When true, the poller's next run logs in for a fresh token instead of checking the config.
     */
    private boolean isTokenChanged = false;
    private void checkedSettingSuccess() {
        // The first check runs 7 seconds after confirm; without a result, later runs follow every
        // 12 seconds, at 19 s, 31 s and so on.
        CommonUtils.getHandler().postDelayed(mCheckSettingSuccessTask,7000);
    }

    private static final String PPPoE = "PPPoE";
    private static final String DHCP = "DHCP";
    private static final String StaticIp = "静态IP";
    //设置PPPOE
    private void setPPPOE() {
        String pppoe_user = mEtPppoeUsername.getText().toString();
        String pppoe_pass = mEtPppoePassword.getText().toString();
        // Both the username and the password must be non-empty; otherwise no request is sent and
        // no loading dialog is shown.
        if (!TextUtils.isEmpty(pppoe_user)&&!TextUtils.isEmpty(pppoe_pass)){
            showLoading();
            RouterSetPPPOEProtocol routerSetPPPOEProtocol = new RouterSetPPPOEProtocol(pppoe_user,pppoe_pass, RouterLoginActivity.routerToken,"pppoe");
            routerSetPPPOEProtocol.execute(new BaseHttpProtocol.IResultExecutor<SetNetworkResult>() {
                @Override
                public void execute(SetNetworkResult result, int retCode) {
                    if (!isResponse) {
                        isResponse = true;
                        ToastUtils.shortToast("设置成功");
                        hideLoading();
                    }
                }

                @Override
                public void executeResultError(String rawResult, int retCode) {
                    if (!isResponse) {
                        isResponse = true;
                        ToastUtils.shortToast("设置失败");
                        hideLoading();
                    }
                }
            });
        }else{
            // Marking a result here stops the already scheduled poller from checking or reporting.
            isResponse = true;
            ToastUtils.shortToast("用户名或密码不能为空");
        }
    }
    //设置DHCP
    private void setDHCP() {
        // DHCP needs no user input, so this request is always sent.
        showLoading();
        RouterSetDHCPProtocol routerSetDHCPProtocol = new RouterSetDHCPProtocol(RouterLoginActivity.routerToken,"dhcp");
        routerSetDHCPProtocol.execute(new BaseHttpProtocol.IResultExecutor<SetNetworkResult>() {
            @Override
            public void execute(SetNetworkResult result, int retCode) {
                if (!isResponse) {
                    isResponse = true;
                    ToastUtils.shortToast("设置成功");
                    hideLoading();
                }
            }

            @Override
            public void executeResultError(String rawResult, int retCode) {
                if (!isResponse) {
                    isResponse = true;
                    ToastUtils.shortToast("设置失败");
                    hideLoading();
                }
            }
        });
    }
    //设置静态IP
    private void setStaticIP() {
        String ip = mEtIp.getText().toString();
        String netmask = mEtNetworkMask.getText().toString();
        String gateway = mEtGateway.getText().toString();
        String dns1 = mEtDNS1.getText().toString();
        String dns2 = mEtDNS2.getText().toString();
        // Fields are checked in order: IP, mask, gateway, then DNS. Only the first problem is
        // reported, and each problem sets isResponse so the poller stays silent.
        if (TextUtils.isEmpty(ip)){
            isResponse = true;
            ToastUtils.shortToast("IP地址不能为空");
        }else if (TextUtils.isEmpty(netmask)){
            isResponse = true;
            ToastUtils.shortToast("子网掩码不能为空");
        }else if (TextUtils.isEmpty(gateway)){
            isResponse = true;
            ToastUtils.shortToast("网关不能为空");
        }else if (TextUtils.isEmpty(dns1)&&TextUtils.isEmpty(dns2)){
            isResponse = true;
            ToastUtils.shortToast("DNS服务器至少填写一个");
        }else{
            showLoading();
            // Only one DNS server is sent: DNS1 unless it is empty, else DNS2. For example, DNS1
            // empty and DNS2 filled sends DNS2's text.
            RouterSetStaticIpProtocol routerSetStaticIpProtocol = new RouterSetStaticIpProtocol(TextUtils.isEmpty(dns1)?dns2:dns1,
                    gateway,ip,netmask, RouterLoginActivity.routerToken,"static");
            routerSetStaticIpProtocol.execute(new BaseHttpProtocol.IResultExecutor<SetNetworkResult>() {
                @Override
                public void execute(SetNetworkResult result, int retCode) {
                    if (!isResponse) {
                        isResponse = true;
                        ToastUtils.shortToast("设置成功");
                        hideLoading();
                    }
                }

                @Override
                public void executeResultError(String rawResult, int retCode) {
                    if (!isResponse) {
                        isResponse = true;
                        ToastUtils.shortToast("设置失败");
                        hideLoading();
                    }
                }
            });
        }
    }

    /**
     * A new dialog is created on each showLoading, and hideLoading dismisses only the most recent
     * one.
     */
    private RestartRouterDialog mRestartRouterDialog;
    private void showLoading() {
        mRestartRouterDialog = new RestartRouterDialog(activity);
        mRestartRouterDialog.setOnClickListener(new RestartRouterDialog.OnClickListener() {
            @Override
            public void onExit() {
                // Leaving from the restart dialog closes the whole activity, even if the poller
                // has not finished.
                activity.finish();
            }
        });
        mRestartRouterDialog.showDialog();
    }

    private void hideLoading(){
        // Null until showLoading first runs; when input checks fail, no dialog was shown, and
        // hideLoading may not be reached.
        if (mRestartRouterDialog!=null) {
            mRestartRouterDialog.dismiss();
        }
    }

    @Override
    public void initData() {
        RouterGetConfigProtocol routerGetConfigProtocol = new RouterGetConfigProtocol(RouterLoginActivity.routerToken);
        routerGetConfigProtocol.execute(new BaseHttpProtocol.IResultExecutor<RouterNetworkConfigBean>() {
            @Override
            public void execute(RouterNetworkConfigBean result, int retCode) {
                // An unrecognised proto leaves checkedType and the visible group unchanged and
                // only shows a toast.
                String proto = result.data.proto;
                if (proto.equals("pppoe")){//pppoe
                    checkedType = 0;
                    showNetworkType(checkedType);
                    setPPPOEData(result.data.pppoe_user,result.data.pppoe_pass);
                }else if (proto.equals("dhcp")) {//自动获取
                    checkedType = 1;
                    // DHCP has no fields to fill, so only the visible group changes.
                    showNetworkType(checkedType);
                }else if (proto.equals("static")){//静态ip
                    checkedType = 2;
                    showNetworkType(checkedType);
                    setStaticIpData(result.data.ip,result.data.netmask,result.data.gateway,result.data.dns);
                }else{
                    ToastUtils.shortToast("未知的网络配置");
                }
            }

            @Override
            public void executeResultError(String rawResult, int retCode) {
                ToastUtils.shortToast("获取网络配置信息失败");
            }
        });
    }

    private void setPPPOEData(String username, String password) {
        mEtPppoeUsername.setText(username);
        mEtPppoePassword.setText(password);
    }

    /**
     * The router returns a single dns value; it goes into DNS1, and DNS2 keeps whatever it held.
     */
    private void setStaticIpData(String ip, String netmask, String gateway, String dns) {
        mEtIp.setText(ip);
        mEtNetworkMask.setText(netmask);
        mEtGateway.setText(gateway);
        mEtDNS1.setText(dns);
    }

    /**
     * Any type other than 0 or 1 shows the static IP group.
     */
    private void showNetworkType(int type) {
        if (type==0){
            mTvNetworkType.setText(PPPoE);
            mLlNetworkPPPOE.setVisibility(View.VISIBLE);
            mLlNetworkDHCP.setVisibility(View.GONE);
            mLlNetworkStaticIP.setVisibility(View.GONE);
        }else if (type==1){
            mTvNetworkType.setText(DHCP);
            mLlNetworkPPPOE.setVisibility(View.GONE);
            mLlNetworkDHCP.setVisibility(View.VISIBLE);
            mLlNetworkStaticIP.setVisibility(View.GONE);
        }else{
            mTvNetworkType.setText(StaticIp);
            mLlNetworkPPPOE.setVisibility(View.GONE);
            mLlNetworkDHCP.setVisibility(View.GONE);
            mLlNetworkStaticIP.setVisibility(View.VISIBLE);
        }
    }
}
