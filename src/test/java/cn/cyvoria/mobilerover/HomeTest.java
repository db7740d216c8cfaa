/*
 * Checks the home screen against the server: the advert banner, the gain, third-party, company and
 * group grids, the counts, and where each shortcut leads for a member and for a guest. It also
 * covers what home shows with the server down and after the account logs in elsewhere. home opens
 * the screen and waits for the pop-up it starts on every opening, keeping that intent in popup.
 * WebViews have no engine here, so load fetches the page itself and reports its title.
 */
package cn.cyvoria.mobilerover;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.StubWXApi;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cyvoria.mobilerover.activity.*;
import cn.cyvoria.mobilerover.bean.MyAdvert;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.stubserver.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: adverts, grids and counts from the server, where its entries lead, and the third-party pages. */
public class HomeTest extends AppTestBase {

    /** The screens the shortcut grid opens, in grid order. */
    static final String[] SHORTCUTS = {"MyTraffic", "MyTrafficCoin", "RedEnvelop", "ChargeBill", "TrafficCard",
            "SimCard", "OfficialAccounts", "Proclamation", "Message", "Income", "Friend", "UserInfo", "Invite",
            "Help", "Settings", "ShoppingMall"};

    static void click(Activity a, int listId, int position) {
        AbsListView list = (AbsListView) a.findViewById(listId);
        // The row view comes from getView so the click listener gets a real row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The short name of the screen the activity started last, or null. */
    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // For example, ".activity.MyTrafficActivity" becomes "MyTraffic".
        return i == null ? null : i.getComponent().getShortClassName().replace(".activity.", "").replace("Activity", "");
    }

    /** The logged-in home, once the special proclamation has popped up (which it does on every opening). */
    static MainActivity home() throws Exception {
        final MainActivity home = open(MainActivity.class, null);
        // The lambda stores the intent in the static popup.
        waitFor(() -> (popup = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(DiscountDialog.class.getName(), popup.getComponent().getClassName());
        return home;
    }

    /**
     * Static so the lambda in home can assign it; the first test opens it afterwards.
     */
    static Intent popup;

    /** Makes the logged-in account a member of the seed's company, on the server and in the app. */
    static Account companyUser(Account a) {
        // Company 1 is the seed's company.
        a.isCompanyUser = 1;
        a.companyId = 1;
        User u = AppContext.getInstance().getLoginUser();
        // The app keeps its own saved User, so the flag is set there too.
        u.setIsCompanyUser(1);
        AppContext.getInstance().saveUserInfo(u);
        return a;
    }

    /** Plays the missing browser engine: fetches the web view's page and reports its title. Answers the HTML. */
    static String load(WebView web) throws Exception {
        Scanner in = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8");
        // With "\\A" as delimiter the whole stream is read as one token.
        String html = in.useDelimiter("\\A").next();
        in.close();
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html);
        assertTrue(m.find());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // With no chrome client set, the title is not reported.
        if (chrome != null) chrome.onReceivedTitle(web, m.group(1));
        return html;
    }

    @Test
    public void afterLoginHomeShowsTheServersAdvertsAndCountsAndOpensEachShortcut() throws Exception {
        final Account a = loggedIn("13800000010", "secret");
        // Server values the home must come to show.
        a.coin = 120;
        a.invitedCoin = 30;
        a.rate = 0.2f;
        server.messages.addMessage(a, "Hello", "Welcome");
        MainActivity home = home();
        final AbsListView gain = (AbsListView) home.findViewById(R.id.gv_home_gain);
        // Waits for the gain grid's two entries and for the user's fields refreshed from the
        // server.
        waitFor(() -> gain.getAdapter().getCount() == 2 && AppContext.getInstance().getLoginUser().getInvitedCoin() == 30
                && AppContext.getInstance().getLoginUser().getMessageNumber() == server.messages.unread(a));
        User u = AppContext.getInstance().getLoginUser();
        assertEquals("Coins: 120", text(home, R.id.tv_home_coin));
        assertEquals(0.2f, u.getRate(), 1e-6);
        assertEquals(View.GONE, home.findViewById(R.id.ll_home_company).getVisibility());
        ViewPager banner = (ViewPager) home.findViewById(R.id.vp_home_advert);
        assertEquals(2, banner.getAdapter().getCount());
        // The same two adverts are kept by MyAdvert, and the server-down test relies on them.
        assertEquals(2, MyAdvert.getCookieAd().size());
        assertEquals(3, ((AbsListView) home.findViewById(R.id.gv_home_thirdpart)).getAdapter().getCount());
        // the special proclamation (jump type 8: its button opens the page in the browser)
        DiscountDialog dialog = open(DiscountDialog.class, popup);
        assertEquals("Have a look", text(dialog, R.id.btn_activity_dialog));
        dialog.findViewById(R.id.btn_activity_dialog).performClick();
        Intent browser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The button opens the IoT card URL in an external browser.
        assertEquals(NetWorkRequest.getIoTCardUrl(), browser.getDataString());

        banner.getChildAt(0).performClick();
        Intent ad = shadowOf(home).getNextStartedActivity();
        assertEquals(MRIntents.ACTION_OPEN_WEBVIEW, ad.getAction());
        IntroduceActivity page = (IntroduceActivity) open(IntroduceActivity.class, ad);
        load(page.mWebView);
        assertEquals("Product introduction", page.mTvTitle.getText().toString());
        click(home, R.id.gv_home_gain, 1);
        // The second gain entry opens the red envelope description page.
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra(MRIntents.EXTRA_URL).endsWith("html/red_envelop_desc.html"));

        assertEquals(SHORTCUTS.length, ((AbsListView) home.findViewById(R.id.gv_home_widget)).getAdapter().getCount());
        for (int i = 0; i < SHORTCUTS.length; i++) {
            click(home, R.id.gv_home_widget, i);
            // Each click starts one screen, and started consumes its intent.
            assertEquals(SHORTCUTS[i], started(home));
        }
    }

