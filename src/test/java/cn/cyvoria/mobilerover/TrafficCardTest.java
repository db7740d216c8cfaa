/*
 * Exercises the traffic-card screens under Robolectric against the test server. The card menu
 * leads to the mall, or to the scan screen or straight to query or recharge, depending on whether
 * a card number is saved. The query screen fills its rings, dates and days hint from the server
 * and records the current card. Recharge creates orders on the server and hands them to the Alipay
 * or WeChat pay flows. The records screen pages orders grouped by month. Activities started for a
 * result are opened by hand and their results fed back with receiveResult, and the helpers at the
 * end run app requests directly, find rows by id or title, read private view fields and build
 * camera frames.
 */
package cn.cyvoria.mobilerover;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.AdapterView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.openapi.StubWXApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import cn.cyvoria.libui.views.SearchHintFrameView;
import cn.cyvoria.libui.views.XListView;
import cn.cyvoria.mobilerover.activity.LoginActivity;
import cn.cyvoria.mobilerover.activity.MainActivity;
import cn.cyvoria.mobilerover.activity.PopupMenuActivity;
import cn.cyvoria.mobilerover.activity.PopupMenuDynamicActivity;
import cn.cyvoria.mobilerover.activity.ShoppingMallActivity;
import cn.cyvoria.mobilerover.activity.TrafficCardActivity;
import cn.cyvoria.mobilerover.activity.TrafficCardPackageDetailsActivity;
import cn.cyvoria.mobilerover.activity.TrafficCardQueryActivity;
import cn.cyvoria.mobilerover.activity.TrafficCardRechargeActivity;
import cn.cyvoria.mobilerover.activity.TrafficCardRechargeRecordActivity;
import cn.cyvoria.mobilerover.activity.TrafficCardScanActivity;
import cn.cyvoria.mobilerover.activity.WarningDialog;
import cn.cyvoria.mobilerover.bean.Recharge;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.MyUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;
import cn.cyvoria.mobilerover.wxapi.WXPayEntryActivity;
import cn.cyvoria.mobilerover.zxing.activity.CaptureActivity;
import cn.cyvoria.stubserver.Cards;
import cn.cyvoria.stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Traffic cards: the card menu, scan or type, query, package details, recharge and its records. */
public class TrafficCardTest extends AppTestBase {
    /**
     * Card numbers the test server knows. The query, recharge and record assertions depend on
     * their plans, and CARD2's only plan has run out.
     */
    static final String CARD1 = "8986011500000000001", CARD2 = "8986011500000000002";

    @Test
    public void menuOpensMallAndScansWhenNoCardIsSaved() throws Exception {
        loggedIn("13800000031", "secret31");
        MainActivity home = open(MainActivity.class, null);
        click((AdapterView<?>) home.findViewById(R.id.gv_home_widget), R.id.home_widget_traffic_card);
        Activity menu = next(home);
        assertTrue(menu instanceof TrafficCardActivity);
        ListView list = menu.findViewById(R.id.lv_operate_list);

        click(list, R.id.traffic_card_buy);
        Intent mall = started(menu, ShoppingMallActivity.class);
        assertEquals(MRIntents.ACTION_SHOP_HOMEPAGE, mall.getAction());

        // With no card saved, query and recharge both go to the scan screen, told apart by
        // queryRechargeFlag 1 or 2.
        click(list, R.id.traffic_card_query);
        assertEquals(1, started(menu, TrafficCardScanActivity.class).getIntExtra("queryRechargeFlag", 0));
        click(list, R.id.traffic_card_recharge);
        assertEquals(2, started(menu, TrafficCardScanActivity.class).getIntExtra("queryRechargeFlag", 0));

        MyUtils.saveTrafficCardNumberStr(CARD1); // what a successful query leaves behind
        // Once a number is saved, the menu skips scanning and passes that number as cardNo.
        click(list, R.id.traffic_card_query);
        assertEquals(CARD1, started(menu, TrafficCardQueryActivity.class).getStringExtra("cardNo"));
        click(list, R.id.traffic_card_recharge);
        assertEquals(CARD1, started(menu, TrafficCardRechargeActivity.class).getStringExtra("cardNo"));
    }

