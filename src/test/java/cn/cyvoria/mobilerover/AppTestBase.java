package cn.cyvoria.mobilerover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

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

    protected StandInServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        String host = System.getProperty("standin.host");
        if (host == null) {
            server = new StandInServer(0);
            host = server.host();
        }
        MRConstants.USER_SET_URL = true;
        MRConstants.USER_SET_SCHEME = "http://";
        MRConstants.USER_SET_HOST = host;
        MRConstants.USER_SET_SHOPMALL_HOST = host + "mall/";
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Runs the main looper until the condition holds, giving network threads time to answer. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A registered user on the server, logged in on the app the way LoginActivity does it. */
    protected Account loggedIn(String phone, String password) throws Exception {
        Account a = server.accounts.create(phone, MD5Utils.encrypt(phone + password), "Tester");
        final User[] out = new User[1];
        NetWorkRequest.login(AppContext.getInstance(), phone, MD5Utils.encrypt(phone + password), new CyvoRiaResponseHandler() {
            public void onSuccess(int statusCode, Object obj) {
                out[0] = (User) obj;
            }

            public void onError(int errCode, String errMsg) {
                throw new AssertionError("login failed " + errCode);
            }
        });
        waitFor(() -> out[0] != null);
        AppContext.getInstance().saveUserInfo(out[0]);
        return a;
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    /** The screen the activity asked to start next, opened. */
    protected static Activity next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started from " + from.getClass().getSimpleName(), i != null);
        return open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    /** Saves what the activity shows as target/screens/NAME.png. */
    protected static File snapshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + a.getClass().getSimpleName() + " -> " + f);
        return f;
    }
}
