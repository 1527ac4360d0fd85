/*
 * Lets the user become router admin by one of two routes, chosen by the hasAdmin extra. If an
 * admin already exists, the button opens the QR scanner, requesting the camera permission first
 * when it is denied. Otherwise it binds the connected router's MAC through BindToAdminProtocol and
 * moves on to MainActivity. onRequestPermissionsResult either opens the scanner or offers a jump
 * to the app's system settings page. Both success paths finish this activity before starting the
 * next one.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.BindResult;
import com.gc.gamemonitor.parent.protocol.http.BindToAdminProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.RouterUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;
import com.google.gson.Gson;

/**
 * 绑定成为管理员
 */
public class BindingActivity extends BaseActivity {

    private TextView mTvBinding;

    /**
     * This is the request code given to requestPermissions and matched again in
     * onRequestPermissionsResult; no activity is started for a result with it.
     */
    public static final int REQUEST_OPEN_QRCODE_CAPTURE = 3333;
    private boolean hasAdmin;

    /**
     * findViews runs first so that mTvBinding is set before initData writes its text and
     * initListener attaches the click handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mTvBinding = ((TextView) findViewById(R.id.tv_bindding));
    }


    private void initData() {
        // The value defaults to false when the launching Intent omits the extra, so the
        // direct-bind route is taken.
        hasAdmin = getIntent().getBooleanExtra("hasAdmin", false);
        if (hasAdmin) {
            mTvBinding.setText("扫一扫成为管理员");
        } else {
            mTvBinding.setText("绑定成为管理员");
        }

    }

    private void initListener() {
        mTvBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasAdmin) {
                    int permissionStateCamera = ContextCompat.checkSelfPermission(CommonUtils.getContext(), Manifest.permission.CAMERA);
                    boolean hasPermissionDismiss = false;
                    // A denied camera permission is requested before the scanner opens.
                    if (permissionStateCamera == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDismiss = true;
                    }
                    if (hasPermissionDismiss) {//如果没有相机权限
                        ActivityCompat.requestPermissions(BindingActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_OPEN_QRCODE_CAPTURE);
                    } else {
                        startQRCodeCaptureActivity();
                    }
                } else {
                    // An empty MAC is treated as not being connected to a router: a toast is shown
                    // and no bind request is sent.
                    String routerMac = RouterUtils.getRouterMac();
                    if (TextUtils.isEmpty(routerMac)) {
                        ToastUtils.shortToast("无法获取路由器的MAC地址，可能未连接路由器");
                    } else {
                        BindToAdminProtocol bindToAdminProtocol = new BindToAdminProtocol(routerMac);
                        bindToAdminProtocol.execute(new BaseHttpProtocol.IResultExecutor<BindResult>() {
                            @Override
                            public void execute(BindResult dataBean, int code) {
                                LogKit.v("绑定成功");
                                // finish is called before MainActivity starts, so going back from
                                // MainActivity does not return here.
                                finish();
                                Intent intentMainActivity = new Intent(CommonUtils.getContext(), MainActivity.class);
                                startActivity(intentMainActivity);
                            }

                            @Override
                            public void executeResultError(String errorResult, int code) {
                                // The failure body is parsed as BindResult JSON, and its msg field
                                // becomes the toast text.
                                Gson gson = new Gson();
                                BindResult bindResult = gson.fromJson(errorResult, BindResult.class);
                                ToastUtils.shortToast(bindResult.msg);
                            }
                        });

                    }
                }
            }
        });
    }

    //开启二维码识别页面
    private void startQRCodeCaptureActivity() {
        // The scanner is opened with plain startActivity after this activity finishes, so no
        // result comes back here.
        finish();
        Intent intentQRCodeCaptureActivity = new Intent(CommonUtils.getContext(), QRCodeCaptureActivity.class);
        startActivity(intentQRCodeCaptureActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPEN_QRCODE_CAPTURE:
                // An empty result array, such as from a cancelled request, falls through to the
                // help dialog.
                if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQRCodeCaptureActivity();
                } else {
                    // Any result other than a granted camera permission shows this help dialog:
                    // Exit only closes it, and Settings opens the app's details page so the user
                    // can grant the permission by hand.
                    AlertDialog.Builder builder = new AlertDialog.Builder(BindingActivity.this);
                    builder.setTitle("帮助");
                    builder.setMessage("当前操作缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。");
                    builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startAppSettings();
                        }
                    });
                    builder.show();
                }
                break;
            default:
                break;
        }
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI carrying this app's own package name makes the settings intent open this
        // app's details screen.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

}
