/*
 * Shows the help and feedback screen, where each of three tappable views either closes it or opens
 * AddLackGameActivity or AdviceActivity; findViews must run after setContentView and before
 * initListener, which uses the views it binds.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class HelpAndFeedbackActivity extends BaseActivity {

    private ImageView mIvBack;
    private FrameLayout mFlAddLackGame;
    private FrameLayout mFlAdvice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);
        findViews();
        initListener();
    }

    private void findViews() {
        mIvBack = findViewById(R.id.iv_back);
        mFlAddLackGame = findViewById(R.id.fl_add_lack_game);
        mFlAdvice = findViewById(R.id.fl_advice);
    }

    private void initListener() {
        // Back only finishes this activity, which returns to the screen that opened it.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFlAddLackGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from this activity, so the new screen opens on top of this one and Back
                // there returns here.
                Intent intentAddLackGameActivity = new Intent(CommonUtils.getContext(), AddLackGameActivity.class);
                startActivity(intentAddLackGameActivity);
            }
        });
        mFlAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the entry above, for AdviceActivity; this screen stays open
                // underneath.
                Intent intentAdviceActivity = new Intent(CommonUtils.getContext(), AdviceActivity.class);
                startActivity(intentAdviceActivity);
            }
        });
    }
}
