/*
 * Drives the coin, data-plan and payment screens against the server and checks both what they show
 * and what the server's account records. Before each test a logged-in account is created. Tests
 * then change its coin or flow fields directly on the server and read them back through the app.
 * Screens are reached from the home grid through home and click, while call runs requests directly
 * and rowsOf reads list contents without the header and footer wrapper. Dialog screens are
 * answered by delivering results, and waitFor polls until the network answers arrive.
 */
package cn.cyvoria.mobilerover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cyvoria.libui.views.MyGridView;
import cn.cyvoria.libui.views.MyViewPager;
import cn.cyvoria.mobilerover.activity.*;
import cn.cyvoria.mobilerover.bean.Order;
import cn.cyvoria.mobilerover.bean.SignIncome;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.stubserver.Account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Coins, data plans and payment: my traffic, my coins, sign-in, exchange, charge, bills, income. */
public class CoinsTest extends AppTestBase {
    // 1390... is China Mobile in Guangzhou, Guangdong (seed): city plan 5 is 500MB for 60 coins, 7 days.
    static final String PHONE = "13900000001", PWD = "pay123";
    /**
     * The server's tip text; the screens show it after a "Tip: " prefix.
     */
    static final String TIP = "Pay with coins: sign in daily and invite friends to earn them.";
    /**
     * The server-side record of the logged-in user; changing its fields changes what the server
     * answers to the app.
     */
    Account me;

    @Before
    public void logIn() throws Exception {
        me = loggedIn(PHONE, PWD);
    }

    @Test
    public void myTrafficShowsServerTrafficAndCarrierAndOpensExchangeAndCharge() throws Exception {
        me.coin = 100;
        // Buying plan 2 gives the account data to show, and a successful payOrder answers null.
        Order o = (Order) call(h -> NetWorkRequest.getOrderInfo(AppContext.getInstance(), 2, PHONE, h));
        assertNull(call(h -> NetWorkRequest.payOrder(AppContext.getInstance(), o.getTradeNo(), h)));
        Activity traffic = click(home(me), R.id.home_widget_my_traffic);
        ImageView wave = traffic.findViewById(R.id.riv_traffic_wave);
        int moves = 0;
        for (int ms = 0; ms < 1200; ms += 100) {   // the wave moves every 300 ms, the first time 200 ms in
            Drawable before = wave.getDrawable();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A move counts only when a different Drawable object has been set.
            if (wave.getDrawable() != before) moves++;
        }
        // Moves at 200, 500, 800 and 1100 ms fall inside the 1200 ms stepped through, hence four.
        assertEquals(4, moves);
        ListView rows = traffic.findViewById(R.id.lv_my_traffic);
        // Row 0 is the phone, row 1 the carrier and row 2 the data left; the last two come from
        // the server, hence the wait.
        waitFor(() -> summary(rows, 2).equals("100MB") && summary(rows, 1).equals("China Mobile"));
        assertEquals("100MB", text(traffic, R.id.tv_traffic_wave_rest));
        assertEquals(PHONE, summary(rows, 0));
        traffic.findViewById(R.id.btn_exchange_traffic).performClick();
        // started also drains whatever else was started in between.
        started(traffic, ExchangeActivity.class);
        traffic.findViewById(R.id.btn_buy_traffic).performClick();
        started(traffic, ChargeTrafficActivity.class);
    }

    @Test
    public void myCoinsShowsServerBalanceAndOpensItsEntries() throws Exception {
        MainActivity home = home(me);
        // Set after home has loaded 0, so showing 42 proves the coins screen fetches the balance
        // again.
        me.coin = 42;
        Activity coins = click(home, R.id.home_widget_my_coin);
        waitFor(() -> text(coins, R.id.tv_traffic_coin_count).equals("42"));
        ListView menu = coins.findViewById(R.id.lv_my_traffic_coin);
        // Menu rows in order, each with the screen it starts.
        Class<?>[] opens = {SignActivity.class, ChargeTrafficActivity.class, MyBillActivity.class, IntroduceActivity.class};
        Intent last = null;
        for (int i = 0; i < opens.length; i++) {
            // A null view is enough, since the item id comes from the adapter.
            menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
            last = started(coins, opens[i]);
        }
        // The last row opens the introduce screen on the coin manual page.
        assertTrue(last.toUri(0).contains("coin_manual.html"));
        coins.findViewById(R.id.btn_buy_traffic_coin).performClick();
        started(coins, ChargeCoinActivity.class);
    }

