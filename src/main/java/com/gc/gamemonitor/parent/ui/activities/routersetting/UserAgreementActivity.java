/*
 * Shows the router-setting user agreement from its layout; the only behaviour is that the back
 * icon closes the screen.
 */
package com.gc.gamemonitor.parent.ui.activities.routersetting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;

/**
 * 路由器设置用户协议
 */
public class UserAgreementActivity extends BaseActivity {

    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        // Tapping back just finishes the activity; nothing is saved and no result is set for the
        // screen that opened it.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
