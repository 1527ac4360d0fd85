/*
 * Shows the contact-us layout, which has no logic of its own. Its only behaviour is the back
 * image, which calls finish() and returns to the screen that opened this one.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;

/**
 * 联系我们
 */
public class ContactUsActivity extends BaseActivity {

    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
