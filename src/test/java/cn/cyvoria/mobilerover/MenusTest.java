/*
 * Tests the settings, about, help, feedback and web-page screens reached from the home, driving
 * them under Robolectric against the test server. clickRow finds a list row by its item id instead
 * of its position, because the rows a list shows depend on the user. jumps() feeds each
 * ?jumpType=N link of a page's HTML to the WebViewClient and checks the screen started against
 * JUMPS. It returns the digits it saw, so a test can check that every jump type was covered. The
 * home opening, click, load and started helpers come from HomeTest, and shortcut() maps a name to
 * its index in HomeTest.SHORTCUTS.
 */
package cn.cyvoria.mobilerover;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cyvoria.mobilerover.activity.*;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.stubserver.Account;

import static cn.cyvoria.mobilerover.HomeTest.click;
import static cn.cyvoria.mobilerover.HomeTest.home;
import static cn.cyvoria.mobilerover.HomeTest.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menus the home opens (settings, about, help and feedback) and the app's web pages. */
public class MenusTest extends AppTestBase {

    /** The screen each MRConstants.WEBORAD_JUMP_TYPE_* names (jumptype_items). */
    static final String[] JUMPS = {null, "ChargeCoin", "ChargeTraffic", "ChargeBill", "Sign", "TrafficCard",
            "TrafficCardRecharge", "RedEnvelop", null};

