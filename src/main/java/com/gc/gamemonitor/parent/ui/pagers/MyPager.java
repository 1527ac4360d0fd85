/*
 * Builds a profile pager: a header with avatar, nickname and a membership line, plus rows that
 * each open another screen. initView inflates the layout, binds the widgets and attaches click
 * handlers. initData then fills the header, first from values cached in LoginManager and through
 * SpUtils, then from a user-info request whose callback overwrites the header and saves the fresh
 * values back. The fetched UserInfoBean is kept in a field and passed to the profile-setting and
 * VIP screens. Logout, avatar refresh and the share dialog are separate entry points, and public
 * flags track whether a dialog is showing.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.LogoutResult;
import com.gc.gamemonitor.parent.domain.UserInfoBean;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.global.GMApplication;
import com.gc.gamemonitor.parent.protocol.http.GetUserInfoProtocol;
import com.gc.gamemonitor.parent.protocol.http.LogoutProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.BindRouterActivity;
import com.gc.gamemonitor.parent.ui.activities.ChangePhoneNumActivity;
import com.gc.gamemonitor.parent.ui.activities.ContactUsActivity;
import com.gc.gamemonitor.parent.ui.activities.GameLibraryActivity;
import com.gc.gamemonitor.parent.ui.activities.HelpAndFeedbackActivity;
import com.gc.gamemonitor.parent.ui.activities.HouseworkActivity;
import com.gc.gamemonitor.parent.ui.activities.LoginActivity;
import com.gc.gamemonitor.parent.ui.activities.MyQRCodeActivity;
import com.gc.gamemonitor.parent.ui.activities.SystemMsgActivity;
import com.gc.gamemonitor.parent.ui.activities.TimeslotSetActivity;
import com.gc.gamemonitor.parent.ui.activities.UserManagerActivity;
import com.gc.gamemonitor.parent.ui.activities.UserinfoSettingActivitiy;
import com.gc.gamemonitor.parent.ui.activities.VipCenterActivity;
import com.gc.gamemonitor.parent.ui.dialog.ShareDialog;
import com.gc.gamemonitor.parent.ui.dialog.ViewImageDialog;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.text.SimpleDateFormat;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Every navigation goes through the activity field inherited from BasePager, and logout finishes
 * that activity.
 */
public class MyPager extends BasePager {

    private LinearLayout mLlVipCenter;
    private LinearLayout mLlTimeSlotSetting;
    private LinearLayout mLlHouseworkList;
    private LinearLayout mLlUserManager;
    private LinearLayout mLlGamelibraryInfo;
    private LinearLayout mLlHelpAndFeedback;
    private LinearLayout mLlSystemMsg;
    private LinearLayout mLlContactUs;
    private LinearLayout mLlChangePhoneNum;
    private LinearLayout mLlLogout;
    private LinearLayout mLlMyQRCode;
    private LinearLayout mLlBindRouter;
    private ImageView mIvAvatar;
    private TextView mTvNickName;
    /**
     * Stays null until a GetUserInfoProtocol request succeeds. The VIP row checks for null, while
     * the avatar click passes the value on unchanged.
     */
    private UserInfoBean mUserInfoBean;
    private TextView mTvVipValidTime;
    private ViewImageDialog mViewImageDialog;
    /**
     * Cleared by closeViewImageDialog; the shown code never sets it to true.
     */
    public boolean isShowViewImageDialog = false;
    private ShareDialog mShareDialog;
    /**
     * Set true in showShareDialog and false in closeShareDialog, so it follows the dialog's
     * visibility through those two calls.
     */
    public boolean isShowShareDialog = false;
    private ImageView mIvShare;

    public MyPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initView() {
        // findViews must run before initListener, because each listener is attached to a field
        // that findViews fills.
        View view = CommonUtils.inflateView(R.layout.pager_my);
        findViews(view);
        initListener();
        return view;
    }

