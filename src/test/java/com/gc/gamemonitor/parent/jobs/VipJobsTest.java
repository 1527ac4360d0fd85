/*
 * Robolectric tests drive the parent app's VIP center and WeChat sharing. Each test logs in as a
 * parent, reaches the VIP screen through openVipCenter and clicks views. It then checks toasts,
 * started intents and the test server's request log, whose counts are read before an action so
 * that a wait looks only for new entries. Pay and share results that would come from Alipay or
 * WeChat are injected directly: the VIP screen's private handler is reached by reflection, and
 * onResp is called on the entry screen.
 */
package com.gc.gamemonitor.parent.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.gc.gamemonitor.parent.AppHarness;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.VipPrivilegeActivity;
import com.gc.gamemonitor.parent.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 45-49: the VIP center (Alipay, WeChat Pay, router shop, privileges) and sharing. */
public class VipJobsTest extends AppHarness {

    /**
     * A pay attempt without the Alipay app fails first. A faked success is then handed to the
     * screen, and returning to main must trigger exactly one more user info load.
     */
    @Test
    public void buyVipWithAlipay() throws Exception {
        final MainActivity main = loginAsParent();
        Activity vip = openVipCenter(main);
        click(vip, R.id.ll_1_month_vip);
        assertEquals("12", ((TextView) vip.findViewById(R.id.tv_total_price)).getText().toString());
        click(vip, R.id.ll_checked_alipay);
        // Toasts are cleared before paying, so the wait below ends only on a toast raised by this
        // pay attempt.
        clearToasts();
        click(vip, R.id.tv_sure_pay);
        // PayTask answers on its own thread; without the Alipay app nothing is paid
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 60000);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.contains("POST /aliPay/order"));
        // A failed payment leaves the VIP screen open.
        assertFalse(vip.isFinishing());

        // a paid answer, handed to the screen's handler as PayTask's thread hands its result
        Map<String, String> paid = new HashMap<>();
        // The next assertion shows the screen reports this status as a success.
        paid.put("resultStatus", "9000");
        paid.put("result", "{}");
        paid.put("memo", "");
        // The handler's field name is looked up by reflection, so renaming it in the screen makes
        // this test throw NoSuchFieldException.
        Field handlerField = vip.getClass().getDeclaredField("mPayHandler");
        handlerField.setAccessible(true);
        Message msg = new Message();
        // The test relies on 1 being the message code the handler treats as a pay result.
        msg.what = 1;
        msg.obj = paid;
        clearToasts();
        ((Handler) handlerField.get(vip)).sendMessage(msg);
        // Running the main looper lets the handler process the message before the toast is read.
        idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The count is taken before returning, so the wait below passes only on exactly one new
        // load.
        final int infoLoads = Collections.frequency(server.requests, "GET /user/info/");
        returnResult(main, vip);
        idleFor(2000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(server.requests, "GET /user/info/") == infoLoads + 1;
            }
        });
    }

    /**
     * Paying is refused with nothing chosen and with a product but no pay way, and in neither case
     * is an order posted.
     */
    @Test
    public void payIsRefusedWithoutProductOrPayWay() {
        MainActivity main = loginAsParent();
        Activity vip = openVipCenter(main);
        clearToasts();
        click(vip, R.id.tv_sure_pay);
        assertEquals("请选择需要购买的VIP会员产品", ShadowToast.getTextOfLatestToast());
        click(vip, R.id.ll_3_month_vip);
        clearToasts();
        click(vip, R.id.tv_sure_pay);
        assertEquals("请先选择支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("POST /aliPay/order"));

        // without the product list no row can be chosen
        vip.finish();
        // With the product table empty, the three-month click selects nothing, so paying is
        // refused for the product even though a pay way is set.
        server.store.table("vip_products").clear();
        vip = openVipCenter(main);
        click(vip, R.id.ll_3_month_vip);
        click(vip, R.id.ll_checked_alipay);
        clearToasts();
        click(vip, R.id.tv_sure_pay);
        assertEquals("请选择需要购买的VIP会员产品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyVipWithWeixinPay() {
        MainActivity main = loginAsParent();
        Activity vip = openVipCenter(main);
        click(vip, R.id.ll_6_month_vip);
        click(vip, R.id.ll_checked_weixin_pay);
        // Clearing the log keeps earlier lines under the SDK tag from ending the wait.
        ShadowLog.clear();
        click(vip, R.id.tv_sure_pay);
        // the WeChat API gets the order and refuses it: WeChat is not installed
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
                    if (item.msg.startsWith("sendReq failed")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The order info is fetched from the server before the WeChat SDK is asked to pay.
        assertTrue(server.requests.contains("POST /WeixinPayTest/GetWeixinPayOrderInfo"));
    }

    @Test
    public void routerShopOpensTheBrowser() {
        MainActivity main = loginAsParent();
        Activity vip = openVipCenter(main);
        click(vip, R.id.ll_router_vip);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The shop address is built from the server's URL with the channel parameter.
        assertEquals(server.url() + "/shop/router?channel=al", browser.getDataString());
        // the second visit reuses the address
        click(vip, R.id.ll_router_vip);
        // No wait is needed here: the address is already held, so the browser starts at once and
        // /routerInfo is posted only on the first visit.
        assertEquals(server.url() + "/shop/router?channel=al", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, Collections.frequency(server.requests, "POST /routerInfo"));
    }

    @Test
    public void readVipPrivileges() {
        MainActivity main = loginAsParent();
        Activity vip = openVipCenter(main);
        click(vip, R.id.ll_goto_vip_privilege);
        assertEquals(VipPrivilegeActivity.class.getName(), nextStarted());
        Activity privileges = follow();
        assertTrue(texts(privileges).contains("VIP会员特权"));
        // The privilege text is expected as the second text on the screen, so this depends on the
        // layout's order.
        assertTrue(texts(privileges).get(1).contains("首月优惠会员"));
    }

    @Test
    public void shareToWeixin() {
        MainActivity main = loginAsParent();
        click(main, R.id.fl_tab_my_pager);
        click(main, R.id.iv_share);
        assertTrue(texts(main).contains("分享到"));
        clearToasts();
        click(main, R.id.ll_share_to_weixin);
        assertEquals("未安装微信客户端，请先安装", ShadowToast.getTextOfLatestToast());
        // Choosing a share target closes the share dialog, so iv_share has to be clicked again
        // before the second target.
        assertFalse(texts(main).contains("分享到"));
        click(main, R.id.iv_share);
        clearToasts();
        click(main, R.id.ll_share_to_weixin_circle);
        assertEquals("未安装微信客户端，请先安装", ShadowToast.getTextOfLatestToast());

        // WeChat's answer to a share, as its API hands it to the entry screen
        WXEntryActivity entry = launch(WXEntryActivity.class);
        // Launched without WeChat's intent, the entry screen finishes at once, but onResp can
        // still be called on it.
        assertTrue(entry.isFinishing());
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        clearToasts();
        entry.onResp(cancelled);
        // A cancelled share raises no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(shared);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the "my" tab and, once the user's info is in, the VIP center with its product list. */
    private Activity openVipCenter(final MainActivity main) {
        click(main, R.id.fl_tab_my_pager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click is repeated on each check, since the VIP center opens only once the
                // user's info is in.
                click(main, R.id.ll_vip_center);
                return nextStarted() != null;
            }
        });
        // The count is read before the screen is followed, so the wait demands a fresh product
        // load.
        final int loads = Collections.frequency(server.requests, "GET /vipProduct");
        final Activity vip = followForResult(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // the products have arrived when the screen holds their ids (none when none are sold)
                Field ids = vip.getClass().getDeclaredField("listVipIds");
                ids.setAccessible(true);
                // Both conditions must hold: a new load was made and the id list matches the
                // table's size, which lets an empty table pass with zero ids.
                return Collections.frequency(server.requests, "GET /vipProduct") > loads
                        && ((List<?>) ids.get(vip)).size() == server.store.table("vip_products").size();
            }
        });
        idleFor(100);
        return vip;
    }
}
