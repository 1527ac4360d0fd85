/*
 * Builds a tools page: the back icon closes the hosting activity, and each of five tiles starts
 * its own screen. initView inflates the layout, looks up the views and then attaches listeners.
 * All navigation goes through the activity field from BasePager, using startActivity with no
 * request code, so no result comes back to this page.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.ChangePhoneNumActivity;
import com.gc.gamemonitor.parent.ui.activities.MyQRCodeActivity;
import com.gc.gamemonitor.parent.ui.activities.TaskListActivity;
import com.gc.gamemonitor.parent.ui.activities.TimeMallActivity;
import com.gc.gamemonitor.parent.ui.activities.TimeslotSetActivity2;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class CommonToolsPager extends BasePager {

    private ImageView mIvBack;
    private FrameLayout mFlMyQRCode;
    private FrameLayout mFlTimeMall;
    private FrameLayout mFlTimeslotSetting;
    private FrameLayout mFlTaskList;
    private FrameLayout mFlChangePhone;

    public CommonToolsPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initView() {

        View rootView = CommonUtils.inflateView(R.layout.pager_common_tools);

        findViews(rootView);

        // Must follow findViews, because the listeners are set on the fields it fills; in the
        // other order every field is still null and the first setOnClickListener throws.
        initListener();

        return rootView;
    }

    private void findViews(View rootView) {
        mIvBack = ((ImageView) rootView.findViewById(R.id.iv_back));
        mFlMyQRCode = ((FrameLayout) rootView.findViewById(R.id.fl_my_qrcode));
        mFlTimeMall = ((FrameLayout) rootView.findViewById(R.id.fl_time_mall));
        mFlTimeslotSetting = ((FrameLayout) rootView.findViewById(R.id.fl_timeslot_setting));
        mFlTaskList = ((FrameLayout) rootView.findViewById(R.id.fl_task_list));
        mFlChangePhone = ((FrameLayout) rootView.findViewById(R.id.fl_change_phone));
    }

    private void initListener() {
        // Back finishes the whole hosting activity rather than only leaving this page.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭当前Activity
                activity.finish();
            }
        });

        mFlMyQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开我的二维码界面
                Intent intentMyQRCodeActivity = new Intent(CommonUtils.getContext(), MyQRCodeActivity.class);
                // The intent is built with the context from CommonUtils, which only supplies the
                // package used to resolve the class. Starting it through the activity keeps the
                // new screen in that activity's task.
                activity.startActivity(intentMyQRCodeActivity);
            }
        });

        mFlTimeMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开时间商城页面
                Intent intentTimeMallActivity = new Intent(CommonUtils.getContext(), TimeMallActivity.class);
                // Same pattern as the other tiles: a fresh explicit intent on each tap and no
                // extras, so the target screen gets no state from this page.
                activity.startActivity(intentTimeMallActivity);
            }
        });

        mFlTimeslotSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开时间段设置界面
                Intent intentTimeslotSetActivity2 = new Intent(CommonUtils.getContext(), TimeslotSetActivity2.class);
                // The timeslot tile opens TimeslotSetActivity2, as imported.
                activity.startActivity(intentTimeslotSetActivity2);
            }
        });

        mFlTaskList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开任务列表界面
                Intent intentTaskListActivity = new Intent(CommonUtils.getContext(), TaskListActivity.class);
                activity.startActivity(intentTaskListActivity);
            }
        });

        mFlChangePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开更换手机号页面
                Intent intentChangePhoneNumActivity = new Intent(CommonUtils.getContext(), ChangePhoneNumActivity.class);
                // Like the other tiles, this leaves the current page open underneath the new
                // screen; only the back icon finishes the activity.
                activity.startActivity(intentChangePhoneNumActivity);
            }
        });
    }


}