    /**
     * Each cast assumes the pager_my layout declares that id with the matching view type. A
     * missing id leaves the field null, and initListener then fails on it.
     */
    private void findViews(View view) {
        mLlTimeSlotSetting = (LinearLayout) view.findViewById(R.id.ll_time_slot_setting);
        mLlHouseworkList = (LinearLayout) view.findViewById(R.id.ll_housework_list);
        mLlUserManager = (LinearLayout) view.findViewById(R.id.ll_user_manager);
        mLlGamelibraryInfo = (LinearLayout) view.findViewById(R.id.ll_gamelibrary_info);
        mLlHelpAndFeedback = (LinearLayout) view.findViewById(R.id.ll_help_and_feedback);
        mLlMyQRCode = (LinearLayout) view.findViewById(R.id.ll_my_qrcode);
        mLlChangePhoneNum = (LinearLayout) view.findViewById(R.id.ll_change_phone_num);
        mLlContactUs = (LinearLayout) view.findViewById(R.id.ll_contact_us);
        mLlSystemMsg = (LinearLayout) view.findViewById(R.id.ll_system_msg);
        mLlLogout = (LinearLayout) view.findViewById(R.id.ll_logout);
        mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        mTvNickName = (TextView) view.findViewById(R.id.tv_nick_name);
        mLlVipCenter = (LinearLayout) view.findViewById(R.id.ll_vip_center);
        mLlBindRouter = (LinearLayout) view.findViewById(R.id.ll_bind_router);
        mTvVipValidTime = (TextView) view.findViewById(R.id.tv_vip_valid_time);
        mIvShare = (ImageView) view.findViewById(R.id.iv_share);
    }

