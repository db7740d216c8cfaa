/*
 * Drives ShoppingMallActivity under Robolectric against the test server's mall. It checks which
 * URL the WebView loads for each way in: the home widget, the title popup menu and the shop
 * intents. It then fetches those URLs over real HTTP to confirm the server serves the matching
 * page. The pay test calls the page's JsPayObj bridge directly with the server's answer to a pay
 * POST, then checks the request handed to the pay SDKs, the payFinish() call loaded back into the
 * WebView, and the order status kept in server.mall. user() must run first in each test, because
 * it sets the fields every expected URL is built from.
 */
package cn.cyvoria.mobilerover;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.StubWXApi;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.cyvoria.mobilerover.activity.MainActivity;
import cn.cyvoria.mobilerover.activity.ShoppingMallActivity;
import cn.cyvoria.mobilerover.wxapi.WXPayEntryActivity;
import cn.cyvoria.stubserver.Mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall web site in ShoppingMallActivity: its pages for the user's token, and its pay bridge. */
public class MallTest extends AppTestBase {
    /**
     * Set by user() for each test; every expected URL is base plus an optional path and
     * ?token=token, so both must be set before any assertion.
     */
    private String base, token;

    @Test
    public void eachMallActionOpensItsPageWithTheUsersToken() throws Exception {
        user("13800000041");
        MainActivity home = open(MainActivity.class, null);
        // Clicks the mall entry of the home grid through TrafficCardTest's helper; next(home) then
        // opens the activity that click started.
        TrafficCardTest.click((AdapterView<?>) home.findViewById(R.id.gv_home_widget), R.id.home_widget_mall);
        ShoppingMallActivity mall = (ShoppingMallActivity) next(home);
        // The mall home page is the bare base with only the token as query.
        assertEquals(base + "?token=" + token, loaded(mall));
        // A null form makes fetch a GET of exactly the URL the WebView loaded.
        String page = fetch(loaded(mall), null);
        assertTrue(page.contains("<title>Mall</title>") && page.contains("Portable Wi-Fi router"));

        mall.mTitleMoreBtn.performClick();
        assertTrue(mall.mTitleMorePopup.isShowing());
        ListView menu = mall.mTitleMorePopup.getContentView().findViewById(R.id.title_list_dynamic);
        // performItemClick(view, position, id): position 1 is the cart and 2 the personal center;
        // the same list and the same WebView serve both clicks.
        menu.performItemClick(null, 1, 1); // cart
        assertEquals(base + "site/car/?token=" + token, loaded(mall));
        assertTrue(fetch(loaded(mall), null).contains("<title>Cart</title>"));
        menu.performItemClick(null, 2, 2); // personal center
        assertEquals(base + "site/order-list/?token=" + token, loaded(mall));
        assertTrue(fetch(loaded(mall), null).contains("<title>My orders</title>"));

        // Each intent action picks its start page without the popup menu.
        ShoppingMallActivity orders = open(ShoppingMallActivity.class, new Intent(MRIntents.ACTION_SHOP_MYORDER));
        assertEquals(base + "site/order-list/?token=" + token, loaded(orders));
        ShoppingMallActivity addresses = open(ShoppingMallActivity.class, new Intent(MRIntents.ACTION_SHOP_MYADDRESS));
        assertEquals(base + "site/address-list/?token=" + token, loaded(addresses));
        assertTrue(fetch(loaded(addresses), null).contains("<title>My addresses</title>"));
    }

    @Test
    public void pagePayCallsReachThePayStandInsAndTheResultReturnsToThePage() throws Exception {
        user("13800000042");
        ShoppingMallActivity mall = open(ShoppingMallActivity.class, new Intent(MRIntents.ACTION_SHOP_HOMEPAGE));
        // The object the activity registered on the WebView under JsPayObj, the name the page
        // script calls; calling its methods here plays the part of that script.
        ShoppingMallActivity.ShopJavaScriptInterface bridge =
                (ShoppingMallActivity.ShopJavaScriptInterface) shadowOf(mall.mWebView).getJavascriptInterface("JsPayObj");

        // The page's buy('item=1',2): POST site/pay/ with the item and pay type, then JsPayObj.wxPay(answer).
        bridge.wxPay(fetch(base + "site/pay/?token=" + token, "item=1&payType=2"));
        // The pay POST made this server's first order, so it sits at index 0; the prepay id the
        // WeChat SDK received is "wx" followed by its trade number.
        Mall.Order item = server.mall.orders.get(0);
        assertEquals("wx" + item.tradeNo, StubWXApi.lastPayReq.prepayId);
        open(WXPayEntryActivity.class, started(mall, WXPayEntryActivity.class)); // WeChat answers: cancelled
        // payFinish() reaches the WebView only after the pay result is handled, so the test polls
        // rather than asserting at once.
        waitFor(() -> "javascript:payFinish()".equals(loaded(mall)));
        assertEquals(mall.getString(R.string.pay_errcode_cancel), ShadowToast.getTextOfLatestToast());
        // A cancelled pay leaves the server's order unpaid.
        assertEquals("unpaid", item.status);

        // The cart paid with Alipay, which says paid: the order waits for the pay provider's notify all the same.
        fetch(base + "site/car/?token=" + token, "add=3");
        // Sets the status the next PayTask call answers with.
        PayTask.setNextResultStatus("9000");
        bridge.aliPay(fetch(base + "site/pay/?token=" + token, "cart=1&payType=1"));
        waitFor(() -> mall.getString(R.string.text_get_payorder_success).equals(ShadowToast.getTextOfLatestToast()));
        // The cart pay made the second order, so it sits at index 1.
        Mall.Order cart = server.mall.orders.get(1);
        // The order info handed to PayTask carries the server's trade number, in quotes, as
        // out_trade_no.
        assertTrue(PayTask.lastOrderInfo.contains("out_trade_no=\"" + cart.tradeNo + "\""));
        assertEquals("javascript:payFinish()", loaded(mall));
        assertEquals("unpaid", cart.status);
        // Only the server-side notify turns the order to paid; the app's success toast and
        // payFinish() do not.
        assertTrue(server.mall.notifyMallPaid(cart.tradeNo));
        assertTrue(fetch(base + "site/order-list/?token=" + token, null).contains("199.00 yuan, paid"));
    }

    private void user(String phone) throws Exception {
        // Logs in through AppTestBase, then reads the token back from the app's login user, so the
        // expected URLs use the same token the activity itself sends.
        loggedIn(phone, "secret");
        token = AppContext.getInstance().getLoginUser().getToken();
        base = "http://" + MRConstants.USER_SET_SHOPMALL_HOST;
    }

    private static String loaded(ShoppingMallActivity mall) {
        // The last URL recorded by Robolectric's WebView shadow; javascript: URLs are recorded
        // too, which is how payFinish() is seen.
        return shadowOf(mall.mWebView).getLastLoadedUrl();
    }

    /** The server's answer to a GET, or to a form POST when form is given. */
    private static String fetch(String url, String form) throws Exception {
        // A non-null form turns the request into a POST by enabling output; the body has to be
        // written before getInputStream sends the request.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException on an HTTP error status, so a failing page fails the
        // test instead of returning its body.
        try (InputStream in = c.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
