/*
 * Tests the message list, message details, notices and push under Robolectric against the test
 * server's message store. The list helpers take indexes that leave out header rows. rows() counts
 * data rows, row() builds a fresh view for one, tapRow() clicks one with its adapter id, and
 * unreadMark() reads its unread icon. fromHome() clicks a home grid widget by id and opens the
 * activity that click started. openMessages() does this for messages and waits until the first
 * page has arrived. After each action most tests compare the screen with server.messages, which
 * holds the account's messages and unread count.
 */
package cn.cyvoria.mobilerover;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;

import cn.cyvoria.libui.views.XListView;
import cn.cyvoria.mobilerover.activity.DiscountDialog;
import cn.cyvoria.mobilerover.activity.IntroduceActivity;
import cn.cyvoria.mobilerover.activity.LoginActivity;
import cn.cyvoria.mobilerover.activity.MainActivity;
import cn.cyvoria.mobilerover.activity.MessageActivity;
import cn.cyvoria.mobilerover.activity.MsgInfoActivity;
import cn.cyvoria.mobilerover.activity.ProclamationActivity;
import cn.cyvoria.mobilerover.activity.ProclamationActivity.AfficheItemsHeader;
import cn.cyvoria.mobilerover.activity.SignActivity;
import cn.cyvoria.mobilerover.activity.WarningDialog;
import cn.cyvoria.mobilerover.org.ServiceManager;
import cn.cyvoria.stubpush.PushManager;
import cn.cyvoria.stubserver.Account;
import cn.cyvoria.stubserver.Messages.Msg;
import cn.cyvoria.stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, notices and push, reached from the home's shortcuts. */
public class MessagesTest extends AppTestBase {

    /**
     * Extra key under which screens hand a page URL to IntroduceActivity; the tests read it back
     * from the intents that were started.
     */
    private static final String EXTRA_URL = "cn.cyvoria.mobilerover.EXTRA_URL";

