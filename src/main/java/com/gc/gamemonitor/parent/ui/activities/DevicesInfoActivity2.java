/*
 * Shows a family device's details and, for some device types, the list of its users fetched from
 * the server. onCreate looks up the views, fills the labels from a serialized DeviceInfo extra,
 * picks a title from an intent int, may start the user-list request, and then wires the click
 * handlers. The handlers open dialogs to assign, rename or delete the device; each confirmed
 * choice sends a request keyed by mDeviceInfo.id, and a success sets BACKFROM_DEVICEINFO_ACTIVITY
 * as the result for the launching screen. mDeviceInfo is the state every path shares, and its
 * device_name is changed locally after a rename.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.DeviceInfoList;
import com.gc.gamemonitor.parent.domain.DeviceUseinfoBean;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.AssignDeviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.DeleteDeviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetDeviceUseinfoProtocol;
import com.gc.gamemonitor.parent.protocol.http.UpdateDeviceNickProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.DeviceUsersListAdapter;
import com.gc.gamemonitor.parent.ui.dialog.AssignDeviceAllRoleDialog;
import com.gc.gamemonitor.parent.ui.dialog.AssignDeviceToUserDialog;
import com.gc.gamemonitor.parent.ui.dialog.DeleteDeviceDialog;
import com.gc.gamemonitor.parent.ui.dialog.UpdateDeviceNameDialog;
import com.gc.gamemonitor.parent.ui.holder.DeviceListHolder2;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

public class DevicesInfoActivity2 extends BaseActivity {

    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvDeviceName;
    private TextView mTvDeviceIp;
    private TextView mTvDeviceType;
    private FrameLayout mFlItemDeviceName;
    private TextView mTvDeleteDevice;
    private ListView mLvDeviceUsersList;
    private LinearLayout mLlAssignDevice;

    /**
     * Device type read from the intent in initData; it chooses the title and whether the user list
     * is requested.
     */
    private int mDeviceType;
    /**
     * Device being shown; its id keys the user-list, assign, rename and delete requests, and its
     * name seeds the rename dialog.
     */
    private FamilyAllDeviceList.DeviceInfo mDeviceInfo;
    /**
     * Users returned by the last successful fetch; created on the first response and refilled in
     * place afterwards.
     */
    private ArrayList<DeviceUseinfoBean> listDeviceUsers;
    /**
     * Built on the first successful fetch and attached to the list view; later responses only
     * notify it.
     */
    private DeviceUsersListAdapter mDeviceUsersListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_info2);

        // findViews must run before initData, which writes into the looked-up views and may attach
        // an adapter to the list view.
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvDeviceName = findViewById(R.id.tv_device_name);
        mTvDeviceIp = findViewById(R.id.tv_device_ip);
        mTvDeviceType = findViewById(R.id.tv_device_type);
        mFlItemDeviceName = findViewById(R.id.fl_item_device_name);
        mTvDeleteDevice = findViewById(R.id.tv_delete_device);
        mLvDeviceUsersList = findViewById(R.id.lv_device_users_list);
        mLlAssignDevice = findViewById(R.id.ll_assign_device);
    }

    private void initData() {

        // The caller must put a FamilyAllDeviceList.DeviceInfo under
        // DeviceListHolder2.DEVICE_INFO; the labels below read its fields directly.
        mDeviceInfo = (FamilyAllDeviceList.DeviceInfo) getIntent().getSerializableExtra(DeviceListHolder2.DEVICE_INFO);

        mTvDeviceName.setText(mDeviceInfo.device_name);
        mTvDeviceIp.setText(mDeviceInfo.ip);
        // A null or empty product name shows "未知" ("unknown").
        mTvDeviceType.setText(TextUtils.isEmpty(mDeviceInfo.productname) ? "未知" : mDeviceInfo.productname);

        // When the extra is missing, DEVICE_TYPE_USER is used, so the title reads "用户设备" and no
        // user list is requested.
        mDeviceType = getIntent().getIntExtra(DeviceListHolder2.DEVICE_TYPE_KEY, DeviceListHolder2.DEVICE_TYPE_USER);

        // Values other than the three device types leave the title as the layout sets it.
        if (mDeviceType == DeviceListHolder2.DEVICE_TYPE_USER) {
            mTvTitle.setText("用户设备");
        } else if (mDeviceType == DeviceListHolder2.DEVICE_TYPE_PUBLIC) {
            mTvTitle.setText("公用设备");
        } else if (mDeviceType == DeviceListHolder2.DEVICE_TYPE_UNKNOWN) {
            mTvTitle.setText("陌生设备");
        }

        // The user list is only fetched for public and unknown devices; for a user's device the
        // list view stays empty.
        if (mDeviceType == DeviceListHolder2.DEVICE_TYPE_PUBLIC || mDeviceType == DeviceListHolder2.DEVICE_TYPE_UNKNOWN) {

            // The request is keyed by the device id and only started here; the list is filled when
            // the callback runs.
            GetDeviceUseinfoProtocol getDeviceUseinfoProtocol = new GetDeviceUseinfoProtocol(mDeviceInfo.id);
            getDeviceUseinfoProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<DeviceUseinfoBean>>() {
                @Override
                public void execute(ArrayList<DeviceUseinfoBean> dataBean, int code) {

                    // Creating the list on the first response and clearing it on later ones makes
                    // each response replace the previous contents instead of appending to them.
                    if (listDeviceUsers == null) {
                        listDeviceUsers = new ArrayList<>();
                    } else {
                        listDeviceUsers.clear();
                    }

                    // addAll needs a non-null response; an empty response just leaves the list
                    // view with no rows.
                    listDeviceUsers.addAll(dataBean);

                    // The adapter is created once with listDeviceUsers; afterwards the existing
                    // adapter is only told that its data changed.
                    if (mDeviceUsersListAdapter == null) {
                        mDeviceUsersListAdapter = new DeviceUsersListAdapter(listDeviceUsers);
                        mLvDeviceUsersList.setAdapter(mDeviceUsersListAdapter);
                    } else {
                        mDeviceUsersListAdapter.notifyDataSetChanged();
                    }
                }

                // A failed fetch leaves the list view as it was, empty on first load.
                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        }
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLlAssignDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is given the logged-in user's id from LoginManager.userId and reports
                // back a type and a user id.
                AssignDeviceAllRoleDialog assignDeviceAllRoleDialog = new AssignDeviceAllRoleDialog(DevicesInfoActivity2.this, LoginManager.userId);
                assignDeviceAllRoleDialog.setOnOkListener(new AssignDeviceAllRoleDialog.OnOkListener() {
                    @Override
                    public void onOk(int checkedDeviceType, long checkedUserId) {

                        boolean isPublic;

                        // The dialog reports DEVICE_TYPE_PUBLIC for the public choice; any other
                        // value assigns the device to checkedUserId as a private device.
                        if (checkedDeviceType == AssignDeviceAllRoleDialog.DEVICE_TYPE_PUBLIC) {
                            isPublic = true;
                        } else {
                            isPublic = false;
                        }

                        assignDevice(checkedUserId, isPublic);

                    }
                });

                assignDeviceAllRoleDialog.showDialog();
            }
        });

        mFlItemDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The rename dialog starts with the current name, which updateDeviceNick updates
                // after each successful rename.
                final UpdateDeviceNameDialog updateDeviceNameDialog = new UpdateDeviceNameDialog(DevicesInfoActivity2.this, mDeviceInfo.device_name);
                updateDeviceNameDialog.setOnClickListener(new UpdateDeviceNameDialog.OnClickListener() {
                    @Override
                    public void cancel() {
                        updateDeviceNameDialog.dismiss();
                    }

                    @Override
                    public void ok(String newName) {
                        // The rename request is only started here, so the dialog closes before the
                        // server answers.
                        updateDeviceNick(newName);
                        updateDeviceNameDialog.dismiss();
                    }
                });

                updateDeviceNameDialog.showDialog();
            }
        });

        mTvDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delete also waits for confirmation; cancel just closes the dialog and sends
                // nothing.
                final DeleteDeviceDialog deleteDeviceDialog = new DeleteDeviceDialog(DevicesInfoActivity2.this);
                deleteDeviceDialog.setOnClickListener(new DeleteDeviceDialog.OnClickListener() {
                    @Override
                    public void cancel() {
                        deleteDeviceDialog.dismiss();
                    }

                    @Override
                    public void ok() {
                        // The delete request starts and the dialog closes at once; closing the
                        // screen is left to the success callback.
                        deleteDevice();
                        deleteDeviceDialog.dismiss();
                    }
                });

                deleteDeviceDialog.showDialog();
            }
        });
    }

    private void assignDeviceToUser() {

        // This dialog offers only users, so the chosen user always receives the device with
        // isPublic false.
        AssignDeviceToUserDialog assignDeviceToUserDialog = new AssignDeviceToUserDialog(this, LoginManager.userId);
        assignDeviceToUserDialog.setOnOkListener(new AssignDeviceToUserDialog.OnOkListener() {
            @Override
            public void onOk(long checkedUserId) {
                assignDevice(checkedUserId, false);
            }
        });
        assignDeviceToUserDialog.showDialog();
    }

    /**
     * Success sets BACKFROM_DEVICEINFO_ACTIVITY but keeps the screen open, and the user list is not
     * reloaded; failure is silent.
     */
    private void assignDevice(long checkedUserId, boolean isPublic) {
        // Device id, public flag and user id are sent together; for a public assignment the user
        // id is still sent as the dialog reported it.
        AssignDeviceProtocol assignDeviceProtocol = new AssignDeviceProtocol(mDeviceInfo.id, isPublic, checkedUserId);
        assignDeviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
            @Override
            public void execute(String bodyString, int code) {
                setResult(MainActivity.BACKFROM_DEVICEINFO_ACTIVITY);
                ToastUtils.shortToast("设备分配成功");
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    private void deleteDevice() {
        // Same order as DevicesInfoActivity.deleteDevice: result code, then message, then finish;
        // a failed delete keeps the screen open without any message.
        DeleteDeviceProtocol deleteDeviceProtocol = new DeleteDeviceProtocol(mDeviceInfo.id);
        deleteDeviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
            @Override
            public void execute(String dataBean, int code) {
                setResult(MainActivity.BACKFROM_DEVICEINFO_ACTIVITY);
                ToastUtils.shortToast("删除成功");
                finish();
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    /**
     * Same rename flow as DevicesInfoActivity: the label takes the typed name and
     * BACKFROM_DEVICEINFO_ACTIVITY is set without closing the screen.
     */
    private void updateDeviceNick(final String newName) {
        UpdateDeviceNickProtocol updateDeviceNickProtocol = new UpdateDeviceNickProtocol(mDeviceInfo.id, newName);
        updateDeviceNickProtocol.execute(new BaseHttpProtocol.IResultExecutor<DeviceInfoList.DeviceInfoBean>() {
            @Override
            public void execute(DeviceInfoList.DeviceInfoBean dataBean, int code) {

                setResult(MainActivity.BACKFROM_DEVICEINFO_ACTIVITY);

                ToastUtils.shortToast("修改成功");
                // Label and mDeviceInfo are changed only in the success callback, after the server
                // accepted the name.
                mTvDeviceName.setText(newName);
                mDeviceInfo.device_name = newName;
            }

            @Override
            public void executeResultError(String errorResult, int code) {
                // On failure the old name stays in the label and in mDeviceInfo.
                ToastUtils.shortToast("修改失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
