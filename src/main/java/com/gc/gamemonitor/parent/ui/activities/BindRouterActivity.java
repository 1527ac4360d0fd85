/*
 * Shows whether the signed-in account is tied to a router, and offers two ways to change that:
 * binding the router the phone is connected to, or scanning a family member's QR code to join that
 * family. It reads and writes static fields on LoginManager (mac24g, mac5g, bindRouterState, role,
 * userId, username), so those fields carry state between this screen and the rest of the app. Each
 * network step goes through a protocol object whose IResultExecutor callbacks update the views and
 * those shared fields. After a successful join, a fresh login call reloads the MAC values into
 * LoginManager.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.BindResult;
import com.gc.gamemonitor.parent.domain.LoginResultBean;
import com.gc.gamemonitor.parent.domain.QueryUserResult;
import com.gc.gamemonitor.parent.domain.RouterWelcomeBean;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.BindFamilyProtocol;
import com.gc.gamemonitor.parent.protocol.http.BindToAdminProtocol;
import com.gc.gamemonitor.parent.protocol.http.LoginProtocol;
import com.gc.gamemonitor.parent.protocol.http.QueryUserProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterWelcomeProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.dialog.BindFamilyDialog;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.RouterUtils;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;
import com.google.gson.Gson;

/**
 * 绑定路由器
 */
public class BindRouterActivity extends BaseActivity {

    private ImageView mIvBack;
    private TextView mTvBindRouter;
    private TextView mTvRouterState;
    private TextView mTvConnectState;

    /**
     * Set to true when either MAC in LoginManager holds a usable value, or when a bind or join
     * call succeeds. It picks the label in initData and makes bindRouter stop at a toast.
     */
    private boolean isBindRouter = false;
    /**
     * title and content are shared scratch fields for every BindFamilyDialog built below; each
     * dialog path overwrites both just before constructing its dialog.
     */
    private String title;
    private String content;