    @Test
    public void scanScreenChecksTypedNumberAndTakesScannedCode() throws Exception {
        // Built through its controller rather than open() so that newIntent can later be delivered
        // to this same instance.
        ActivityController<TrafficCardScanActivity> screen =
                Robolectric.buildActivity(TrafficCardScanActivity.class, new Intent().putExtra("queryRechargeFlag", 1)).setup();
        TrafficCardScanActivity scan = screen.get();
        EditText number = scan.findViewById(R.id.et_traffic_card_num_scan);
        // A short, spaced-out number fails the scan screen's format check: a toast appears and no
        // screen is started.
        number.setText("8986 0115 0000");
        scan.findViewById(R.id.btn_traffic_card_scan_query_recharge).performClick();
        assertEquals(scan.getString(R.string.text_traffic_card_scan_regex_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());

        scan.findViewById(R.id.btn_traffic_card_scan_start).performClick();
        ShadowActivity.IntentForResult forScan = shadowOf(scan).getNextStartedActivityForResult();
        // Camera permission is granted before CaptureActivity opens, since that activity uses the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = open(CaptureActivity.class, forScan.intent);
        // The activity's private camera field supplies the preview size, so the frames fed in
        // match what the preview callback expects.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is width×height luma bytes plus half as many chroma bytes, so 640×480
        // needs 460800 bytes. Left all zero, it holds no code and the capture screen stays open.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // no code in sight
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame(CARD2, size.width, size.height));
        assertTrue(capture.isFinishing());
        // The capture result is handed back to the scan screen by hand, which puts the scanned
        // number into its field.
        shadowOf(scan).receiveResult(forScan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(CARD2, number.getText().toString());

        scan.findViewById(R.id.btn_traffic_card_scan_query_recharge).performClick();
        assertEquals(CARD2, started(scan, TrafficCardQueryActivity.class).getStringExtra("cardNo"));

        // The recharge screen's "another card" comes back to this screen (singleTask), now for a recharge.
        screen.newIntent(new Intent(scan, TrafficCardScanActivity.class).putExtra("queryRechargeFlag", 2));
        // The new intent clears the typed number and retitles the screen for recharge.
        assertEquals("", number.getText().toString());
        assertEquals(scan.getString(R.string.text_traffic_card_recharge), text(scan, R.id.tv_tiltle));
        number.setText(CARD1);
        scan.findViewById(R.id.btn_traffic_card_scan_query_recharge).performClick();
        assertEquals(CARD1, started(scan, TrafficCardRechargeActivity.class).getStringExtra("cardNo"));
    }

    @Test
    public void queryShowsDataAndValiditySavesNumberAndSwitchesCards() throws Exception {
        loggedIn("13800000032", "secret32");
        MyUtils.saveTrafficCardNumberStr(CARD2); // queried before
        final TrafficCardQueryActivity query = open(TrafficCardQueryActivity.class, new Intent().putExtra("cardNo", CARD1));
        // The ring's inner figure stays empty until the query answer has been handled.
        waitFor(() -> !"".equals(ring(query, R.id.rpb_traffic_card_unuse)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the circles' 100 steps
        assertEquals("2583.50", ring(query, R.id.rpb_traffic_card_unuse));
        assertEquals("1512.50", ring(query, R.id.rpb_traffic_card_use));
        Cards.Plan quarterly = server.cards.cards.get(CARD1).plans.get(1); // in force longest
        // The dates shown are compared with that plan's own start and end, formatted by the same
        // StringUtils call.
        assertEquals(StringUtils.getFormatTime(quarterly.start), text(query, R.id.tv_date_traffic_card_start));
        assertEquals(StringUtils.getFormatTime(quarterly.end), text(query, R.id.tv_date_traffic_card_end));
        // The big text of the days hint carries a trailing space, as the screen sets it.
        assertEquals("50 ", ((SearchHintFrameView) query.findViewById(R.id.view_days_desc_unuse)).getTextBig());
        // Saved numbers are kept as JSON under KEY_TRAFFIC_CARD_NUMBER, and a successful query
        // makes the queried card the currentNumber.
        assertTrue(AppContext.get("KEY_TRAFFIC_CARD_NUMBER", "").contains("\"currentNumber\":\"" + CARD1 + "\""));

        query.findViewById(R.id.btn_traffic_card_package_detail).performClick();
        // The details screen is opened with the very intent the query screen started.
        Activity details = open(TrafficCardPackageDetailsActivity.class, started(query, TrafficCardPackageDetailsActivity.class));
        ListView plans = details.findViewById(R.id.lv_tc_package_details);
        assertEquals(2, plans.getAdapter().getCount());
        TextView title = plans.getAdapter().getView(0, null, plans).findViewById(R.id.tv_item_tc_package_details_title);
        // The first row's title is the details-title string followed by that plan's name.
        assertEquals(details.getString(R.string.text_traffic_card_package_details_title) + "3GB quarterly", title.getText().toString());

        query.findViewById(R.id.tv_traffic_card_num_layout).performClick();
        ShadowActivity.IntentForResult forCard = shadowOf(query).getNextStartedActivityForResult();
        Activity chooser = open(PopupMenuDynamicActivity.class, forCard.intent);
        ListView cards = chooser.findViewById(R.id.lv_popup_menu_dynamic);
        assertEquals(3, cards.getAdapter().getCount()); // the two saved cards, then "another card"
        // Position 1 is the row that leads to CARD2, as the wait below confirms once the chooser's
        // result reaches the query screen.
        cards.performItemClick(null, 1, 1);
        shadowOf(query).receiveResult(forCard.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitFor(() -> AppContext.get("KEY_TRAFFIC_CARD_NUMBER", "").contains("\"currentNumber\":\"" + CARD2 + "\""));
        assertEquals(query.getString(R.string.text_query_traffic_card_num) + CARD2, text(query, R.id.tv_traffic_card_num));
        assertEquals("--", ring(query, R.id.rpb_traffic_card_use)); // its only plan has run out
        assertEquals("--", text(query, R.id.tv_date_traffic_card_end));
    }

    @Test
    public void rechargeOrdersChosenPackageAndUnpaidCreditsNothing() throws Exception {
        loggedIn("13800000033", "secret33");
        TrafficCardRechargeActivity recharge = open(TrafficCardRechargeActivity.class, new Intent().putExtra("cardNo", CARD1));
        TabHost tabs = recharge.findViewById(R.id.th_my_recharge);
        // Waiting for the year_card tab means the package answer has been turned into tabs.
        waitFor(() -> shadowOf(tabs).getSpecByTag("year_card") != null); // four package tabs
        tabs.setCurrentTabByTag("season_card"); // the user picks the Quarterly tab
        // packages() finds whichever tab page lists this title, so position 0 on that page is the
        // package.
        packages(recharge, "3GB quarterly").performItemClick(null, 0, 0);
        recharge.findViewById(R.id.btn_recharge).performClick();
        // Ordering is asynchronous, so the server's order list is polled until the one order
        // appears.
        waitFor(() -> server.cards.orders.size() == 1);
        Cards.Order order = server.cards.orders.get(0);
        assertEquals("3GB quarterly", order.title);
        assertEquals(CARD1, order.card.cardNo);

        Intent forPay = started(recharge, PopupMenuActivity.class);
        Activity payMenu = open(PopupMenuActivity.class, forPay);
        click((AdapterView<?>) payMenu.findViewById(R.id.lv_popup_menu), R.id.pay_by_ali);
        shadowOf(recharge).receiveResult(forPay, shadowOf(payMenu).getResultCode(), shadowOf(payMenu).getResultIntent());
        // Getting the pay order fails with a toast, yet PayTask has by then received order info
        // that names this order's trade number.
        waitFor(() -> recharge.getString(R.string.text_get_payorder_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PayTask.lastOrderInfo.contains("out_trade_no=\"" + order.tradeNo + "\""));
        // Nothing is credited: the order stays unpaid with Alipay recorded, and the card still has
        // its two plans.
        assertEquals("unpaid", order.status);
        assertEquals("Alipay", order.payType);
        assertEquals(2, server.cards.cards.get(CARD1).plans.size());
        assertTrue(AppContext.get("KEY_TRAFFIC_CARD_NUMBER", "").contains(CARD1));
    }

    @Test
    public void recordsGroupOrdersByMonthInPagesAndOpenDetails() throws Exception {
        loggedIn("13800000034", "secret34");
        // Eleven package-1 orders for CARD1, then a package-5 order for CARD2. Only that last
        // order is paid, through its Alipay info and the server's notify.
        for (int i = 0; i < 11; i++) order(CARD1, "1");
        String last = order(CARD2, "5");
        call(h -> NetWorkRequest.createAliPayInfo(AppContext.getInstance(), last, 1, h));
        assertTrue(server.cards.notifyCardPaid(last));
        // Order 0 moves back 11×31 = 341 days and order 10 back 31 days, while the paid order
        // stays at the present. Since each step is at least a month, the twelve orders fall in
        // twelve different months.
        for (int i = 0; i < 11; i++) server.cards.orders.get(i).time -= (11 - i) * 31 * 86400L; // one a month back

        Activity records = open(TrafficCardRechargeRecordActivity.class, null);
        XListView list = records.findViewById(R.id.slv_tc_recharge_record);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 20); // first page: ten months, a tag row and an order each
        View newest = rows.getView(1, null, list);
        assertEquals("12GB yearly", ((TextView) newest.findViewById(R.id.tv_tc_recharge_record_item_title)).getText().toString());
        assertEquals("paid", ((TextView) newest.findViewById(R.id.tv_tc_recharge_record_item_status)).getText().toString());
        // Row 0 is a month tag and row 1 the newest, paid order. Row 2 is the previous month's tag
        // and row 3 its unpaid order.
        assertEquals("unpaid", ((TextView) rows.getView(3, null, list).findViewById(R.id.tv_tc_recharge_record_item_status)).getText().toString());
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick(); // load more
        // The second page adds the last two orders, each with its tag row: 20 + 4 = 24.
        waitFor(() -> rows.getCount() == 24);

        list.performItemClick(null, 2, 1); // under the pull-refresh header and this month's tag
        Activity details = next(records);
        // The details screen loads the order from the server and is complete once the status reads
        // paid.
        waitFor(() -> "paid".equals(text(details, R.id.tv_trade_status)));
        Cards.Order paid = server.cards.order(last);
        assertEquals("280.00", text(details, R.id.tv_money));
        assertEquals("Alipay", text(details, R.id.tv_payment_method));
        assertEquals(CARD2, text(details, R.id.tv_recharge_number));
        assertEquals(last, text(details, R.id.tv_merchant_number));
        // The transaction number was set by the server's notify, so it is compared with the
        // server's stored order.
        assertEquals(paid.transactionNo, text(details, R.id.tv_trade_number));
    }

    @Test
    public void serverErrorsAndPayResultsNeverCreditACard() throws Exception {
        loggedIn("13800000035", "secret35");
        Activity query = open(TrafficCardQueryActivity.class, new Intent().putExtra("cardNo", "8986000000000000099"));
        // An unknown card number brings the server's error message as a toast, and no number is
        // saved.
        waitFor(() -> "No traffic card with number 8986000000000000099".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", AppContext.get("KEY_TRAFFIC_CARD_NUMBER", ""));

        TrafficCardRechargeActivity recharge = open(TrafficCardRechargeActivity.class, new Intent().putExtra("cardNo", CARD1));
        TabHost tabs = recharge.findViewById(R.id.th_my_recharge);
        waitFor(() -> shadowOf(tabs).getSpecByTag("year_card") != null);
        recharge.findViewById(R.id.btn_recharge).performClick();
        // Recharging before a package is chosen only shows a toast.
        assertEquals(recharge.getString(R.string.text_toast_choose_package), ShadowToast.getTextOfLatestToast());
        packages(recharge, "1GB monthly").performItemClick(null, 0, 0);
        recharge.findViewById(R.id.btn_recharge).performClick();
        waitFor(() -> server.cards.orders.size() == 1);
        Cards.Order order = server.cards.orders.get(0);

        // WeChat says paid: the app shows it, the server still waits for the pay provider's notify
        StubWXApi.setNextPayResult(0);
        answer(recharge, PopupMenuActivity.class, R.id.pay_by_wx, null);
        // StubWXApi keeps the last pay request, and its prepayId is the trade number prefixed with
        // "wx".
        waitFor(() -> StubWXApi.lastPayReq != null);
        open(WXPayEntryActivity.class, started(recharge, WXPayEntryActivity.class));
        assertEquals(recharge.getString(R.string.pay_errcode_success), ShadowToast.getTextOfLatestToast());
        assertEquals("wx" + order.tradeNo, StubWXApi.lastPayReq.prepayId);
        assertEquals("unpaid", order.status);
        assertEquals(2, server.cards.cards.get(CARD1).plans.size());

        // Only the server's notify adds the plan. A second notify for the same trade returns false
        // and adds nothing.
        assertTrue(server.cards.notifyCardPaid(order.tradeNo));
        assertEquals(3, server.cards.cards.get(CARD1).plans.size());
        assertFalse(server.cards.notifyCardPaid(order.tradeNo)); // credited once
    }

    @Test
    public void tokenErrorOnTheQueryScreenLeadsToLogin() throws Exception {
        loggedIn("13800000036", "secret36");
        server.accounts.tokenSeriousMs = 0; // the login has timed out on the server
        TrafficCardQueryActivity query = open(TrafficCardQueryActivity.class, new Intent().putExtra("cardNo", CARD1));
        // The token error makes the query screen start WarningDialog for a result. The wait ends
        // only once that dialog is the next one pending.
        waitFor(() -> shadowOf(query).peekNextStartedActivityForResult() != null
                && shadowOf(query).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(WarningDialog.class.getName()));
        ShadowActivity.IntentForResult warning = shadowOf(query).getNextStartedActivityForResult();
        Activity dialog = open(WarningDialog.class, warning.intent);
        // Pressing the dialog's right button and handing its result back sends the user to
        // LoginActivity and finishes the query screen.
        dialog.findViewById(R.id.btn_warning_dialog_right).performClick();
        shadowOf(query).receiveResult(warning.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(query).getNextStartedActivity().getComponent().getClassName());
        assertTrue(query.isFinishing());
    }

    @Test
    public void rechargeAndRecordAnswersWithoutTheirListsStillReachTheScreens() throws Exception {
        loggedIn("13800000037", "secret37");
        // These answers carry no package or record lists. The recharge screen must still take its
        // answer with no tabs, and the records screen must end its refresh with no rows.
        server.register("getTrafficCardRecharge", r -> StandInServer.map("card_no", CARD1, "carrier", "China Mobile"));
        server.register("getTrafficCardRechargeRecord", r -> StandInServer.map());
        TrafficCardRechargeActivity recharge = open(TrafficCardRechargeActivity.class, new Intent().putExtra("cardNo", CARD1));
        waitFor(() -> AppContext.get("KEY_TRAFFIC_CARD_NUMBER", "").contains(CARD1)); // the screen took the answer
        assertEquals(0, ((TabHost) recharge.findViewById(R.id.th_my_recharge)).getTabWidget().getTabCount());

        XListView list = open(TrafficCardRechargeRecordActivity.class, null).findViewById(R.id.slv_tc_recharge_record);
        // The header's time text is read from a private field and is filled once the refresh ends.
        waitFor(() -> ((TextView) ReflectionHelpers.getField(list, "mHeaderTime")).length() > 0); // refresh finished
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void queryHintTakesWhatIsSetOnItAndStaysInsideItself() throws Exception {
        loggedIn("13800000038", "secret38");
        TrafficCardQueryActivity query = open(TrafficCardQueryActivity.class, new Intent().putExtra("cardNo", CARD1));
        SearchHintFrameView hint = query.findViewById(R.id.view_days_desc_unuse);
        waitFor(() -> "50 ".equals(hint.getTextBig()));
        // Wrap content lets the hint's width and height follow its text, so the measurements below
        // change with it.
        hint.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT; // as wide as its text
        hint.requestLayout();
        layOut(query);
        int width = hint.getWidth(), height = hint.getHeight();
        // A longer big text must widen the view, and a larger text size must heighten it.
        hint.setTextBig("365 ");
        layOut(query);
        assertTrue(hint.getWidth() > width);
        hint.setTextSizeBig(40); // twice the layout's 20sp
        layOut(query);
        assertTrue(hint.getHeight() > height);

        hint.setTextColorBig(Color.BLUE);
        hint.setTranslationX(40); // the parent moves it; its own drawing stays at its left edge
        Bitmap drawn = Bitmap.createBitmap(hint.getWidth(), hint.getHeight(), Bitmap.Config.ARGB_8888);
        hint.draw(new Canvas(drawn));
        // A pixel just inside the left edge and below the arrow has the hint's background colour,
        // so the drawing is not shifted by the translation.
        assertEquals(query.getResources().getColor(R.color.hint_bg_color), drawn.getPixel(2, (int) hint.getArrowHeight() + 2));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        // Some pixel in the colour just set shows the big text is drawn in it.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p == Color.BLUE));
    }

    @Test
    public void menuRowsHandedToAnotherEntryShowThatEntry() throws Exception {
        Activity menu = open(TrafficCardActivity.class, null);
        ListView list = menu.findViewById(R.id.lv_operate_list);
        ListAdapter rows = list.getAdapter();
        // As the list does when it recycles: the query row's view comes back for the recharge row,
        // the divider's for the buy row.
        View recharge = rows.getView(3, rows.getView(2, null, list), list);
        // The recycled query row's view must show the recharge title and a visible divider.
        assertEquals(menu.getString(R.string.text_traffic_card_recharge), ((TextView) recharge.findViewById(R.id.tv_list_item_title)).getText().toString());
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.iv_list_item_divider_line).getVisibility());
        View buy = rows.getView(0, rows.getView(1, null, list), list);
        // The buy row's title must replace whatever the divider row's view held.
        assertEquals(menu.getString(R.string.text_traffic_card_buy), ((TextView) buy.findViewById(R.id.tv_list_item_title)).getText().toString());
    }

    @Test
    public void queryCirclesGrowWhileTheScreenRunsAndACardWithoutPlanListShowsItsDays() throws Exception {
        loggedIn("13800000037", "secret37");
        TrafficCardQueryActivity query = open(TrafficCardQueryActivity.class, new Intent().putExtra("cardNo", CARD1));
        waitFor(() -> !"".equals(ring(query, R.id.rpb_traffic_card_unuse)));
        // Queried again: handling the answer leaves the main thread between the circles' 100 steps,
        // 50 ms apart, instead of sleeping through them.
        long start = System.currentTimeMillis();
        TrafficCardQueryActivity again = open(TrafficCardQueryActivity.class, new Intent().putExtra("cardNo", CARD1));
        waitFor(() -> !"".equals(ring(again, R.id.rpb_traffic_card_unuse)));
        // Sleeping through 100 steps 50 ms apart would take 5 s, so finishing in under 3 s shows
        // the answer is handled without blocking.
        assertTrue(System.currentTimeMillis() - start < 3000);

        long now = System.currentTimeMillis() / 1000;
        // valid_start is ten days back and valid_end twenty days ahead, with surplus_date 20 and
        // an empty data_plan_list. The screen must take its dates and days from these fields.
        server.register("getTrafficCardQuery", r -> StandInServer.map("card_no", CARD2, "data_used", "0", "data_rest", "0",
                "valid_start", String.valueOf(now - 10 * 86400), "valid_end", String.valueOf(now + 20 * 86400),
                "surplus_date", "20", "data_plan_list", new ArrayList<>()));
        TrafficCardQueryActivity planless = open(TrafficCardQueryActivity.class, new Intent().putExtra("cardNo", CARD2));
        waitFor(() -> !"--".equals(text(planless, R.id.tv_date_traffic_card_end)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the days-left hint slides in
        assertEquals("20 ", ((SearchHintFrameView) planless.findViewById(R.id.view_days_desc_unuse)).getTextBig());
    }

    @Test
    public void rechargeKeepsItsCardWhenTheUserGoesToScanAnother() throws Exception {
        loggedIn("13800000038", "secret38");
        TrafficCardRechargeActivity recharge = open(TrafficCardRechargeActivity.class, new Intent().putExtra("cardNo", CARD1));
        TabHost tabs = recharge.findViewById(R.id.th_my_recharge);
        waitFor(() -> shadowOf(tabs).getSpecByTag("year_card") != null);
        recharge.findViewById(R.id.rl_recharge_strip).performClick();
        Intent forCard = started(recharge, PopupMenuDynamicActivity.class);
        Activity chooser = open(PopupMenuDynamicActivity.class, forCard);
        ListView cards = chooser.findViewById(R.id.lv_popup_menu_dynamic);
        cards.performItemClick(null, cards.getCount() - 1, cards.getCount() - 1); // "another card"
        shadowOf(recharge).receiveResult(forCard, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Choosing another card starts the scan screen for a recharge, with flag 2.
        assertEquals(2, started(recharge, TrafficCardScanActivity.class).getIntExtra("queryRechargeFlag", 0));

        // Back without a scan: the packages still shown are the first card's, and so is the order.
        packages(recharge, "1GB monthly").performItemClick(null, 0, 0);
        // Without a scan result, the recharge screen still orders for CARD1.
        recharge.findViewById(R.id.btn_recharge).performClick();
        waitFor(() -> server.cards.orders.size() == 1);
        assertEquals(CARD1, server.cards.orders.get(0).card.cardNo);
    }

    @Test
    public void aFailedLoadMoreOfRecordsAsksForThatPageAgain() throws Exception {
        loggedIn("13800000039", "secret39");
        for (int i = 0; i < 10; i++) order(CARD1, "1");
        // Order i moves back i×31 days, so the ten orders fill ten months and exactly one page of
        // 20 rows.
        for (int i = 0; i < 10; i++) server.cards.orders.get(i).time -= i * 31 * 86400L; // ten months, a full page
        Activity records = open(TrafficCardRechargeRecordActivity.class, null);
        XListView list = records.findViewById(R.id.slv_tc_recharge_record);
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 20);

        List<String> asked = new CopyOnWriteArrayList<>();
        // From now on, every record request notes its page and fails with code 40001.
        server.register("getTrafficCardRechargeRecord", r -> {
            asked.add(r.get("page"));
            throw new StandInServer.Fail(40001, "Try again later");
        });
        // The footer's first child is the load-more control. It is clicked once to fail and once
        // to retry.
        View loadMore = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        loadMore.performClick();
        waitFor(() -> "Try again later".equals(ShadowToast.getTextOfLatestToast()));
        loadMore.performClick();
        waitFor(() -> asked.size() == 2);
        // Both requests ask for page 2, so the failure did not advance the page counter.
        assertEquals(Arrays.asList("2", "2"), asked);
    }

    // ---- helpers ----

    /** A card order made the way the recharge screen makes it; its trade number. */
    static String order(String cardNo, String packageId) throws Exception {
        // The server's answer to createFlowCardOrder is the new order's trade number.
        return (String) call(h -> NetWorkRequest.createFlowCardOrder(AppContext.getInstance(), cardNo, packageId, h));
    }

    /** Runs one of the app's requests and waits for its answer. */
    static Object call(Consumer<CyvoRiaResponseHandler> request) throws Exception {
        // A one-element array lets the anonymous handler hand out its result while the wait polls
        // for it. A success that carries null leaves out[0] null, so the wait does not end on it.
        final Object[] out = new Object[1];
        request.accept(new CyvoRiaResponseHandler() {
            public void onSuccess(int statusCode, Object obj) {
                out[0] = obj;
            }

            public void onError(int errCode, String errMsg) {
                // Errors throw from inside the handler, on whichever thread calls it.
                throw new AssertionError(errCode + " " + errMsg);
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** The package list of the recharge screen's tab page that offers the package titled so. */
    static ListView packages(Activity recharge, String title) {
        // Searches every page of the pager, then every row on it, by the Recharge item's title,
        // and throws if no page has the title.
        ViewGroup pager = recharge.findViewById(R.id.vp_recharge_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView l = pager.getChildAt(i).findViewById(R.id.lv_recharge_list);
            for (int p = 0; p < l.getAdapter().getCount(); p++) {
                if (((Recharge) l.getAdapter().getItem(p)).getTitle().equals(title)) return l;
            }
        }
        throw new AssertionError("no package " + title);
    }

    /** Clicks the row of a list or grid whose item id is itemId. */
    static void click(AdapterView<?> list, int itemId) {
        // Matches on getItemId rather than position, and passes both the found position and the id
        // to performItemClick.
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (list.getAdapter().getItemId(p) == itemId) {
                list.performItemClick(null, p, itemId);
                return;
            }
        }
        throw new AssertionError("no row " + itemId);
    }

    /** The figure shown inside a RoundProgressBar. */
    static String ring(Activity a, int id) {
        // mInnerCount is a private field of the ring view, read by reflection.
        return ReflectionHelpers.getField(a.findViewById(id), "mInnerCount");
    }

    /** A camera preview frame (NV21) showing a QR code of text. */
    static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code is encoded as a square half the frame height wide, e.g. 240×240 in a 640×480
        // frame.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 fills the chroma half with neutral values, and the loop below overwrites the first
        // width×height luma bytes.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // These offsets centre the matrix: in a 640×480 frame with a 240 matrix, mx = x −
                // 200 and my = y − 120. Pixels outside that square come out white.
                int mx = x - (width - m.getWidth()) / 2, my = y - (height - m.getHeight()) / 2;
                boolean dark = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                // Dark modules become luma 0 and everything else 255.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
