/*
 * Shows the logged-in parent's own QR code so that another family member can scan it. The text is
 * built from LoginManager.userId when the screen is created and drawn into a 235 dp square bitmap.
 * The back image closes the screen.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.QRCodeUtils;

/**
 * 我的二维码：家人扫描后加入家庭
 */
public class MyQRCodeActivity extends BaseActivity {

    private ImageView mIvBack;
    private ImageView mIvMyQRCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);

        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvMyQRCode = (ImageView) findViewById(R.id.iv_my_qrcode);
    }

    private void initData() {
        // "01" marks a parent code, as "02" marks a device code (DeviceQRCodeActivity); the rest
        // is the user id that QRCodeCaptureActivity reads back.
        String qrcodeStr = "01" + LoginManager.userId;
        // The same dp value is used for width and height, which keeps the code square; the bitmap
        // is generated only once, in onCreate.
        Bitmap qrCodeBitmap = QRCodeUtils.createQRCodeBitmap(qrcodeStr, CommonUtils.dip2px(235), CommonUtils.dip2px(235));
        mIvMyQRCode.setImageBitmap(qrCodeBitmap);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
