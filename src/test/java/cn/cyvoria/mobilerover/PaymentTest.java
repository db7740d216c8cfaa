package cn.cyvoria.mobilerover;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.StubWXApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;

import cn.cyvoria.mobilerover.activity.InputDialog;
import cn.cyvoria.mobilerover.activity.PopupMenuActivity;
import cn.cyvoria.mobilerover.activity.WarningDialog;
import cn.cyvoria.mobilerover.bean.FlowUsage;
import cn.cyvoria.mobilerover.bean.Order;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.wxapi.WXPayEntryActivity;
import cn.cyvoria.stubserver.Account;
import cn.cyvoria.stubserver.Coins;

import static cn.cyvoria.mobilerover.CoinsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Paying for coins and plans: the pay popup, the Alipay and WeChat stand-ins, and the server's order rules. */
public class PaymentTest extends AppTestBase {
    /**
     * Server-side account of the logged-in user; setting its coin field changes the balance the
     * server answers with.
     */
    Account me;

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each one starts logged in as PHONE with PWD.
        me = loggedIn(PHONE, PWD);
    }

    @Test
    public void chargeTrafficShortOfCoinsOffersPayAndCreditsNothingUnpaid() throws Exception {
        // Plan 5 costs 60 coins (see the last test), so 20 held leaves it 40 short.
        me.coin = 20;
        Activity ch = chargeTrafficPlan5();
        // The returned intent is the one that launched the popup, so it carries the popup's menu
        // resource.
        Intent popup = answer(ch, PopupMenuActivity.class, R.id.pay_by_ali, null);
        assertEquals(R.xml.popup_pay_items, popup.getIntExtra("itemResId", 0));
        waitFor(() -> PayTask.payCount == 1);
        Coins.Order bought = server.coins.order(tradeNo(PayTask.lastOrderInfo));
        assertEquals(40, bought.coins);   // what the balance lacks
        waitFor(() -> ch.getString(R.string.text_get_payorder_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Alipay saying "paid" without the server's notify buys nothing either: the order is asked again.
        PayTask.setNextResultStatus("9000");
        // Hands the popup's answer back a second time, as if Alipay were picked again.
        shadowOf(ch).receiveResult(popup, Activity.RESULT_OK, new Intent().putExtra("itemId", R.id.pay_by_ali));
        waitFor(() -> PayTask.payCount == 2);
        // After the second unpaid attempt the pay popup is offered again.
        started(ch, PopupMenuActivity.class);
        // Nothing was credited or bought: balance and traffic are as before.
        assertEquals(20, me.coin);
        assertEquals(0, me.flow);
    }

    @Test
    public void chargeTrafficPaidByWeChatBuysThePlanOnceTheServerIsNotified() throws Exception {
        me.coin = 20;
        Activity ch = chargeTrafficPlan5();
        StubWXApi.setNextPayResult(BaseResp.ERR_OK);
        assertEquals(R.xml.popup_pay_items, answer(ch, PopupMenuActivity.class, R.id.pay_by_wx, null).getIntExtra("itemResId", 0));
        Intent wx = started(ch, WXPayEntryActivity.class);
        // The trade number follows the first two characters of the prepay id, which substring(2)
        // drops.
        String tradeNo = StubWXApi.lastPayReq.prepayId.substring(2);
        // The notify credits the 40 coins bought: 20 + 40 = 60, before WeChat's answer reaches the
        // app.
        assertTrue(server.coins.notifyPaid(tradeNo));
        assertEquals(60, me.coin);
        open(WXPayEntryActivity.class, wx);   // WeChat's answer comes back through WXPayEntryActivity
        // Once the answer is handled the plan is bought from the 60 coins, adding 500 * 1024 of
        // flow and leaving 0 coins.
        waitFor(() -> me.flow == 500 * 1024);
        assertEquals(0, me.coin);
        started(ch, WarningDialog.class);
    }

    @Test
    public void chargeCoinsCallsEachPayStandInWithTheServersOrder() throws Exception {
        // The coin screen is reached from the home screen's My coin shortcut.
        Activity coins = click(home(me), R.id.home_widget_my_coin);
        coins.findViewById(R.id.btn_buy_traffic_coin).performClick();
        Activity cc = next(coins);
        ((EditText) cc.findViewById(R.id.et_chargecoin_count)).setText("50");
        // 50 coins are priced at 5.0 yuan.
        assertTrue(text(cc, R.id.tv_pay_yuan).contains("5.0"));
        cc.findViewById(R.id.btn_pay_now).performClick();
        Intent popup = answer(cc, PopupMenuActivity.class, R.id.pay_by_ali, null);
        waitFor(() -> PayTask.payCount == 1);
        Coins.Order ali = server.coins.order(tradeNo(PayTask.lastOrderInfo));
        assertEquals(50, ali.coins);
        // The Alipay order info carries the same price, formatted with two decimals.
        assertTrue(PayTask.lastOrderInfo.contains("total_fee=\"5.00\""));
        waitFor(() -> cc.getString(R.string.text_get_payorder_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Picking WeChat from the same popup makes a second, separate order on the server.
        shadowOf(cc).receiveResult(popup, Activity.RESULT_OK, new Intent().putExtra("itemId", R.id.pay_by_wx));
        waitFor(() -> StubWXApi.lastPayReq != null);
        Coins.Order wx = server.coins.order(StubWXApi.lastPayReq.prepayId.substring(2));
        assertEquals(50, wx.coins);
        // Opening the screen the WeChat payment started ends in the cancel message.
        next(cc);
        assertEquals(cc.getString(R.string.pay_errcode_cancel), ShadowToast.getTextOfLatestToast());
        // Neither order was notified, so neither is paid and no coin is credited.
        assertFalse(ali.paid || wx.paid);
        assertEquals(0, me.coin);
    }

    @Test
    public void serverChargesAPlanOnlyFromCoinsItHolds() throws Exception {
        me.coin = 50;
        Order plan = (Order) call(h -> NetWorkRequest.getOrderInfo(AppContext.getInstance(), 5, PHONE, h));
        assertEquals(10, plan.getCoin());   // 60 coins, 50 held
        // 50 coins held against a 60-coin plan: payOrder is refused with 20604.
        assertEquals("java.lang.Exception: 20604", call(h -> NetWorkRequest.payOrder(AppContext.getInstance(), plan.getTradeNo(), h)).toString());
        for (int other : new int[]{7, 6}) {   // another carrier's plan; a company staff plan
            assertEquals("java.lang.Exception: 40001", call(h -> NetWorkRequest.getOrderInfo(AppContext.getInstance(), other, PHONE, h)).toString());
        }
        // An order for zero coins is refused with 40001 as well.
        assertEquals("java.lang.Exception: 40001", call(h -> NetWorkRequest.createOrder(AppContext.getInstance(), 0, h)).toString());
        // A coin order answers with its trade number as a String.
        String coins = (String) call(h -> NetWorkRequest.createOrder(AppContext.getInstance(), 10, h));
        // A plan order cannot be notified as paid; only coin orders credit coins, so the balance
        // stays 50.
        assertFalse(server.coins.notifyPaid(plan.getTradeNo()));
        assertEquals(50, me.coin);
        assertTrue(server.coins.notifyPaid(coins));
        // A second notify of the same order returns false, so its coins are credited once.
        assertFalse(server.coins.notifyPaid(coins));
        assertEquals(60, me.coin);
        // With 60 held the plan is paid (a null result) and all 60 coins are spent.
        assertNull(call(h -> NetWorkRequest.payOrder(AppContext.getInstance(), plan.getTradeNo(), h)));
        // The same plan order cannot be paid twice: 40001.
        assertEquals("java.lang.Exception: 40001", call(h -> NetWorkRequest.payOrder(AppContext.getInstance(), plan.getTradeNo(), h)).toString());
        assertEquals(0, me.coin);
        FlowUsage usage = (FlowUsage) call(h -> NetWorkRequest.getFlowUsage(AppContext.getInstance(), h));
        assertEquals(500 * 1024, usage.getLeftFlowCount());
        server.coins.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(8));   // the plan lasts 7 days
        usage = (FlowUsage) call(h -> NetWorkRequest.getFlowUsage(AppContext.getInstance(), h));
        // Eight days on the plan has lapsed: nothing is left, though the total still counts it.
        assertEquals(0, usage.getLeftFlowCount());
        assertEquals(500 * 1024, usage.getAllFlowCount());
    }

    // ---- helpers ----

    /** Charge traffic from My traffic: the city plan chosen, the right password given, up to the pay popup. */
    Activity chargeTrafficPlan5() throws Exception {
        Activity traffic = click(home(me), R.id.home_widget_my_traffic);
        traffic.findViewById(R.id.btn_buy_traffic).performClick();
        Activity ch = next(traffic);
        // The plan grid loads asynchronously; wait until it has an item 5.
        waitFor(() -> grid(ch, 5) != null);
        grid(ch, 5).performItemClick(null, 0, 5);
        // Clears earlier starts, so the lookups that follow see only what the buy button starts.
        shadowOf(ch).clearNextStartedActivities();
        ch.findViewById(R.id.btn_buy).performClick();
        // The password dialog is answered with the right password, which leads on to the pay
        // popup.
        answer(ch, InputDialog.class, R.id.btn_input_dialog_ok, PWD);
        return ch;
    }

}
