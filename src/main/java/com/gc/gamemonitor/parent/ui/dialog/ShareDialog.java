/*
 * Shows a full-screen overlay with two share targets: a WeChat chat and the WeChat timeline. Each
 * click checks the installed client through the shared API object from GMApplication. If the
 * checks pass, it builds a webpage message with a compressed app-icon thumbnail and sends it
 * through the WeChat SDK; otherwise it shows a toast. After the attempt, the OnOkListener is told
 * which button was pressed. Backdrop taps are also forwarded to that listener rather than closing
 * the overlay.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.global.GMApplication;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareDialog {

    // Members
    private Activity activity;
    private View mDialogView;
    private LinearLayout mLlShareToWeixin;
    private LinearLayout mLlShareToWeixinCircle;
    private OnOkListener onOkListener;
    /**
     * This fixed page URL is the one both share buttons send.
     */
    private String shareUrl = "http://www.share-download.example/download";

    // Constructors
    public ShareDialog(Activity activity) {
        this.activity = activity;

        mDialogView = CommonUtils.inflateView(R.layout.dialog_share);
        findViews();
        initListener();
    }
    // private methods
    private void findViews(){
        mLlShareToWeixin = (LinearLayout) mDialogView.findViewById(R.id.ll_share_to_weixin);
        mLlShareToWeixinCircle = (LinearLayout) mDialogView.findViewById(R.id.ll_share_to_weixin_circle);
    }

    private void initListener(){
        // The listener is notified after the attempt whether or not the client was found. The
        // callback therefore says only which button was tapped, not that a share happened.
        mLlShareToWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isInstalled = checkedIsWeixinInstalled();
                if(isInstalled){
                    shareToWeixin(shareUrl, SendMessageToWX.Req.WXSceneSession);
                }else{
                    ToastUtils.shortToast("未安装微信客户端，请先安装");
                }
                if(onOkListener != null){
                    onOkListener.onShareToWeixin();
                }
            }
        });
        mLlShareToWeixinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timeline needs two checks in order: the client must exist at all, then its
                // reported support level must reach the timeline minimum. Each failure shows its
                // own toast.
                boolean isInstalled = checkedIsWeixinInstalled();
                if(isInstalled) {
                    boolean isCanShareToWeixinCircle = checkIsCanShareToWeixinCircle();
                    if (isCanShareToWeixinCircle) {
                        shareToWeixin(shareUrl, SendMessageToWX.Req.WXSceneTimeline);
                    } else {
                        ToastUtils.shortToast("当前微信客户端版本不支持朋友圈分享，请先安装最先版本");
                    }
                }else{
                    ToastUtils.shortToast("未安装微信客户端，请先安装");
                }
                if(onOkListener != null){
                    onOkListener.onShareToWeixinCircle();
                }
            }
        });
        // Backdrop taps that no child view consumes only reach onBgMaskClick; removing the overlay
        // is left to the listener.
        mDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onOkListener != null){
                    onOkListener.onBgMaskClick();
                }
            }
        });
    }

    /**
     * The client counts as installed when its reported support level is positive; zero or a
     * negative value is treated as absent.
     */
    private boolean checkedIsWeixinInstalled() {
        int wxAppSupportAPI = GMApplication.getWxApi().getWXAppSupportAPI();
        if (wxAppSupportAPI > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the client's support level with the SDK's timeline constant; a lower level means
     * the timeline scene cannot be used.
     */
    private boolean checkIsCanShareToWeixinCircle() {
        return GMApplication.getWxApi().getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    /**
     * Wraps the URL in a webpage object with a fixed title and description. The shareType argument
     * becomes the request scene, choosing chat (WXSceneSession) or timeline (WXSceneTimeline).
     */
    private void shareToWeixin(String url, final int shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "成长盾，家庭教育专家";
        msg.description = "轻松管理孩子的上网行为，限制孩子游戏时间，引导孩子健康成长。";

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Subsampling decodes the icon at a fraction of its size, which keeps the thumbnail bytes
        // small.
        options.inSampleSize = 6;
        Bitmap thumb = BitmapFactory.decodeResource(GMApplication.getContext().getResources(),
                R.mipmap.share_app_icon, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG at quality 100 into memory, and those bytes become the
        // message thumbnail.
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        msg.thumbData = baos.toByteArray();
        LogKit.v("msg.thumbData.length:" + msg.thumbData.length);
        // Closing happens after the bytes have been copied out; a close failure is printed and
        // otherwise ignored.
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (thumb != null) {
            // Recycling frees the bitmap's pixel memory, which is no longer needed once the JPEG
            // bytes exist.
            thumb.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag combines a fixed prefix with the calling thread's CPU time in
        // milliseconds.
        req.transaction = "webpage" + SystemClock.currentThreadTimeMillis();
        req.message = msg;
        req.scene = shareType;
        LogKit.v("req.getType():" + req.getType());
        // Hands the finished request to the application-wide API instance for delivery to the
        // installed client.
        GMApplication.getWxApi().sendReq(req);
    }

    // public methods
    public void showDialog() {
        // Attached as a MATCH_PARENT layer, so the backdrop covers the whole content area and
        // receives stray taps.
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Call only while shown, because the parent is read from the view and is null when it is not
     * attached.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnOkListener(OnOkListener listener) {
        this.onOkListener = listener;
    }

    /**
     * There is one callback per tappable area, and all fire after the share attempt, never instead
     * of it.
     */
    public interface OnOkListener {
        void onShareToWeixin();
        void onShareToWeixinCircle();
        void onBgMaskClick();
    }
}
