/*
 * Robolectric tests drive the parent app's account screens through the AppHarness base: each test
 * launches a screen, types into fields by view id, clicks, then checks the activity started next,
 * the toast shown, or the in-process server's store and request log. Login, registration, password
 * reset, password change, phone change and avatar upload each get a success path and a refusal
 * path, where the screen must stay open and the store stay unchanged. Private helpers chain the
 * navigation (log in, open the "my" tab, open settings) and build JPEG files, a fake camera
 * activity and permission answers for the avatar flows.
 */
package com.gc.gamemonitor.parent.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.gc.gamemonitor.parent.AppHarness;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.ui.activities.ChangePhoneNumActivity;
import com.gc.gamemonitor.parent.ui.activities.FindPwdActivity;
import com.gc.gamemonitor.parent.ui.activities.FindPwdStep2Activity;
import com.gc.gamemonitor.parent.ui.activities.LoginActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.RegisterActivity;
import com.gc.gamemonitor.parent.ui.activities.UpdatePwdActivity;
import com.gc.gamemonitor.parent.ui.activities.UserinfoSettingActivitiy;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.finalteam.galleryfinal.PickPhotoActivity;
import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in (password, phone code, stored token), register, reset, log out, password, phone, avatar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppHarness {

    /**
     * Phone number of the parent account with id 1 in the server's data; tests read the code the
     * store recorded for it after pressing send, rather than typing a fixed code.
     */
    private static final String PARENT_PHONE = "13800000001";

    /**
     * A successful password login starts MainActivity and finishes the login screen, and the token
     * the app keeps in LoginManager.token must resolve on the server to user 1.
     */
    @Test
    public void logInWithUserNameAndPassword() {
        Activity login = launch(LoginActivity.class);
        type(login, R.id.et_phone_num, "parent");
        type(login, R.id.et_password_or_pin, "parent2024");
        click(login, R.id.tv_login);
        assertEquals(MainActivity.class.getName(), waitForStart());
        assertTrue(login.isFinishing());
        assertEquals(1L, server.store.userByToken(LoginManager.token).get("id").getAsLong());
    }

    @Test
    public void logInWithPhoneCode() {
        // Phone-code login is a mode switch on the same screen, so the same two fields hold number
        // and code after the click.
        Activity login = launch(LoginActivity.class);
        click(login, R.id.tv_phone_pin_login);
        type(login, R.id.et_phone_num, PARENT_PHONE);
        // Clearing first makes waitForToast return the toast from the send click, not one left
        // from an earlier step.
        clearToasts();
        click(login, R.id.tv_send_pin);
        assertEquals("验证码已发送", waitForToast());
        // The code exists in phoneCodes only because the send click above reached the server, so
        // this read must come after it.
        type(login, R.id.et_password_or_pin, server.store.phoneCodes.get(PARENT_PHONE));
        click(login, R.id.tv_login);
        assertEquals(MainActivity.class.getName(), waitForStart());
        assertEquals("parent", LoginManager.username);
    }

    @Test
    public void loginRefusals() {
        // Refusals run in order on one screen, each step changing only what the next rule needs
        // and keeping the fields from the step before.
        Activity login = launch(LoginActivity.class);
        type(login, R.id.et_phone_num, "parent");
        assertEquals("用户名或密码不能为空", toastAfterClick(login, R.id.tv_login));
        type(login, R.id.et_password_or_pin, "wrong-password");
        assertEquals("无法使用提供的认证信息登录。", toastAfterClick(login, R.id.tv_login));
        type(login, R.id.et_phone_num, "小明");
        type(login, R.id.et_password_or_pin, "child2024");
        // A child account is refused here with its own message, distinct from the wrong-password
        // one.
        assertEquals("当前用户是孩子用户，无法在家长端登录", toastAfterClick(login, R.id.tv_login));

        click(login, R.id.tv_phone_pin_login);
        assertEquals("手机号不能为空", toastAfterClick(login, R.id.tv_send_pin));
        type(login, R.id.et_phone_num, PARENT_PHONE);
        assertEquals("手机号或验证码不能为空", toastAfterClick(login, R.id.tv_login));
        // No code was sent in this test, so this code cannot match anything the store issued.
        type(login, R.id.et_password_or_pin, "000000");
        assertEquals("验证码错误", toastAfterClick(login, R.id.tv_login));
        // After every refused attempt, no activity may have been started and the login screen must
        // still be open.
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
    }

    @Test
    public void stayLoggedIn() {
        // After one login, relaunching the login screen must skip the form: it finishes at once,
        // starts MainActivity and keeps the same token.
        loginAsParent();
        String token = LoginManager.token;
        Activity again = launch(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertEquals(token, LoginManager.token);
        // Counting exact request strings shows the relaunch sent no second token request; the
        // first login accounts for the single one.
        assertEquals(1, count("POST /myauth/api-token-auth/"));
    }

    @Test
    public void autoLoginWantsAStoredRouterMac() {
        // Unlike stayLoggedIn, a login with this other parent account does not lead to an
        // automatic login on relaunch; the screen stays open with only the user name filled in.
        Activity login = launch(LoginActivity.class);
        type(login, R.id.et_phone_num, "wang");
        type(login, R.id.et_password_or_pin, "wang2024");
        click(login, R.id.tv_login);
        assertEquals(MainActivity.class.getName(), waitForStart());
        // Drops the record of the MainActivity start from the first login, so nextStarted below
        // sees only what the relaunch starts.
        shadowOf(app).clearNextStartedActivities();
        Activity again = launch(LoginActivity.class);
        assertFalse(again.isFinishing());
        assertNull(nextStarted());
        assertEquals("wang", text(again, R.id.et_phone_num));
    }

    @Test
    public void registerThenLogIn() {
        Activity login = launch(LoginActivity.class);
        click(login, R.id.tv_quick_register);
        // Registration opens on top of the login screen; the same login instance is reused
        // afterwards, which proves the new account works without restarting.
        Activity register = follow();
        assertEquals(RegisterActivity.class, register.getClass());
        type(register, R.id.et_phone_num, "13900000009");
        assertEquals("验证码已发送", toastAfterClick(register, R.id.tv_send_pin));
        type(register, R.id.et_phone_pin, server.store.phoneCodes.get("13900000009"));
        type(register, R.id.et_username, "newdad");
        type(register, R.id.et_password, "family2025");
        type(register, R.id.et_password_confirm, "family2025");
        // A successful registration toasts and finishes the register screen, returning the user to
        // the login form.
        assertEquals("注册成功，请登录", toastAfterClick(register, R.id.tv_register));
        assertTrue(register.isFinishing());

        type(login, R.id.et_phone_num, "newdad");
        type(login, R.id.et_password_or_pin, "family2025");
        click(login, R.id.tv_login);
        assertEquals(MainActivity.class.getName(), waitForStart());
        assertEquals("newdad", LoginManager.username);
    }

    @Test
    public void registerRefusals() {
        Activity register = launch(RegisterActivity.class);
        type(register, R.id.et_phone_num, "13900000009");
        // The toast text is not checked; the call only waits for the send to finish so phoneCodes
        // holds the code read next.
        toastAfterClick(register, R.id.tv_send_pin);
        type(register, R.id.et_phone_pin, server.store.phoneCodes.get("13900000009"));
        type(register, R.id.et_username, "parent");
        type(register, R.id.et_password, "family2025");
        type(register, R.id.et_password_confirm, "family2025");
        assertEquals("已存在一位使用该名字的用户。", toastAfterClick(register, R.id.tv_register));
        // Fixes the duplicate name but breaks the confirmation, so the mismatch is the only rule
        // left to fail.
        type(register, R.id.et_username, "newdad");
        type(register, R.id.et_password_confirm, "family2026");
        assertEquals("两次输入的密码不一致", toastAfterClick(register, R.id.tv_register));
        // Both password fields now match, leaving password strength as the only failing rule.
        type(register, R.id.et_password, "password1");
        type(register, R.id.et_password_confirm, "password1");
        assertEquals("密码太简单", toastAfterClick(register, R.id.tv_register));
        assertFalse(register.isFinishing());
    }

    @Test
    public void resetForgottenPasswordThenLogIn() {
        // Reset runs in two screens: step 1 checks the phone code and finishes itself when it
        // starts step 2, step 2 sets the password and finishes, and the login screen underneath
        // must accept the new password.
        Activity login = launch(LoginActivity.class);
        click(login, R.id.tv_forget_password);
        Activity step1 = follow();
        type(step1, R.id.et_phone_num, PARENT_PHONE);
        assertEquals("验证码已发送", toastAfterClick(step1, R.id.tv_send_pin));
        type(step1, R.id.et_phone_pin, server.store.phoneCodes.get(PARENT_PHONE));
        click(step1, R.id.tv_next);
        assertEquals(FindPwdStep2Activity.class.getName(), waitForStart());
        assertTrue(step1.isFinishing());
        Activity step2 = follow();
        type(step2, R.id.et_password, "newpass2025");
        type(step2, R.id.et_password_sure, "newpass2025");
        assertEquals("重置密码成功", toastAfterClick(step2, R.id.tv_finish));
        assertTrue(step2.isFinishing());

        type(login, R.id.et_phone_num, "parent");
        type(login, R.id.et_password_or_pin, "newpass2025");
        click(login, R.id.tv_login);
        assertEquals(MainActivity.class.getName(), waitForStart());
    }

    @Test
    public void resetPasswordRefusals() {
        Activity step1 = launch(FindPwdActivity.class);
        // Step 1 checks the empty number, the missing code and a code never sent, starting no step
        // 2 for any of them.
        assertEquals("手机号不能为空", toastAfterClick(step1, R.id.tv_next));
        type(step1, R.id.et_phone_num, PARENT_PHONE);
        assertEquals("请输入验证码", toastAfterClick(step1, R.id.tv_next));
        type(step1, R.id.et_phone_pin, "000000");
        assertEquals("验证码错误", toastAfterClick(step1, R.id.tv_next));
        assertNull(nextStarted());

        // Only now is a real code requested, so step 2 can be reached to test its own refusals.
        toastAfterClick(step1, R.id.tv_send_pin);
        type(step1, R.id.et_phone_pin, server.store.phoneCodes.get(PARENT_PHONE));
        click(step1, R.id.tv_next);
        // Waits until step 2 has been started; the class name it returns is not needed here.
        waitForStart();
        Activity step2 = follow();
        assertEquals("请输入新密码", toastAfterClick(step2, R.id.tv_finish));
        type(step2, R.id.et_password, "newpass2025");
        type(step2, R.id.et_password_sure, "newpass2026");
        assertEquals("两次密码输入不一致", toastAfterClick(step2, R.id.tv_finish));
        type(step2, R.id.et_password, "password1");
        type(step2, R.id.et_password_sure, "password1");
        assertEquals("密码太简单", toastAfterClick(step2, R.id.tv_finish));
        assertFalse(step2.isFinishing());
        // The stored password of user 1 must still be the original text after every refusal.
        assertEquals("parent2024", user(1).get("password").getAsString());
    }

    @Test
    public void logOutFromMyTab() {
        // Logging out finishes MainActivity, shows the login screen with the user name kept, and
        // ends the session on the server.
        MainActivity main = loginAsParent();
        String token = LoginManager.token;
        openMyTab(main);
        click(main, R.id.ll_logout);
        assertTrue(main.isFinishing());
        Activity login = follow();
        assertEquals(LoginActivity.class, login.getClass());
        assertFalse(login.isFinishing());
        assertEquals("parent", text(login, R.id.et_phone_num));
        // The logout request can reach the server after the screen has switched, so it is polled
        // for rather than checked once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.contains("POST /myauth/logout/");
            }
        });
        // Once logged out, the old token must no longer resolve to a user.
        assertNull(server.store.userByToken(token));
    }

    @Test
    public void changePassword() {
        // A successful change toasts, closes the screen and replaces the password stored for user
        // 1.
        Activity updatePwd = openUpdatePwd();
        type(updatePwd, R.id.et_old_password, "parent2024");
        type(updatePwd, R.id.et_password, "better-2025");
        type(updatePwd, R.id.et_password_sure, "better-2025");
        assertEquals("修改成功", toastAfterClick(updatePwd, R.id.tv_finish));
        assertTrue(updatePwd.isFinishing());
        assertEquals("better-2025", user(1).get("password").getAsString());
    }

    @Test
    public void changePasswordRefusals() {
        Activity updatePwd = openUpdatePwd();
        // The rules fire in this order: old empty, new empty, confirmation differs, fewer than 8
        // characters ("abc123" has 6), digits only, too simple, then a wrong old password.
        assertEquals("旧密码不能为空", toastAfterClick(updatePwd, R.id.tv_finish));
        type(updatePwd, R.id.et_old_password, "parent2024");
        assertEquals("新密码不能为空", toastAfterClick(updatePwd, R.id.tv_finish));
        type(updatePwd, R.id.et_password, "abc123");
        assertEquals("两次新密码不一致", toastAfterClick(updatePwd, R.id.tv_finish));
        type(updatePwd, R.id.et_password_sure, "abc123");
        assertEquals("新密码不能少于8个字符", toastAfterClick(updatePwd, R.id.tv_finish));
        // newPassword fills both new fields, so only the rule the next toast names can fail.
        newPassword(updatePwd, "20252025");
        assertEquals("新密码不能是纯数字", toastAfterClick(updatePwd, R.id.tv_finish));
        newPassword(updatePwd, "password1");
        assertEquals("密码太简单", toastAfterClick(updatePwd, R.id.tv_finish));
        // With a valid new password, the wrong old password is the only cause left for the
        // refusal.
        type(updatePwd, R.id.et_old_password, "parent2023");
        newPassword(updatePwd, "better-2025");
        assertEquals("密码错误", toastAfterClick(updatePwd, R.id.tv_finish));
        assertFalse(updatePwd.isFinishing());
        assertEquals("parent2024", user(1).get("password").getAsString());
    }

    @Test
    public void changePhoneByCodes() {
        // Changing by codes verifies the old number first; only then does the second step with the
        // new number's fields become visible.
        Activity change = openChangePhone();
        type(change, R.id.et_phonenum_old, PARENT_PHONE);
        assertEquals("验证码已发送", toastAfterClick(change, R.id.tv_send_pin_old));
        type(change, R.id.et_phone_pin_old, server.store.phoneCodes.get(PARENT_PHONE));
        assertEquals("旧手机号已验证完毕", toastAfterClick(change, R.id.tv_next_by_phone));
        assertEquals(View.VISIBLE, change.findViewById(R.id.ll_change_phone_step2).getVisibility());
        type(change, R.id.et_phone_num_new, "13900000001");
        assertEquals("验证码已发送", toastAfterClick(change, R.id.tv_send_pin_new));
        type(change, R.id.et_phone_pin_new, server.store.phoneCodes.get("13900000001"));
        // The new number's code completes the change, closes the screen and updates the phone
        // stored for user 1.
        assertEquals("修改手机号成功", toastAfterClick(change, R.id.tv_finish_by_phone));
        assertTrue(change.isFinishing());
        assertEquals("13900000001", user(1).get("phone").getAsString());
    }

    @Test
    public void changePhoneByPassword() {
        Activity change = openChangePhone();
        // Switches to the password tab, where a new number plus the account password is enough.
        click(change, R.id.fl_pwd_verifi);
        type(change, R.id.et_new_phonenum_by_pwd, "13900000001");
        type(change, R.id.et_password, "parent2024");
        assertEquals("修改手机号成功", toastAfterClick(change, R.id.tv_finish_by_pwd));
        assertTrue(change.isFinishing());
        assertEquals("13900000001", user(1).get("phone").getAsString());
    }

    @Test
    public void changePhoneRefusals() {
        Activity change = openChangePhone();
        assertEquals("旧手机号不能为空", toastAfterClick(change, R.id.tv_send_pin_old));
        type(change, R.id.et_phonenum_old, PARENT_PHONE);
        assertEquals("请输入验证码", toastAfterClick(change, R.id.tv_next_by_phone));
        type(change, R.id.et_phone_pin_old, "000000");
        assertEquals("验证码错误", toastAfterClick(change, R.id.tv_next_by_phone));
        // A wrong old-number code must keep the second step hidden.
        assertEquals(View.GONE, change.findViewById(R.id.ll_change_phone_step2).getVisibility());

        click(change, R.id.fl_pwd_verifi);
        assertEquals("新手机号不能为空", toastAfterClick(change, R.id.tv_finish_by_pwd));
        type(change, R.id.et_new_phonenum_by_pwd, "13900000001");
        assertEquals("请输入密码", toastAfterClick(change, R.id.tv_finish_by_pwd));
        type(change, R.id.et_password, "parent2023");
        assertEquals("密码错误", toastAfterClick(change, R.id.tv_finish_by_pwd));
        assertFalse(change.isFinishing());
        // The stored phone must still be the original number after all refusals.
        assertEquals(PARENT_PHONE, user(1).get("phone").getAsString());
    }

    @Test
    public void changeAvatarFromGalleryAndCamera() throws Exception {
        MainActivity main = loginAsParent();
        openMyTab(main);

        // from the gallery: the user grants storage, the picker hands back a picture
        Activity settings = openSettings(main);
        // The upload option opens a choice between album and camera; each branch first asks for
        // its own permission.
        click(settings, R.id.fl_upload_avatar);
        click(settings, R.id.ll_upload_avatar_from_album);
        // The picker starts only after storage permission is granted, so the grant comes before
        // following to it.
        grantAsked(settings, UserinfoSettingActivitiy.REQUEST_OPEN_ALBUM_GET_AVATAR, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity picker = follow();
        assertEquals(PickPhotoActivity.class, picker.getClass());
        // The picker asks the system for content with ACTION_GET_CONTENT; the test answers that
        // request itself with a file URI.
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = picture(new File(app.getExternalFilesDir(null), "gallery.jpg"), 100, 100, Color.rgb(255, 136, 0), 0);
        clearToasts();
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("头像上传成功", waitForToast());
        // The server must hold a 100 by 100 picture of the chosen colour as user 1's avatar.
        assertUploaded(100, 100, Color.rgb(255, 136, 0));
        assertShowsCircle((ImageView) settings.findViewById(R.id.iv_avatar), Color.rgb(255, 136, 0));
        backTo(main, settings);
        // Closing settings passes its result back, so the "my" tab's avatar must show the new
        // picture too.
        assertShowsCircle((ImageView) main.findViewById(R.id.iv_avatar), Color.rgb(255, 136, 0));

        // from the camera: a camera app writes the photo (taken sideways) where it was asked to
        settings = openSettings(main);
        // Registered before the click: without an activity for ACTION_IMAGE_CAPTURE the app toasts
        // that there is no camera, as avatarRefusals shows.
        cameraApp();
        click(settings, R.id.fl_upload_avatar);
        click(settings, R.id.ll_upload_avatar_from_camera);
        grantAsked(settings, UserinfoSettingActivitiy.REQUEST_OPEN_CAMERA_GET_AVATAR, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult shot = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app asks the camera to write to RxGalleryFinalApi.fileImagePath; comparing the last
        // path segment ties the output URI to that file, which the test then fills in place of the
        // camera.
        assertEquals(Uri.fromFile(RxGalleryFinalApi.fileImagePath).getLastPathSegment(), output.getLastPathSegment());
        // A 120 by 80 photo tagged ROTATE_90 must arrive on the server as 80 by 120, so the app
        // applies the EXIF rotation before uploading.
        picture(RxGalleryFinalApi.fileImagePath, 120, 80, Color.rgb(34, 170, 68), ExifInterface.ORIENTATION_ROTATE_90);
        clearToasts();
        // A camera result carries no data intent; the app reads the file it named in EXTRA_OUTPUT.
        shadowOf(settings).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals("头像上传成功", waitForToast());
        final String avatarPath = assertUploaded(80, 120, Color.rgb(34, 170, 68));
        backTo(main, settings);
        // The stored avatar URL is written asynchronously after the result returns, so it is
        // polled until it equals the server path.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return avatarPath.equals(SpUtils.getString("userInfoAvatarUrl", ""));
            }
        });

        // the "my" tab, opened again, shows the server's copy
        click(main, R.id.fl_tab_home_pager);
        openMyTab(main);
        assertShowsCircle((ImageView) main.findViewById(R.id.iv_avatar), Color.rgb(34, 170, 68));
        assertTrue(server.requests.contains("GET " + avatarPath));
    }

    @Test
    public void avatarRefusals() throws Exception {
        MainActivity main = loginAsParent();
        openMyTab(main);
        Activity settings = openSettings(main);
        click(settings, R.id.fl_upload_avatar);
        click(settings, R.id.ll_upload_avatar_from_album);
        // Calling the callback directly with a denied result stands for the user refusing storage
        // access.
        settings.onRequestPermissionsResult(UserinfoSettingActivitiy.REQUEST_OPEN_ALBUM_GET_AVATAR,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The help dialog appears only after queued work runs, so the looper is idled before
        // reading the latest dialog.
        idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(texts(help.getWindow().getDecorView()).contains("帮助"));
        assertTrue(texts(help.getWindow().getDecorView()).contains("当前操作缺少\"读写存储\"权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。"));
        help.dismiss();

        // Granting both permissions up front lets the next clicks go straight to the camera or
        // picker without another request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(settings, R.id.fl_upload_avatar);
        clearToasts();
        // No camera activity is registered in this test, so the camera branch must refuse with the
        // no-camera toast.
        click(settings, R.id.ll_upload_avatar_from_camera);
        assertEquals("该设备没有相机", waitForToast());

        click(settings, R.id.fl_upload_avatar);
        click(settings, R.id.ll_upload_avatar_from_album);
        Activity picker = follow();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        // A text file handed back by the picker must be refused before any upload, so no POST to
        // the user-info endpoint may appear.
        File notAPicture = new File(app.getExternalFilesDir(null), "notes.txt");
        FileOutputStream out = new FileOutputStream(notAPicture);
        out.write("not a picture".getBytes("UTF-8"));
        out.close();
        clearToasts();
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        assertEquals("请选择图片文件", waitForToast());
        assertFalse(server.requests.contains("POST /user/info/"));
    }

    @Test
    public void avatarCameraPermissionAnsweredToTheTurnedScreen() {
        // The camera app comes first so the recreated screen can find an activity for
        // ACTION_IMAGE_CAPTURE.
        cameraApp();
        MainActivity main = loginAsParent();
        openMyTab(main);
        Activity settings = openSettings(main);
        click(settings, R.id.fl_upload_avatar);
        click(settings, R.id.ll_upload_avatar_from_camera);
        // The permission answer goes to a new instance of the screen, as after a rotation; that
        // instance must still go on to start the camera.
        Activity turned = grantToTurnedScreen(settings);
        assertEquals(UserinfoSettingActivitiy.class, turned.getClass());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(turned).getNextStartedActivityForResult().intent.getAction());
    }

    // ---- helpers ----

    private String toastAfterClick(Activity activity, int id) {
        // Clearing before the click makes the returned text the toast caused by this click alone.
        clearToasts();
        click(activity, id);
        return waitForToast();
    }

    private static String text(Activity activity, int id) {
        // Reads what the field shows now, for example the user name the login screen prefills.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject user(long id) {
        // Reads the user record straight from the server store's users table, bypassing the app.
        return server.store.find("users", id);
    }

    private int count(String request) {
        // Counts exact matches only, so "POST /myauth/api-token-auth/" sent twice gives 2 and a
        // request with a query string would not count.
        int n = 0;
        for (String r : server.requests) {
            if (r.equals(request)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Fills both new-password fields with the same text, so refusals about a mismatch cannot
     * interfere.
     */
    private static void newPassword(Activity updatePwd, String password) {
        type(updatePwd, R.id.et_password, password);
        type(updatePwd, R.id.et_password_sure, password);
    }

    /** Opens the "my" tab and waits for the user info it loads. */
    private void openMyTab(final MainActivity main) {
        click(main, R.id.fl_tab_my_pager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tab has loaded user info once its texts contain the parent's display text
                // from the server data; until then the avatar and buttons below may not be ready.
                return texts(main).contains("爸爸");
            }
        });
    }

    /** The "my" tab's avatar opens the settings screen for a result. */
    private Activity openSettings(MainActivity main) {
        click(main, R.id.iv_avatar);
        // Following for a result, with main as the caller, is what lets backTo later hand the
        // settings result back to main.
        Activity settings = followForResult(main);
        assertEquals(UserinfoSettingActivitiy.class, settings.getClass());
        return settings;
    }

    private Activity openUpdatePwd() {
        // Reaches the password screen through login, the "my" tab and settings, so every password
        // test starts as a logged-in parent.
        MainActivity main = loginAsParent();
        openMyTab(main);
        Activity settings = openSettings(main);
        click(settings, R.id.ll_update_password);
        Activity updatePwd = follow();
        assertEquals(UpdatePwdActivity.class, updatePwd.getClass());
        return updatePwd;
    }

    private Activity openChangePhone() {
        // The phone screen opens straight from the "my" tab, not from settings.
        MainActivity main = loginAsParent();
        openMyTab(main);
        click(main, R.id.ll_change_phone_num);
        Activity change = follow();
        assertEquals(ChangePhoneNumActivity.class, change.getClass());
        return change;
    }

    /** The app asked for exactly this permission; the user allows it and the system answers. */
    private void grantAsked(Activity activity, int requestCode, String permission) {
        // Checks the last permission request the activity made: its code must match and it must
        // hold exactly one permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        assertEquals(1, asked.requestedPermissions.length);
        assertEquals(permission, asked.requestedPermissions[0]);
        // Granted in the app before the callback, so any permission check the callback makes also
        // sees it allowed.
        shadowOf(app).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work the callback posted, such as starting the picker or camera, before the
        // caller looks for it.
        idle();
    }

    /** A camera app on the phone that takes ACTION_IMAGE_CAPTURE. */
    private void cameraApp() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents passed to startActivity match only filters with CATEGORY_DEFAULT, so
        // without it the camera would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** Writes a one-colour JPEG (with an EXIF orientation when not 0), as a gallery or camera would. */
    private static File picture(File file, int width, int height, int color, int orientation) throws Exception {
        // Creates missing directories so writing to the camera output path or external files dir
        // cannot fail.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG is lossy, so the colour read back later is only near the one written; near allows
        // for that.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // Bitmap.compress writes no EXIF, so the orientation tag is added afterwards and
        // saveAttributes rewrites the file.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** The server keeps the picture as the user's avatar; returns the avatar's path. */
    private String assertUploaded(int width, int height, int color) {
        // The avatar_url of user 1 is the key under which the store keeps the uploaded bytes.
        String path = user(1).get("avatar_url").getAsString();
        byte[] stored = server.store.files.get(path);
        Bitmap bitmap = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        // Samples the centre pixel, away from edges where compression and scaling blur the colour.
        assertNear(color, bitmap.getPixel(width / 2, height / 2));
        return path;
    }

    /** Closes the settings screen; its result goes back to the "my" tab's activity. */
    private void backTo(MainActivity main, Activity settings) {
        click(settings, R.id.iv_back);
        // Hands the result of the closed settings screen to main, which is what refreshes main's
        // avatar.
        returnResult(main, settings);
    }

    /** The image view shows a loaded picture of this colour, cropped to a circle. */
    private void assertShowsCircle(final ImageView view, final int color) {
        // Image loading is asynchronous, so polling waits until the view shows a bitmap with the
        // expected centre colour.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Bitmap shown = shown(view);
                return shown != null && near(color, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
            }
        });
        Bitmap shown = shown(view);
        // A circle crop yields a square bitmap whose corners are transparent; pixels one in from
        // two opposite corners lie outside the circle.
        assertEquals(shown.getWidth(), shown.getHeight());
        assertEquals(0, Color.alpha(shown.getPixel(1, 1)));
        assertEquals(0, Color.alpha(shown.getPixel(shown.getWidth() - 2, shown.getHeight() - 2)));
    }

    private static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // During a cross-fade the view holds a TransitionDrawable; its last layer is the newly
        // loaded image.
        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable transition = (TransitionDrawable) drawable;
            drawable = transition.getDrawable(transition.getNumberOfLayers() - 1);
        }
        drawable = drawable == null ? null : drawable.getCurrent();
        // Anything other than a loaded Glide bitmap gives null, so waitFor keeps polling rather
        // than failing.
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
    }

    private static void assertNear(int expected, int actual) {
        // The failure message shows both colours as hex ARGB, for example ff22aa44, to make a miss
        // readable.
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), near(expected, actual));
    }

    private static boolean near(int expected, int actual) {
        // Passes only for an opaque pixel whose every channel is within 23 of the expected one:
        // for expected (255, 136, 0), (240, 150, 10) passes with differences 15, 14 and 10, while
        // (255, 110, 0) fails on green's 26.
        return Color.alpha(actual) == 255
                && Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }
}
