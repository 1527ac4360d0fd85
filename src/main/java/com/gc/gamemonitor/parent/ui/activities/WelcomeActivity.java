/*
 * Landing screen with two choices. Entering the app opens LoginActivity directly. Logging into the
 * router first sends a RouterWelcomeProtocol request and opens RouterLoginActivity only if that
 * request succeeds.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.RouterWelcomeBean;
import com.gc.gamemonitor.parent.protocol.http.RouterWelcomeProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.activities.routersetting.RouterLoginActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseActivity {
    private TextView mTvIntoApp;
    private TextView mTvLoginRouter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViews();
        initListener();
    }

    private void findViews() {
        mTvIntoApp = findViewById(R.id.tv_into_app);
        mTvLoginRouter = findViewById(R.id.tv_login_router);
    }

    private void initListener() {
        mTvIntoApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The welcome screen is not finished here, so pressing back from the login screen
                // returns to it.
                Intent intentLoginActivity = new Intent(CommonUtils.getContext(), LoginActivity.class);
                startActivity(intentLoginActivity);
            }
        });

        mTvLoginRouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterWelcomeProtocol routerWelcomeProtocol = new RouterWelcomeProtocol();
                // The response body is never read; only whether the request succeeds decides if
                // RouterLoginActivity opens. On error, the fixed NO_CONNECT_ROUTER message from
                // RouterWelcomeProtocol is toasted and the user stays on this screen.
                routerWelcomeProtocol.execute(new BaseHttpProtocol.IResultExecutor<RouterWelcomeBean>() {
                    @Override
                    public void execute(RouterWelcomeBean dataBean, int code) {
                        Intent intentRouterLogin1Activity = new Intent(CommonUtils.getContext(), RouterLoginActivity.class);
                        startActivity(intentRouterLogin1Activity);
                    }

                    @Override
                    public void executeResultError(String errorResult, int code) {
                        ToastUtils.shortToast(RouterWelcomeProtocol.NO_CONNECT_ROUTER);
                    }
                });
            }
        });
    }
}
