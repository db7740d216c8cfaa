/*
 * Checks the guide screen: its three pages, the blue dot that follows the pager, a login button
 * that only shows on the last page, and where each button leads. The screen is laid out at 480 x
 * 800 and given a global-layout pass, because the dot spacing comes from the laid-out dots.
 */
package cn.cyvoria.mobilerover;

import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Test;

import java.time.Duration;

import cn.cyvoria.mobilerover.activity.GuideActivity;
import cn.cyvoria.mobilerover.activity.LoginActivity;
import cn.cyvoria.mobilerover.activity.MainActivity;
import cn.cyvoria.mobilerover.activity.RegisterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide: its pages swipe with their dots, and its buttons lead where its code says. */
public class GuideTest extends AppTestBase {

    @Test
    public void pagesSwipeWithTheirDotsAndTheButtonsLeadOn() throws Exception {
        GuideActivity guide = open(GuideActivity.class, null);
        View root = layOut(guide);
        // The global-layout pass is where the screen can read the dots' laid-out positions.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        Button login = (Button) guide.findViewById(R.id.btn_login);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, login.getVisibility());

        pager.setCurrentItem(2, true);
        // The smooth scroll is driven by hand: idling advances the clock, and computeScroll
        // applies the scroller until scrollX reaches two page widths.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager.computeScroll();
            return pager.getScrollX() == 2 * pager.getWidth();
        });
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.ll_guide_point_group);
        int spacing = dots.getChildAt(1).getLeft() - dots.getChildAt(0).getLeft();
        assertTrue(spacing > 0);
        RelativeLayout.LayoutParams dot = (RelativeLayout.LayoutParams) guide.findViewById(R.id.view_guide_blue_point).getLayoutParams();
        // On page 2 the blue dot sits two dot spacings from the first.
        assertEquals(2 * spacing, dot.leftMargin);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(guide.getString(R.string.text_enter), login.getText().toString());

        guide.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterActivity.class, next(guide).getClass());
        login.performClick();
        assertEquals(LoginActivity.class, next(guide).getClass());
        // Going on to login also finishes the guide.
        assertTrue(guide.isFinishing());

        // A fresh guide, since the first one is finishing.
        GuideActivity again = open(GuideActivity.class, null);
        again.findViewById(R.id.btn_ignore).performClick();
        assertEquals(MainActivity.class, next(again).getClass());
    }
}
