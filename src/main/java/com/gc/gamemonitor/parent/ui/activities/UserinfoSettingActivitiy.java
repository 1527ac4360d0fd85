/*
 * Personal settings screen that shows the user's nickname and round avatar, opens the password
 * screen, and replaces the avatar with a camera photo or an album pick. The nickname and avatar
 * come from a UserInfoBean passed in the Intent, or else from a server request whose values are
 * also stored in LoginManager and SpUtils. Choosing a new avatar runs a fixed chain: the dialog
 * calls openCamera or openAlbum, which start the source only after the needed runtime permissions
 * are granted, either at once or through onRequestPermissionsResult. The photo path then reaches
 * uploadAvatar from onActivityResult (camera) or OnChoosePicResult (album). uploadAvatar rotates,
 * downsamples and writes the image as a cached JPEG, uploads it, and on success returns
 * UPDATE_AVATAR with the local file URL under AVATAR_URL.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.UpdateUserInfoResult;
import com.gc.gamemonitor.parent.domain.UserInfoBean;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.GetUserInfoProtocol;
import com.gc.gamemonitor.parent.protocol.http.UpdateUserinfoProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.dialog.UploadPicDialog;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 个人设置界面
 */
public class UserinfoSettingActivitiy extends BaseActivity {
    /**
     * Request codes for the two permission requests; onRequestPermissionsResult uses them to tell
     * which source to start once access is granted.
     */
    public final static int REQUEST_OPEN_CAMERA_GET_AVATAR = 1111;
    public final static int REQUEST_OPEN_ALBUM_GET_AVATAR = 1112;
    public final static String AVATAR_URL = "avatarUrl";

