/*
 * Shows one child's avatar page. initData loads a circular avatar and the name, and puts a mask
 * over the avatar when the child has no devices or every device is blocked. Tapping the avatar
 * picks one of four dialog states from the total and blocked device counts. From the dialog the
 * user can release or block all devices, or open the child's info screen. A release or block
 * result updates both the mask and userInfo.blockDeviceCount, so the next tap picks its state from
 * the new count. checkedUser and unCheckedUser swap the selection rings with the name and top
 * margin.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.domain.ReleaseUserAllDeviceResult;
import com.gc.gamemonitor.parent.protocol.http.ReleaseUserAllDeviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.UserInfoActivity;
import com.gc.gamemonitor.parent.ui.dialog.ManagerDeviceDialog;
import com.gc.gamemonitor.parent.ui.holder.ConnectUsersHolder;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 首页孩子头像界面
 **/
public class HomeChildAvatarPager extends BasePager {

    private View mVChildAvatarRing1;
    private View mVChildAvatarRing2;
    private View mVChildAvatarTopMargin;
    private ImageView mIvChildAvatar;
    private TextView mTvChildName;
    /**
     * The object passed in is stored as is, so the blockDeviceCount changes made here also show
     * through any other reference to it.
     */
    private FamilyAllDeviceList.UserInfo userInfo;
    private TextView mTvBlockText;
    private FrameLayout mFlChildAvatarMask;

    public HomeChildAvatarPager(Activity activity, FamilyAllDeviceList.UserInfo userInfo) {
        super(activity);
        this.userInfo = userInfo;
    }

    @Override
    public View initView() {

        View rootView = CommonUtils.inflateView(R.layout.pager_home_children);

        findViews(rootView);

        initListener();

        // Every page starts in the unselected look, and checkedUser must be called to show the
        // rings.
        unCheckedUser();

        return rootView;
    }

    private void findViews(View rootView) {
        mIvChildAvatar = ((ImageView) rootView.findViewById(R.id.iv_child_avatar));
        mVChildAvatarRing1 = rootView.findViewById(R.id.v_child_avatar_ring_1);
        mVChildAvatarRing2 = rootView.findViewById(R.id.v_child_avatar_ring_2);
        mTvChildName = ((TextView) rootView.findViewById(R.id.tv_child_name));
        mVChildAvatarTopMargin = rootView.findViewById(R.id.v_child_avatar_top_margin);
        mFlChildAvatarMask = ((FrameLayout) rootView.findViewById(R.id.fl_child_avatar_mask));
        mTvBlockText = ((TextView) rootView.findViewById(R.id.tv_block_text));
    }

