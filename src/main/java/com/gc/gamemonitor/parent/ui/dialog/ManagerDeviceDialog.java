/*
 * Shows a full-screen overlay for controlling a user's devices. It has a username, a message, up
 * to two one-key buttons, a cancel button and a child-info link. The constructor stores the
 * inputs, finds the views, fills them in initData and then attaches click handlers. The state
 * value picks which one-key buttons appear. Every button only forwards to the registered
 * OnClickListener; nothing here removes the overlay, so the caller must call dismiss.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

/**
 * 控制设备提示对话框
 */

public class ManagerDeviceDialog {
    //没有设备
    public static final int MANAGER_DEVICE_STATE_NO_DEVICE = 1;
    //全部阻止状态
    public static final int MANAGER_DEVICE_STATE_ALL_BLOCK = 2;
    //全部放行状态
    public static final int MANAGER_DEVICE_STATE_ALL_RELEASE = 3;
    //阻止/放期并存
    public static final int MANAGER_DEVICE_STATE_BLOCK_RELEASE = 4;

    private Activity activity;
    private View mDialogView;
    private TextView mTvUsername;
    private TextView mTvContent;
    private LinearLayout mLlBlockRelease;
    private TextView mTvOnekeyBlock;
    private TextView mTvOnekeyRelease;
    private TextView mTvCancel;
    private OnClickListener mOnClickListener;
    private String username;
    private String content;
    /**
     * Expected to be one of the four MANAGER_DEVICE_STATE constants; initData reads it once to
     * choose button visibility.
     */
    private int state;
    private TextView mTvViewChildInfo;

    /**
     * Fields are assigned before findViews and initData run, because initData writes username,
     * content and state into the found views.
     */
    public ManagerDeviceDialog(Activity activity, String username, String content, int state) {
        this.activity = activity;
        this.username = username;
        this.content = content;
        this.state = state;

        mDialogView = CommonUtils.inflateView(R.layout.dialog_manager_device);
        findViews(mDialogView);

        initData();

        initListener();

    }

    private void findViews(View dialogView) {
        mTvUsername = (TextView) dialogView.findViewById(R.id.tv_username);
        mTvContent = (TextView) dialogView.findViewById(R.id.tv_content);
        mLlBlockRelease = (LinearLayout) dialogView.findViewById(R.id.ll_block_and_release);
        mTvOnekeyBlock = (TextView) dialogView.findViewById(R.id.tv_onekey_block);
        mTvOnekeyRelease = (TextView) dialogView.findViewById(R.id.tv_onekey_release);
        mTvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);

        mTvViewChildInfo = (TextView) dialogView.findViewById(R.id.tv_view_childinfo);

    }

    private void initData(){
        mTvUsername.setText(username);
        mTvContent.setText(content);

        // The switch offers only the action that makes sense for the current state. For example,
        // ALL_BLOCK (2) hides block and shows release, while BLOCK_RELEASE (4) shows both. Any
        // other value matches no case, so both buttons keep the visibility set in the layout.
        switch (state){
            case MANAGER_DEVICE_STATE_NO_DEVICE:
                //没有设备的状态
                setControlBtnVisibility(View.GONE, View.GONE);
                break;
            case MANAGER_DEVICE_STATE_ALL_BLOCK:
                //全部阻止状态
                setControlBtnVisibility(View.GONE, View.VISIBLE);
                break;
            case MANAGER_DEVICE_STATE_ALL_RELEASE:
                //全部放行状态
                setControlBtnVisibility(View.VISIBLE, View.GONE);
                break;
            case MANAGER_DEVICE_STATE_BLOCK_RELEASE:
                //阻止/放期并存状态
                setControlBtnVisibility(View.VISIBLE, View.VISIBLE);
                break;
        }
    }

    /**
     * The first argument applies to the one-key block button and the second to the one-key release
     * button.
     */
    private void setControlBtnVisibility(int onekeyBlocckVisibility
            , int onekeyReleaseVisibility){
        mTvOnekeyBlock.setVisibility(onekeyBlocckVisibility);
        mTvOnekeyRelease.setVisibility(onekeyReleaseVisibility);
    }

    /**
     * Each handler delegates to a private helper that checks for a null listener, so taps before
     * setOnClickListener are silently ignored.
     */
    private void initListener(){
        mTvOnekeyBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOnekekyBlock();
            }
        });

        mTvOnekeyRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOnekeyRelease();
            }
        });

        // Cancel only reports onCloseDialog; it does not detach the view itself.
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCloseDialog();
            }
        });

        mTvViewChildInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewChildInfo();
            }
        });

    }

    private void viewChildInfo(){
        if(mOnClickListener != null){
            mOnClickListener.viewChildInfo();
        }
    }

    private void doCloseDialog(){
        if(mOnClickListener != null) {
            mOnClickListener.onCloseDialog();
        }
    }

    private void doOnekeyRelease(){
        if(mOnClickListener != null) {
            mOnClickListener.onOnekeyRelease();
        }
    }

    private void doOnekekyBlock(){
        if(mOnClickListener != null) {
            mOnClickListener.onOnekeyBlock();
        }
    }

    /**
     * The overlay is attached at MATCH_PARENT size over the activity's content area.
     */
    public void showDialog() {
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * This needs the overlay to be attached: the parent is taken from the view and is null if
     * showDialog has not run or dismiss already removed it.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * There is one callback per tappable control. No callback receives arguments, so the caller
     * must already know which user the overlay was built for.
     */
    public interface OnClickListener {
        void onOnekeyBlock();
        void onOnekeyRelease();
        void onCloseDialog();
        void viewChildInfo();
    }

}