    /**
     * Result code the caller receives after a successful upload. The Intent then carries
     * AVATAR_URL.
     */
    public final static int UPDATE_AVATAR = 111;
    private ImageView mIvBack;
    private FrameLayout mFlUpdatePwd;
    private TextView mTvNickname;
    private ImageView mIvAvatar;
    private FrameLayout mFlUploadAvatar;
    private UserInfoBean mUserInfoBean;
    private String[] openCameraRequestPermissions;
    private String[] openAlbumRequestPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_setting);

        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mFlUpdatePwd = (FrameLayout) findViewById(R.id.ll_update_password);
        mTvNickname = (TextView) findViewById(R.id.tv_nick_name);
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mFlUploadAvatar = (FrameLayout) findViewById(R.id.fl_upload_avatar);
    }

    private void initData() {
        // Reads the UserInfoBean passed in as "userInfoBean". When none is passed, the server
        // request below supplies the same two fields.
        mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra("userInfoBean");
        if(mUserInfoBean != null){
            // An empty nickname falls back to the login username. An empty avatar URL skips Glide,
            // so the ImageView keeps whatever the layout gives it.
            if(TextUtils.isEmpty(mUserInfoBean.nick_name)){
                mTvNickname.setText(LoginManager.username);
            }else {
                mTvNickname.setText(mUserInfoBean.nick_name);
            }
            if(!TextUtils.isEmpty(mUserInfoBean.avatar_url)) {
                // default_avatar shows while loading and on a failed load.
                // CropCircleTransformation crops the image to a circle.
                Glide.with(CommonUtils.getContext()).load(ImgUrlUtils.getUrl(mUserInfoBean.avatar_url))
                        .placeholder(R.mipmap.default_avatar)
                        .error(R.mipmap.default_avatar)
                        .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext())).into(mIvAvatar);
            }
        }else{
            GetUserInfoProtocol getUserInfoProtocol = new GetUserInfoProtocol();
            getUserInfoProtocol.execute(new BaseHttpProtocol.IResultExecutor<UserInfoBean>() {
                @Override
                public void execute(final UserInfoBean dataBean, int code) {
                    String nick_name = dataBean.nick_name;
                    String avatar_url = dataBean.avatar_url;
                    // The fetched values are cached in LoginManager and in SpUtils under
                    // "userInfoNickname" and "userInfoAvatarUrl" before the views are filled,
                    // including empty values.
                    LoginManager.nickName = nick_name;
                    LoginManager.avatarUrl = avatar_url;
                    SpUtils.setString("userInfoNickname", nick_name);
                    SpUtils.setString("userInfoAvatarUrl", avatar_url);
                    if(TextUtils.isEmpty(nick_name)){
                        mTvNickname.setText(LoginManager.username);
                    }else {
                        mTvNickname.setText(nick_name);
                    }
                    if(!TextUtils.isEmpty(avatar_url)) {
                        Glide.with(CommonUtils.getContext()).load(ImgUrlUtils.getUrl(avatar_url))
                                .placeholder(R.mipmap.default_avatar)
                                .error(R.mipmap.default_avatar)
                                .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext())).into(mIvAvatar);
                    }
                }

                @Override
                public void executeResultError(final String errorResult, final int code) {
                    ToastUtils.shortToast("获取个人信息失败");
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
        mFlUpdatePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentUpdatePwdActivity = new Intent(CommonUtils.getContext(), UpdatePwdActivity.class);
                startActivity(intentUpdatePwdActivity);
            }
        });
        mFlUploadAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calls are qualified with UserinfoSettingActivitiy.this because the anonymous
                // listener has methods named openCamera and openAlbum itself; an unqualified call
                // would recurse into the listener method.
                UploadPicDialog uploadPicDialog = new UploadPicDialog(UserinfoSettingActivitiy.this);
                uploadPicDialog.setOnClickListener(new UploadPicDialog.OnClickListener() {
                    @Override
                    public void openCamera() {
                        UserinfoSettingActivitiy.this.openCamera();
                    }

                    @Override
                    public void openAlbum() {
                        UserinfoSettingActivitiy.this.openAlbum();
                    }
                });
                uploadPicDialog.showDialog();
            }
        });
    }

    //检询权限并打开相机
    private void openCamera() {
        // Collects only the permissions not yet granted. Taking a photo needs both the camera and
        // external-storage write access.
        List<String> requestPermissions = new ArrayList<>();
        //检查相机权限
        boolean cameraPermissionDenied = (ContextCompat.checkSelfPermission(CommonUtils.getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED);
        if (cameraPermissionDenied) {
            requestPermissions.add(Manifest.permission.CAMERA);
        }
        //检查写权限
        boolean readWriteStoragePermissionDenied = (ContextCompat.checkSelfPermission(CommonUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED);
        if (readWriteStoragePermissionDenied) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // With every permission already granted, the camera starts without a request. Otherwise
        // the denied ones are asked for, camera first; the system hands them back to the result
        // handler in that order.
        if (requestPermissions.size() <= 0) {
            startCamera();
        } else {
            // Copies the list into an array, which ActivityCompat.requestPermissions requires. The
            // array has one or two entries here, in the order they were added.
            openCameraRequestPermissions = new String[requestPermissions.size()];
            for (int i = 0; i < requestPermissions.size(); ++i) {
                String permission = requestPermissions.get(i);
                openCameraRequestPermissions[i] = permission;
            }
            ActivityCompat.requestPermissions(this, openCameraRequestPermissions, REQUEST_OPEN_CAMERA_GET_AVATAR);
        }
    }

    //检询权限并打开相册
    private void openAlbum() {
        // Picking from the album needs only write access to external storage, so at most one
        // permission is requested.
        List<String> requestPermissions = new ArrayList<>();
        //检查写权限
        boolean readWriteStoragePermissionDenied = (ContextCompat.checkSelfPermission(CommonUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED);
        if (readWriteStoragePermissionDenied) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (requestPermissions.size() <= 0) {
            startAlbum();
        } else {
            openAlbumRequestPermissions = new String[requestPermissions.size()];
            for (int i = 0; i < requestPermissions.size(); ++i) {
                String permission = requestPermissions.get(i);
                openAlbumRequestPermissions[i] = permission;
            }
            ActivityCompat.requestPermissions(this, openAlbumRequestPermissions, REQUEST_OPEN_ALBUM_GET_AVATAR);
        }
    }

    //启动图库
    private void startAlbum() {
        // Multi-select mode capped at one image, with preview enabled. Request code 0 is not
        // checked, because OnChoosePicResult handles every result.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(1)
                .setEnablePreview(true).build();
        GalleryFinal.openGalleryMuti(0, functionConfig, new OnChoosePicResult());
    }

    //上传头像
    private void uploadAvatar(String imgPath){
        Bitmap resBitmap = null;
        Bitmap dstBitmap = null;
        try {
            // Reads the EXIF orientation of the file so the saved copy can be turned upright.
            // Flipped or transposed orientations fall into default and leave rotate at 0.
            ExifInterface exifInterface = new ExifInterface(imgPath);
            int rotate = 0;
            //获取图片旋转方向
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
            LogKit.v("rotate degree:" + rotate);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the image size without loading its pixels. A file that is
            // not a decodable image leaves outWidth or outHeight at or below 0, and the method
            // returns after a toast; finally still runs, with both bitmaps null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            int imgWidth = options.outWidth;
            int imgHeight = options.outHeight;
            if (imgWidth <= 0 || imgHeight <= 0) {
                ToastUtils.shortToast("请选择图片文件");
                return;
            }
            int compressPicMaxWidth = CommonUtils.getDisplayInfo().widthPixels;
            int compressPicMaxHeight = CommonUtils.getDisplayInfo().heightPixels;
            // The integer division runs before the 0.5f is added, so each factor is the
            // whole-number ratio. A 4000x3000 photo on a 1080x1920 screen gives 3 and 1, so sample
            // is 3; BitmapFactory rounds this down to 2, which decodes a 2000x1500 bitmap. An
            // image smaller than the screen gives 0, which BitmapFactory treats as 1.
            int sampleWidth = (int) (imgWidth / compressPicMaxWidth + 0.5f);
            int sampleHeight = (int) (imgHeight / compressPicMaxHeight + 0.5f);
            int sample = sampleWidth > sampleHeight ? sampleWidth : sampleHeight;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            resBitmap = BitmapFactory.decodeFile(imgPath, options);
            // The matrix rotation turns the decoded bitmap by the EXIF angle. For 90 and 270
            // degrees createBitmap returns a result with width and height swapped.
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate);
            dstBitmap = Bitmap.createBitmap(resBitmap, 0, 0, resBitmap.getWidth(), resBitmap.getHeight(),
                    matrix, false);
            // The JPEG goes into a "picache" folder under the app cache directory. mkdir creates
            // only this last level, which is enough because getCacheDir already exists.
            String picCachePath = this.getCacheDir().getAbsoluteFile() + "/picache/";
            File file_cache = new File(picCachePath);
            if (!file_cache.exists()) {
                file_cache.mkdir();
            }
            // A millisecond timestamp names each upload file, and it is written at JPEG quality
            // 100. The stream is closed before the path is handed to the upload, so the file is
            // complete when it is read.
            final File tempFile = new File(picCachePath + System.currentTimeMillis() + ".jpeg");
            FileOutputStream tempOut = new FileOutputStream(tempFile);
            dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, tempOut);
            tempOut.close();
            String uploadPicPath = tempFile.getAbsolutePath();
            UpdateUserinfoProtocol updateUserinfoProtocol = new UpdateUserinfoProtocol("", uploadPicPath);
            updateUserinfoProtocol.execute(new BaseHttpProtocol.IResultExecutor<UpdateUserInfoResult>() {
                @Override
                public void execute(final UpdateUserInfoResult dataBean, int code) {
                    String avatarUrl = "file://"+ tempFile.getAbsolutePath();
                    //加载
                    Glide.with(CommonUtils.getContext()).load(avatarUrl)
                            .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext())).into(mIvAvatar);
                    Intent data = new Intent();
                    data.putExtra(AVATAR_URL, avatarUrl);
                    setResult(UPDATE_AVATAR, data);
                    ToastUtils.shortToast("头像上传成功");
                }

                @Override
                public void executeResultError(final String errorResult, final int code) {
                    ToastUtils.shortToast("上传头像失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.shortToast("上传头像失败");
        } finally {
            // The upload reads the JPEG file, not these bitmaps, so both are recycled once the
            // file is written and the request has been started.
            if (resBitmap != null) {
                resBitmap.recycle();
            }
            if (dstBitmap != null) {
                dstBitmap.recycle();
            }
        }
    }

    /**
     * 打开照相
     */
    private void startCamera() {
        // openZKCamera returns -1 when the device has no camera. The photo itself comes back
        // through onActivityResult.
        int resultCode = RxGalleryFinalApi.openZKCamera(this);
        if (resultCode == -1) {
            ToastUtils.shortToast("该设备没有相机");
        }
    }

    /**
     * Receives the album pick. Only the first photo is uploaded, an empty or null list does
     * nothing, and a failure shows the library's message.
     */
    private class OnChoosePicResult implements GalleryFinal.OnHanlderResultCallback {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null && resultList.size() > 0) {
                PhotoInfo photoInfo = resultList.get(0);
                uploadAvatar(photoInfo.getPhotoPath());
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            ToastUtils.shortToast(errorMsg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Stays empty when everything asked for was granted. Otherwise it collects the quoted
        // names of the missing permissions, joined with "、", for the help dialog.
        String lackPermissionName = "";
        if (requestCode == REQUEST_OPEN_CAMERA_GET_AVATAR) {
            // The system hands back the permissions that were asked for, also to a screen made anew
            // meanwhile (e.g. turned). None back, as when the request was cancelled, or fewer results
            // than permissions reports both missing.
            if (!(permissions.length >= 1 && grantResults.length >= permissions.length)) {
                lackPermissionName = "\"相机\"、\"读写存储\"";
            } else {
                // Index 0 and 1 follow the order of openCamera: camera first, storage second. If
                // only storage was requested, index 0 is storage and is reported so.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    lackPermissionName = permissions[0].equals(Manifest.permission.CAMERA) ? "\"相机\"" : "\"读写存储\"";
                }
                if (permissions.length >= 2) {
                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        if (TextUtils.isEmpty(lackPermissionName)) {
                            lackPermissionName = "\"读写存储\"";
                        } else {
                            lackPermissionName = lackPermissionName + "、\"读写存储\"";
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(lackPermissionName)) {
                startCamera();
            } else {
                showPermissionHelpDialog(lackPermissionName);
            }
        } else if (requestCode == REQUEST_OPEN_ALBUM_GET_AVATAR) {
            // The album request asks only for storage, so any shortfall or a denied first result
            // reports storage as missing.
            if (!(permissions.length >= 1 && grantResults.length >= permissions.length)) {
                lackPermissionName = "\"读写存储\"";
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                lackPermissionName = "\"读写存储\"";
            }
            if (TextUtils.isEmpty(lackPermissionName)) {
                startAlbum();
            } else {
                showPermissionHelpDialog(lackPermissionName);
            }
        }
    }

    /**
     * Explains which permissions are missing and offers to open the app settings. The negative
     * button only dismisses the dialog, and the avatar flow ends there.
     */
    private void showPermissionHelpDialog(String permissionName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帮助");
        builder.setMessage("当前操作缺少" + permissionName + "权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    private void startAppSettings() {
        // Opens the system details page for this app's own package, where the user can grant the
        // permissions by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base classes still receive every result. Only a successful
        // camera capture is handled here, and album picks come through OnChoosePicResult instead.
        super.onActivityResult(requestCode, resultCode, data);
        // TAKE_IMAGE_REQUEST_CODE is the camera result. The photo path is read from
        // RxGalleryFinalApi.fileImagePath, not from the returned Intent.
        if (requestCode == RxGalleryFinalApi.TAKE_IMAGE_REQUEST_CODE
                && resultCode == RESULT_OK) {
            String cameraImgPath = RxGalleryFinalApi.fileImagePath.getPath();
            // An empty path means no photo file is known, so nothing is uploaded.
            if (TextUtils.isEmpty(cameraImgPath)) {
                ToastUtils.shortToast("拍摄失败");
            } else {
                uploadAvatar(cameraImgPath);
            }
        }
    }

}