    @Test
    public void aThirdPartyServiceOpensWithItsTitleAndSharesThroughItsMenu() throws Exception {
        loggedIn("13800000011", "secret");
        MainActivity home = home();
        click(home, R.id.gv_home_thirdpart, 2);
        ThirdPartActivity page = (ThirdPartActivity) next(home);
        assertEquals(MRIntents.ACTION_SERVICE_HOTEL, page.getIntent().getAction());
        load(page.mWebView);
        assertEquals("Hotels", page.mTvTitle.getText().toString());

        page.mTitleMoreBtn.performClick();
        assertTrue(page.mTitleMorePopup.isShowing());
        ListView menu = (ListView) page.mTitleMorePopup.getContentView().findViewById(R.id.title_list_dynamic);
        assertEquals(3, menu.getAdapter().getCount());
        // Position 1 sends a timeline share request through the share API.
        menu.performItemClick(null, 1, 0);
        SendMessageToWX.Req req = (SendMessageToWX.Req) StubWXApi.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Hotels", req.message.title);
        assertEquals(NetWorkRequest.getThirdPartSharePage(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The menu closes after a pick, so it is opened again.
        page.mTitleMoreBtn.performClick();
        // Position 2 passes its share parameters to the other share API.
        menu.performItemClick(null, 2, 0);
        assertEquals(NetWorkRequest.getThirdPartSharePage(), Tencent.lastShareParams.getString(Tencent.SHARE_TARGET_URL));
    }

    @Test
    public void aGuestSeesTheLocalAdvertAndIsSentToLoginByTheShortcutsThatNeedAnAccount() throws Exception {
        MainActivity home = open(MainActivity.class, null);
        // Guests see no counts.
        assertEquals(View.GONE, home.findViewById(R.id.ll_home_counts).getVisibility());
        ViewPager banner = (ViewPager) home.findViewById(R.id.vp_home_advert);
        assertEquals(1, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        // The local advert starts nothing.
        assertNull(started(home));
        for (int i = 0; i < SHORTCUTS.length; i++) {
            click(home, R.id.gv_home_widget, i);
            // Only Help and SimCard open without an account.
            assertEquals(SHORTCUTS[i].equals("Help") || SHORTCUTS[i].equals("SimCard") ? SHORTCUTS[i] : "Login", started(home));
        }
    }

    @Test
    public void withTheServerDownHomeShowsTheLastAdvertsAndTheStoredCounts() throws Exception {
        Account a = loggedIn("13800000012", "secret");
        a.coin = 75;
        final MainActivity first = home();
        waitFor(() -> AppContext.getInstance().getLoginUser().getCoin() == 75 && ((ViewPager) first.findViewById(R.id.vp_home_advert)).getAdapter().getCount() == 2);
        // The next home must fall back to what it stored.
        server.stop();
        MainActivity home = open(MainActivity.class, null);
        // The network-error toast shows that the home's request failed.
        waitFor(() -> home.getString(R.string.text_networt_exception).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp_home_advert)).getAdapter().getCount());
        assertEquals("Coins: 75", text(home, R.id.tv_home_coin));
    }

    @Test
    public void companyUsersSeeTheirCompanyAndTheGroupIncome() throws Exception {
        Account a = companyUser(loggedIn("13800000013", "secret"));
        server.coins.income(a, 50, "Invite reward");
        MainActivity home = home();
        final AbsListView companies = (AbsListView) home.findViewById(R.id.gv_home_company);
        final AbsListView group = (AbsListView) home.findViewById(R.id.gv_home_group);
        waitFor(() -> companies.getAdapter().getCount() == 1 && group.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home_company).getVisibility());
        View row = companies.getChildAt(0);   // a row of its own would load the logo a second time, and race the grid's load
        assertEquals("Example Logistics", ((TextView) row.findViewById(R.id.tv_company_name)).getText().toString());
        final int[] changes = {0};
        // Counts every data-change notice from here on.
        companies.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });
        final ImageView icon = (ImageView) companies.getChildAt(0).findViewById(R.id.iv_company_icon);
        // The 64-pixel width marks the server's logo.
        waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64); // the company's logo
        assertEquals(0, changes[0]); // the logo shown, the grid is not reloaded
        // The group row is built fresh from its adapter.
        row = group.getAdapter().getView(0, null, group);
        assertEquals("Invite reward", ((TextView) row.findViewById(R.id.tv_list_item_title)).getText().toString());
        assertEquals("+50", ((TextView) row.findViewById(R.id.tv_list_item_icon)).getText().toString());
    }

    @Test
    public void whenTheAccountLogsInElsewhereHomeAsksOnceToLogInAgain() throws Exception {
        final Account a = loggedIn("13800000014", "secret");
        final String old = a.token;
        // A second login issues a new token, leaving the app's saved token stale.
        NetWorkRequest.login(AppContext.getInstance(), a.telephone, a.pwd, new CyvoRiaResponseHandler() {
            public void onSuccess(int statusCode, Object obj) {
            }

            public void onError(int errCode, String errMsg) {
            }
        });
        waitFor(() -> !old.equals(a.token));
        final MainActivity home = open(MainActivity.class, null);
        final Intent[] warning = new Intent[1];
        waitFor(() -> (warning[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(WarningDialog.class.getName(), warning[0].getComponent().getClassName());
        // Sleeping and idling again gives any second warning time to appear, so the assertion
        // below proves the home asks only once.
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(shadowOf(home).getNextStartedActivity());
        // The right button of the warning is the one that leads to login again.
        shadowOf(home).receiveResult(warning[0], Activity.RESULT_OK, new Intent().putExtra("itemId", R.id.btn_warning_dialog_right));
        assertEquals("Login", started(home));
        // The app is logged out as well.
        assertFalse(AppContext.getInstance().isLogin());
    }
}
