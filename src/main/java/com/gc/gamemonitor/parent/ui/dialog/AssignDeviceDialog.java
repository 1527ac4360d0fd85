/*
 * Shows a full-screen overlay offering three choices for a device: mark it public, mark it
 * unknown, or assign it to a user. The two device-type rows act as a radio pair that only updates
 * the check icons and mCheckedDeviceType, and Ok reports that type through OnOkListener.onOk. The
 * assign-to-user row calls onAssignToUser at once and closes without needing Ok. No network data
 * is loaded here.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

public class AssignDeviceDialog {
    public static final int DEVICE_TYPE_PUBLIC = 3333;
    public static final int DEVICE_TYPE_UNKNOWN = 4444;
    /**
     * Stays -1 until a device-type row is tapped; Ok refuses to proceed while it is -1.
     */
    private int mCheckedDeviceType = -1;
    private View mDialogView;
    private FrameLayout mFlAssignToUser;
    private FrameLayout mFlAssignPublicDevice;
    private FrameLayout mFlAssignUnknownDevice;
    private ImageView mIvPublicDeviceCheckedIcon;
    private ImageView mIvUnknownDeviceCheckedIcon;
    private TextView mTvOk;
    private TextView mTvCancel;
    private OnOkListener onOkListener;
    private Activity activity;

    public AssignDeviceDialog(Activity activity) {
        this.activity = activity;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_assign_device);
        mCheckedDeviceType = -1;
        findViews(mDialogView);
        initListener();
    }

    private void findViews(View dialogView) {
        mFlAssignToUser = (FrameLayout) dialogView.findViewById(R.id.fl_assign_to_user);
        mFlAssignPublicDevice = (FrameLayout) dialogView.findViewById(R.id.fl_assign_publick_device);
        mFlAssignUnknownDevice = (FrameLayout) dialogView.findViewById(R.id.fl_assign_unknown_device);
        mIvPublicDeviceCheckedIcon = (ImageView) dialogView.findViewById(R.id.iv_public_device_checked_icon);
        mIvUnknownDeviceCheckedIcon = (ImageView) dialogView.findViewById(R.id.iv_unknown_device_checked_icon);
        mTvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        mTvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
    }

    private void initListener() {
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the device type is checked here, since the assign-to-user path bypasses Ok
                // entirely.
                if (mCheckedDeviceType == -1) {
                    ToastUtils.shortToast("请选择需要分配的设备类型");
                } else {
                    if (onOkListener != null) {
                        onOkListener.onOk(mCheckedDeviceType);
                    }
                    dismiss();
                }
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mFlAssignToUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before the overlay is removed, and the overlay closes
                // even with no listener set.
                if (onOkListener != null) {
                    onOkListener.onAssignToUser();
                }
                dismiss();
            }
        });
        mFlAssignPublicDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping one row checks its icon and unchecks the other, so at most one type
                // shows as chosen; tapping the same row again repeats the same state.
                mIvPublicDeviceCheckedIcon.setImageResource(R.mipmap.time_item_checked);
                mIvUnknownDeviceCheckedIcon.setImageResource(R.mipmap.time_item_unchecked);
                mCheckedDeviceType = DEVICE_TYPE_PUBLIC;
            }
        });
        mFlAssignUnknownDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvPublicDeviceCheckedIcon.setImageResource(R.mipmap.time_item_unchecked);
                mIvUnknownDeviceCheckedIcon.setImageResource(R.mipmap.time_item_checked);
                mCheckedDeviceType = DEVICE_TYPE_UNKNOWN;
            }
        });
    }

    public void showDialog() {
        // Overlays the activity's content at full size; the view stays until dismiss removes it.
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Relies on the view having a parent, so it is valid only after showDialog and before the view
     * has been removed.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnOkListener(OnOkListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    /**
     * onAssignToUser fires from the assign-to-user row with no device type; onOk fires from Ok
     * with DEVICE_TYPE_PUBLIC or DEVICE_TYPE_UNKNOWN, never -1.
     */
    public interface OnOkListener {
        void onAssignToUser();

        void onOk(int deviceType);
    }
}
