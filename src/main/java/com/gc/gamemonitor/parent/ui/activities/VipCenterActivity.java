/*
 * Shows the VIP purchase screen. It fills in the user's name, avatar and membership status from
 * the UserInfoBean passed in the launching intent, shows plan prices, and lets the user pick one
 * plan and one payment method. Plan ids arrive asynchronously from a product request and are
 * stored in list order. The plan click handlers map fixed positions 0 to 4 onto that list, so a
 * tap only registers once the list is long enough. Pressing pay goes through doPay to either the
 * Alipay flow, whose result comes back through a worker thread and mPayHandler, or the WeChat
 * flow, which only hands a request to the SDK.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.AlipayOrderInfoBean;
import com.gc.gamemonitor.parent.domain.PayResult;
import com.gc.gamemonitor.parent.domain.RouterShopUrlBean;
import com.gc.gamemonitor.parent.domain.UserInfoBean;
import com.gc.gamemonitor.parent.domain.VipProductInfoBean;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.global.GMApplication;
import com.gc.gamemonitor.parent.protocol.http.GetAlipayOrderInfoProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetRouterShopUrlProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetVipProductProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.protocol.http.test.TestWeixinPayProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP中心
 */
public class VipCenterActivity extends BaseActivity {
    /**
     * Result code passed to setResult once an Alipay payment reports success, so the launching
     * screen can tell that a purchase happened.
     */
    public static final int BUG_VIP_SUCCESS = 8888;
    public static final int GOTO_BUY_VIP = 8887;
    /**
     * Message.what tag the Alipay worker thread uses when it posts its result to mPayHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private ImageView mIvBack;
    private LinearLayout mLlFirstMonthVip;
    private LinearLayout mLl1MonthVip;
    private LinearLayout mLl3MonthVip;
    private LinearLayout mLl6MonthVip;
    private LinearLayout mLl12MonthVip;
    private LinearLayout mLlRouterVip;
    private TextView mTvFirstMonthPrice;
    private TextView mTv1MonthPrice;
    private TextView mTv3MonthPrice;
    private TextView mTv6MonthPrice;
    private TextView mTv12MonthPrice;
    private TextView mTvRouterPrice;
    private TextView mTvTotalPrice;
    private ImageView mIvAvatar;
    private TextView mTvNickName;
    private TextView mTvVipValidTime;
    private LinearLayout mLlGotoVipPrivilege;
    private TextView mTvSurePay;
    private LinearLayout mLlCheckedAlipay;
    private LinearLayout mLlCheckedWeixinPay;
    /**
     * Intent extra key under which the launching screen must put a serializable UserInfoBean;
     * initData dereferences it at once, so the extra is required.
     */
    public static final String USER_INFO = "userInfo";
    private UserInfoBean mUserInfoBean;
    /**
     * Prices shown on each plan row and copied into the total when a row is tapped; getPriceData
     * sets them in code rather than reading them from the product list.
     */
    private int mFirstMonthPrice;
    private int m1MonthPrice;
    private int m3MonthPrice;
    private int m6MonthPrice;
    private int m12MonthPrice;
    private int mRouterPrice;
    private ImageView mIvCheckedAlipayIcon;
    private ImageView mIvCheckedWeixinPayIcon;
    /**
     * Tags that doPay compares to choose the payment flow; any other value in
     * currentCheckedPayType means no method has been chosen yet.
     */
    public static final  int PAY_TYPE_WEIXIN_PAY = 95017;
    public static final  int PAY_TYPE_ALIPAY = 95188;
    /**
     * Cache of the router shop address; while it is empty, gotoRouterShopWebPage requests it again
     * on the next tap.
     */
    private String routerShopUrl = "";
    /**
     * Stays -1 until checkedAlipay or checkedWeixinPay runs; doPay treats it as no method chosen.
     */
    private int currentCheckedPayType = -1;
    /**
     * Product ids in the order the server returned them; indexes 0 to 4 are taken to line up with
     * the first-month, 1, 3, 6 and 12 month rows.
     */
    private ArrayList<Long> listVipIds = new ArrayList<>();
    /**
     * -1 means no plan is selected; doPay checks this before it looks at the payment method.
     */
    private long currentCheckedVipId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        // Order matters: initData and initListener both use the view fields that findViews stores.
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = findViewById(R.id.iv_back);
        mLlFirstMonthVip = findViewById(R.id.ll_first_month_vip);
        mLl1MonthVip = findViewById(R.id.ll_1_month_vip);
        mLl3MonthVip = findViewById(R.id.ll_3_month_vip);
        mLl6MonthVip = findViewById(R.id.ll_6_month_vip);
        mLl12MonthVip = findViewById(R.id.ll_12_month_vip);
        mLlRouterVip = findViewById(R.id.ll_router_vip);

