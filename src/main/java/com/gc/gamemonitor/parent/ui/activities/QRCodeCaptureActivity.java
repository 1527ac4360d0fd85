/*
 * Scans QR codes from the camera preview and acts on two kinds. Camera permission is requested in
 * onCreate if it is missing. The camera opens in onResume or when permission is granted, and is
 * released in onPause and onDestroy. Frames are read one at a time through a one-shot callback: a
 * frame with no code asks for the next, and decoded text goes to handleResult. handleResult adds a
 * device for a 02 code or joins a family for a 01 code. After an unreadable code or a failed add,
 * scanning resumes two seconds later.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.ScanBindResult;
import com.gc.gamemonitor.parent.protocol.http.AddDeviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.ScanBindAdminProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：识别设备二维码（添加设备）或家长二维码（加入家庭）
 */
public class QRCodeCaptureActivity extends BaseActivity {

    public static final int REQUEST_CAMERA_PERMISSION = 3334;
    /**
     * Result code for callers that started this screen for a result; the scanned id goes in the
     * parentId extra.
     */
    public static final int RESULT_SCAN_PARENT = 1010;

    private ImageView mIvBack;
    private SurfaceView mSvPreview;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed. openCamera and surfaceCreated
     * each check the other side, so the display is attached whichever one comes first.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Non-null while the camera is held. openCamera returns early when it is set, so a repeated
     * onResume or permission callback does not open the camera twice.
     */
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_capture);

        findViews();
        initListener();

        // Home and the bind-router screen open the scanner without asking for the camera first.
        if (ContextCompat.checkSelfPermission(CommonUtils.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Until the user answers, the check in onResume fails and skips openCamera;
            // onRequestPermissionsResult opens the camera instead.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mSvPreview = (SurfaceView) findViewById(R.id.sv_preview);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSvPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                // The preview may already run without a display; it may be given one once.
                if (mCamera != null) {
                    setPreviewDisplay();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(CommonUtils.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // This runs again after every pause, because onPause released the camera.
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // releaseCamera does nothing when mCamera is already null, so calling it after onPause has
        // no further effect.
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults array is treated as a refusal, which closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtils.shortToast("没有相机权限，无法扫描二维码");
                finish();
            }
        }
    }

    private void openCamera() {
        // isFinishing stops the camera from opening when a permission result or onResume arrives
        // while the screen is closing.
        if (mCamera != null || isFinishing()) {
            return;
        }
        try {
            // Camera.open() throws RuntimeException when the camera is in use or unavailable; that
            // case is handled like having no camera.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        // Camera.open() gives null when the phone has no back camera.
        if (mCamera == null) {
            ToastUtils.shortToast("该设备没有相机");
            finish();
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // Continuous focus is set only where it is supported; otherwise the camera keeps its
        // default focus mode.
        if (parameters.getSupportedFocusModes() != null &&
                parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
        // This rotates only the on-screen preview; the frame bytes given to the preview callback
        // keep the sensor's orientation.
        mCamera.setDisplayOrientation(90);
        if (mSurfaceHolder != null) {
            setPreviewDisplay();
        }
        mCamera.startPreview();
        requestPreviewFrame();
    }

    private void setPreviewDisplay() {
        try {
            // On IOException only a toast appears; the camera stays open and frames keep being
            // requested.
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            ToastUtils.shortToast("无法打开相机");
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopPreview and release, so no frame is delivered for
            // a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * One frame at a time: the next one is asked for only after this one is read, so no frame is
     * handled while a scanned code is still being sent.
     */
    private void requestPreviewFrame() {
        if (mCamera != null) {
            // A one-shot callback fires once and is then removed, so each handled frame must ask
            // again for the next one.
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    private void restartPreviewAfterDelay() {
        // Runs on the main-looper Handler. Because requestPreviewFrame checks mCamera, a delay
        // that ends after the camera was released does nothing.
        CommonUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPreviewFrame();
            }
        }, 2000);
    }

    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The preview size is read for each frame, so decodeFrame gets the frame's real width
            // and height.
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            String result = decodeFrame(data, previewSize.width, previewSize.height);
            if (result == null) {
                requestPreviewFrame();
            } else {
                handleResult(result);
            }
        }
    };

    /**
     * Reads a QR code from one NV21 preview frame (its Y plane); null when there is none.
     */
    public static String decodeFrame(byte[] data, int width, int height) {
        // The crop covers the whole frame from (0, 0), and false means the image is not mirrored.
        // Only the first width*height bytes, the luminance plane, are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        // HybridBinarizer turns luminance into black and white using local thresholds, which copes
        // with uneven light across the frame.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // ReaderException covers not-found, checksum and format failures, so a blurred or
            // partial code simply yields null.
            return new QRCodeReader().decode(binaryBitmap).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void handleResult(String result) {
        try {
            if (result.startsWith("02")) {
                // Device code from DeviceQRCodeActivity: "02", app type, three two-digit lengths,
                // then registration id (or uuid), MAC and model with no separators.
                String appType = result.substring(2, 3);
                // Example: 020121705 followed by the data gives app type 0, an id length of 12, a
                // MAC length of 17 and a name length of 5. The id is then chars 9-20, the MAC
                // chars 21-37 and the name chars 38-42. Any text after that is ignored.
                int idLength = Integer.parseInt(result.substring(3, 5));
                int macLength = Integer.parseInt(result.substring(5, 7));
                int deviceNameLength = Integer.parseInt(result.substring(7, 9));
                int start = 9;
                String id = result.substring(start, start + idLength);
                start += idLength;
                String mac = result.substring(start, start + macLength);
                start += macLength;
                String deviceName = result.substring(start, start + deviceNameLength);
                // App type 0 sends the id as the registration id; any other type sends it as the
                // uuid, with an empty string in the other slot.
                if (appType.equals("0")) {
                    addDevice(id, "", mac, deviceName);
                } else {
                    addDevice("", id, mac, deviceName);
                }
                // Returning here skips the unknown-code toast and the delayed restart; only
                // addDevice's error path asks for new frames.
                return;
            } else if (result.startsWith("01")) {
                // Parent code from MyQRCodeActivity: "01" + user id.
                scanParent(Long.parseLong(result.substring(2)));
                return;
            }
        } catch (NumberFormatException e) {
            // falls through to the unknown-code toast
        } catch (IndexOutOfBoundsException e) {
            // falls through to the unknown-code toast
        }
        ToastUtils.shortToast("无法识别的二维码");
        restartPreviewAfterDelay();
    }

    private void addDevice(String registrationId, String uuid, String mac, String deviceName) {
        AddDeviceProtocol addDeviceProtocol = new AddDeviceProtocol(registrationId, uuid, mac, deviceName);
        addDeviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
            @Override
            public void execute(String dataBean, int code) {
                ToastUtils.shortToast("添加设备成功");
                // Success closes the scanner; no frame was requested after the one that held the
                // code.
                finish();
            }

            @Override
            public void executeResultError(String errorResult, int code) {
                // Only the duplicate replies reach here; other errors close the scanner.
                ToastUtils.shortToast("该设备已添加");
                restartPreviewAfterDelay();
            }
        });
    }

    private void scanParent(long parentId) {
        // getCallingActivity is non-null only when this screen was started with
        // startActivityForResult.
        if (getCallingActivity() != null) {
            // Home and the bind-router screen ask for the result (1009) and join the family
            // themselves.
            setResult(RESULT_SCAN_PARENT, new Intent().putExtra("parentId", parentId));
            finish();
        } else {
            // Opened by BindingActivity, which has already closed: become a parent of the
            // scanned admin's family here.
            ScanBindAdminProtocol scanBindAdminProtocol = new ScanBindAdminProtocol(parentId);
            scanBindAdminProtocol.execute(new BaseHttpProtocol.IResultExecutor<ScanBindResult>() {
                @Override
                public void execute(ScanBindResult dataBean, int code) {
                    ToastUtils.shortToast("绑定成功");
                    Intent intentMainActivity = new Intent(CommonUtils.getContext(), MainActivity.class);
                    startActivity(intentMainActivity);
                    finish();
                }

                // No new frame is requested after an error here, so scanning does not resume by
                // itself.
                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        }
    }
}
