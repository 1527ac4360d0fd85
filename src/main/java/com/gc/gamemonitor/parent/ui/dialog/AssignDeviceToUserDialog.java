/*
 * Shows a full-screen overlay listing the family users of parentId, fetched from the server, and
 * reports the user picked in that list through OnOkListener.onOk. The pick itself is kept in
 * AssignDeviceAdapter's static checkedId list, which this class only reads and never clears, so a
 * pick made through another dialog sharing that state is still seen here. The constructor looks up
 * views before starting the request, because the response callback uses the list view.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.protocol.http.GetUserListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.adapter.AssignDeviceAdapter;
import com.gc.gamemonitor.parent.ui.views.ScrollListView;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

public class AssignDeviceToUserDialog {
    private View mDialogView;
    private ScrollListView mSlvAssignDevice;
    private TextView mTvOk;
    private TextView mTvCancel;
    private OnOkListener onOkListener;
    private Activity activity;
    private long parentId;
    private ArrayList<UserList.UserInfo> listUsers;
    private AssignDeviceAdapter mAssignDeviceAdapter;

    public AssignDeviceToUserDialog(Activity activity, long parentId) {
        this.activity = activity;
        this.parentId = parentId;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_assign_device_to_user);
        findViews(mDialogView);
        initData();
        initListener();
    }

    private void findViews(View dialogView) {
        mSlvAssignDevice = (ScrollListView) dialogView.findViewById(R.id.slv_assign_device);
        mSlvAssignDevice.setVerticalScrollBarEnabled(false);
        mTvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        mTvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
    }

    private void initData() {

        //加载网络数据
        GetUserListProtocol getUserListProtocol = new GetUserListProtocol(parentId);

        getUserListProtocol.execute(new BaseHttpProtocol.IResultExecutor<UserList>() {

            @Override
            public void execute(UserList dataBean, int code) {

                if (listUsers == null) {
                    listUsers = new ArrayList<UserList.UserInfo>();

                }
                // Emptied and refilled in place on each successful response, because the adapter
                // holds this same list instance.
                listUsers.clear();

                for (int i = 0; i < dataBean.family.size(); i++) {
                    UserList.UserInfo userInfo = dataBean.family.get(i);
                    listUsers.add(userInfo);

                }


                if (mAssignDeviceAdapter == null) {
                    // null is passed as the adapter's second argument, so the adapter gets no
                    // reference to this dialog.
                    mAssignDeviceAdapter = new AssignDeviceAdapter(listUsers, null);
                    mSlvAssignDevice.setAdapter(mAssignDeviceAdapter);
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
                // Ok needs at least one checked user; with several, only the first id in checkedId
                // is reported.
                if (AssignDeviceAdapter.checkedId.size()<1){
                    ToastUtils.shortToast("请选择需要分配设备的用户");
                }else {
                    if (onOkListener != null) {
                        onOkListener.onOk(AssignDeviceAdapter.checkedId.get(0));
                    }
                    // The overlay is removed even if no listener is set.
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
    }

    public void showDialog() {
        // Overlays the activity content at full size until dismiss removes it.
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Valid only while shown, since it removes the view from whatever parent showDialog gave it.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnOkListener(OnOkListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    public interface OnOkListener {
        /**
         * Receives the first id in AssignDeviceAdapter.checkedId; it is never called when no user
         * is picked.
         */
        void onOk(long userId);
    }
}
