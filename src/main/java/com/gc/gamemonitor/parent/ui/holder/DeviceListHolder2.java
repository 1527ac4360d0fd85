/*
 * Binds one device row: it shows the device name, an online/offline text and whether the device is
 * passed or blocked, and a tap or swipe slides in a control strip whose single button toggles that
 * state on the server. As with the user rows, the strip's open state is kept on the DeviceInfo
 * item and restored by refreshView, while the static lastDisplayItemHolder lets a newly opened
 * strip close the one opened before it. After a successful toggle, the item's is_pass is updated
 * from the response and the Activity's result is set to BACKFROM_DEVICEINFO_ACTIVITY; a failure
 * only shows a toast. Tapping the row body opens DevicesInfoActivity2 with the device and the
 * deviceType given to the constructor.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.domain.SetDevicePassResult;
import com.gc.gamemonitor.parent.protocol.http.SetDevicePassProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.DevicesInfoActivity2;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

public class DeviceListHolder2 extends BaseListViewHolder<FamilyAllDeviceList.DeviceInfo> {
    public static final String DEVICE_INFO = "deviceInfo";
    public static final String DEVICE_TYPE_KEY = "deviceType";
    /**
     * Named values for deviceType, which the constructor stores and the row-body click forwards
     * under DEVICE_TYPE_KEY.
     */
    public static final int DEVICE_TYPE_USER = 100;
    public static final int DEVICE_TYPE_PUBLIC = 101;
    public static final int DEVICE_TYPE_UNKNOWN = 102;

    private TextView mTvDeviceName;
    private LinearLayout mLlPreventOn;
    private LinearLayout mLlPreventOff;
    private View mVItemUnderline;
    private LinearLayout mLlUserControlItem;
    private TextView mTvIsOnline;
    private Activity mActivity;
    private FrameLayout mFlReleaseBlock;
    private FrameLayout mFlView;
    /**
     * Label of the toggle button; refreshView and the toggle callback set it to the action
     * opposite the current state.
     */
    private TextView mTvReleaseBlockText;

    /**
     * Shared by every DeviceListHolder2 and separate from ConnectUsersHolder's, so opening a
     * device strip closes only a device strip.
     */
    public static DeviceListHolder2 lastDisplayItemHolder;
    private int deviceType;

    public DeviceListHolder2(Activity activity, int deviceType) {
        this.mActivity = activity;
        this.deviceType = deviceType;
    }

    @Override
    public View initView() {
        View view = CommonUtils.inflateView(R.layout.item_device_list);

        findViews(view);

        initListener(view);

        return view;
    }

    private void findViews(View view) {
        mTvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        mLlPreventOn = (LinearLayout) view.findViewById(R.id.ll_prevent_on);
        mLlPreventOff = (LinearLayout) view.findViewById(R.id.ll_prevent_off);
        mVItemUnderline = view.findViewById(R.id.v_item_underline);
        mLlUserControlItem = (LinearLayout) view.findViewById(R.id.ll_user_control_item);
        mTvIsOnline = (TextView) view.findViewById(R.id.tv_isonline);
        mFlReleaseBlock = (FrameLayout) view.findViewById(R.id.fl_release_block);
        mFlView = (FrameLayout) view.findViewById(R.id.fl_view);
        mTvReleaseBlockText = (TextView) view.findViewById(R.id.tv_release_block_text);
    }

    private void initListener(View view) {
        view.setOnTouchListener(new TouchMoveDisplayUserControlItemListener());
        mFlReleaseBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用接口
                final FamilyAllDeviceList.DeviceInfo deviceInfo = getData();
                // Requests the opposite of the current is_pass: a passed device is asked to be
                // blocked, and a blocked one to be passed.
                SetDevicePassProtocol setDevicePassProtocol = new SetDevicePassProtocol(getData().id, !getData().is_pass);
                setDevicePassProtocol.execute(new BaseHttpProtocol.IResultExecutor<SetDevicePassResult>() {
                    @Override
                    public void execute(SetDevicePassResult dataBean, int resultCode) {
                        if (getData().id != deviceInfo.id) {
                            // The row shows another device by now: only the requested device takes
                            // the state, with its strip closed, and the row is left as it is.
                            deviceInfo.is_pass = dataBean.is_pass;
                            deviceInfo.isControlItemDisplay = false;
                            // The Activity result is marked as changed even though this row is not
                            // redrawn.
                            mActivity.setResult(MainActivity.BACKFROM_DEVICEINFO_ACTIVITY);
                            return;
                        }
                        // The item takes the state returned by the server, which may differ from
                        // the requested value.
                        getData().is_pass = dataBean.is_pass;
                        boolean isPass = getData().is_pass;
                        if (isPass) {
                            mLlPreventOn.setVisibility(View.GONE);
                            mLlPreventOff.setVisibility(View.VISIBLE);
                            mTvReleaseBlockText.setText("拦截");
                        } else {
                            mLlPreventOn.setVisibility(View.VISIBLE);
                            mLlPreventOff.setVisibility(View.GONE);
                            mTvReleaseBlockText.setText("放行");
                        }
                        // BACKFROM_DEVICEINFO_ACTIVITY tells the calling Activity that the data
                        // changed, so it can reload the list.
                        mActivity.setResult(MainActivity.BACKFROM_DEVICEINFO_ACTIVITY);// 告诉上个Activity，数据被修改了
                        // The strip closes only after a successful response; on failure it stays
                        // open.
                        hideControlItem();
                    }

                    @Override
                    public void executeResultError(String errorResult, int state) {
                        // The item and the row keep their previous state.
                        ToastUtils.shortToast("设置失败");
                    }
                });
            }
        });
        mFlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    Intent intent = new Intent(CommonUtils.getContext(), DevicesInfoActivity2.class);
                    intent.putExtra(DEVICE_TYPE_KEY, deviceType);
                    intent.putExtra(DEVICE_INFO, getData());
                    // The result arrives in mActivity under request code GOTO_DEVICEINFO_ACTIVITY;
                    // the strip is closed whether or not an Activity is set.
                    mActivity.startActivityForResult(intent, MainActivity.GOTO_DEVICEINFO_ACTIVITY);
                }
                hideControlItem();
            }
        });
    }

    @Override
    public void refreshView(FamilyAllDeviceList.DeviceInfo data)  {
        // Restores the strip from the item's flag without animation, for the item now bound.
        if (data.isControlItemDisplay) {
            mLlUserControlItem.setVisibility(View.VISIBLE);
        } else {
            mLlUserControlItem.setVisibility(View.GONE);
        }

        mTvDeviceName.setText(data.device_name);
        // The button label names the other action: a passed device offers block, and a blocked one
        // offers release.
        if (data.is_pass) {
            mLlPreventOn.setVisibility(View.GONE);
            mLlPreventOff.setVisibility(View.VISIBLE);
            mTvReleaseBlockText.setText("拦截");
        } else {
            mLlPreventOn.setVisibility(View.VISIBLE);
            mLlPreventOff.setVisibility(View.GONE);
            mTvReleaseBlockText.setText("放行");
        }
        boolean online = data.online;
        mTvIsOnline.setText(online ? "在线" : "离线");
        // The last row hides its underline with GONE, which also removes its space. Example: with
        // 4 items, position 3 has none.
        if(getCurrentPosition() < getListData().size()-1) {
            mVItemUnderline.setVisibility(View.VISIBLE);
        } else {
            mVItemUnderline.setVisibility(View.GONE);
        }
    }

    /**
     * Same gesture logic as the user rows: the raw X on down, the last raw X on move, and the
     * decision on up, with -1 meaning not recorded.
     */
    private class TouchMoveDisplayUserControlItemListener implements View.OnTouchListener {
        private float startX = -1;
        private float endX = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getRawX();
                    endX = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    endX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap, or a gesture ending at its start X, toggles the strip from the item's
                    // flag.
                    if (startX == -1 || endX == -1 || startX == endX) {
                        boolean controlDisplay = getData().isControlItemDisplay;
                        if (controlDisplay) {
                            hideControlItem();
                        } else {
                            displayControlItem();
                        }
                    } else {
                        // Example: down at x=300 with the last move at x=120 opens the strip; the
                        // reverse direction closes it.
                        if (startX > endX) {
                            // 左滑显示
                            displayControlItem();
                        } else {
                            // 右滑隐藏
                            hideControlItem();
                        }
                    }
                    startX = -1;
                    endX = -1;
                    break;
            }
            return true;
        }
    }

    /**
     * Slide distance for this strip: 153 dp in pixels, narrower than the 230 dp user strip.
     */
    private int widthControlItem = CommonUtils.dip2px(153);

    private void displayControlItem() {
        // Does nothing when the strip is already open, so a second left swipe does not flip the
        // flag back.
        if (!getData().isControlItemDisplay) {
            if (lastDisplayItemHolder != null) {
                lastDisplayItemHolder.hideControlItem();
            }
            lastDisplayItemHolder = DeviceListHolder2.this;
            doTranslateAnimation(widthControlItem, 0, View.VISIBLE);
        }
    }

    /**
     * Public so another device holder can close this strip through lastDisplayItemHolder.
     */
    public void hideControlItem() {
        if (getData().isControlItemDisplay) {
            doTranslateAnimation(0, widthControlItem, View.GONE);
        }
    }

    private void doTranslateAnimation(float startX, float endX, int visibility) {
        TranslateAnimation translateAnimation = new TranslateAnimation(startX, endX, 0, 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        // 300 ms, shorter than the 500 ms used by the user rows.
        translateAnimation.setDuration(300);
        mLlUserControlItem.setVisibility(visibility);
        mLlUserControlItem.startAnimation(translateAnimation);
        // Flips the flag; both callers check it first, so it ends up matching the visibility just
        // set.
        getData().isControlItemDisplay = !getData().isControlItemDisplay;
    }
}
