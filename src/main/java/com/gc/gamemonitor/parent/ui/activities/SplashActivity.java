package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;

/**
 * 启动页：显示应用名称，然后进入欢迎页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The login screen logs in by itself from the stored token, so the splash only hands on
        // to the welcome screen.
        Intent intentWelcomeActivity = new Intent(CommonUtils.getContext(), WelcomeActivity.class);
        startActivity(intentWelcomeActivity);
        // Finishing takes the splash off the back stack, so Back on the welcome screen never shows
        // it again.
        finish();
    }
}
