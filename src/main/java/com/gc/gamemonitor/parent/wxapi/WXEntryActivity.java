/*
 * Receives WeChat SDK callbacks. onCreate closes the activity at once and hands its launch intent
 * to the app's shared IWXAPI, which calls back onReq or onResp on this handler. Only a successful
 * response shows a toast, and every response code is logged.
 */
package com.gc.gamemonitor.parent.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.gc.gamemonitor.parent.global.GMApplication;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 分享到微信的回调的类
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogKit.v("WXEntryActivity onCreate");
        // finish() only marks the activity to close after onCreate returns, so handleIntent still
        // runs with this instance's intent.
        finish();
        GMApplication.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) { //发送的请求
        LogKit.v("onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errCode = baseResp.errCode;
        // Any other code is only logged below.
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtils.shortToast("分享成功");
        }
        LogKit.v("onResp errCode：" + errCode);
    }
}
