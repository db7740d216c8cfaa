/*
 * Drives the launcher's WelcomeActivity under Robolectric from its splash, through its advert, to
 * the screen it starts next. runSplash is the shared path. It opens the splash and advances the
 * main looper's clock so the advert request goes out. It then waits until the background is
 * replaced, idles half a second at a time until the splash is finishing, and returns the activity
 * it launched. Snapshots are taken at each stage. Tests set the first-start flag, a login or a
 * stopped server before runSplash opens the splash.
 */
package cn.cyvoria.mobilerover;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import cn.cyvoria.mobilerover.activity.GuideActivity;
import cn.cyvoria.mobilerover.activity.LoginActivity;
import cn.cyvoria.mobilerover.activity.MainActivity;
import cn.cyvoria.mobilerover.activity.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher's splash, its start advert from the server, then the screen its
 * timers lead to. Also the README's way to start the app: each screen is printed and saved as a PNG
 * under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    /**
     * The splash the current test opened. It is kept in a field so a test can inspect its
     * background after runSplash returns.
     */
    private WelcomeActivity splash;

    private Activity runSplash(String name) throws Exception {
        splash = open(WelcomeActivity.class, null);
        snapshot(splash, name + "-splash");
        // Advances the paused main looper's clock by two seconds so the splash's delayed steps
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final ImageView bg = (ImageView) splash.findViewById(R.id.iv_welcome_bg);
        // The background before the advert is captured by reference, so the wait below ends on any
        // replacement, including the fallback after a failed load.
        final Drawable layouts = bg.getBackground();
        waitFor(() -> bg.getBackground() != layouts);   // the server's advert, or ic_welcome again if it fails
        snapshot(splash, name + "-advert");
        // Each poll advances the main looper half a second, so the splash's remaining timer runs
        // down while the wait checks whether it has finished.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return splash.isFinishing();
        });
        Activity next = next(splash);
        snapshot(next, name + "-" + next.getClass().getSimpleName());
        return next;
    }

    @Test
    public void firstStartShowsTheServersAdvertThenTheGuide() throws Exception {
        Activity next = runSplash("first-start");
        BitmapDrawable advert = (BitmapDrawable) splash.findViewById(R.id.iv_welcome_bg).getBackground();
        // The width shows the bitmap was decoded from the server's advert image.
        assertEquals(120, advert.getBitmap().getWidth());
        assertEquals(GuideActivity.class, next.getClass());
    }

    @Test
    public void aSplashLeftWhileItsAdvertLoadsStartsTheNextScreenOnce() throws Exception {
        splash = open(WelcomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the advert is asked for
        final ImageView bg = (ImageView) splash.findViewById(R.id.iv_welcome_bg);
        final Drawable layouts = bg.getBackground();
        splash.finish(); // as a back press does
        waitFor(() -> bg.getBackground() != layouts); // the advert comes in after
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The first call takes the one activity started. The null from the second call shows that
        // the advert arriving after finish() did not start another.
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownTheSplashShowsItsOwnImageAndMovesOnToLogin() throws Exception {
        // With the first-start flag set to 1, the splash no longer leads to the guide, as the
        // Login and Main expectations in these tests show.
        AppContext.isFristStart(1);
        // Stopping the server makes the advert request fail, so the splash falls back to
        // ic_welcome.
        if (server != null) server.stop();
        Activity next = runSplash("server-down");
        assertEquals(R.mipmap.ic_welcome, shadowOf(splash.findViewById(R.id.iv_welcome_bg).getBackground()).getCreatedFromResId());
        assertEquals(LoginActivity.class, next.getClass());
    }

    @Test
    public void aLoggedInUserGoesStraightToTheHome() throws Exception {
        AppContext.isFristStart(1);
        loggedIn("13800000001", "secret1");
        assertEquals(MainActivity.class, runSplash("logged-in").getClass());
    }
}
