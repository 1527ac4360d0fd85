/*
 * Shows a full-screen overlay where the parent either marks a device as public or unknown, or
 * picks a family member from a list fetched from the server, then reports the choice through
 * OnOkListener. The constructor inflates the layout, looks up views, starts the user-list request
 * and then wires the click handlers; views are looked up first because the request callback and
 * the handlers use them. The user pick lives in the static AssignDeviceAdapter.checkedId, shared
 * with the adapter, and the device-type pick lives in mCheckedDeviceType. Choosing a device type
 * clears the user pick.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.protocol.http.GetUserListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.adapter.AssignDeviceAdapter;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

public class AssignDeviceAllRoleDialog {
    public static final int DEVICE_TYPE_PUBLIC = 3333;
    public static final int DEVICE_TYPE_UNKNOWN = 4444;
    /**
     * Holds DEVICE_TYPE_PUBLIC, DEVICE_TYPE_UNKNOWN, or -1 when no device type is chosen; the Ok
     * handler treats -1 as no device-type selection.
     */
    private int mCheckedDeviceType = -1;
    private View mDialogView;
    private FrameLayout mFlAssignPublicDevice;
    private FrameLayout mFlAssignUnknownDevice;
    private ImageView mIvPublicDeviceCheckedIcon;
    private ImageView mIvUnknownDeviceCheckedIcon;
    private TextView mTvOk;
    private TextView mTvCancel;
    private OnOkListener onOkListener;
    private Activity activity;
    private ListView mLvAssignDeviceToUser;
    /**
     * Backing list handed to the adapter; it is refilled in place rather than replaced, so the
     * adapter keeps seeing the same instance.
     */
    private ArrayList<UserList.UserInfo> listUsers;
    private AssignDeviceAdapter mAssignDeviceAdapter;
    private long parentId;

    public AssignDeviceAllRoleDialog(Activity activity, long parentId) {
        this.activity = activity;
        this.parentId = parentId;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_assign_device_all_role);
        mCheckedDeviceType = -1;
        findViews(mDialogView);
        initData();
        initListener();
    }

    private void findViews(View dialogView) {
        mFlAssignPublicDevice = (FrameLayout) dialogView.findViewById(R.id.fl_assign_publick_device);
        mFlAssignUnknownDevice = (FrameLayout) dialogView.findViewById(R.id.fl_assign_unknown_device);
        mIvPublicDeviceCheckedIcon = (ImageView) dialogView.findViewById(R.id.iv_public_device_checked_icon);
        mIvUnknownDeviceCheckedIcon = (ImageView) dialogView.findViewById(R.id.iv_unknown_device_checked_icon);
        mTvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        mTvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        mLvAssignDeviceToUser = (ListView) dialogView.findViewById(R.id.slv_assign_device_to_user);
    }

    private void initData() {
        GetUserListProtocol getUserListProtocol = new GetUserListProtocol(parentId);
        getUserListProtocol.execute(new BaseHttpProtocol.IResultExecutor<UserList>() {
            @Override
            public void execute(UserList dataBean, int code) {
                if (listUsers == null) {
                    listUsers = new ArrayList<UserList.UserInfo>();
                }
                // Each successful response replaces the previous contents, so repeated responses
                // do not duplicate users.
                listUsers.clear();
                for (int i = 0; i < dataBean.family.size(); i++) {
                    UserList.UserInfo userInfo = dataBean.family.get(i);
                    listUsers.add(userInfo);
                }
                // The adapter is created once, on the first response, and is given this dialog;
                // later responses only notify it, which works because it holds the same listUsers
                // instance.
                if (mAssignDeviceAdapter == null) {
                    mAssignDeviceAdapter = new AssignDeviceAdapter(listUsers, AssignDeviceAllRoleDialog.this);
                    mLvAssignDeviceToUser.setAdapter(mAssignDeviceAdapter);
                } else {
                    mAssignDeviceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    private void initListener() {
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ok is refused only when neither a device type nor a user is chosen; either one
                // alone is enough.
                if (mCheckedDeviceType == -1 && AssignDeviceAdapter.checkedId.size() <= 0) {
                    ToastUtils.shortToast("请选择需要分配的设备类型");
                } else {

                    if (onOkListener != null) {
                        // -1 stands for no user. For example, choosing Public with no user calls
                        // onOk(DEVICE_TYPE_PUBLIC, -1), while picking only a user calls onOk(-1,
                        // thatUserId); only the first checked id is passed.
                        long userId = -1;
                        if (AssignDeviceAdapter.checkedId.size() > 0) {
                            userId = AssignDeviceAdapter.checkedId.get(0);
                        }
                        onOkListener.onOk(mCheckedDeviceType, userId);
                    }

                    // The overlay is removed even when no listener is set.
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
        mFlAssignPublicDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvPublicDeviceCheckedIcon.setImageResource(R.mipmap.time_item_checked);
                mIvUnknownDeviceCheckedIcon.setImageResource(R.mipmap.time_item_unchecked);
                mCheckedDeviceType = DEVICE_TYPE_PUBLIC;

                // Picking a device type discards any user pick, both the id and the stored
                // username, and refreshes the list so it redraws against the cleared selection;
                // the adapter is still null if the user list has not arrived yet.
                AssignDeviceAdapter.checkedId.clear();
                AssignDeviceAdapter.checkedUsername = "";
                if (mAssignDeviceAdapter != null) {
                    mAssignDeviceAdapter.notifyDataSetChanged();
                }
            }
        });
        mFlAssignUnknownDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvPublicDeviceCheckedIcon.setImageResource(R.mipmap.time_item_unchecked);
                mIvUnknownDeviceCheckedIcon.setImageResource(R.mipmap.time_item_checked);
                mCheckedDeviceType = DEVICE_TYPE_UNKNOWN;

                // Same reset of the user pick as for the public row.
                AssignDeviceAdapter.checkedId.clear();
                AssignDeviceAdapter.checkedUsername = "";
                if (mAssignDeviceAdapter != null) {
                    mAssignDeviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void showDialog() {
        // Adds the view on top of the activity's content at full size, so this overlay takes the
        // place of a dialog window and stays until dismiss removes it.
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Call only while shown: it relies on the view having a parent, which it has only between
     * showDialog and removal.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnOkListener(OnOkListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    public interface OnOkListener {
        void onOk(int deviceType, long userId);
    }

    /**
     * Public so other code can clear the device-type choice; resets both icons and the field to -1
     * but leaves AssignDeviceAdapter.checkedId untouched.
     */
    public void setUncheckedDevice() {
        mIvPublicDeviceCheckedIcon.setImageResource(R.mipmap.time_item_unchecked);
        mIvUnknownDeviceCheckedIcon.setImageResource(R.mipmap.time_item_unchecked);
        mCheckedDeviceType = -1;
    }
}