    private void initListener() {
        mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentUserinfoSettingActivity = new Intent(CommonUtils.getContext(), UserinfoSettingActivitiy.class);
                // mUserInfoBean can still be null here if the avatar is tapped before the first
                // fetch returns. Request code 0 identifies this launch in the activity's
                // onActivityResult.
                intentUserinfoSettingActivity.putExtra("userInfoBean",mUserInfoBean);
                activity.startActivityForResult(intentUserinfoSettingActivity, 0);
            }
        });

        mLlTimeSlotSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the other rows, the intent is built from CommonUtils.getContext() but
                // started through the host activity, so the new screen opens on top of it.
                Intent intentTimeslotSetActivity = new Intent(CommonUtils.getContext(), TimeslotSetActivity.class);
                activity.startActivity(intentTimeslotSetActivity);
            }
        });

        mLlHouseworkList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentHouseworkActivity = new Intent(CommonUtils.getContext(), HouseworkActivity.class);
                activity.startActivity(intentHouseworkActivity);
            }
        });

        mLlUserManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentUserManagerActivity = new Intent(CommonUtils.getContext(), UserManagerActivity.class);
                activity.startActivity(intentUserManagerActivity);
            }
        });

        mLlGamelibraryInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentGameLibraryActivity = new Intent(CommonUtils.getContext(), GameLibraryActivity.class);
                activity.startActivity(intentGameLibraryActivity);
            }
        });

        mLlHelpAndFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentHelpAndFeedbackActivity = new Intent(CommonUtils.getContext(), HelpAndFeedbackActivity.class);
                activity.startActivity(intentHelpAndFeedbackActivity);
            }
        });

        mLlMyQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentMyQRCodeActivity = new Intent(CommonUtils.getContext(), MyQRCodeActivity.class);
                activity.startActivity(intentMyQRCodeActivity);
            }
        });

        mLlChangePhoneNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentChangePhoneNumActivity = new Intent(CommonUtils.getContext(), ChangePhoneNumActivity.class);
                activity.startActivity(intentChangePhoneNumActivity);
            }
        });

        mLlContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentContactUsActivity = new Intent(CommonUtils.getContext(), ContactUsActivity.class);
                activity.startActivity(intentContactUsActivity);
            }
        });

        mLlSystemMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSystemMsgActivity = new Intent(CommonUtils.getContext(), SystemMsgActivity.class);
                activity.startActivity(intentSystemMsgActivity);
            }
        });

        mLlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logout request is fired without waiting. Both callbacks are empty, so
                // neither success nor error changes anything on this side.
                LogoutProtocol logoutProtocol = new LogoutProtocol();
                logoutProtocol.execute(new BaseHttpProtocol.IResultExecutor<LogoutResult>() {
                    @Override
                    public void execute(LogoutResult dataBean, int currentPage) {
                    }

                    @Override
                    public void executeResultError(String resultString, int result) {

                    }
                });
                // Local login state is cleared and the login screen opened right after the request
                // is issued. finish() removes the current activity so that Back does not return to
                // a logged-out page.
                LoginManager.clearLoginInfo();
                Intent intentLoginActivity = new Intent(CommonUtils.getContext(), LoginActivity.class);
                activity.startActivity(intentLoginActivity);
                activity.finish();
            }
        });

        mLlVipCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before user info has loaded do nothing. Request code 8887 marks this launch
                // for onActivityResult.
                if (mUserInfoBean != null) {
                    Intent intentVipCenterActivity = new Intent(CommonUtils.getContext(), VipCenterActivity.class);
                    intentVipCenterActivity.putExtra("userInfo", mUserInfoBean);
                    activity.startActivityForResult(intentVipCenterActivity, 8887);
                }
            }
        });

        mLlBindRouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentBindRouterActivity = new Intent(CommonUtils.getContext(), BindRouterActivity.class);
                activity.startActivity(intentBindRouterActivity);
            }
        });

        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The supported API value is only logged; the share dialog opens whatever value
                // comes back.
                int wxAppSupportAPI = GMApplication.getWxApi().getWXAppSupportAPI();
                LogKit.v("wxAppSupportAPI:" + wxAppSupportAPI);
                showShareDialog();
            }
        });
    }

    /**
     * Returns true when either MAC string is non-empty and does not begin with '#'; a leading '#'
     * counts the same as empty. For example, mac24g "#" with mac5g "aa:bb" reaches the inner else
     * and gives true, while "#" for both leaves false.
     */
    private boolean checkIsBindRouter() {
        boolean isBindRouter = false;
        String mac24g = LoginManager.mac24g;
        String mac5g = LoginManager.mac5g;
        if (!TextUtils.isEmpty(mac24g) || !TextUtils.isEmpty(mac5g)) {
            if (mac24g.startsWith("#") || TextUtils.isEmpty(mac24g)) {
                if (mac5g.startsWith("#") || TextUtils.isEmpty(mac5g)) {
                    //未绑定，不改变标志位
                } else {
                    isBindRouter = true;
                }
            } else {
                isBindRouter = true;
            }
        }
        return isBindRouter;
    }

    @Override
    public void initData() {
        //先从缓存中获取信息
        if (TextUtils.isEmpty(LoginManager.nickName)) {
            // Storage is read only when the in-memory nickname is empty, so a value set by an
            // earlier fetch in this process takes precedence.
            LoginManager.nickName = SpUtils.getString("userInfoNickname", "");
        }
        String cacheNickname = LoginManager.nickName;
        // An empty nickname falls back to the login username, the same rule the fetch callback
        // applies.
        if (TextUtils.isEmpty(cacheNickname)) {
            cacheNickname = LoginManager.username;
        }
        mTvNickName.setText(cacheNickname);
        if (TextUtils.isEmpty(LoginManager.avatarUrl)) {
            LoginManager.avatarUrl = SpUtils.getString("userInfoAvatarUrl", "");
        }
        String cacheAvatarUrl = LoginManager.avatarUrl;
        // With no cached URL, the avatar view keeps whatever image the layout gave it until the
        // request below loads one.
        if (!TextUtils.isEmpty(cacheAvatarUrl)) {
            Glide.with(CommonUtils.getContext())
                    .load(ImgUrlUtils.getUrl(cacheAvatarUrl))
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext()))
                    .into(mIvAvatar);
        }

        //再进行有效信息的更新
        GetUserInfoProtocol getUserInfoProtocol = new GetUserInfoProtocol();
        // The request starts after the cached values are shown. The header first displays the
        // stored data, and the callback then overwrites it.
        getUserInfoProtocol.execute(new BaseHttpProtocol.IResultExecutor<UserInfoBean>() {

            @Override
            public void execute(UserInfoBean resultBean, int currentPage) {
                // The bean is stored for the click handlers first. LoginManager and storage are
                // then updated so the next initData starts from these values.
                mUserInfoBean = resultBean;
                String nickName = resultBean.nick_name;
                String avatarUrl = resultBean.avatar_url;
                long validTime = resultBean.valid_time;
                LoginManager.nickName = nickName;
                LoginManager.avatarUrl = avatarUrl;
                // The server values are saved as received, even when empty. An empty nickname
                // saved here makes the next cached read fall back to the username as well.
                SpUtils.setString("userInfoNickname", nickName);
                SpUtils.setString("userInfoAvatarUrl", avatarUrl);
                if (TextUtils.isEmpty(nickName)) {
                    mTvNickName.setText(LoginManager.username);
                } else {
                    mTvNickName.setText(nickName);
                }
                if (!TextUtils.isEmpty(avatarUrl)) {
                    Glide.with(CommonUtils.getContext())
                            .load(ImgUrlUtils.getUrl(avatarUrl))
                            .placeholder(R.mipmap.default_avatar)
                            .error(R.mipmap.default_avatar)
                            .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext()))
                            .into(mIvAvatar);
                }

                //判断是否已经绑定了路由器，24g或5g地址任一有效即为已绑定
                if ((TextUtils.isEmpty(LoginManager.mac24g) || LoginManager.mac24g.startsWith("#"))
                        && (TextUtils.isEmpty(LoginManager.mac5g) || LoginManager.mac5g.startsWith("#"))) {
                    //VIP有效期
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("会员有效期：yyyy-MM-dd");
                    // valid_time is in seconds and the formatter needs milliseconds, so 86400
                    // becomes 86400000. The prefix in the pattern has no ASCII letters, so
                    // SimpleDateFormat copies it as literal text before the date, which is
                    // formatted in the default time zone.
                    String validTimeStr = simpleDateFormat.format(Long.valueOf(validTime * 1000L));
                    mTvVipValidTime.setText(validTimeStr);
                } else {
                    // A bound router replaces the expiry line with a fixed label. The expiry
                    // therefore shows only when both MAC values are empty or start with '#'.
                    mTvVipValidTime.setText("超级会员");
                }
            }

            @Override
            public void executeResultError(String resultString, int result) {
                // Only a toast appears, and the cached nickname and avatar shown earlier stay on
                // screen.
                ToastUtils.shortToast("获取个人信息失败");
            }
        });
    }

    /**
     * avatarFile is passed to Glide with no placeholder or error image, so the new picture appears
     * before the server's copy is known.
     */
    public void refreshAvatar(String avatarFile) {
        Glide.with(CommonUtils.getContext())
                .load(avatarFile)
                .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext()))
                .into(mIvAvatar);
        // The refetch updates only mUserInfoBean and the cached avatar URL. The nickname and VIP
        // text are not touched, and errors are ignored.
        GetUserInfoProtocol getUserInfoProtocol = new GetUserInfoProtocol();
        getUserInfoProtocol.execute(new BaseHttpProtocol.IResultExecutor<UserInfoBean>() {

            @Override
            public void execute(UserInfoBean resultBean, int currentPage) {
                mUserInfoBean = resultBean;
                String avatarUrl = resultBean.avatar_url;
                LoginManager.avatarUrl = avatarUrl;
                SpUtils.setString("userInfoAvatarUrl", avatarUrl);
            }

            @Override
            public void executeResultError(String resultString, int result) {
            }
        });
    }

    public void closeViewImageDialog() {
        // The dialog is dismissed only if one was assigned; the flag is cleared either way.
        if (mViewImageDialog != null) {
            mViewImageDialog.dismiss();
        }
        isShowViewImageDialog = false;
    }

    public void showShareDialog() {
        // Each call creates a new ShareDialog and replaces the previous reference, so
        // closeShareDialog can dismiss only the latest one.
        mShareDialog = new ShareDialog(activity);
        mShareDialog.setOnOkListener(new ShareDialog.OnOkListener() {
            // All three callbacks just close the dialog, which also resets isShowShareDialog.
            @Override
            public void onShareToWeixin() {
                closeShareDialog();
            }

            @Override
            public void onShareToWeixinCircle() {
                closeShareDialog();
            }

            @Override
            public void onBgMaskClick() {
                closeShareDialog();
            }
        });
        mShareDialog.showDialog();
        isShowShareDialog = true;
    }

    public void closeShareDialog() {
        // As with the image dialog, a dialog is dismissed only when one exists, and the flag is
        // reset regardless.
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }
        isShowShareDialog = false;
    }
}
