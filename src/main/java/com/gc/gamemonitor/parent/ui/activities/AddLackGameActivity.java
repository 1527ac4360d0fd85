/*
 * Collects a suggestion for a missing game, a name and/or a picture, which is sent through
 * CommitLackGameAdviceProtocol; the screen closes on success. The picture comes from the camera or
 * the gallery, chosen in UploadPicDialog. Each route first checks runtime permissions; if any are
 * denied it requests them and resumes in onRequestPermissionsResult, which either starts the
 * source or shows a help dialog pointing to app settings. Gallery picks arrive through
 * OnChoosePicResult and camera shots through onActivityResult. Both feed uploadPic, which rotates,
 * downsamples and re-saves the image to the cache and stores its path in uploadPicPath, the field
 * commit reads.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.Manifest;
import android.content.Context;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.LackGameAdviceResult;
import com.gc.gamemonitor.parent.protocol.http.CommitLackGameAdviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.dialog.UploadPicDialog;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 补充缺少游戏
 */
public class AddLackGameActivity extends BaseActivity {

    /**
     * Request codes let onRequestPermissionsResult tell a camera request (1111) from an album
     * request (1112, the camera code plus one), so the two must stay distinct.
     */
    public static final int REQUEST_OPEN_CAMERA_GET_AVATAR = 1111;
    public static final int REQUEST_OPEN_ALBUM_GET_AVATAR = REQUEST_OPEN_CAMERA_GET_AVATAR + 1;
    private ImageView mIvBack;
    /**
     * Holds only the permissions found denied at the moment of the last attempt: one or two
     * entries for the camera and exactly one for the album.
     */
    private String[] openCameraRequestPermissions;
    private String[] openAlbumRequestPermissions;
    /**
     * Absolute path of the processed JPEG in the cache directory, set only when uploadPic
     * succeeds; null until then, and a later failed pick leaves the previous path in place.
     */
    private String uploadPicPath;
    private EditText mEtGameName;
    private EditText mEtGameWebsite;
    private EditText mEtGameCompany;
    private EditText mEtAdvice;
    private TextView mTvCommit;
    private TextView mTvAdviceWordcount;
    private LinearLayout mLlUploadPic;
    private ImageView mIvPreviewPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lack_game);
        findViews();
        // Views must be looked up before listeners are attached, since initListener dereferences
        // the fields findViews sets.
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mEtGameName = (EditText) findViewById(R.id.et_game_name);
        mEtGameWebsite = (EditText) findViewById(R.id.et_game_website);
        mEtGameCompany = (EditText) findViewById(R.id.et_game_company);
        mEtAdvice = (EditText) findViewById(R.id.et_advice);
        mTvCommit = (TextView) findViewById(R.id.tv_commit);
        mTvAdviceWordcount = (TextView) findViewById(R.id.tv_advice_wordcount);
        mLlUploadPic = (LinearLayout) findViewById(R.id.ll_upload_pic);
        mIvPreviewPic = (ImageView) findViewById(R.id.iv_preview_pic);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddLackGameActivity.this.finish();
            }
        });
        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gameName = mEtGameName.getText().toString();
                // A blank name is accepted when a picture has been processed, and the reverse; a
                // whitespace-only name counts as filled because isEmpty checks only for null or
                // zero length.
                if (TextUtils.isEmpty(gameName) && TextUtils.isEmpty(uploadPicPath)) {
                    //游戏名称和图片这两个必须填充其中一个
                    ToastUtils.shortToast("游戏名称或者图片至少填一项");
                    return;
                }
                // The protocol receives the raw name and the cached picture path; either may be
                // empty or null, but not both.
                CommitLackGameAdviceProtocol commitLackGameAdviceProtocol = new CommitLackGameAdviceProtocol(gameName, uploadPicPath);
                commitLackGameAdviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<LackGameAdviceResult>() {
                    @Override
                    public void execute(LackGameAdviceResult dataBean, int code) {
                        ToastUtils.shortToast("提交成功");
                        LogKit.v("game_name" + dataBean.game_name);
                        LogKit.v("game_image" + dataBean.game_image);
                        AddLackGameActivity.this.finish();
                    }

                    @Override
                    public void executeResultError(String errorResult, int code) {
                        ToastUtils.shortToast("提交失败");
                    }
                });
            }
        });

        mEtAdvice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the advice at 50 characters: pasting 60 characters, for example, replaces
                // the text with its first 50 and shows 50/50. The setText call fires this listener
                // again with length 50, which takes the else branch and writes the same 50/50.
                int length = s.length();
                if (length > 50) {
                    mEtAdvice.setText(s.subSequence(0, 50));
                    mTvAdviceWordcount.setText("50/50");
                } else {
                    mTvAdviceWordcount.setText(length + "/50");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mLlUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                // A new dialog is built on each tap; its two callbacks only route to this
                // activity's permission-checking entry points, which decide whether to start the
                // source now or after a permission prompt.
                final UploadPicDialog uploadPicDialog = new UploadPicDialog(AddLackGameActivity.this);
                uploadPicDialog.setOnClickListener(new UploadPicDialog.OnClickListener() {
                    @Override
                    public void openCamera() {
                        AddLackGameActivity.this.openCamera();
                    }

                    @Override
                    public void openAlbum() {
                        AddLackGameActivity.this.openAlbum();
                    }
                });
                uploadPicDialog.showDialog();
            }
        });
    }

    /**
     * 编辑的时候弹出了软盘，需要隐藏软盘
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) CommonUtils.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window yields the same window token, so the tapped upload area
        // serves; HIDE_NOT_ALWAYS leaves a keyboard that was forced open on screen.
        imm.hideSoftInputFromWindow(
                mLlUploadPic.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void openCamera() {
        // Collects only the permissions currently denied, checking camera before storage.
        boolean needCameraPermission = false;
        boolean needStoragePermission = false;
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(CommonUtils.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            needCameraPermission = true;
        }
        if (needCameraPermission) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(CommonUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            needStoragePermission = true;
        }
        if (needStoragePermission) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // With nothing denied the camera starts at once and onRequestPermissionsResult is never
        // involved.
        if (permissions.size() <= 0) {
            startCamera();
            return;
        }
        // The system hands the requested permissions back to onRequestPermissionsResult in this
        // order: camera first, storage second.
        openCameraRequestPermissions = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            openCameraRequestPermissions[i] = permission;
        }
        ActivityCompat.requestPermissions(this, openCameraRequestPermissions, REQUEST_OPEN_CAMERA_GET_AVATAR);
    }


    private void openAlbum() {
        boolean needStoragePermission = false;
        List<String> permissions = new ArrayList<>();
        // The album route needs only storage, so its request array holds exactly one entry
        // whenever a request is made.
        if (ContextCompat.checkSelfPermission(CommonUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            needStoragePermission = true;
        }
        if (needStoragePermission) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.size() <= 0) {
            startAlbum();
            return;
        }
        openAlbumRequestPermissions = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            openAlbumRequestPermissions[i] = permission;
        }
        ActivityCompat.requestPermissions(this, openAlbumRequestPermissions, REQUEST_OPEN_ALBUM_GET_AVATAR);

    }

    private void startAlbum() {
        // Selection is capped at one photo with preview enabled; the result arrives through
        // OnChoosePicResult, not onActivityResult.
        FunctionConfig functionConfig = new FunctionConfig.Builder().setMutiSelectMaxSize(1).setEnablePreview(true).build();
        GalleryFinal.openGalleryMuti(0, functionConfig, new OnChoosePicResult());
    }

    private class OnChoosePicResult implements GalleryFinal.OnHanlderResultCallback {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // A null or empty list is ignored without a message; otherwise only the first photo is
            // processed.
            if (resultList != null && resultList.size() > 0) {
                PhotoInfo photoInfo = resultList.get(0);
                uploadPic(photoInfo.getPhotoPath());
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // The library's own error text is shown as is, and uploadPicPath is left unchanged.
            ToastUtils.shortToast(errorMsg);
        }
    }


    /**
     * 按方向旋转并压缩图片，保存到缓存目录后显示预览
     */
    private void uploadPic(String imgPath) {
        int rotate = 0;
        Bitmap resBitmap = null;
        Bitmap dstBitmap = null;
        try {
            // The orientation tag records how the pixels should be turned for display; an image
            // without the tag falls back to ORIENTATION_NORMAL, and mirrored orientations also
            // land in the default branch with no rotation.
            ExifInterface sourceExif = new ExifInterface(imgPath);
            int result = sourceExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (result) {
                // 顺时针旋转90度
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                // 顺时针旋转180度
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                // 顺时针旋转270度
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                // 正常角度
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotate = 0;
                    break;
            }
            LogKit.v("rotate degree:" + rotate);
            BitmapFactory.Options op = new BitmapFactory.Options();
            // The first pass decodes only the header: with inJustDecodeBounds no pixels are
            // allocated, but outWidth and outHeight are filled. A file that cannot be decoded
            // leaves them non-positive and is rejected before any further work.
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, op);
            int actualWidth = op.outWidth;
            int actualHeight = op.outHeight;
            if (actualWidth <= 0 || actualHeight <= 0) {
                ToastUtils.shortToast("请选择图片文件");
                return;
            }
            int desireWidth = CommonUtils.getDisplayInfo().widthPixels;
            int desireHeight = CommonUtils.getDisplayInfo().heightPixels;
            // Integer division runs before the 0.5 is added, so each factor is the floor of image
            // size over screen size. Example: a 4000x3000 photo on a 1080x1920 screen gives
            // 4000/1080 = 3 and 3000/1920 = 1, so sampleSize is 3, which BitmapFactory rounds down
            // to 2 and decodes at 2000x1500. An image smaller than the screen gives 0, which the
            // decoder treats as 1.
            int widthSampleSize = (int) (actualWidth / desireWidth + 0.5f);
            int heightSampleSize = (int) (actualHeight / desireHeight + 0.5f);
            int sampleSize = widthSampleSize > heightSampleSize ? widthSampleSize : heightSampleSize;
            // The same Options object is reused for the real decode, so inJustDecodeBounds must be
            // switched off or no bitmap would be returned.
            op.inJustDecodeBounds = false;
            op.inSampleSize = sampleSize;
            resBitmap = BitmapFactory.decodeFile(imgPath, op);
            Matrix matrix = new Matrix();
            // Rotating by 90 or 270 degrees swaps width and height in the new bitmap; with 0 the
            // matrix is the identity and the copy keeps the decoded size.
            matrix.setRotate(rotate);
            dstBitmap = Bitmap.createBitmap(resBitmap, 0, 0, resBitmap.getWidth(),
                    resBitmap.getHeight(), matrix, false);
            // Files go to a picache subfolder of the app's private cache; mkdir creates only that
            // last level, which is enough because the cache directory itself already exists. A
            // millisecond timestamp names each file, so every successful pick adds a new file.
            String cacheDir = getCacheDir().getAbsoluteFile() + "/picache/";
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File temp = new File(cacheDir + System.currentTimeMillis() + ".jpeg");
            FileOutputStream tempOut = new FileOutputStream(temp);
            // Quality 100 re-encodes the rotated bitmap with the least JPEG loss; the size
            // reduction comes from the sampling above, not from compression.
            dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, tempOut);
            tempOut.close();
            // The path is recorded only after the file is written and closed, and Glide loads the
            // preview from that file rather than from the bitmaps, so they can be recycled below.
            uploadPicPath = temp.getAbsolutePath();
            mIvPreviewPic.setVisibility(View.VISIBLE);
            Glide.with(CommonUtils.getContext()).load("file://" + temp.getAbsolutePath()).into(mIvPreviewPic);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.shortToast("操作失败,请重新尝试");
        } finally {
            // Both bitmaps are freed on every path, including the early return for a non-image
            // file, where both are still null.
            if (resBitmap != null) {
                resBitmap.recycle();
            }
            if (dstBitmap != null) {
                dstBitmap.recycle();
            }
        }
    }

    /**
     * 启动摄像头
     */
    private void startCamera() {
        // openZKCamera reports -1 when no camera can be opened; otherwise the shot comes back in
        // onActivityResult.
        if (RxGalleryFinalApi.openZKCamera(this) == -1) {
            ToastUtils.shortToast("该设备没有相机");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissionName means every permission asked for was granted; otherwise it
        // collects the quoted labels of the denied ones, joined by 、, for the help dialog.
        // Example: camera granted and storage denied yields only the storage label, and both
        // denied yields camera、storage.
        String permissionName = "";
        if (requestCode == REQUEST_OPEN_CAMERA_GET_AVATAR) {
            // The system hands back the permissions that were asked for, also to a screen made anew
            // meanwhile (e.g. turned). None back, as when the request was interrupted, or fewer
            // results than permissions counts as every permission denied.
            if (permissions.length >= 1
                    && grantResults.length >= permissions.length) {
                // Index 0 is the camera when it was asked for; if only storage was requested, the
                // array holds storage alone and a storage denial is reported as storage.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    permissionName = permissions[0].equals(Manifest.permission.CAMERA) ? "\"相机\"" : "\"读写存储\"";
                }

                // A second result exists only when both camera and storage were requested, and
                // index 1 is then storage.
                if (permissions.length >= 2 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    if (TextUtils.isEmpty(permissionName)) {
                        permissionName = "\"读写存储\"";
                    } else {
                        permissionName += "、\"读写存储\"";
                    }
                }
            } else {
                permissionName = "\"相机\"、\"读写存储\"";
            }
            if (TextUtils.isEmpty(permissionName)) {
                startCamera();
            } else {
                showPermissionHelpDialog(permissionName);
            }
        } else if (requestCode == REQUEST_OPEN_ALBUM_GET_AVATAR) {
            // The album request carries the single storage permission, so only index 0 is checked.
            if (permissions.length >= 1
                    && grantResults.length >= permissions.length) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    permissionName = "\"读写存储\"";
                }
            } else {
                permissionName = "\"读写存储\"";
            }
            if (TextUtils.isEmpty(permissionName)) {
                startAlbum();
            } else {
                showPermissionHelpDialog(permissionName);
            }
        }
    }


    /**
     * Names the missing permissions. The negative button has an empty handler, so it only closes
     * the dialog; the positive one opens this app's system settings page, where the user can grant
     * them.
     */
    private void showPermissionHelpDialog(String permissionStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帮助");
        builder.setMessage("当前操作缺少" + permissionStr + "权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。");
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
        // The package: URI with this app's own package name selects its details page in system
        // settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TAKE_IMAGE_REQUEST_CODE is the request code this activity handles for the result of
        // RxGalleryFinalApi.openZKCamera. The photo path is read from
        // RxGalleryFinalApi.fileImagePath rather than from the returned Intent.
        if (requestCode == RxGalleryFinalApi.TAKE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            String cameraImgPath = RxGalleryFinalApi.fileImagePath.getPath();
            // An empty path means no file was recorded for the shot; otherwise the photo goes
            // through the same rotate-and-resample step as a gallery pick.
            if (TextUtils.isEmpty(cameraImgPath)) {
                ToastUtils.shortToast("拍摄失败");
                return;
            }
            uploadPic(cameraImgPath);
        }
    }
}
