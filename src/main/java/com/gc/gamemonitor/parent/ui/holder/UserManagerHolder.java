/*
 * Binds one user row in a list: it shows the user's name, a label picked from the role string, and
 * an underline that is hidden on the last row. Tapping a row copies the id, name and role into a
 * FamilyAllDeviceList.UserInfo and starts DeviceListActivity for a result through the activity
 * given to the constructor. The base constructor calls initView before this constructor stores the
 * activity and list, so initView only inflates and wires views. Those fields are read later, in
 * the click and refresh handlers. A separate private path shows a ban dialog and sends the ban or
 * unban request for the bound user.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.BannedNormalParentResult;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.protocol.http.BannedNormalParentProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.DeviceListActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.dialog.BannedNormalParentDialog;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

public class UserManagerHolder extends BaseListViewHolder<UserList.UserInfo> {

    /**
     * Read only inside click and dialog callbacks, because it is still null while initView runs
     * from the base constructor.
     */
    private Activity mActivity;
    private TextView mTvUsername;
    private TextView mTvUserIdentity;
    private View mVItemUnderline;
    private ImageView mIvMoreArrow;
    /**
     * This is the list the rows come from, and refreshView compares the row position with its
     * size. It is kept here instead of using the base class's list, which setData fills.
     */
    private ArrayList<UserList.UserInfo> listData;

    public UserManagerHolder(Activity activity, ArrayList<UserList.UserInfo> listData) {
        this.mActivity = activity;
        this.listData = listData;
    }

    @Override
    public View initView() {
        View rootView = CommonUtils.inflateView(R.layout.item_user_manager);
        findViews(rootView);
        initListener(rootView);
        return rootView;
    }

    private void initListener(View rootView) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getData() is read when the click happens, not when the view was built, so a
                // reused row sends whichever item was bound to it last.
                Intent intentDeviceListActivity = new Intent(CommonUtils.getContext(), DeviceListActivity.class);
                FamilyAllDeviceList familyAllDeviceList = new FamilyAllDeviceList();
                // UserInfo is an inner, non-static class, so it needs an enclosing
                // FamilyAllDeviceList instance; one is created here only for that purpose.
                FamilyAllDeviceList.UserInfo userInfo = familyAllDeviceList.new UserInfo();
                UserList.UserInfo data = getData();
                userInfo.id = data.id;
                userInfo.username = data.name;
                userInfo.role = data.role;
                // Only the id, name and role are copied, so any other UserInfo fields reach
                // DeviceListActivity at their defaults.
                intentDeviceListActivity.putExtra("userInfo", userInfo);
                // GOTO_DEVICEINFO_ACTIVITY is shared with HomeChildAvatarPager's UserInfoActivity
                // launch, so a result handler cannot tell the two apart by code alone.
                mActivity.startActivityForResult(intentDeviceListActivity, MainActivity.GOTO_DEVICEINFO_ACTIVITY);
            }
        });
    }


    /**
     * Not called anywhere; bannedState is passed straight to the dialog.
     */
    private void showBannedDialog(int bannedState) {
        final BannedNormalParentDialog bannedNormalParentDialog = new BannedNormalParentDialog(mActivity, bannedState);
        bannedNormalParentDialog.setOnBannedListener(new BannedNormalParentDialog.OnBannedListener() {
            @Override
            public void onBanned(boolean isBanned) {
                UserList.UserInfo data = getData();
                long parentId = data.id;

                BannedNormalParentProtocol bannedNormalParentProtocol = new BannedNormalParentProtocol(parentId, isBanned);
                bannedNormalParentProtocol.execute(new BaseHttpProtocol.IResultExecutor<BannedNormalParentResult>() {
                    @Override
                    public void execute(BannedNormalParentResult dataBean, int code) {
                        // On success the role is changed in place on the bound item, so the next
                        // refreshView shows the new label. The row is not redrawn here.
                        data.role = isBanned ? "PARENT_BANNED" : "PARENT_NORMAL";
                        ToastUtils.shortToast((isBanned ? "封禁" : "解禁") + "成功");
                    }

                    // A failed request shows nothing and leaves the role as it was.
                    @Override
                    public void executeResultError(String errorResult, int code) {

                    }
                });
                // The dialog closes as soon as execute is called, without waiting for the
                // request's result.
                bannedNormalParentDialog.dismiss();
            }
        });
        bannedNormalParentDialog.showDialog();
    }

    private void findViews(View rootView) {
        mTvUsername = ((TextView) rootView.findViewById(R.id.tv_username));
        mTvUserIdentity = ((TextView) rootView.findViewById(R.id.tv_user_identity));
        mVItemUnderline = rootView.findViewById(R.id.v_item_underline);
        mIvMoreArrow = (ImageView) rootView.findViewById(R.id.iv_more_arrow);
    }

    @Override
    public void refreshView(UserList.UserInfo data) {
        mTvUsername.setText(data.name);

        // A null role throws here; any role other than the three parent roles is shown as a
        // child.
        if (data.role.equals("PARENT_ADMIN")) {
            mTvUserIdentity.setText("超级管理员");
        } else if (data.role.equals("PARENT_NORMAL")) {
            mTvUserIdentity.setText("普通家长");
        } else if (data.role.equals("PARENT_BANNED")) {
            mTvUserIdentity.setText("封禁家长");
        } else {
            mTvUserIdentity.setText("孩子");
        }
        // Worked example: with 3 items, positions 0 and 1 show the underline and position 2 hides
        // it, so the last row has no separator below it.
        int currentPosition = getCurrentPosition();
        if (currentPosition >= listData.size() - 1) {
            mVItemUnderline.setVisibility(View.INVISIBLE);
        } else {
            mVItemUnderline.setVisibility(View.VISIBLE);
        }
    }
}
