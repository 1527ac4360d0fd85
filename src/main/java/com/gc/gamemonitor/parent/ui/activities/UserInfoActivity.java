/*
 * Shows one family member's profile. It reads a FamilyAllDeviceList.UserInfo from the launching
 * Intent under ConnectUsersHolder.USER_INFO, then fills in the name, device count and two avatar
 * images. Each tile or icon starts another screen with that user's id, and with the name where the
 * target needs it. The device-list tile is started for a result. When it returns
 * BACKFROM_DEVICEINFO_ACTIVITY, this screen passes that same result code on to its own caller and
 * recounts the user's devices from a freshly fetched device list.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.DeviceInfoList;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.protocol.http.GetDeviceListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.holder.ConnectUsersHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 用来描述用户信息界面
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Extra key read by ExchangeRecordMsgActivity: false opens the unhandled records and true the
     * handled ones.
     */
    public static final String IS_HANDLE_EXCHANGE_MSG = "isHandleExchangeMsg";
    private ImageView mIvAvatarSmall;
    private ImageView mIvAvatarBig;
    private ImageView mIvBack;
    private ImageView mIvUnhandleMsg;
    private ImageView mIvHandleMsg;
    private TextView mTvUsername;
    private TextView mTvDeviceCount;
    private FrameLayout mFlDeviceList;
    private FrameLayout mFlTaskList;
    private FrameLayout mFlFreeTimeslot;
    private FrameLayout mFlRunAppHistory;
    /**
     * Set in initData before initListener runs. Every click handler reads it, but only the task
     * tile checks it for null.
     */
    private FamilyAllDeviceList.UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        findViews();

        initData();

        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvAvatarBig = (ImageView) findViewById(R.id.iv_avatar_big);
        mIvAvatarSmall = (ImageView) findViewById(R.id.iv_avatar_small);
        mIvUnhandleMsg = (ImageView) findViewById(R.id.iv_unhandle_msg);
        mIvHandleMsg = (ImageView) findViewById(R.id.iv_handle_msg);
        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mTvDeviceCount = (TextView) findViewById(R.id.tv_device_count);
        mFlDeviceList = (FrameLayout) findViewById(R.id.fl_device_list);
        mFlTaskList = (FrameLayout) findViewById(R.id.fl_task_list);
        mFlFreeTimeslot = (FrameLayout) findViewById(R.id.fl_free_timeslot);
        mFlRunAppHistory = (FrameLayout) findViewById(R.id.fl_run_app_history);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvUnhandleMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                跳转到  兑换币界面  未处理
                Intent intentExchangeRecordMsgActivity = new Intent(CommonUtils.getContext(), ExchangeRecordMsgActivity.class);
                // false selects the unhandled exchange records.
                intentExchangeRecordMsgActivity.putExtra(IS_HANDLE_EXCHANGE_MSG, false);
                intentExchangeRecordMsgActivity.putExtra(ExchangeRecordMsgActivity.USER_ID, mUserInfo.id);
                startActivity(intentExchangeRecordMsgActivity);
            }
        });

        mIvHandleMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                跳转到  兑换币界面  已处理
                Intent intentExchangeRecordMsgActivity = new Intent(CommonUtils.getContext(), ExchangeRecordMsgActivity.class);
                // true selects the handled exchange records.
                intentExchangeRecordMsgActivity.putExtra(IS_HANDLE_EXCHANGE_MSG, true);
                intentExchangeRecordMsgActivity.putExtra(ExchangeRecordMsgActivity.USER_ID, mUserInfo.id);
                startActivity(intentExchangeRecordMsgActivity);
            }
        });

        mFlDeviceList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentDeviceListActivity = new Intent(CommonUtils.getContext(), DeviceListActivity.class);
                // Unlike the other tiles, this one passes the whole serializable object under the
                // literal key "userInfo" instead of the id.
                intentDeviceListActivity.putExtra("userInfo", mUserInfo);
                // GOTO_DEVICEINFO_ACTIVITY pairs with BACKFROM_DEVICEINFO_ACTIVITY in
                // onActivityResult, which must match what DeviceListActivity sets.
                startActivityForResult(intentDeviceListActivity, MainActivity.GOTO_DEVICEINFO_ACTIVITY);
            }
        });

        mFlTaskList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserInfo != null) {
                    Intent intentTaskListActivity = new Intent(CommonUtils.getContext(), TaskListActivity.class);
                    intentTaskListActivity.putExtra(TaskListActivity.USER_ID, mUserInfo.id);
                    intentTaskListActivity.putExtra(TaskListActivity.USER_NAME, mUserInfo.username);
                    startActivity(intentTaskListActivity);
                }
            }
        });

        mFlFreeTimeslot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFreeTimeslotActivity = new Intent(CommonUtils.getContext(), FreeTimeslotActivity.class);
                intentFreeTimeslotActivity.putExtra(FreeTimeslotActivity.USER_ID, mUserInfo.id);
                intentFreeTimeslotActivity.putExtra(FreeTimeslotActivity.USER_NAME, mUserInfo.username);
                // Marks that FreeTimeslotActivity was opened from this profile screen.
                intentFreeTimeslotActivity.putExtra(FreeTimeslotActivity.IS_FROM_USERINFO, true);
                startActivity(intentFreeTimeslotActivity);
            }
        });

        mFlRunAppHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentViewRunningAppActivity = new Intent(CommonUtils.getContext(), ViewRunningAppActivity.class);
                intentViewRunningAppActivity.putExtra(ViewRunningAppActivity.USER_ID, mUserInfo.id);
                startActivity(intentViewRunningAppActivity);
            }
        });
    }

    private void initData() {
        // The launching Intent must carry this extra, because the next lines dereference the
        // object directly.
        mUserInfo = (FamilyAllDeviceList.UserInfo) getIntent().getSerializableExtra(ConnectUsersHolder.USER_INFO);
        mTvUsername.setText(mUserInfo.username);
        // The count comes from the passed object at first, e.g. 3 gives "3台设备". It is recounted
        // after the device list returns.
        mTvDeviceCount.setText(mUserInfo.totalDeviceCount+"台设备");

        // The large avatar loads plainly. The small one below uses a circle crop and shows
        // default_avatar while loading or on error.
        Glide.with(CommonUtils.getContext())
                .load(ImgUrlUtils.getUrl(mUserInfo.avatar_url))
                .into(mIvAvatarBig);

        Glide.with(CommonUtils.getContext())
                .load(ImgUrlUtils.getUrl(mUserInfo.avatar_url))
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext()))
                .into(mIvAvatarSmall);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MainActivity.GOTO_DEVICEINFO_ACTIVITY && resultCode == MainActivity.BACKFROM_DEVICEINFO_ACTIVITY) {
            // Forwarding the result code lets this screen's caller see, when it closes, that the
            // device list changed.
            setResult(MainActivity.BACKFROM_DEVICEINFO_ACTIVITY);
            getDeviceCount();
        }
    }

    private void getDeviceCount() {
        // The request takes no user id, so the devices are filtered by owner in the callback.
        GetDeviceListProtocol getDeviceListProtocol = new GetDeviceListProtocol();
        getDeviceListProtocol.execute(new BaseHttpProtocol.IResultExecutor<DeviceInfoList>() {
            @Override
            public void execute(DeviceInfoList dataBean, int code) {
                // Counts the devices whose user field equals this user's id. For example, owners
                // 5, 7 and 5 with id 5 give 2.
                int childDeviceCount = 0;
                for (DeviceInfoList.DeviceInfoBean deviceInfoBean : dataBean.results) {
                    long userId = deviceInfoBean.user;
                    if (mUserInfo.id == userId) {
                        childDeviceCount++;
                    }
                }
                mTvDeviceCount.setText(childDeviceCount+"台设备");
            }

            // On failure the previous count stays on screen.
            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }
}
