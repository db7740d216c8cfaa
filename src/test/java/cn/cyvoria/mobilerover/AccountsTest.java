/*
 * Drives the account screens under Robolectric against the test HTTP server in server, checking
 * both what the screens show and what the server stored. Robolectric doesn't start screens by
 * itself. So each step that starts another screen is followed by fetching the started intent and
 * then opening or answering it. Toasts are matched by their resource text, and server state such
 * as issued SMS codes, password hashes and tokens is read from server.accounts. Some tests change
 * the server's token timings or the app's host settings, and the last one starts a second server
 * that it stops in finally.
 */
package cn.cyvoria.mobilerover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;

import cn.cyvoria.mobilerover.activity.ChangePasswordActivity;
import cn.cyvoria.mobilerover.activity.ForgetPasswordActivity;
import cn.cyvoria.mobilerover.activity.GuideActivity;
import cn.cyvoria.mobilerover.activity.HiddenActivity;
import cn.cyvoria.mobilerover.activity.IntroduceActivity;
import cn.cyvoria.mobilerover.activity.LoginActivity;
import cn.cyvoria.mobilerover.activity.MainActivity;
import cn.cyvoria.mobilerover.activity.ModifyNameActivity;
import cn.cyvoria.mobilerover.activity.RegisterActivity;
import cn.cyvoria.mobilerover.activity.UserInfoActivity;
import cn.cyvoria.mobilerover.activity.WaitingDialog;
import cn.cyvoria.mobilerover.activity.WarningDialog;
import cn.cyvoria.mobilerover.activity.WelcomeActivity;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.MD5Utils;
import cn.cyvoria.stubserver.Account;
import cn.cyvoria.stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: register, log in, forgotten and changed password, token errors, profile, log out, server setting. */
public class AccountsTest extends AppTestBase {

    /**
     * Referred to by its class name as a string, which answer matches against the intent's
     * component.
     */
    private static final String POPUP = "cn.cyvoria.mobilerover.activity.PopupMenuActivity";

