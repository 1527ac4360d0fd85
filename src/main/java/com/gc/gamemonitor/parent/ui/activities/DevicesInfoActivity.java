/*
 * Shows one device's name, IP and product name from a serialized intent extra and offers rename
 * and delete through confirmation dialogs. onCreate looks up the views, fills them from the extra
 * and then attaches click handlers, and every handler works on the shared mDeviceInfo. Each change
 * goes to the server through a protocol object whose callback runs later, and only a successful
 * response updates the screen or its result.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.DeviceInfoList;
import com.gc.gamemonitor.parent.protocol.http.DeleteDeviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.UpdateDeviceNickProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.dialog.DeleteDeviceDialog;
import com.gc.gamemonitor.parent.ui.dialog.UpdateDeviceNameDialog;
import com.gc.gamemonitor.parent.utils.ToastUtils;

/**
 * Shows one device passed in through the "deviceInfo" extra and lets the user rename or delete it;
 * successful changes report BACKFROM_DEVICEINFO_ACTIVITY to the caller.
 */
public class DevicesInfoActivity extends BaseActivity {

    /**
     * View references assigned once in findViews; they stay null until that call, so anything that
     * touches them must run after it.
     */
    private ImageView mIvBack;
    private TextView mTvDeviceName;
    private TextView mTvDeviceIp;
    private TextView mTvDeviceType;
    private FrameLayout mFlItemDeviceName;
    private TextView mTvDeleteDevice;

    /**
     * Device shown on this screen. Its id keys both the rename and the delete request, and its
     * device_name is overwritten after a successful rename so that a reopened rename dialog starts
     * from the new name.
     */
    private DeviceInfoList.DeviceInfoBean mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_info);

        // findViews has to come first because initData writes into the text views it looks up.
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = findViewById(R.id.iv_back);
        mTvDeviceName = findViewById(R.id.tv_device_name);
        mTvDeviceIp = findViewById(R.id.tv_device_ip);
        mTvDeviceType = findViewById(R.id.tv_device_type);
        mFlItemDeviceName = findViewById(R.id.fl_item_device_name);
        mTvDeleteDevice = findViewById(R.id.tv_delete_device);
    }

    private void initData() {

        // The launching screen must supply a DeviceInfoBean under the "deviceInfo" key; the lines
        // below read its fields directly.
        mDeviceInfo = (DeviceInfoList.DeviceInfoBean) getIntent().getSerializableExtra("deviceInfo");

        mTvDeviceName.setText(mDeviceInfo.device_name);
        mTvDeviceIp.setText(mDeviceInfo.ip);
        // A null or empty product name shows "未知" ("unknown") instead of a blank label.
        mTvDeviceType.setText(TextUtils.isEmpty(mDeviceInfo.productname) ? "未知" : mDeviceInfo.productname);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFlItemDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is seeded with the current name, which updateDeviceNick keeps in step
                // after each successful rename.
                final UpdateDeviceNameDialog updateDeviceNameDialog = new UpdateDeviceNameDialog(DevicesInfoActivity.this, mDeviceInfo.device_name);
                updateDeviceNameDialog.setOnClickListener(new UpdateDeviceNameDialog.OnClickListener() {
                    @Override
                    public void cancel() {
                        updateDeviceNameDialog.dismiss();
                    }

                    @Override
                    public void ok(String newName) {
                        // The request is only started here; its answer arrives later through the
                        // callback, so the dialog closes without waiting for the server.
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

                final DeleteDeviceDialog deleteDeviceDialog = new DeleteDeviceDialog(DevicesInfoActivity.this);
                deleteDeviceDialog.setOnClickListener(new DeleteDeviceDialog.OnClickListener() {
                    @Override
                    public void cancel() {
                        deleteDeviceDialog.dismiss();
                    }

                    @Override
                    public void ok() {
                        // As with rename, the delete request is started and the dialog closes at
                        // once; finishing the screen is left to the success callback.
                        deleteDevice();
                        deleteDeviceDialog.dismiss();
                    }
                });

                deleteDeviceDialog.showDialog();
            }
        });
    }

    /**
     * On success the screen closes with BACKFROM_DEVICEINFO_ACTIVITY; on failure nothing happens,
     * so the user gets no message and the screen stays open.
     */
    private void deleteDevice() {
        // The delete request is keyed by the device id alone.
        DeleteDeviceProtocol deleteDeviceProtocol = new DeleteDeviceProtocol(mDeviceInfo.id);
        deleteDeviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
            @Override
            public void execute(String dataBean, int code) {

                // The result code is set before finish() so the caller sees it and can refresh
                // its device list.
                setResult(MainActivity.BACKFROM_DEVICEINFO_ACTIVITY);

                ToastUtils.shortToast("删除成功");
                finish();
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    private void updateDeviceNick(final String newName) {
        // The device id selects the device and newName is sent as its new nickname.
        UpdateDeviceNickProtocol updateDeviceNickProtocol = new UpdateDeviceNickProtocol(mDeviceInfo.id, newName);
        updateDeviceNickProtocol.execute(new BaseHttpProtocol.IResultExecutor<DeviceInfoList.DeviceInfoBean>() {
            @Override
            public void execute(DeviceInfoList.DeviceInfoBean dataBean, int code) {

                // The result is set without closing the screen, so the caller still learns of the
                // rename when the user goes back later.
                setResult(MainActivity.BACKFROM_DEVICEINFO_ACTIVITY);

                ToastUtils.shortToast("修改成功");
                // The label and mDeviceInfo take the name the user typed; the returned bean is not
                // read.
                mTvDeviceName.setText(newName);
                mDeviceInfo.device_name = newName;
            }

            @Override
            public void executeResultError(String errorResult, int code) {
                // On failure the label and mDeviceInfo keep the old name, so the next rename
                // dialog still shows it.
                ToastUtils.shortToast("修改失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