        mTvFirstMonthPrice = findViewById(R.id.tv_first_month_price);
        mTv1MonthPrice = findViewById(R.id.tv_1_month_price);
        mTv3MonthPrice = findViewById(R.id.tv_3_month_price);
        mTv6MonthPrice = findViewById(R.id.tv_6_month_price);
        mTv12MonthPrice = findViewById(R.id.tv_12_month_price);
        mTvRouterPrice = findViewById(R.id.tv_router_price);
        mTvTotalPrice = findViewById(R.id.tv_total_price);

        mIvAvatar = findViewById(R.id.iv_avatar);
        mTvNickName = findViewById(R.id.tv_nick_name);
        mTvVipValidTime = findViewById(R.id.tv_vip_valid_time);
        mLlGotoVipPrivilege = findViewById(R.id.ll_goto_vip_privilege);

        mTvSurePay = findViewById(R.id.tv_sure_pay);

        mLlCheckedAlipay = findViewById(R.id.ll_checked_alipay);
        mLlCheckedWeixinPay = findViewById(R.id.ll_checked_weixin_pay);
        mIvCheckedAlipayIcon = findViewById(R.id.iv_checked_alipay_icon);
        mIvCheckedWeixinPayIcon = findViewById(R.id.iv_checked_weixin_pay_icon);
    }

    private void initData() {
        // is_new decides whether the discounted first-month row is shown at all.
        mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra(USER_INFO);
        if (mUserInfoBean.is_new) {
            mLlFirstMonthVip.setVisibility(View.VISIBLE);
        } else {
            mLlFirstMonthVip.setVisibility(View.GONE);
        }

        GetVipProductProtocol getVipProductProtocol = new GetVipProductProtocol();
        // The request runs asynchronously, so listVipIds stays empty until it returns, and until
        // then the plan rows ignore taps. On error nothing is stored, so taps stay ignored for as
        // long as the screen is open.
        getVipProductProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<VipProductInfoBean>>() {
            @Override
            public void execute(ArrayList<VipProductInfoBean> dataBean, int code) {
                // Ids are appended in response order; nothing is cleared first.
                for (VipProductInfoBean vipProductInfoBean : dataBean) {
                    listVipIds.add(vipProductInfoBean.id);
                }
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
        // Prices and user info are filled in at once, without waiting for the product request.
        getPriceData();
        setUserInfo();
    }

    private void setUserInfo() {
        String nick_name = mUserInfoBean.nick_name;
        String avatar_url = mUserInfoBean.avatar_url;
        long valid_time = mUserInfoBean.valid_time;
        if (TextUtils.isEmpty(nick_name)) {
            // Falls back to the login name held by LoginManager when the profile has no nickname.
            mTvNickName.setText(LoginManager.username);
        } else {
            mTvNickName.setText(nick_name);
        }

        // With no avatar URL, the layout's own image stays in place. Otherwise Glide shows
        // default_avatar while loading and on failure, and crops the image to a circle.
        if (!TextUtils.isEmpty(avatar_url)) {
            Glide.with(CommonUtils.getContext())
                    .load(ImgUrlUtils.getUrl(avatar_url))
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar).
                    bitmapTransform(new CropCircleTransformation(CommonUtils.getContext()))
                    .into(mIvAvatar);
        }

        // Because && binds tighter than ||, this test is true when either LoginManager.mac24g or
        // LoginManager.mac5g is non-empty and does not start with '#'. In that case a fixed label
        // replaces the expiry date.
        if (!TextUtils.isEmpty(LoginManager.mac24g) && !LoginManager.mac24g.startsWith("#") ||
                !TextUtils.isEmpty(LoginManager.mac5g) && !LoginManager.mac5g.startsWith("#")) {
            mTvVipValidTime.setText("超级会员");
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("会员有效期：yyyy-MM-dd");
            // valid_time is in seconds and SimpleDateFormat.format expects milliseconds, hence the
            // multiplication by 1000, which is done in long arithmetic.
            String validTimeStr = simpleDateFormat.format(valid_time * 1000);
            mTvVipValidTime.setText(validTimeStr);
        }
    }

    /**
     * Fixes the plan prices in code and writes them to the price labels; the same numbers fill the
     * total later when a row is tapped.
     */
    private void getPriceData() {
        mFirstMonthPrice = 3;
        m1MonthPrice = 12;
        m3MonthPrice = 28;
        m6MonthPrice = 60;
        m12MonthPrice = 93;
        mRouterPrice = 399;

        // Concatenating with "" turns the int into text; passing the int straight to setText would
        // make Android treat it as a string resource id.
        mTvFirstMonthPrice.setText("" + mFirstMonthPrice);
        mTv1MonthPrice.setText("" + m1MonthPrice);
        mTv3MonthPrice.setText("" + m3MonthPrice);
        mTv6MonthPrice.setText("" + m6MonthPrice);
        mTv12MonthPrice.setText("" + m12MonthPrice);
        mTvRouterPrice.setText("" + mRouterPrice);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLlFirstMonthVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 in listVipIds is the first-month plan. For example, with only three
                // ids loaded, positions 0 to 2 work, while the 6- and 12-month rows (positions 3
                // and 4) do nothing because a size of 3 is not greater than 3.
                int itemPosition = 0;
                if (listVipIds != null && listVipIds.size() > itemPosition) {
                    // Selecting a plan stores its id, highlights only this row and copies its
                    // price into the total.
                    currentCheckedVipId = listVipIds.get(itemPosition);
                    setVipItemBg(R.drawable.shape_vip_selected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg);
                    mTvTotalPrice.setText("" + mFirstMonthPrice);
                }
            }
        });

        mLl1MonthVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemPosition = 1;
                if (listVipIds != null && listVipIds.size() > itemPosition) {
                    currentCheckedVipId = listVipIds.get(itemPosition);
                    setVipItemBg(R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_selected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg);
                    mTvTotalPrice.setText("" + m1MonthPrice);
                }
            }
        });

        mLl3MonthVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemPosition = 2;
                if (listVipIds != null && listVipIds.size() > itemPosition) {
                    currentCheckedVipId = listVipIds.get(itemPosition);
                    setVipItemBg(R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_selected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg);
                    mTvTotalPrice.setText("" + m3MonthPrice);
                }
            }
        });

        mLl6MonthVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemPosition = 3;
                if (listVipIds != null && listVipIds.size() > itemPosition) {
                    currentCheckedVipId = listVipIds.get(itemPosition);
                    setVipItemBg(R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_selected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg);
                    mTvTotalPrice.setText("" + m6MonthPrice);
                }
            }
        });

        mLl12MonthVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemPosition = 4;
                if (listVipIds != null && listVipIds.size() > itemPosition) {
                    currentCheckedVipId = listVipIds.get(itemPosition);
                    setVipItemBg(R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg,
                            R.drawable.shape_vip_selected_item_bg,
                            R.drawable.shape_vip_unselected_item_bg);
                    mTvTotalPrice.setText("" + m12MonthPrice);
                }
            }
        });

        // The router row never becomes the selected plan; it only opens the shop page in a
        // browser.
        mLlRouterVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRouterShopWebPage();
            }
        });

        mLlGotoVipPrivilege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentVipPrivilegeActivity = new Intent(CommonUtils.getContext(), VipPrivilegeActivity.class);
                startActivity(intentVipPrivilegeActivity);
            }
        });

        mTvSurePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPay();
            }
        });

        mLlCheckedAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedAlipay();
            }
        });

        mLlCheckedWeixinPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedWeixinPay();
            }
        });
    }

    /**
     * Fetches the shop address once and caches it, preferring alUrl, then jdUrl, then a fixed
     * fallback address. On a request error nothing opens and the cache stays empty, so the next
     * tap tries again.
     */
    private void gotoRouterShopWebPage() {
        if (TextUtils.isEmpty(routerShopUrl)) {
            GetRouterShopUrlProtocol getRouterShopUrlProtocol = new GetRouterShopUrlProtocol();
            getRouterShopUrlProtocol.execute(new BaseHttpProtocol.IResultExecutor<RouterShopUrlBean>() {
                @Override
                public void execute(RouterShopUrlBean dataBean, int code) {
                    if (!TextUtils.isEmpty(dataBean.alUrl)) {
                        routerShopUrl = dataBean.alUrl;
                    } else if (!TextUtils.isEmpty(dataBean.jdUrl)) {
                        routerShopUrl = dataBean.jdUrl;
                    } else {
                        routerShopUrl = "http://www.shop.example";
                    }
                    openWebBrowser(routerShopUrl);
                }

                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        } else {
            openWebBrowser(routerShopUrl);
        }
    }

    private void openWebBrowser(String routerShopUrl) {
        if (!routerShopUrl.startsWith("http")) {
            routerShopUrl = "http://" + routerShopUrl;
        }
        Uri uri = Uri.parse(routerShopUrl);
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intentBrowser);
    }

    /**
     * Each of the two checked methods sets the pay type and swaps the checked and unchecked icons,
     * so exactly one method appears marked.
     */
    private void checkedAlipay() {
        currentCheckedPayType = PAY_TYPE_ALIPAY;
        mIvCheckedAlipayIcon.setImageResource(R.mipmap.pay_checked_icon);
        mIvCheckedWeixinPayIcon.setImageResource(R.mipmap.pay_unchecked_icon);
    }

    private void checkedWeixinPay() {
        currentCheckedPayType = PAY_TYPE_WEIXIN_PAY;
        mIvCheckedAlipayIcon.setImageResource(R.mipmap.pay_unchecked_icon);
        mIvCheckedWeixinPayIcon.setImageResource(R.mipmap.pay_checked_icon);
    }

    /**
     * Sets the backgrounds of all six rows; callers pass the selected drawable for one row and the
     * unselected drawable for the rest.
     */
    private void setVipItemBg(int firstMonthItemBg,
                              int _1MonthItemBg,
                              int _3MonthItemBg,
                              int _6MonthItemBg,
                              int _12MonthItemBg,
                              int routerItemBg) {
        mLlFirstMonthVip.setBackgroundResource(firstMonthItemBg);
        mLl1MonthVip.setBackgroundResource(_1MonthItemBg);
        mLl3MonthVip.setBackgroundResource(_3MonthItemBg);
        mLl6MonthVip.setBackgroundResource(_6MonthItemBg);
        mLl12MonthVip.setBackgroundResource(_12MonthItemBg);
        mLlRouterVip.setBackgroundResource(routerItemBg);
    }

    /**
     * The checks run in order: a plan must be chosen first, then a payment method. When either is
     * missing, a toast asks for it and no request is sent.
     */
    private void doPay() {
        if (currentCheckedVipId == -1) {
            ToastUtils.shortToast("请选择需要购买的VIP会员产品");
        } else if (currentCheckedPayType == PAY_TYPE_ALIPAY) {
            doAlipay();
        } else if (currentCheckedPayType == PAY_TYPE_WEIXIN_PAY) {
            doWeixinPay();
        } else {
            ToastUtils.shortToast("请先选择支付方式");
        }
    }

    private void doAlipay() {
        // The order request carries the chosen plan id; the obj field of the reply is the order
        // string handed to the Alipay SDK.
        GetAlipayOrderInfoProtocol getAlipayOrderInfoProtocol = new GetAlipayOrderInfoProtocol(currentCheckedVipId);
        getAlipayOrderInfoProtocol.execute(new BaseHttpProtocol.IResultExecutor<AlipayOrderInfoBean>() {
            @Override
            public void execute(AlipayOrderInfoBean dataBean, int code) {
                String orderInfo = dataBean.obj;
                LogKit.v("orderInfo:" + orderInfo);

                final String finalOrderInfo = orderInfo;
                // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a new thread
                // instead of the main thread.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(VipCenterActivity.this);
                        Map<String, String> result = alipay.payV2(finalOrderInfo, true);
                        Log.i("msp", result.toString());
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // Toasts and finish must run on the main thread, so the result map is
                        // posted to mPayHandler instead of being handled here.
                        mPayHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it. This
     * field is created while the activity is being constructed on the main thread, so
     * handleMessage runs there.
     */
    private Handler mPayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    LogKit.v("resultStatus:" + resultStatus + "  resultInfo:" + resultInfo);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.shortToast("支付成功");
                        // The launching screen receives BUG_VIP_SUCCESS as its result code. Any
                        // other status only shows a failure toast and keeps this screen open.
                        setResult(BUG_VIP_SUCCESS);
                        finish();
                    } else {
                        ToastUtils.shortToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Fetches the WeChat order parameters as a JSON string, copies them into a PayReq and hands it
     * to the app-wide IWXAPI. This method neither waits for nor reads the payment outcome.
     */
    private void doWeixinPay() {
        TestWeixinPayProtocol testWeixinPayProtocol = new TestWeixinPayProtocol();
        testWeixinPayProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
            @Override
            public void execute(String jsonOrderInfo, int code) {
                LogKit.v("jsonOrderInfo:" + jsonOrderInfo);

                IWXAPI wxApi = GMApplication.getWxApi();
                PayReq req = new PayReq();
                setWeixinPayOrderInfo(req, jsonOrderInfo);
                wxApi.sendReq(req);
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    /**
     * @param req           微信支付参数bean
     * @param jsonOrderInfo 微信订单信息json
     */
    private void setWeixinPayOrderInfo(PayReq req, String jsonOrderInfo) {
        // Keys are read in the order below. If one is absent, getString throws JSONException, the
        // stack trace is printed and the PayReq fields after it stay unset.
        try {
            JSONObject json = new JSONObject(jsonOrderInfo);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");//商家号
            req.prepayId = json.getString("prepayid");// 预付款单号
            req.nonceStr = json.getString("noncestr");// 随机串
            req.timeStamp = json.getString("timestamp");// 时间戳
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");//签名
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