    /**
     * findViews must run before initData and initListener, because both use the view fields it
     * assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_router);
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = ((ImageView) findViewById(R.id.iv_back));
        mTvBindRouter = ((TextView) findViewById(R.id.tv_bind_router));
        mTvConnectState = ((TextView) findViewById(R.id.tv_connect_state));
        mTvRouterState = ((TextView) findViewById(R.id.tv_router_state));
    }


    /**
     * The welcome request only toggles mTvConnectState: visible on success, gone on error. The
     * label logic below runs at once and does not wait for that response.
     */
    private void initData() {
        //连接路由器
        RouterWelcomeProtocol routerWelcomeProtocol = new RouterWelcomeProtocol();
        routerWelcomeProtocol.execute(new BaseHttpProtocol.IResultExecutor<RouterWelcomeBean>() {
            @Override
            public void execute(RouterWelcomeBean dataBean, int code) {
                mTvConnectState.setVisibility(View.VISIBLE);
            }

            @Override
            public void executeResultError(String errorResult, int code) {
                mTvConnectState.setVisibility(View.GONE);
            }
        });

        //是否绑定了路由器
        if (!(TextUtils.isEmpty(LoginManager.mac24g) || LoginManager.mac24g.startsWith("#")) || !(TextUtils.isEmpty(LoginManager.mac5g) || LoginManager.mac5g.startsWith("#"))) {
            // A MAC counts as bound only if it is non-empty and does not start with '#'. For
            // example, mac24g "#" with mac5g empty leaves isBindRouter false, while a plain value
            // in either field sets it true.
            isBindRouter = true;
        }
        if (isBindRouter) {
            mTvBindRouter.setText("已绑定成长盾路由器");
            mTvRouterState.setVisibility(View.GONE);
        } else {
            // In the bind_family state the account joins a family by QR scan instead of binding a
            // router directly, so the label changes to the scan prompt and mTvRouterState is
            // shown.
            if (LoginManager.bindRouterState.equals("bind_family")) {
                mTvBindRouter.setText("扫码进入家庭");
                mTvRouterState.setVisibility(View.VISIBLE);
            } else {
                mTvBindRouter.setText("绑定成长盾路由器");
                mTvRouterState.setVisibility(View.GONE);
            }
        }
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mTvBindRouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindRouter();
            }
        });
    }


    /**
     * 绑定路由器
     */
    private void bindRouter() {
        // There are three branches: an already bound account only gets a toast; the bind_family
        // state opens the scanner for a result; otherwise the current router's MAC is sent to
        // BindToAdminProtocol.
        if (isBindRouter) {
            ToastUtils.shortToast("您已绑定成长盾路由器");
        } else {
            if (LoginManager.bindRouterState.equals("bind_family")) {
                Intent intentQRCodeCaptureActivity = new Intent(CommonUtils.getContext(), QRCodeCaptureActivity.class);
                // Request code 1009 is matched in onActivityResult together with the scanner's
                // RESULT_SCAN_PARENT; changing either side breaks the join-family flow.
                startActivityForResult(intentQRCodeCaptureActivity, 1009);
            } else {
                // An empty MAC from RouterUtils is taken to mean the phone is not on a router, and
                // no request is sent.
                String routerMac = RouterUtils.getRouterMac();
                if (TextUtils.isEmpty(routerMac)) {
                    ToastUtils.shortToast("无法获取路由器的MAC地址，可能未连接路由器");
                } else {
                    BindToAdminProtocol bindToAdminProtocol = new BindToAdminProtocol(routerMac);
                    bindToAdminProtocol.execute(new BaseHttpProtocol.IResultExecutor<BindResult>() {
                        @Override
                        public void execute(BindResult dataBean, int code) {
                            LogKit.v("绑定成功");
                            ToastUtils.shortToast("绑定成功");
                            isBindRouter = true;
                            // Only mac24g is set locally, to the MAC just bound; mac5g keeps its
                            // old value. Because mac24g is now a usable value, a later initData
                            // takes the bound branch.
                            LoginManager.mac24g = routerMac;
                            LoginManager.bindRouterState = "enter";
                            mTvBindRouter.setText("已绑定成长盾路由器");
                        }

                        @Override
                        public void executeResultError(String errorResult, int code) {
                            // On failure the error body is parsed as BindResult JSON, and its msg
                            // field becomes the toast text.
                            Gson gson = new Gson();
                            BindResult bindResult = gson.fromJson(errorResult, BindResult.class);
                            ToastUtils.shortToast(bindResult.msg);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read without a null check, so the scanner must always return an Intent with
        // RESULT_SCAN_PARENT; a missing "parentId" yields -1.
        if (requestCode == 1009 && resultCode == QRCodeCaptureActivity.RESULT_SCAN_PARENT) {
            long parentId = data.getLongExtra("parentId", -1);
            //扫描二维码，加入家庭
            scanBindParent(parentId);
        }
    }

    /**
     * The scanned parentId is handled according to LoginManager.role. A PARENT_ADMIN who scans
     * their own id, or an id whose parentAdmin equals their username, sees the already-joined
     * dialog. A target with roleId 3 gets a confirm dialog whose ok calls bindFamily. Any other
     * target gets a dialog naming that family's admin. A non-admin instead has their own user
     * record queried and is told to ask their admin; the scanned id is not used in that branch.
     */
    public void scanBindParent(final long parentId) {
        //判断用户的角色，查询该用户所属的家庭信息
        if (LoginManager.role.equals("PARENT_ADMIN")) {
            //家庭管理员
            if (LoginManager.userId == parentId) {
                //家庭相同
                showSameFamilyDialog();
            } else {
                QueryUserProtocol queryUserProtocol = new QueryUserProtocol(parentId);
                queryUserProtocol.execute(new BaseHttpProtocol.IResultExecutor<QueryUserResult>() {
                    @Override
                    public void execute(QueryUserResult dataBean, int code) {
                        if (dataBean.parentAdmin.equals(LoginManager.username)) {
                            //家庭相同
                            showSameFamilyDialog();
                        } else {
                            // roleId 3 is the only value that allows the join. That dialog is
                            // built with true as its last argument; every other BindFamilyDialog
                            // here is built with false.
                            if (dataBean.roleId == 3) {
                                title = "安全提示";
                                content = "您正在尝试加入" + dataBean.userName + "的家庭，此操作无法撤销，是否继续?";
                                BindFamilyDialog bindFamilyDialog = new BindFamilyDialog(BindRouterActivity.this, title, content, true);
                                bindFamilyDialog.setOnClickListener(new BindFamilyDialog.OnClickListener() {
                                    @Override
                                    public void cancel() {
                                        bindFamilyDialog.dismiss();
                                    }

                                    @Override
                                    public void ok() {
                                        // bindFamily only starts the request, and its outcome
                                        // arrives later through its own callback, so the dialog is
                                        // dismissed without waiting for the join to finish.
                                        bindFamily(parentId);
                                        bindFamilyDialog.dismiss();
                                    }
                                });

                                bindFamilyDialog.showDialog();
                            } else {
                                title = "安全提示";
                                content = "该用户没有合并家庭的权限，如要加入此家庭，请扫描" + dataBean.parentAdmin + "的二维码来加入家庭";
                                BindFamilyDialog bindFamilyDialog = new BindFamilyDialog(BindRouterActivity.this, title, content, false);
                                bindFamilyDialog.setOnClickListener(new BindFamilyDialog.OnClickListener() {
                                    @Override
                                    public void cancel() {

                                    }

                                    @Override
                                    public void ok() {
                                        bindFamilyDialog.dismiss();
                                    }
                                });
                                bindFamilyDialog.showDialog();
                            }
                        }
                    }

                    // A failed lookup ends the flow with no dialog and no toast.
                    @Override
                    public void executeResultError(String errorResult, int code) {

                    }
                });
            }
        } else {
            //非家庭管理员
            QueryUserProtocol queryUserProtocol = new QueryUserProtocol(LoginManager.userId);
            // The current user's id is queried here, not the scanned one, to get the name of this
            // user's own family admin for the message.
            queryUserProtocol.execute(new BaseHttpProtocol.IResultExecutor<QueryUserResult>() {
                @Override
                public void execute(QueryUserResult dataBean, int code) {
                    title = "权限不足";
                    content = "您不是家庭超级管理员，请联系您家庭中的" + dataBean.parentAdmin + "来完成加入其他家庭的操作";
                    BindFamilyDialog bindFamilyDialog = new BindFamilyDialog(BindRouterActivity.this, title, content, false);
                    bindFamilyDialog.setOnClickListener(new BindFamilyDialog.OnClickListener() {
                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void ok() {
                            bindFamilyDialog.dismiss();
                        }
                    });
                    bindFamilyDialog.showDialog();
                }

                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        }
    }

    /**
     * 家庭相同
     */
    private void showSameFamilyDialog() {
        title = "安全提示";
        content = "该用户已加入家庭";
        // This is the same one-button style of dialog as the other refusal paths: ok dismisses it
        // and cancel does nothing.
        BindFamilyDialog bindFamilyDialog = new BindFamilyDialog(BindRouterActivity.this, title, content, false);
        bindFamilyDialog.setOnClickListener(new BindFamilyDialog.OnClickListener() {
            @Override
            public void cancel() {

            }

            @Override
            public void ok() {
                bindFamilyDialog.dismiss();
            }
        });
        bindFamilyDialog.showDialog();
    }

    /**
     * 绑定家庭
     */
    private void bindFamily(long parentId) {
        // On success the account is marked bound and the MACs are refreshed by logging in again.
        // The label and bindRouterState are updated right away, before that login returns, so
        // LoginManager's MAC fields still hold their old values until then.
        BindFamilyProtocol bindFamilyProtocol = new BindFamilyProtocol(parentId);
        bindFamilyProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
            @Override
            public void execute(String dataBean, int code) {
                ToastUtils.shortToast("加入成功");
                isBindRouter = true;
                //重新调用登录接口，获取mac值
                getBindRouterByLogin();
                LoginManager.bindRouterState = "enter";
                mTvBindRouter.setText("已绑定成长盾路由器");
                mTvRouterState.setVisibility(View.GONE);
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    /**
     * 重新调用登录接口，获取mac
     */
    private void getBindRouterByLogin() {
        // Credentials come from SpUtils under the username and password keys, defaulting to empty
        // strings. The returned mac24g and mac5g replace LoginManager's values; a failed login
        // leaves them unchanged.
        String savedUsername = SpUtils.getString("username", "");
        String savedPassword = SpUtils.getString("password", "");
        LoginProtocol loginProtocol = new LoginProtocol(savedUsername, savedPassword);
        loginProtocol.execute(new BaseHttpProtocol.IResultExecutor<LoginResultBean>() {
            @Override
            public void execute(LoginResultBean dataBean, int code) {
                LoginManager.mac24g = dataBean.mac24g;
                LoginManager.mac5g = dataBean.mac5g;
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

}