    @Test
    public void signingInAddsTheServersCoinsOnceADay() throws Exception {
        Activity coins = click(home(me), R.id.home_widget_my_coin);
        ((ListView) coins.findViewById(R.id.lv_my_traffic_coin)).performItemClick(null, 0, R.id.my_coin_daily_sign);
        // Row 0 starts the daily sign screen, which next opens.
        Activity sign = next(coins);
        TextView button = sign.findViewById(R.id.btn_sign_now);
        button.performClick();
        Intent shown = started(sign, WarningDialog.class);
        // The first day of a streak gives 5 coins, and 0 + 5 makes the balance 5.
        assertEquals("Signed in 1 days in a row, +5 coins", shown.getCharSequenceExtra("description").toString());
        assertEquals("Coin balance: 5", shown.getStringExtra("subdescription"));
        assertEquals(5, me.coin);
        assertEquals(sign.getString(R.string.text_sign_signed), button.getText().toString());
        // Opened again the same day, the server's sign list marks today and the button stays off.
        Activity again = open(SignActivity.class, null);
        waitFor(() -> text(again, R.id.btn_sign_now).equals(sign.getString(R.string.text_sign_signed)));
        assertFalse(again.findViewById(R.id.btn_sign_now).isClickable());
        // A second sign-in the same day is refused with code 20513, and the balance stays at 5.
        assertTrue(call(h -> NetWorkRequest.signIn(again, 0, h)).toString().contains("20513"));
        assertEquals(5, me.coin);
    }

    @Test
    public void signCalendarPagesToTheNextAndPreviousMonth() throws Exception {
        Activity sign = open(SignActivity.class, null);
        MyViewPager pager = sign.findViewById(R.id.vp_calendar);
        // The pager starts on the current month's page.
        int page = pager.getCurrentItem();
        for (int step : new int[]{1, 0, -1}) {   // one page at a time, as a swipe goes
            pager.setCurrentItem(page + step);
            // The expected title is built from today's date shifted by step, so the check holds in
            // any month; Calendar months are zero-based, hence the + 1.
            Calendar month = Calendar.getInstance();
            month.add(Calendar.MONTH, step);
            assertEquals(month.get(Calendar.YEAR) + "/" + (month.get(Calendar.MONTH) + 1), text(sign, R.id.tvCurrentMonth));
        }
    }

    @Test
    public void exchangeBuysAPlanWithCoinsAfterThePayPassword() throws Exception {
        // 100 coins covers the 60-coin plan 5 and leaves 40.
        me.coin = 100;
        Activity traffic = click(home(me), R.id.home_widget_my_traffic);
        traffic.findViewById(R.id.btn_exchange_traffic).performClick();
        Activity ex = next(traffic);
        // The city's plan grid arrives from the server; grid searches the whole view tree for the
        // grid whose first plan id is 5.
        waitFor(() -> grid(ex, 5) != null);
        assertEquals("China Mobile (Guangdong) Guangzhou", text(ex, R.id.tv_location));
        waitFor(() -> text(ex, R.id.tv_mr_prompt).equals("Tip: " + TIP));
        grid(ex, 5).performItemClick(null, 0, 5);
        ex.findViewById(R.id.btn_buy).performClick();
        // A wrong pay password fails verification, and the warning that follows offers a retry
        // through its right button.
        answer(ex, InputDialog.class, R.id.btn_input_dialog_ok, "wrong");
        Intent failed = answer(ex, WarningDialog.class, R.id.btn_warning_dialog_right, null);   // enter it again
        assertEquals(ex.getString(R.string.text_verify_pwd_fail_title), failed.getStringExtra("title"));
        answer(ex, InputDialog.class, R.id.btn_input_dialog_ok, PWD);
        assertEquals("Paid 60 coins for 500MB of data.", started(ex, WarningDialog.class).getStringExtra("description"));
        // 100 - 60 = 40 coins, and flow is kept in KB, so 500MB is 500 * 1024.
        assertEquals(40, me.coin);
        assertEquals(500 * 1024, me.flow);
        // The screen then refreshes its own balance from the server.
        waitFor(() -> text(ex, R.id.tv_recharge_coin_count).equals("40"));
    }