    private void initListener() {

        mIvChildAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseBlockUserAllDevice();
            }
        });
    }

    public void releaseBlockUserAllDevice() {
        int totalDeviceCount = userInfo.totalDeviceCount;
        int blockDeviceCount = userInfo.blockDeviceCount;
        final int managerDeviceState;
        String managerContent;

        // The no-device test comes first, so a zero total never reaches the count comparisons.
        // Worked example: total 3 and blocked 1 gives the partial state, with a message counting 3
        // devices of which 3 − 1 = 2 can play. Blocked 0 gives all released, and blocked 3 gives
        // all blocked.
        if (totalDeviceCount == 0) {
            managerDeviceState = ManagerDeviceDialog.MANAGER_DEVICE_STATE_NO_DEVICE;
            managerContent = activity.getString(R.string.manager_device_content_no_device);
        } else if (blockDeviceCount == 0) {
            managerDeviceState = ManagerDeviceDialog.MANAGER_DEVICE_STATE_ALL_RELEASE;
            managerContent = activity.getString(R.string.manager_device_content_allrelease);
        } else if (blockDeviceCount >= totalDeviceCount) {
            managerDeviceState = ManagerDeviceDialog.MANAGER_DEVICE_STATE_ALL_BLOCK;
            managerContent = activity.getString(R.string.manager_device_content_allblock);
        } else {
            managerDeviceState = ManagerDeviceDialog.MANAGER_DEVICE_STATE_BLOCK_RELEASE;
            managerContent = "孩子的" + totalDeviceCount + "台设备中有" + (totalDeviceCount - blockDeviceCount) + "台可以玩游戏";
        }

        // Declared final so the listener callbacks below can dismiss it.
        final ManagerDeviceDialog managerDeviceDialog = new ManagerDeviceDialog(activity, userInfo.username, managerContent, managerDeviceState);
        managerDeviceDialog.setOnClickListener(new ManagerDeviceDialog.OnClickListener() {
            @Override
            public void onCloseDialog() {
                managerDeviceDialog.dismiss();
            }

            @Override
            public void onOnekeyRelease() {
                // The dialog closes right after the request starts; the mask changes later, in the
                // result callback.
                releaseBlockUserAllDevice(true);
                managerDeviceDialog.dismiss();
            }

            @Override
            public void onOnekeyBlock() {
                releaseBlockUserAllDevice(false);
                managerDeviceDialog.dismiss();
            }

            @Override
            public void viewChildInfo() {
                Intent intentUserInfoActivity = new Intent(CommonUtils.getContext(), UserInfoActivity.class);
                // The intent carries the same userInfo object reference held by this page.
                intentUserInfoActivity.putExtra(ConnectUsersHolder.USER_INFO, userInfo);
                // The same request code as the user list row's device-list launch.
                activity.startActivityForResult(intentUserInfoActivity, MainActivity.GOTO_DEVICEINFO_ACTIVITY);
                managerDeviceDialog.dismiss();
            }
        });
        managerDeviceDialog.showDialog();
    }

    /**
     * isPass true asks for every device of userInfo.id to be released, and false asks for all of
     * them to be blocked. The UI follows is_pass from the response rather than the value that was
     * requested.
     */
    private void releaseBlockUserAllDevice(boolean isPass) {
        ReleaseUserAllDeviceProtocol releaseUserAllDeviceProtocol = new ReleaseUserAllDeviceProtocol(userInfo.id, isPass);
        releaseUserAllDeviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<ReleaseUserAllDeviceResult>() {
            @Override
            public void execute(ReleaseUserAllDeviceResult dataBean, int code) {
                boolean is_pass = dataBean.is_pass;
                if (is_pass) {
                    mFlChildAvatarMask.setVisibility(View.GONE);
                    // The counts are set to match the mask: 0 blocked after a release, all blocked
                    // after a block. The next dialog state and the next initData then agree with
                    // what is shown, without reloading.
                    userInfo.blockDeviceCount = 0;
                } else {
                    mFlChildAvatarMask.setVisibility(View.VISIBLE);
                    mTvBlockText.setText("管控中");
                    userInfo.blockDeviceCount = userInfo.totalDeviceCount;
                }

            }

            // A failed request leaves the mask and the counts unchanged.
            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    /**
     * Shows the selection rings and hides the name; unCheckedUser reverses exactly these four
     * views.
     */
    public void checkedUser() {
        mVChildAvatarRing1.setVisibility(View.VISIBLE);
        mVChildAvatarRing2.setVisibility(View.VISIBLE);
        mTvChildName.setVisibility(View.GONE);
        mVChildAvatarTopMargin.setVisibility(View.GONE);
    }

    public void unCheckedUser() {
        mVChildAvatarRing1.setVisibility(View.GONE);
        mVChildAvatarRing2.setVisibility(View.GONE);
        mTvChildName.setVisibility(View.VISIBLE);
        mVChildAvatarTopMargin.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

        // Shows the default avatar while loading and when loading fails, and crops the image to a
        // circle.
        Glide.with(CommonUtils.getContext())
                .load(ImgUrlUtils.getUrl(userInfo.avatar_url))
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext()))
                .into(mIvChildAvatar);

        mTvChildName.setText(userInfo.username);


        // Same order of checks as the dialog: having no devices wins over being blocked. A partly
        // blocked child is shown unmasked.
        if (userInfo.totalDeviceCount == 0) {
            mFlChildAvatarMask.setVisibility(View.VISIBLE);
            mTvBlockText.setText("无设备");
        } else if (userInfo.blockDeviceCount >= userInfo.totalDeviceCount) {
            mFlChildAvatarMask.setVisibility(View.VISIBLE);
            mTvBlockText.setText("管控中");
        } else {
            mFlChildAvatarMask.setVisibility(View.GONE);
        }
    }
}