    /** Taps the home shortcut and opens the screen of that class it started. */
    private static <T extends Activity> T fromHome(MainActivity home, int widgetId, Class<T> cls) throws Exception {
        GridView grid = (GridView) home.findViewById(R.id.gv_home_widget);
        // Matches grid items by item id rather than position, so the grid order may change.
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemIdAtPosition(i) == widgetId) grid.performItemClick(null, i, widgetId);
        }
        return open(cls, started(home, cls));
    }

    private static int rows(ListView lv) {
        // The pull-to-refresh header and the load-more footer count in getCount, so they are
        // subtracted.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int index) {
        // Asking the adapter for a new view each time shows the current data without waiting for a
        // layout pass.
        return lv.getAdapter().getView(index + lv.getHeaderViewsCount(), null, lv);
    }

    private static boolean unreadMark(XListView lv, int index) {
        return row(lv, index).findViewById(R.id.iv_msg_unread).getVisibility() == View.VISIBLE;
    }

    private static void tapRow(ListView lv, int index) {
        int pos = index + lv.getHeaderViewsCount();
        // The adapter's own id is passed along because the click handlers may read it.
        lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
    }

    /** Answers the WarningDialog the screen just opened with its left (confirm) button. */
    private static void confirm(Activity a) throws Exception {
        // answer() opens the WarningDialog the screen started and clicks the given button.
        answer(a, WarningDialog.class, R.id.btn_warning_dialog_left, null);
    }

    private MessageActivity openMessages() throws Exception {
        MessageActivity msgs = fromHome(open(MainActivity.class, null), R.id.home_widget_message, MessageActivity.class);
        waitFor(() -> rows((XListView) msgs.findViewById(R.id.lv_message_list)) > 0);
        return msgs;
    }

    @Test
    public void messagesArePagedAndEditModeMarksReadAndDeletes() throws Exception {
        final Account a = loggedIn("13800000011", "secret1");
        // Ten added messages plus the account's two welcome messages make twelve; the first page
        // holds ten, newest first.
        for (int i = 1; i <= 10; i++) server.messages.addMessage(a, "Note " + i, "Body " + i);
        final MessageActivity msgs = openMessages();
        final XListView lv = (XListView) msgs.findViewById(R.id.lv_message_list);
        assertEquals(10, rows(lv));
        assertEquals("Note 10", ((TextView) row(lv, 0).findViewById(R.id.tv_message_title)).getText().toString());

        // The load-more footer fetches page 2: the two welcome messages, the last page.
        ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
        // The footer's first child is the load-more control.
        footer.getChildAt(0).performClick();
        waitFor(() -> rows(lv) == 12);
        assertEquals("Your first data card", ((TextView) row(lv, 11).findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals(msgs.getString(R.string.text_on_progress_ok), ShadowToast.getTextOfLatestToast());
        // All twelve start unread.
        for (int i = 0; i < 12; i++) assertTrue(unreadMark(lv, i));

        Button edit = msgs.findViewById(R.id.btn_next);
        // In edit mode a tap on a row selects it instead of opening it.
        edit.performClick();
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.ll_msg_edit).getVisibility());
        assertEquals(msgs.getString(R.string.text_msg_finish), edit.getText().toString());
        tapRow(lv, 0);
        tapRow(lv, 1);
        assertTrue(((RadioButton) row(lv, 1).findViewById(R.id.rb_msg_selected)).isChecked());
        // Marks rows 0 and 1 read once confirmed: 12 unread minus 2 leaves 10, on the server and
        // in the login user's count alike.
        msgs.findViewById(R.id.tv_message_read).performClick();
        confirm(msgs);
        waitFor(() -> !unreadMark(lv, 1));
        assertTrue(unreadMark(lv, 2));
        assertEquals(10, server.messages.unread(a));
        assertEquals(10, AppContext.getInstance().getLoginUser().getMessageNumber());

        // The earlier selection is still held, so rows 0-2 (Note 10, 9 and 8) are deleted: 12
        // messages become 9, and unread falls by one to 9 because only Note 8 was still unread.
        tapRow(lv, 2);
        msgs.findViewById(R.id.tv_message_delete).performClick();
        confirm(msgs);
        waitFor(() -> rows(lv) == 9);
        assertEquals(9, server.messages.of(a).size());
        assertEquals(9, server.messages.unread(a));
        assertEquals(9, AppContext.getInstance().getLoginUser().getMessageNumber());
        assertEquals("Note 7", ((TextView) row(lv, 0).findViewById(R.id.tv_message_title)).getText().toString());
    }

    @Test
    public void aMessageShowsItsTitleDateAndContentAndItsLinkOpensThePage() throws Exception {
        final Account a = loggedIn("13800000012", "secret2");
        String page = "http://" + server.host() + "html/red_envelop_desc.html";
        Msg m = server.messages.addMessage(a, "Red envelope", "You got 20 coins, see " + page + " for more.");
        MessageActivity msgs = openMessages();
        tapRow((XListView) msgs.findViewById(R.id.lv_message_list), 0);
        MsgInfoActivity info = open(MsgInfoActivity.class, started(msgs, MsgInfoActivity.class));

        assertEquals("Red envelope", ((TextView) info.findViewById(R.id.tv_tiltle)).getText().toString());
        // timestamp is in seconds, hence the factor of 1000 for the milliseconds SimpleDateFormat
        // takes; both sides use the default locale and time zone.
        assertEquals(new SimpleDateFormat("MM/dd HH:mm").format(m.timestamp * 1000L),
                ((TextView) info.findViewById(R.id.tv_msg_time)).getText().toString());
        TextView content = (TextView) info.findViewById(R.id.tv_msg_content);
        assertEquals(m.content, content.getText().toString());
        // A tap on the link runs the first ClickableSpan there, as LinkMovementMethod does.
        int at = m.content.indexOf(page) + 3;
        ((Spanned) content.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(content);
        // The span opens the linked page in IntroduceActivity.
        Intent web = started(info, IntroduceActivity.class);
        assertEquals(page, web.getStringExtra(EXTRA_URL));
        // Opening it marked it read.
        waitFor(() -> m.checked == 1);
        // The account had two welcome messages and this one unread; after this one is marked, two
        // remain.
        assertEquals(2, server.messages.unread(a));
    }

    @Test
    public void noticesShowTheirBannersAndOpenTheirPageAndTheirJump() throws Exception {
        loggedIn("13800000013", "secret3");
        MainActivity home = open(MainActivity.class, null);
        ProclamationActivity notices = fromHome(home, R.id.home_widget_proclamation, ProclamationActivity.class);
        final ListView lv = (ListView) notices.findViewById(R.id.lv_Affiche);
        // The test server holds two notices.
        waitFor(() -> rows(lv) == 2);
        final ImageView banner = (ImageView) row(lv, 1).findViewById(R.id.iv_gain_img);
        // Banners load asynchronously through the image loader, so the test polls until one is
        // set.
        waitFor(() -> banner.getDrawable() != null);

        AfficheItemsHeader sign = (AfficheItemsHeader) lv.getItemAtPosition(1);
        // The second notice is the sign-in one; its fields are used again below for the dialog.
        assertEquals(MRConstants.WEBORAD_JUMP_TYPE_SIGN, sign.jumpType);
        // Tapping the notice row opens its page URL in IntroduceActivity.
        lv.performItemClick(null, 1, 1);
        Intent page = started(notices, IntroduceActivity.class);
        assertEquals("http://" + server.host() + "html/sign_rule.html", page.getStringExtra(EXTRA_URL));

        // The home pops up the special notice; its button opens what its jump type names (8: the page).
        DiscountDialog dialog = open(DiscountDialog.class, started(home, DiscountDialog.class));
        dialog.findViewById(R.id.btn_activity_dialog).performClick();
        Intent view = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://" + server.host() + "html/iot_card.html", view.getDataString());
        // The dialog finishes itself after its button is clicked.
        assertTrue(dialog.isFinishing());

        // The same pop-up for the sign-in notice opens the sign-in screen; one with no jump opens nothing.
        DiscountDialog.show(home, 1, 1, sign.jumpButton, sign.url, sign.jumpType, sign.jumpUrl);
        DiscountDialog signDialog = open(DiscountDialog.class, started(home, DiscountDialog.class));
        signDialog.findViewById(R.id.btn_activity_dialog).performClick();
        assertEquals(SignActivity.class.getName(), shadowOf(signDialog).getNextStartedActivity().getComponent().getClassName());
        // The same notice with jump type NO: the button only closes the dialog.
        DiscountDialog.show(home, 1, 1, "OK", sign.url, MRConstants.WEBORAD_JUMP_TYPE_NO, sign.jumpUrl);
        DiscountDialog none = open(DiscountDialog.class, started(home, DiscountDialog.class));
        none.findViewById(R.id.btn_activity_dialog).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());
        assertTrue(none.isFinishing());
    }

    @Test
    public void aPushedMessageRaisesTheFlagAndTheOpenListRefreshes() throws Exception {
        final Account a = loggedIn("13800000014", "secret4");
        // As the splash does: the push service hands its channel id to the app, which binds it.
        AppContext app = AppContext.getInstance();
        // Starting the service makes push report a channel id, and the app then binds that id to
        // the account on the server, which the wait observes.
        ServiceManager.startService(app);
        final String channel = PushManager.getChannelId(app);
        waitFor(() -> channel.equals(a.channelId));
        // The app keeps the same id locally.
        assertEquals(channel, AppContext.getBaiduChannelId());

        MessageActivity msgs = openMessages();
        final XListView lv = (XListView) msgs.findViewById(R.id.lv_message_list);
        // Only the two welcome messages exist so far.
        assertEquals(2, rows(lv));
        assertTrue(!AppContext.getNewMsgFlag());
        // The message has to be on the server before the push, because the list refreshes from the
        // server when the push arrives.
        server.messages.addMessage(a, "Red envelope", "Tester sent you 20 coins");
        PushManager.push(app, "Red envelope", "Tester sent you 20 coins", "{}");
        // The push raises the new-message flag and the open list reloads with the new message on
        // top.
        waitFor(() -> rows(lv) == 3);
        assertTrue(AppContext.getNewMsgFlag());
        assertEquals("Red envelope", ((TextView) row(lv, 0).findViewById(R.id.tv_message_title)).getText().toString());
    }

    @Test
    public void aTapWhileTheListReloadsOpensTheShownMessageAndAFailedReloadKeepsTheList() throws Exception {
        loggedIn("13800000016", "secret6");
        final MessageActivity msgs = openMessages();
        XListView lv = (XListView) msgs.findViewById(R.id.lv_message_list);
        int shown = lv.getAdapter().getCount();
        String first = ((TextView) row(lv, 0).findViewById(R.id.tv_message_title)).getText().toString();
        msgs.onRefresh(); // pulled down; the reload's answer has not come yet
        tapRow(lv, 0);
        // The tap reads the list as it is still shown, so the intent carries the first shown title
        // while the reload is in flight.
        assertEquals(first, started(msgs, MsgInfoActivity.class).getStringExtra("msgTitle"));

        // Makes getMessageList fail with code 40000, so the next reload fails.
        server.register("getMessageList", r -> {
            throw new StandInServer.Fail(40000, "busy");
        });
        msgs.onRefresh();
        waitFor(() -> msgs.getString(R.string.text_server_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The failed reload leaves the adapter's data as it was.
        assertEquals(shown, lv.getAdapter().getCount());
        assertEquals(first, ((TextView) row(lv, 0).findViewById(R.id.tv_message_title)).getText().toString());
    }

    @Test
    public void noticeBannersLandInTheirOwnRowsAndABoundBannerLeavesTheListAlone() throws Exception {
        loggedIn("13800000017", "secret7");
        ProclamationActivity notices = open(ProclamationActivity.class, null);
        final ListView lv = (ListView) notices.findViewById(R.id.lv_Affiche);
        waitFor(() -> rows(lv) == 2);
        // Both banners once in the memory cache; then the list hands the second row's view, its
        // banner loading again, to the first row.
        final MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // Item positions include the headers, hence the offset.
        final String url0 = ((AfficheItemsHeader) lv.getItemAtPosition(lv.getHeaderViewsCount())).url;
        final String url1 = ((AfficheItemsHeader) lv.getItemAtPosition(lv.getHeaderViewsCount() + 1)).url;
        // Building both row views starts both banner loads.
        row(lv, 0);
        row(lv, 1);
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url0, cache).isEmpty()
                && !MemoryCacheUtils.findCachedBitmapsForImageUri(url1, cache).isEmpty());
        // Drops the second banner, so a new load for it is running when its view is reused.
        MemoryCacheUtils.removeFromCache(url1, cache);
        View recycled = row(lv, 1);
        // Rebinds that view to row 0, whose banner is cached; the answer still coming for url1
        // must not replace it.
        lv.getAdapter().getView(lv.getHeaderViewsCount(), recycled, lv);
        // Waits up to 10 s (500 steps of 20 ms) for url1's load to finish and enter the cache.
        for (int i = 0; i < 500 && MemoryCacheUtils.findCachedBitmapsForImageUri(url1, cache).isEmpty(); i++) Thread.sleep(20);
        Thread.sleep(100); // its answer is on the main looper now
        shadowOf(Looper.getMainLooper()).idle();
        // The reused view shows row 0's banner, the very bitmap held in the cache.
        assertSame(MemoryCacheUtils.findCachedBitmapsForImageUri(url0, cache).get(0),
                bitmap((ImageView) recycled.findViewById(R.id.iv_gain_img)));

        final int[] changes = {0};
        // Counts data-set change notices from here on.
        lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });
        row(lv, 0); // its banner comes from the memory cache at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Binding a row whose banner is cached sends no change notice to the list.
        assertEquals(0, changes[0]);
    }

    private static Bitmap bitmap(ImageView v) {
        // Null when nothing is set; any drawable that is set is cast to BitmapDrawable.
        return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void loggedOutGoesToLoginAndAMessageGoneFromTheServerIsReported() throws Exception {
        // It finishes in onCreate, so Android never resumes it.
        MessageActivity out = Robolectric.buildActivity(MessageActivity.class).create().get();
        // With nobody logged in the screen starts LoginActivity as a new, cleared task.
        Intent login = shadowOf(out).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly these two.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertTrue(out.isFinishing());

        // Deleted on another device: marking it read here answers 20512, and the screen says so.
        final Account a = loggedIn("13800000015", "secret5");
        MessageActivity msgs = openMessages();
        XListView lv = (XListView) msgs.findViewById(R.id.lv_message_list);
        // Removed on the server only; the screen still lists it.
        server.messages.of(a).remove(0);
        // Enters edit mode so the tap below selects the row.
        msgs.findViewById(R.id.btn_next).performClick();
        tapRow(lv, 0);
        msgs.findViewById(R.id.tv_message_read).performClick();
        confirm(msgs);
        waitFor(() -> msgs.getString(R.string.text_msg_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        // The failure leaves the row unread, and the server's count stays at 1, the remaining
        // welcome message.
        assertTrue(unreadMark(lv, 0));
        assertEquals(1, server.messages.unread(a));
    }
}
