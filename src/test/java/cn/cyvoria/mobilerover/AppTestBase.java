/*
 * Gives every Robolectric test its own server and the helpers to drive the app against it. Before
 * each test, pointAppAtServer starts a server on a free port unless standin.host names one, then
 * writes that address into the app's static URL settings. resetStandIns clears the static pay,
 * share and handler state, and stopServer shuts the server down afterwards. Network answers arrive
 * on other threads, so loggedIn, started and answer all poll through waitFor, which idles the main
 * looper between checks. The remaining helpers open the screens the app started, answer dialog
 * screens by delivering a result, and lay out or capture a screen at a fixed 480 x 800.
 */
package cn.cyvoria.mobilerover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.StubWXApi;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.MD5Utils;
import cn.cyvoria.stubserver.Account;
import cn.cyvoria.stubserver.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh stand-in server, reached through the app's own
 * setting (MRConstants.USER_SET_*). -Dstandin.host=HOST:PORT/ points it at a server already running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Null when standin.host is given, so stopServer then skips it.
     */
    protected StandInServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        String host = System.getProperty("standin.host");
        if (host == null) {
            // Port 0 lets the server take any free port, and host() answers in the HOST:PORT/ form
            // that the shop path appended below relies on.
            server = new StandInServer(0);
            host = server.host();
        }
        // The flag switches the app to the user-set scheme and hosts written on the next lines.
        MRConstants.USER_SET_URL = true;
        MRConstants.USER_SET_SCHEME = "http://";
        MRConstants.USER_SET_HOST = host;
        MRConstants.USER_SET_SHOPMALL_HOST = host + "mall/";
    }

    /** The app's and the pay and share stand-ins' static state outlives a test: each test starts afresh. */
    @Before
    public void resetStandIns() {
        // Clearing these keeps one test's pay request, share parameters or pending pay handlers
        // from being read by the next.
        PayTask.reset();
        StubWXApi.reset();
        Tencent.lastShareParams = null;
        MRConstants.NeedByCoins_PayOrder_Handler = null;
        MRConstants.Shop_WxPayOrder_Handler = null;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Runs the main looper until the condition holds, giving network threads time to answer. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets callbacks that network threads posted to the main
            // looper run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Once the deadline passes this fails the test instead of looping forever; the 20 ms
            // sleep gives the network threads time between polls.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A registered user on the server, logged in on the app the way LoginActivity does it. */
    protected Account loggedIn(String phone, String password) throws Exception {
        // The server stores the MD5 of phone followed by password, the same digest the login call
        // sends below, so the two match.
        Account a = server.accounts.create(phone, MD5Utils.encrypt(phone + password), "Tester");
        // A one-element array lets the anonymous handler hand its result back to this method.
        final User[] out = new User[1];
        NetWorkRequest.login(AppContext.getInstance(), phone, MD5Utils.encrypt(phone + password), new CyvoRiaResponseHandler() {
            public void onSuccess(int statusCode, Object obj) {
                out[0] = (User) obj;
            }

            public void onError(int errCode, String errMsg) {
                // Any login error ends the test at once.
                throw new AssertionError("login failed " + errCode);
            }
        });
        waitFor(() -> out[0] != null);
        // The returned User is saved in the app context, where later screens and the home tests
        // read it through getLoginUser.
        AppContext.getInstance().saveUserInfo(out[0]);
        return a;
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // fully on screen.
        return c.setup().get();
    }

    /** The screen the intent names, opened. */
    protected static Activity open(Intent i) throws Exception {
        // The intent must name its component, because the class to open is loaded from that name.
        return open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    /** The screen the activity asked to start next, opened. */
    protected static Activity next(Activity from) throws Exception {
        // Takes the next intent from the activity's queue of started screens.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started from " + from.getClass().getSimpleName(), i != null);
        return open(i);
    }

    /**
     * The next screen started that fits, once the network answers have come in. Robolectric keeps one queue
     * for all activities, so what else was started meanwhile (waiting dialogs, the home's notice pop-up) is skipped.
     */
    protected static Intent started(Activity from, Predicate<Intent> fits) throws Exception {
        final Intent[] out = new Intent[1];
        waitFor(() -> {
            // Each pass drains the queue, so intents that don't fit are consumed and a later call
            // cannot find them.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (fits.test(i)) {
                    out[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Never null here, because waitFor fails the test rather than return without a fit.
        return out[0];
    }

    /** The next screen of that class started, as above. */
    protected static Intent started(Activity from, Class<?> cls) throws Exception {
        // Intents without a component, such as a browser view, never fit.
        return started(from, i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()));
    }

    /** Answers the dialog screen of that class the activity started, the way the dialog returns its choice. */
    protected static Intent answer(Activity from, Class<?> dialog, int itemId, String password) throws Exception {
        Intent request = started(from, dialog);
        // itemId and password are the extras the dialog screens put in their result; itemId is the
        // id of the button pressed.
        Intent data = new Intent().putExtra("itemId", itemId);
        if (password != null) data.putExtra("password", password);
        // The result reaches the activity's onActivityResult with the original request, as if the
        // dialog had finished with RESULT_OK.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, data);
        return request;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Measures and lays out the screen at 480 x 800, as a frame would; its root. */
    protected static View layOut(Activity a) {
        View root = a.getWindow().getDecorView();
        // EXACTLY specs force the decor view to exactly 480 x 800, whatever its own size settings.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    /** Saves what the activity shows as target/screens/NAME.png. */
    protected static File snapshot(Activity a, String name) throws Exception {
        View root = layOut(a);
        // The bitmap matches the layout size, so the whole screen is drawn.
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + a.getClass().getSimpleName() + " -> " + f);
        return f;
    }
}
