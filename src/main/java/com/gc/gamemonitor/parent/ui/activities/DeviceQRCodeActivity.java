/*
 * Shows a QR code that describes this phone, and has a button that links this phone to the router
 * it is connected to now. initData builds the code text from the push registration ID, the device
 * MAC and the model name. The link button sends the registration ID, the MAC and the router MAC in
 * an update request and closes the screen on success.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.protocol.http.UpdateDeviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.DeviceMacUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.QRCodeUtils;
import com.gc.gamemonitor.parent.utils.RouterUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

/**
 * Description：设备二维码界面
 */
public class DeviceQRCodeActivity extends BaseActivity {

    private ImageView mIvBack;
    private ImageView mIvDeviceQRCode;
    private TextView mTvRelationRouter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_qrcode);

        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvDeviceQRCode = (ImageView) findViewById(R.id.iv_device_qrcode);
        mTvRelationRouter = (TextView) findViewById(R.id.tv_relation_router);
    }

    private void initData() {
        // Fixed leading fields, copied into the payload as they stand.
        String headStr = "02";
        String appUserStr = "0";
        String regIdLength = "";
        String macLength = "";
        String deviceNameLength = "";
        String registrationID = JPushInterface.getRegistrationID(CommonUtils.getContext());
        String deviceMac = getDeviceMac();
        String deviceName = Build.MODEL;

        // Each length becomes a two-character decimal field, zero-padded below 10: a 7-character
        // ID gives "07" and a 19-character one gives "19". The field stays two characters only for
        // lengths 0 to 99.
        if (registrationID.length() < 10) {
            regIdLength = "0" + registrationID.length();
        } else {
            regIdLength = registrationID.length() + "";
        }

        if (deviceMac.length() < 10) {
            macLength = "0" + deviceMac.length();
        } else {
            macLength = deviceMac.length() + "";
        }

        if (deviceName.length() < 10) {
            deviceNameLength = "0" + deviceName.length();
        } else {
            deviceNameLength = deviceName.length() + "";
        }

        // The payload holds the two fixed fields, then the three lengths, then the three values in
        // the same order, so a reader can split the values by their lengths. For example, a
        // 19-character ID, a 17-character MAC and an 8-character model give "02" + "0" + "19" +
        // "17" + "08" + ID + MAC + model.
        String qrcodeStr = headStr + appUserStr + regIdLength + macLength + deviceNameLength
                + registrationID + deviceMac + deviceName;
        // The 235dp square is converted to pixels for the screen density before the bitmap is
        // made.
        Bitmap qrCodeBitmap = QRCodeUtils.createQRCodeBitmap(qrcodeStr, CommonUtils.dip2px(235), CommonUtils.dip2px(235));
        mIvDeviceQRCode.setImageBitmap(qrCodeBitmap);
    }

    /**
     * Logs the MAC at verbose level before returning it. Both the QR text and the link request use
     * this method.
     */
    private String getDeviceMac() {
        String deviceMac = DeviceMacUtils.getDeviceMac();
        LogKit.v("deviceMac:" + deviceMac);
        return deviceMac;
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvRelationRouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null router MAC is read as no router connection and stops before any
                // request is made.
                String routerMac = RouterUtils.getRouterMac();
                if (TextUtils.isEmpty(routerMac)) {
                    ToastUtils.shortToast("当前未连接路由器");
                } else {
                    LogKit.v("routerMac:"+routerMac);
                    // 该手机的推送ID
                    String registrationID = JPushInterface.getRegistrationID(CommonUtils.getContext());
                    // 该手机的mac地址
                    String deviceMac = getDeviceMac();
                    LogKit.v("registrationID:"+registrationID+" deviceMac:"+deviceMac+" routerMac:"+routerMac);
                    // The second argument is passed as an empty string; the router MAC comes from
                    // the check above.
                    UpdateDeviceProtocol updateDeviceProtocol =
                            new UpdateDeviceProtocol(registrationID, "", deviceMac, routerMac);
                    updateDeviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
                        @Override
                        public void execute(String dataBean, int code) {
                            // Success shows a toast and closes this screen.
                            ToastUtils.shortToast("关联路由器成功");
                            finish();
                        }

                        @Override
                        public void executeResultError(String errorResult, int code) {

                        }
                    });
                }
            }
        });
    }
}