    @Test
    public void chargeBillLooksUpEachNumberSaysItIsComingAndCloses() throws Exception {
        Activity bill = click(home(me), R.id.home_widget_charge_bill);
        // With no number typed, the screen looks up the logged-in phone.
        waitFor(() -> text(bill, R.id.tv_mr_prompt).equals("Tip: " + TIP));
        waitFor(() -> text(bill, R.id.tv_location).equals("China Mobile (Guangdong) Guangzhou"));
        type(bill, R.id.et_phone_num, "18600000000");
        // Typing a new number starts a fresh lookup.
        waitFor(() -> text(bill, R.id.tv_location).equals("China Unicom (Beijing) Beijing"));
        // Charging bills answers with the to-be-developed warning, and closing it finishes the
        // screen.
        Intent warning = answer(bill, WarningDialog.class, R.id.btn_warning_dialog_right, null);
        assertEquals(bill.getString(R.string.text_to_be_developed), warning.getStringExtra("description"));
        assertTrue(bill.isFinishing());
    }

    @Test
    public void myBillListsMoneyAndCoinTradesPageByPage() throws Exception {
        me.coin = 100;
        // Eleven coin spends, one more than the first page of 10 holds.
        for (int i = 1; i <= 11; i++) server.coins.spend(me, 1, "spent " + i);
        String no = (String) call(h -> NetWorkRequest.createOrder(AppContext.getInstance(), 30, h));
        // notifyPaid marks the order paid on the server as a payment notice would; it answers true
        // once it finds the order.
        assertTrue(server.coins.notifyPaid(no));
        Activity coins = click(home(me), R.id.home_widget_my_coin);
        ((ListView) coins.findViewById(R.id.lv_my_traffic_coin)).performItemClick(null, 2, R.id.my_coin_bills);
        Activity bill = next(coins);
        ListView trades = bill.findViewById(R.id.lv_trade_list), coinTrades = bill.findViewById(R.id.lv_cointrans_list);
        // One money trade, and the first 10 coin trades, newest first.
        waitFor(() -> rows(trades) == 1 && rows(coinTrades) == 10);
        // 30 coins bought for 3.00 yuan, 0.10 yuan each.
        assertEquals("Bought 30 coins for 3.00 yuan", cell(trades, 0, R.id.tv_list_item_title));
        assertEquals("+30", cell(trades, 0, R.id.tv_list_item_icon));
        assertEquals("spent 11", cell(coinTrades, 0, R.id.tv_list_item_title));
        assertEquals("-1", cell(coinTrades, 0, R.id.tv_list_item_icon));
        ((TabHost) bill.findViewById(R.id.th_my_bill)).setCurrentTab(1);
        // The next page holds only the oldest trade, so the rows rise to 11 with "spent 1" last.
        loadMore(coinTrades);
        waitFor(() -> rows(coinTrades) == 11);
        assertEquals("spent 1", cell(coinTrades, 10, R.id.tv_list_item_title));
    }

    @Test
    public void incomeListsEarningsAndInvitedCoins() throws Exception {
        // Ten incomes of 1 to 10 coins make 55, and the invite reward of 20 brings the total to
        // 75.
        for (int i = 1; i <= 10; i++) server.coins.income(me, i, "earned " + i);
        Account friend = server.accounts.create("13900000002", "x", "Friend");
        // Linking the friend to this user lets rewardInviter pay this account.
        friend.invitedBy = me.userId;
        server.coins.rewardInviter(friend);
        Activity income = click(home(me), R.id.home_widget_income);
        ListView list = income.findViewById(R.id.lv_income);
        waitFor(() -> rows(list) == 10);
        // The newest entry, the invite reward, comes first.
        assertEquals("Invited Friend", cell(list, 0, R.id.tv_list_item_title));
        assertEquals("+20", cell(list, 0, R.id.tv_list_item_icon));
        // This field shows only the invited coins.
        assertEquals("20" + income.getString(R.string.text_setting_coin), text(income, R.id.rl_income_coins));
        assertEquals("75", text(income, R.id.tv_income_coin));
        loadMore(list);
        waitFor(() -> rows(list) == 11);
        assertEquals("earned 1", cell(list, 10, R.id.tv_list_item_title));
        income.findViewById(R.id.tv_tobuy_coin).performClick();
        started(income, ChargeCoinActivity.class);
        income.findViewById(R.id.btn_invite).performClick();
        // The invite button starts the QR code screen with the personal-invite action.
        assertEquals("cn.cyvoria.mobilerover.ACTION_INVITE_BY_PERSONAL", started(income, CompanyQrcodeActivity.class).getAction());
    }