    private static AppContext app() {
        return AppContext.getInstance();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Passes once the latest toast's text equals the resource text, so an older toast with the
     * same text already satisfies it; tests call ShadowToast.reset where that matters.
     */
    private static void waitToast(Activity a, final int res) throws Exception {
        final String text = a.getString(res);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With the \A delimiter the first token is the whole body; an empty body makes next
            // throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * The password hash the server is expected to hold: MD5 of phone and password joined, e.g.
     * 13800000011 with first1 hashes "13800000011first1".
     */
    private static String md5(String phone, String pwd) {
        return MD5Utils.encrypt(phone + pwd);
    }

    private static String wrong(String code) {
        // A six-digit code that surely differs from the issued one: "000000", or "111111" when
        // "000000" was issued.
        return "000000".equals(code) ? "111111" : "000000";
    }

    private static <T extends Activity> T go(Activity a, Class<T> cls) throws Exception {
        // Fetches the intent a started for cls and opens that screen with it, so the screen sees
        // the extras a sent.
        return open(cls, started(a, cls));
    }

    /** Answers what the screen asked of the screen started as the class or with the action named `what`, as that screen would. */
    private static void answer(Activity a, String what, Intent data) throws Exception {
        // Matches an implicit intent by its action, as for the chooser and crop, or an explicit
        // one by its class name, as for POPUP.
        Intent asked = started(a, i -> what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName()));
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** The profile, opened from the home grid. */
    private static UserInfoActivity profile() throws Exception {
        MainActivity home = open(MainActivity.class, null);
        GridView grid = (GridView) home.findViewById(R.id.gv_home_widget);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Clicks by item id rather than position, so the test doesn't depend on where the grid
            // places the profile tile.
            if (grid.getAdapter().getItemId(i) == R.id.home_widget_user_info) grid.performItemClick(null, i, 0);
        }
        return go(home, UserInfoActivity.class);
    }

    /**
     * The positions used below are 0 for the portrait, 1 for the nickname, 3 for the gender and 4
     * for the password.
     */
    private static void row(UserInfoActivity info, int position) {
        ((ListView) info.findViewById(R.id.lv_user_info)).performItemClick(null, position, 0);
    }

    /**
     * Returns the login screen so the caller can wait for its toast or for the home it starts.
     */
    private static LoginActivity logIn(String phone, String pwd) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, pwd);
        click(login, R.id.btn_ok);
        return login;
    }

    private void askCode(Activity a, final String phone) throws Exception {
        type(a, R.id.et_phone_num, phone);
        click(a, R.id.btn_get_sms_code);
        // Returns once the server has issued a code for this phone, so callers can read it with
        // lastCode.
        waitFor(() -> server.accounts.lastCode(phone) != null);
    }

    @Test
    public void registerFromTheGuideWithTheSmsCodeOpensTheHome() throws Exception {
        GuideActivity guide = open(GuideActivity.class, null);
        click(guide, R.id.btn_register);
        final RegisterActivity reg = go(guide, RegisterActivity.class);
        click(reg, R.id.btn_commit);
        // An empty form is refused on the phone number first.
        waitToast(reg, R.string.text_emtpy_phone_num);
        type(reg, R.id.et_phone_num, "12345");
        click(reg, R.id.btn_get_sms_code);
        waitToast(reg, R.string.text_error_phone_num);

        String phone = "13912345678";
        askCode(reg, phone);
        type(reg, R.id.et_security_code, server.accounts.lastCode(phone));
        type(reg, R.id.et_nickname, "Newbie");
        click(reg, R.id.btn_commit);
        // Code and nickname are filled now, so the refusal this time is the missing password.
        waitToast(reg, R.string.text_emtpy_pwd);
        type(reg, R.id.et_password, "pass123");
        type(reg, R.id.et_password_again, "pass123");

        click(reg, R.id.tv_user_agreement);
        IntroduceActivity agreement = go(reg, IntroduceActivity.class);
        // The agreement screen must load the server's agreement URL, and the server must serve a
        // page with a title there.
        String url = shadowOf((WebView) agreement.findViewById(R.id.myWebView)).getLastLoadedUrl();
        assertEquals(NetWorkRequest.getUserAgreeUrl(), url);
        assertTrue(page(url).contains("<title>"));

        click(reg, R.id.btn_commit);
        // Registering opens the home, and the app now holds the server's token for the new
        // account.
        started(reg, MainActivity.class);
        Account a = server.account(phone);
        assertEquals("Newbie", a.nickname);
        assertEquals(md5(phone, "pass123"), a.pwd);
        assertEquals(a.token, app().getLoginUser().getToken());
        assertEquals("Newbie", app().getLoginUser().getNickName());
        assertTrue(app().isLogin());
    }

    @Test
    public void registerShowsTheServersRefusals() throws Exception {
        server.accounts.create("13800000071", md5("13800000071", "taken1"), "Taken");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_register_now);
        RegisterActivity reg = go(login, RegisterActivity.class);
        String phone = "13800000072";
        type(reg, R.id.et_phone_num, phone);
        type(reg, R.id.et_security_code, "123456");
        type(reg, R.id.et_password, "pass123");
        type(reg, R.id.et_password_again, "pass123");
        click(reg, R.id.btn_commit);
        waitToast(reg, R.string.text_verify_code_null); // 20410: no code was issued
        askCode(reg, phone);
        // A second request right after askCode is refused.
        click(reg, R.id.btn_get_sms_code);
        waitToast(reg, R.string.text_code_cannot_resend); // 20606
        type(reg, R.id.et_security_code, wrong(server.accounts.lastCode(phone)));
        click(reg, R.id.btn_commit);
        waitToast(reg, R.string.text_verifycode_not_correct); // 20405
        // The wrong code is still typed, yet the refusal shown is the one for an already
        // registered phone.
        type(reg, R.id.et_phone_num, "13800000071");
        click(reg, R.id.btn_commit);
        waitToast(reg, R.string.text_phone_already_registered); // 20401
        // None of the refusals created the account or logged anyone in.
        assertNull(server.account(phone));
        assertFalse(app().isLogin());
    }

    @Test
    public void loginOffersThePhonesUsedBeforeRefusesAWrongPasswordAndTheNextStartGoesHome() throws Exception {
        server.accounts.create("13800000011", md5("13800000011", "first1"), "One");
        server.accounts.create("13800000012", md5("13800000012", "second2"), "Two");
        AppContext.isFristStart(1);
        // A known phone with a wrong password; the line after tries an unknown phone with a valid
        // password.
        LoginActivity refused = logIn("13800000011", "nope12");
        waitToast(refused, R.string.text_login_fail); // 20403
        assertTrue(open(started(refused, WaitingDialog.class)).isFinishing()); // its screen came up after the answer closed it
        // Both refusals show the same text, so the old toast is cleared and the next wait needs a
        // new one.
        ShadowToast.reset();
        waitToast(logIn("13800000019", "first1"), R.string.text_login_fail); // 20402
        assertFalse(app().isLogin());

        // Logging into two accounts in turn leaves the second one as the current user.
        started(logIn("13800000011", "first1"), MainActivity.class);
        started(logIn("13800000012", "second2"), MainActivity.class);
        assertEquals(server.account("13800000012").token, app().getLoginUser().getToken());

        LoginActivity again = open(LoginActivity.class, null);
        EditText phone = (EditText) again.findViewById(R.id.et_username);
        // The login screen fills in the most recent phone.
        assertEquals("13800000012", phone.getText().toString());
        click(again, R.id.iv_phonenumber_list);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.title_list_dynamic);
        // Each phone is offered once, and position 1 is the earlier one because the latest comes
        // first.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("13800000011", phone.getText().toString());

        // With a user logged in, the next app start leads to the home.
        WelcomeActivity start = open(WelcomeActivity.class, null);
        start.finish(); // where the splash's timer ends
        started(start, MainActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheScreenLogsInAgain() throws Exception {
        String phone = "13800000021";
        // Logs out first, so the way in is the login screen and not the home.
        loggedIn(phone, "old111");
        app().Logout();
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_forget_password);
        final ForgetPasswordActivity forget = go(login, ForgetPasswordActivity.class);
        askCode(forget, phone);
        type(forget, R.id.et_security, server.accounts.lastCode(phone));
        type(forget, R.id.et_new_password, "new222");
        type(forget, R.id.et_confirm_password, "new222");
        click(forget, R.id.btn_commit);
        // The screen closes itself on success.
        waitFor(() -> forget.isFinishing());
        assertEquals(forget.getString(R.string.text_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(md5(phone, "new222"), server.account(phone).pwd);
        // The app holds the token issued after the reset, so it logged in again by itself.
        assertEquals(server.account(phone).token, app().getLoginUser().getToken());
        assertTrue(app().isLogin());
    }

    @Test
    public void forgottenPasswordShowsTheServersRefusals() throws Exception {
        server.accounts.create("13800000082", md5("13800000082", "keep11"), "Keep");
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, null);
        type(forget, R.id.et_phone_num, "13800000081");
        type(forget, R.id.et_security, "123456");
        type(forget, R.id.et_new_password, "new222");
        type(forget, R.id.et_confirm_password, "new222");
        click(forget, R.id.btn_commit);
        waitToast(forget, R.string.text_phone_not_exist); // 20402
        askCode(forget, "13800000082");
        type(forget, R.id.et_security, wrong(server.accounts.lastCode("13800000082")));
        type(forget, R.id.et_new_password, "new222");
        type(forget, R.id.et_confirm_password, "new222");
        click(forget, R.id.btn_commit);
        waitToast(forget, R.string.text_verifycode_not_correct); // 20405
        // After both refusals the server still holds the old hash.
        assertEquals(md5("13800000082", "keep11"), server.account("13800000082").pwd);
    }

    @Test
    public void aCodeRequestThatFailsLetsTheUserAskAgain() throws Exception {
        // With the server down, both code requests fail on the network.
        server.stop();
        for (Class<? extends Activity> cls : Arrays.asList(RegisterActivity.class, ForgetPasswordActivity.class)) {
            Activity a = open(cls, null);
            // Cleared for each screen so the second screen's wait can't pass on the first screen's
            // toast.
            ShadowToast.reset();
            type(a, R.id.et_phone_num, "13800000096");
            click(a, R.id.btn_get_sms_code);
            waitToast(a, R.string.text_networt_exception);
            // The button must be clickable again so the user can ask for a new code.
            assertTrue(a.findViewById(R.id.btn_get_sms_code).isClickable());
        }
    }

    @Test
    public void aScreenOpenedOnItsOwnClosesWithASwipe() throws Exception {
        RegisterActivity reg = open(RegisterActivity.class, null);
        // Idling lays out the window, so the decor view has a height to aim at.
        shadowOf(Looper.getMainLooper()).idle();
        View root = reg.getWindow().getDecorView();
        int y = root.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Drags right from x 5 to 305 in 15 moves of 20 px along the middle row, all with the same
        // timestamps.
        for (int x = 25; x <= 305; x += 20) root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 305, y, 0));
        waitFor(() -> {
            // Each check advances the main looper by 100 ms so that any closing animation can run
            // out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return reg.isFinishing();
        });
    }

    private static String text(WarningDialog warning) {
        return ((TextView) warning.findViewById(R.id.tv_warning_dialog_descrip)).getText().toString();
    }

    @Test
    public void tokenErrorsShowTheReloginDialogOrLogInSilently() throws Exception {
        String phone = "13800000031";
        loggedIn(phone, "tok111");
        // A second login through the API leaves the app holding an older token, so the home shows
        // the remote-login warning.
        page("http://" + server.host() + "api/login?phone=" + phone + "&password=" + md5(phone, "tok111")); // elsewhere
        MainActivity home = open(MainActivity.class, null);
        Intent dialog = started(home, WarningDialog.class);
        WarningDialog warning = open(WarningDialog.class, dialog);
        assertEquals(home.getString(R.string.text_remote_login), text(warning));
        click(warning, R.id.btn_warning_dialog_right);
        // The dialog's result is handed to the home as the dialog would return it; the home then
        // opens login and logs the user out.
        shadowOf(home).receiveResult(dialog, shadowOf(warning).getResultCode(), shadowOf(warning).getResultIntent());
        started(home, LoginActivity.class);
        assertFalse(app().isLogin());

        loggedIn("13800000032", "tok222");
        // With tokenSeriousMs negative, the next home start is expected to show the
        // serious-timeout warning, found among the started intents by its description extra.
        server.accounts.tokenSeriousMs = -1;
        final String serious = home.getString(R.string.text_token_serious_timeout);
        home = open(MainActivity.class, null);
        assertEquals(serious, text(open(WarningDialog.class, started(home, i -> serious.equals(String.valueOf(i.getCharSequenceExtra("description")))))));

        server.accounts.tokenSeriousMs = 3600_000;
        final Account c = loggedIn("13800000033", "tok333");
        UserInfoActivity info = profile();
        // Waiting half a second lets the home's own requests finish under the old timings, so only
        // the gender change below meets the expired token.
        final long settled = System.currentTimeMillis() + 500; // the home's own calls are answered
        waitFor(() -> System.currentTimeMillis() > settled);
        server.accounts.tokenLifetimeMs = -1;
        final String old = c.token;
        row(info, 3);
        answer(info, POPUP, new Intent().putExtra("itemId", R.id.gender_man));
        // The app renews the token silently: the server's token changes, the app holds the new
        // one, and the user stays logged in.
        waitFor(() -> !old.equals(c.token) && c.token.equals(app().getLoginUser().getToken()));
        assertTrue(app().isLogin());

        // With the stored password changed, the silent renewal can't log in, so the app shows the
        // network error, opens login and logs out.
        c.pwd = md5("13800000033", "changed");
        row(info, 3);
        answer(info, POPUP, new Intent().putExtra("itemId", R.id.gender_man));
        started(info, LoginActivity.class);
        assertEquals(info.getString(R.string.text_networt_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(app().isLogin());
    }

    @Test
    public void callsWithoutAValidTokenAnswer30015EvenAfterLogout() throws Exception {
        String api = "http://" + server.host() + "api/getAllCoin";
        // Neither a missing nor an unknown token is accepted.
        assertTrue(page(api).contains("\"errno\":30015"));
        assertTrue(page(api + "?token=nosuchtoken").contains("\"errno\":30015"));
        Account a = loggedIn("13800000091", "tok999");
        String token = a.token;
        assertTrue(page(api + "?token=" + token).contains("\"errno\":0"));
        page("http://" + server.host() + "api/logout?token=" + token);
        // After logging out through the API, the same token is turned away.
        assertTrue(page(api + "?token=" + token).contains("\"errno\":30015"));
    }

    @Test
    public void changePasswordFromTheProfileChecksTheOldOneOnTheServer() throws Exception {
        String phone = "13800000041";
        loggedIn(phone, "old111");
        UserInfoActivity info = profile();
        row(info, 4);
        final ChangePasswordActivity change = go(info, ChangePasswordActivity.class);
        type(change, R.id.et_old_password, "wrong1");
        type(change, R.id.et_new_password, "new222");
        type(change, R.id.et_confirm_password, "new222");
        click(change, R.id.btn_save_new_password);
        // A wrong old password is refused, and the server keeps the old hash.
        waitToast(change, R.string.text_save_error);
        assertEquals(md5(phone, "old111"), server.account(phone).pwd);

        // Only the old password is retyped; the new ones are still filled from the first try.
        type(change, R.id.et_old_password, "old111");
        click(change, R.id.btn_save_new_password);
        waitFor(() -> change.isFinishing());
        assertEquals(change.getString(R.string.text_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(md5(phone, "new222"), server.account(phone).pwd);
        // The app's stored user holds the new hash as well.
        assertEquals(md5(phone, "new222"), app().getLoginUser().getPwd());
    }

    private static String summary(ListView rows, int position) {
        // Builds a fresh view without a recycled one, so it shows the adapter's current data.
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.tv_list_item_summary)).getText().toString();
    }

    @Test
    public void profileTakesANewAvatarNicknameAndGenderThenLogsOut() throws Exception {
        final Account a = loggedIn("13800000051", "pro111");
        final UserInfoActivity info = profile();
        row(info, 0);
        // Choosing an avatar goes through the popup, the gallery chooser and then the crop. Each
        // is answered as that screen would answer, ending with a red 110 px bitmap as the crop's
        // data.
        answer(info, POPUP, new Intent().putExtra("itemId", R.id.select_from_gallery));
        answer(info, Intent.ACTION_CHOOSER, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Bitmap cropped = Bitmap.createBitmap(110, 110, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        answer(info, "com.android.camera.action.CROP", new Intent().putExtra("data", cropped));
        // Passes once the server has received the image and given it a file id; the avatar URL
        // must then serve content.
        waitFor(() -> a.avatarFileId > 0);
        assertTrue(page(a.avatar).length() > 0);
        assertEquals(a.avatar, app().getLoginUser().getPortrait());

        row(info, 1);
        ModifyNameActivity name = go(info, ModifyNameActivity.class);
        type(name, R.id.et_modify_name, "Renamed");
        click(name, R.id.btn_next);
        // The name screen's result goes back to the profile with the intent it was started with.
        shadowOf(info).receiveResult(name.getIntent(), Activity.RESULT_OK, shadowOf(name).getResultIntent());
        waitFor(() -> "Renamed".equals(app().getLoginUser().getNickName()));
        assertEquals("Renamed", a.nickname);

        row(info, 3);
        answer(info, POPUP, new Intent().putExtra("itemId", R.id.gender_women));
        // Both the app and the server record the choice before the rows are checked.
        waitFor(() -> app().getLoginUser().getGender() == 2);
        assertEquals(2, a.gender);
        ListView rows = (ListView) info.findViewById(R.id.lv_user_info);
        assertEquals("Renamed", summary(rows, 1));
        assertEquals(info.getString(R.string.text_women), summary(rows, 3));
        assertEquals("Renamed", app().getLoginUser().getNickName());
        View reused = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows); // the portrait row's view, scrolled to the name
        // A recycled view must switch to the text layout, with title and divider shown and the
        // image hidden.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_list_item_title).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.iv_list_item_img).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.iv_list_item_divider_line).getVisibility());

        click(info, R.id.btn_user_logout);
        started(info, LoginActivity.class);
        // Logging out clears the account's token on the server.
        assertNull(a.token);
        assertFalse(app().isLogin());
    }

    @Test
    public void theHiddenScreenPointsTheAppAtAnotherServer() throws Exception {
        loggedIn("13800000061", "hid111");
        UserInfoActivity info = profile();
        row(info, 1);
        ModifyNameActivity name = go(info, ModifyNameActivity.class);
        // Typing this text into the name field opens the hidden settings screen.
        type(name, R.id.et_modify_name, "*#11609#*");
        HiddenActivity hidden = go(name, HiddenActivity.class);
        // A second server with its own accounts, so a successful login proves that the app
        // switched to it.
        StandInServer other = new StandInServer(0);
        try {
            other.accounts.create("13800000062", md5("13800000062", "oth222"), "Other");
            type(hidden, R.id.met_hidden_scheme, "http://");
            type(hidden, R.id.met_hidden_host, other.host());
            type(hidden, R.id.met_hidden_shopmall_host, other.host() + "mall/");
            // After OK, logins, the agreement URL and the mall host all point at the second
            // server.
            click(hidden, R.id.met_hidden_ok);
            started(logIn("13800000062", "oth222"), MainActivity.class);
            assertEquals(other.account("13800000062").token, app().getLoginUser().getToken());
            assertTrue(NetWorkRequest.getUserAgreeUrl().startsWith("http://" + other.host()));
            assertEquals(other.host() + "mall/", MRConstants.USER_SET_SHOPMALL_HOST);
        } finally {
            // Stopped even when an assertion fails, so the server doesn't outlive the test.
            other.stop();
        }
    }
}