    /** Clicks the row of the list whose item id is the given R.id. */
    static void clickRow(Activity a, int listId, int rowId) {
        AbsListView list = (AbsListView) a.findViewById(listId);
        // Linear search over the adapter's item ids; the first match is clicked by its position,
        // and no match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == rowId) {
                click(a, listId, i);
                return;
            }
        }
        throw new AssertionError("no row " + rowId);
    }

    static int shortcut(String name) {
        // Index of the name in HomeTest.SHORTCUTS, or -1 when it is absent, which the callers then
        // pass on as a grid position.
        return java.util.Arrays.asList(HomeTest.SHORTCUTS).indexOf(name);
    }

    /** Taps each jump link of the page and checks the screen it opens; answers the jump types seen. */
    static String jumps(BaseWebViewActivity page, String html) {
        // Each link is appended to the page's own loaded URL, so ?jumpType=3 becomes that URL
        // followed by the query.
        String url = shadowOf(page.mWebView).getLastLoadedUrl(), seen = "";
        // Only single-digit jump types match, so group(2) is one character and indexes JUMPS
        // directly.
        Matcher m = Pattern.compile("href=\"(\\?jumpType=(\\d))\"").matcher(html);
        while (m.find()) {
            // true means the client took the link and started a screen instead of letting the
            // WebView load it.
            assertTrue(shadowOf(page.mWebView).getWebViewClient().shouldOverrideUrlLoading(page.mWebView, url + m.group(1)));
            // For example ?jumpType=4 must start the screen named Sign, which is JUMPS[4].
            assertEquals(JUMPS[Integer.parseInt(m.group(2))], HomeTest.started(page));
            // seen keeps one digit per link, duplicates included.
            seen += m.group(2);
        }
        return seen;
    }

    @Test
    public void companyUsersShowMobileSettingRoundTripsAndUpdateAndAboutWork() throws Exception {
        // The Account is the server's own record, so setting showMobile here changes what settings
        // reads when it opens.
        final Account a = HomeTest.companyUser(loggedIn("13800000020", "secret"));
        a.showMobile = 1;
        MainActivity home = home();
        click(home, R.id.gv_home_widget, shortcut("Settings"));
        SettingsActivity settings = (SettingsActivity) next(home);
        // The server's showMobile 1 shows up locally as OFF, and after the toggle 0 shows up as
        // ON, so the two sides keep opposite values for the same state.
        waitFor(() -> "OFF".equals(AppContext.getInstance().getProperty("KEY_FRIEND_CIRCLE_SHOW_MOBILE")));
        AbsListView list = (AbsListView) settings.findViewById(R.id.lv_settings);
        // For a company user the show-mobile switch is the last settings row.
        int row = list.getAdapter().getCount() - 1;
        assertEquals(R.id.sub_settings_show_mobile, list.getAdapter().getItemId(row));
        // getView builds a fresh row for that position; clicking its switch sends the change to
        // the server.
        list.getAdapter().getView(row, null, list).findViewById(R.id.tv_list_item_switchbtn).performClick();
        waitFor(() -> a.showMobile == 0 && "ON".equals(AppContext.getInstance().getProperty("KEY_FRIEND_CIRCLE_SHOW_MOBILE")));

        clickRow(settings, R.id.lv_settings, R.id.sub_settings_sys_update);
        // The test server reports no newer version.
        assertEquals(settings.getString(R.string.text_update_no_update), ShadowToast.getTextOfLatestToast());
        clickRow(settings, R.id.lv_settings, R.id.sub_settings_about);
        assertEquals("About", HomeTest.started(settings));
    }

    /** On a short screen the company user's settings list scrolls; each row keeps its kind, and a switch the server refused turns back. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsRowsSurviveScrollingAndARefusedSwitchTurnsBack() throws Exception {
        HomeTest.companyUser(loggedIn("13800000025", "secret"));
        // A short screen makes the list show fewer rows than it holds, so scrolling has to reuse
        // row views.
        RuntimeEnvironment.setQualifiers("+h120dp");
        SettingsActivity settings = open(SettingsActivity.class, null);
        final AbsListView list = (AbsListView) settings.findViewById(R.id.lv_settings);
        // Waits until the list is laid out with some rows off screen.
        waitFor(() -> list.getChildCount() > 0 && list.getChildCount() < list.getAdapter().getCount());
        for (int step = 0; step < 16; step++) { // down, up, and down to the end
            // Steps 0-4 and 10-15 move down 30 px and steps 5-9 move up 30 px: 11 down and 5 up,
            // 180 px net.
            list.scrollListBy(step < 5 || step > 9 ? 30 : -30);
            // Runs the queued layout so the children match the new scroll position before they are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                long id = list.getAdapter().getItemId(list.getFirstVisiblePosition() + i);
                View title = list.getChildAt(i).findViewById(R.id.tv_list_item_title);
                // Divider rows have no title, every other row has one, whatever reused view it was
                // bound to.
                assertEquals(id == R.id.sub_settings_divider, title == null);
                // Only the notify and show-mobile rows show their switch.
                if (title != null) assertEquals(id == R.id.sub_settings_notify || id == R.id.sub_settings_show_mobile,
                        list.getChildAt(i).findViewById(R.id.tv_list_item_switchbtn).getVisibility() == View.VISIBLE);
            }
        }
        // At the end of the list the last child is the show-mobile row; with the server up this
        // toggle is accepted.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_list_item_switchbtn).performClick();
        waitFor(() -> "OFF".equals(AppContext.getInstance().getProperty("KEY_FRIEND_CIRCLE_SHOW_MOBILE")));
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // Runs the rebind that notifyDataSetChanged queued, so the row is drawn from the stored
        // value.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(switchOn(list)); // a row bound again shows what the server took
        // With the server stopped, the next toggle fails with the network error toast.
        server.stop();
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_list_item_switchbtn).performClick();
        waitFor(() -> settings.getString(R.string.text_networt_exception).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(switchOn(list)); // off, as the server still has it
    }

    /** Whether the switch on the list's last row is drawn on (green). */
    private static boolean switchOn(AbsListView list) {
        View sw = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_list_item_switchbtn);
        // Draws the switch into an offscreen bitmap and samples one pixel near its top center;
        // real pixels need the NATIVE graphics mode set on this test.
        Bitmap drawn = Bitmap.createBitmap(sw.getWidth(), sw.getHeight(), Bitmap.Config.ARGB_8888);
        sw.draw(new Canvas(drawn));
        return drawn.getPixel(sw.getWidth() / 2, 2) == 0xFF4CD964;
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementTheGuideAndTheMarket() throws Exception {
        loggedIn("13800000021", "secret");
        SettingsActivity settings = open(SettingsActivity.class, null);
        clickRow(settings, R.id.lv_settings, R.id.sub_settings_about);
        AboutActivity about = (AboutActivity) next(settings);
        // The version text is the app name and the version joined with no space.
        assertEquals("Mobile Rover1.0", text(about, R.id.tv_about_version));

        clickRow(about, R.id.lv_about, R.id.about_user_agreement);
        IntroduceActivity agreement = (IntroduceActivity) next(about);
        assertEquals(NetWorkRequest.getUserAgreeUrl(), shadowOf(agreement.mWebView).getLastLoadedUrl());
        // HomeTest's load() lets the page load and answers its HTML; the title bar is checked only
        // after that.
        load(agreement.mWebView);
        assertEquals("User agreement", agreement.mTvTitle.getText().toString());

        clickRow(about, R.id.lv_about, R.id.about_welcome);
        GuideActivity guide = (GuideActivity) next(about);
        // Opened from about, the guide hides its skip button.
        assertEquals(android.view.View.INVISIBLE, guide.findViewById(R.id.btn_ignore).getVisibility());

        // With no app market installed the rate entry does nothing; with one it opens this app's page there.
        clickRow(about, R.id.lv_about, R.id.about_comment);
        // No activity resolves a market: URI yet, so the click starts nothing.
        assertNull(shadowOf(about).getNextStartedActivity());
        // Registers an activity with a VIEW, DEFAULT and market-scheme filter so the second click
        // resolves.
        ComponentName market = new ComponentName("market.standin", "market.standin.Details");
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(market, filter);
        clickRow(about, R.id.lv_about, R.id.about_comment);
        // The market URI names this app's package.
        assertEquals(Uri.parse("market://details?id=cn.cyvoria.mobilerover"), shadowOf(about).getNextStartedActivity().getData());
    }

    @Test
    public void helpOpensTheProductPageAndFeedbackReachesTheServer() throws Exception {
        Account a = loggedIn("13800000022", "secret");
        MainActivity home = home();
        click(home, R.id.gv_home_widget, shortcut("Help"));
        HelpActivity help = (HelpActivity) next(home);
        clickRow(help, R.id.lv_help, R.id.help_introduce);
        IntroduceActivity intro = (IntroduceActivity) next(help);
        assertEquals(help.getString(R.string.text_help_introduce), intro.mTvTitle.getText().toString());
        assertEquals(NetWorkRequest.getProductIntroUrl(), shadowOf(intro.mWebView).getLastLoadedUrl());

        clickRow(help, R.id.lv_help, R.id.help_advice);
        final AdviceActivity advice = (AdviceActivity) next(help);
        // The phone is filled but the content is empty, so the send is refused locally with no
        // request.
        type(advice, R.id.et_phonenum, "13800000099");
        advice.findViewById(R.id.btn_send).performClick();
        assertEquals(advice.getString(R.string.text_empty_content), ShadowToast.getTextOfLatestToast());
        type(advice, R.id.et_probleminfo, "The traffic count is late");
        advice.findViewById(R.id.btn_send).performClick();
        // Sending is asynchronous; the screen finishes once it succeeds.
        waitFor(advice::isFinishing);
        assertEquals(advice.getString(R.string.text_help_advice_submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.content.feedback.size());
        Map<String, Object> sent = server.content.feedback.get(0);
        // The server stores the logged-in user's id beside the typed phone and content.
        assertEquals(a.userId, sent.get("user"));
        assertEquals("13800000099", sent.get("phone"));
        assertEquals("The traffic count is late", sent.get("content"));
    }

    @Test
    public void webPagesOpenWithTheirTitlesAndTheirLinksStartTheScreensTheyName() throws Exception {
        loggedIn("13800000023", "secret");
        MainActivity home = home();
        click(home, R.id.gv_home_widget, shortcut("SimCard"));
        SimCardActivity sim = (SimCardActivity) next(home);
        sim.findViewById(R.id.btn_enter_now).performClick();
        IntroduceActivity iot = (IntroduceActivity) next(sim);
        assertEquals(sim.getString(R.string.text_simcard_introduce), iot.mTvTitle.getText().toString());
        // The SIM card page's jump digits start the seen string.
        String seen = jumps(iot, load(iot.mWebView));

        // The other pages, opened the way their screens open them (Help, About, Sign, MyTrafficCoin).
        String[][] pages = {
                {MRIntents.ACTION_INTRODUCTION_PRODUCT, NetWorkRequest.getProductIntroUrl(), "Product introduction"},
                {MRIntents.ACTION_INTRODUCTION_AGREE, NetWorkRequest.getUserAgreeUrl(), "User agreement"},
                {MRIntents.ACTION_INTRODUCTION_SIGN, NetWorkRequest.getSignRuleUrl(), "Sign-in rules"},
                {MRIntents.ACTION_INTRODUCTION_COIN, NetWorkRequest.getCoinManualUrl(), "Coin manual"}};
        for (String[] p : pages) {
            // Each page opens with the action, URL and title its own screen passes.
            IntroduceActivity.startIntroduceActivity(home, p[0], p[1], p[2]);
            IntroduceActivity page = (IntroduceActivity) next(home);
            String html = load(page.mWebView);
            assertTrue(html.contains("<title>" + p[2] + "</title>"));
            assertEquals(p[2], page.mTvTitle.getText().toString());
            seen += jumps(page, html);
        }
        // split("") gives one string per digit; the sorted set must be exactly 1 to 7, so across
        // the pages every jump type that names a screen appears and no other does.
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", new java.util.TreeSet<>(java.util.Arrays.asList(seen.split(""))).toString());

        // RechargeHelpActivity has its own title and WebView ids rather than the IntroduceActivity
        // fields.
        RechargeHelpActivity recharge = open(RechargeHelpActivity.class, null);
        assertEquals(recharge.getString(R.string.text_help_recharge), text(recharge, R.id.tv_tiltle));
        assertTrue(load((WebView) recharge.findViewById(R.id.webview)).contains("<title>Recharge help</title>"));
    }

    @Test
    public void feedbackIsRefusedWhenItCannotBeSent() throws Exception {
        // Nobody is logged in yet, so sending is refused before the phone is checked.
        AdviceActivity advice = open(AdviceActivity.class, null);
        type(advice, R.id.et_probleminfo, "Slow");
        type(advice, R.id.et_phonenum, "13800000099");
        advice.findViewById(R.id.btn_send).performClick();
        assertEquals(advice.getString(R.string.text_not_login), ShadowToast.getTextOfLatestToast());

        loggedIn("13800000024", "secret");
        // A five-digit phone fails the contact check.
        type(advice, R.id.et_phonenum, "12345");
        advice.findViewById(R.id.btn_send).performClick();
        assertEquals(advice.getString(R.string.text_error_contact), ShadowToast.getTextOfLatestToast());

        // With the server stopped a valid request fails; the screen stays open and keeps the typed
        // content.
        server.stop();
        type(advice, R.id.et_phonenum, "13800000099");
        advice.findViewById(R.id.btn_send).performClick();
        waitFor(() -> advice.getString(R.string.text_help_advice_submit_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(advice.isFinishing());
        assertEquals("Slow", text(advice, R.id.et_probleminfo));
    }
}