    @Test
    public void serverGrantsOneSignInADayAndRewardsTheStreak() throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        // A fixed morning; each day's fixed Clock shifts it by whole days so the server sees a new
        // date each time.
        Instant may10 = LocalDate.of(2024, 5, 10).atTime(9, 0).atZone(zone).toInstant();
        int[] coins = {5, 5, 5, 10, 10, 10, 20, -1, 5};   // day 8 is skipped: the streak starts again
        for (int day = 0; day < coins.length; day++) {
            // A negative entry marks a day with no sign-in.
            if (coins[day] < 0) continue;
            server.coins.clock = Clock.fixed(may10.plus(Duration.ofDays(day)), zone);
            SignIncome got = (SignIncome) call(h -> NetWorkRequest.signIn(AppContext.getInstance(), 0, h));
            assertEquals(coins[day], got.getCoin());
            // The streak is day + 1, except after the gap, where day 8 starts again at 1.
            assertEquals(day == 8 ? 1 : day + 1, got.getContinueSignDays());
            assertEquals(me.coin, got.getCoinTotal());
            // A second request on the same clock day is refused.
            assertEquals("java.lang.Exception: 20513", call(h -> NetWorkRequest.signIn(AppContext.getInstance(), 0, h)).toString());
        }
        // 5 * 3 + 10 * 3 + 20 + 5 = 70.
        assertEquals(70, me.coin);
        // Eight days were signed, because index 7 was skipped.
        assertEquals(8, ((int[]) call(h -> NetWorkRequest.getSignList(AppContext.getInstance(), 0, 0, h))).length);
    }

    // ---- helpers ----

    /** The home screen once it shows the server's balance. */
    static MainActivity home(Account me) throws Exception {
        MainActivity home = open(MainActivity.class, null);
        // Waiting for the refreshed balance makes sure the home's server calls have come back.
        waitFor(() -> AppContext.getInstance().getLoginUser().getCoin() == me.coin);
        // Dropping the pop-ups home started lets next pick up the screen the click opens.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Clicks the home grid's entry and opens the screen it starts. */
    static Activity click(MainActivity home, int widgetId) throws Exception {
        GridView grid = home.findViewById(R.id.gv_home_widget);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches entries by item id, the widget's R.id value, so the test doesn't depend on
            // the grid's order.
            if (grid.getAdapter().getItemId(i) == widgetId) grid.performItemClick(null, i, widgetId);
        }
        return next(home);
    }

    /** Runs one app request; its result, or an Exception naming the error code. */
    static Object call(Consumer<CyvoRiaResponseHandler> request) throws Exception {
        // Slot 1 marks that an answer arrived, because a success may carry null (as payOrder
        // does), so slot 0 alone cannot signal it.
        final Object[] out = new Object[2];
        request.accept(new CyvoRiaResponseHandler() {
            public void onSuccess(int statusCode, Object obj) {
                out[0] = obj;
                out[1] = true;
            }

            public void onError(int errCode, String errMsg) {
                // An error becomes an Exception whose message is the code, so its toString reads
                // "java.lang.Exception: CODE".
                out[0] = new Exception(String.valueOf(errCode));
                out[1] = true;
            }
        });
        waitFor(() -> out[1] != null);
        return out[0];
    }

    /** The plan grid on show whose first plan is planId, or null. */
    static MyGridView grid(Activity a, long planId) {
        return grid(a.getWindow().getDecorView(), planId);
    }

    static MyGridView grid(View v, long planId) {
        // A depth-first search that returns the first grid whose item at position 0 has this id.
        if (v instanceof MyGridView && ((MyGridView) v).getCount() > 0 && ((MyGridView) v).getItemIdAtPosition(0) == planId) return (MyGridView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MyGridView g = grid(((ViewGroup) v).getChildAt(i), planId);
            if (g != null) return g;
        }
        return null;
    }

    static String tradeNo(String payInfo) {
        // Pulls the quoted out_trade_no value from a pay-info string and fails the test if there
        // is none.
        Matcher m = Pattern.compile("out_trade_no=\"([^\"]+)\"").matcher(payInfo);
        assertTrue(payInfo, m.find());
        return m.group(1);
    }

    static ListAdapter rowsOf(ListView list) {
        ListAdapter a = list.getAdapter();
        // Looking past the header and footer wrapper keeps the load-more footer out of row counts
        // and positions.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int rows(ListView list) {
        return rowsOf(list).getCount();
    }

    static String cell(ListView list, int row, int id) {
        return ((TextView) rowsOf(list).getView(row, null, list).findViewById(id)).getText().toString();
    }

    static String summary(ListView list, int row) {
        return cell(list, row, R.id.tv_list_item_summary);
    }

    /** Taps the list's load-more footer. */
    static void loadMore(ListView list) {
        // The last position of the outer adapter is the footer, and its first child takes the
        // click.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
    }
}
