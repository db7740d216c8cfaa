package cn.cyvoria.mobilerover;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.StubWXApi;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import cn.cyvoria.mobilerover.activity.DiscountDialog;
import cn.cyvoria.mobilerover.activity.MainActivity;
import cn.cyvoria.mobilerover.activity.WaitingDialog;
import cn.cyvoria.mobilerover.activity.WarningDialog;
import cn.cyvoria.mobilerover.bean.Red;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.MD5Utils;
import cn.cyvoria.stubserver.Account;
import cn.cyvoria.stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends, contacts, red envelopes, invitations, QR codes and official accounts, from the home screen. */
public class SocialTest extends AppTestBase {

    /** Any screen but the waiting spinner and the home's proclamation popup, which come and go by themselves. */
    private static final Predicate<Intent> SCREEN = i -> i.getComponent() == null
            || !i.getComponent().getClassName().equals(WaitingDialog.class.getName()) && !i.getComponent().getClassName().equals(DiscountDialog.class.getName());

    /**
     * Server-side account of the logged-in user; friend() reads its userId, so it must be set
     * before any friend is made.
     */
    private Account me;

    @Test
    public void friendsComeSortedByPinyinWithTheServiceEntryPinnedAndATapDials() throws Exception {
        me = loggedIn("13800000001", "pw");
        // Friends are the accounts me invited, plus the one who invited me.
        friend("13800000011", "Zhao Lei");
        friend("13800000012", "王芳");
        friend("13800000013", "9Lives");
        me.invitedBy = server.accounts.create("13800000014", "x", "Li Na").userId;
        // An account with no link to me, absent from the list below.
        server.accounts.create("13800000015", "x", "Stranger");
        Activity friends = fromHome(R.id.home_widget_friend);
        ListView lv = loaded(friends, R.id.lv_friend);
        // Customer Service is pinned first; the rest sort by initial, so 王芳 (W) falls between Li
        // Na and Zhao Lei and the name led by a digit goes last.
        assertEquals(Arrays.asList("Customer Service", "Li Na", "王芳", "Zhao Lei", "9Lives"), rows(lv, R.id.tv_list_item_title));
        // The pinned entry shows no letter, and a name with no letter initial files under #.
        assertEquals(Arrays.asList("", "L", "W", "Z", "#"), rows(lv, R.id.tv_letter));
        // Row 2 is 王芳, so the tap dials that friend's number.
        click(lv, 2);
        assertEquals("tel:13800000012", started(friends, SCREEN).getDataString());
    }

    @Test
    public void aFriendRowReusedWhileAPortraitLoadsKeepsItsOwnFriendsPicture() throws Exception {
        me = loggedIn("13800000001", "pw");
        String amys = url("img/public_2.png");
        friend("13800000011", "Amy").avatar = amys;
        friend("13800000012", "Ben");   // no portrait: the placeholder stays
        Activity friends = fromHome(R.id.home_widget_friend);
        ListView lv = loaded(friends, R.id.lv_friend);
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // Laying out draws the rows, which starts the portrait loads.
        layOut(friends);
        // Waits for the layout's own loads to put Amy's portrait in the cache.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(amys, cache).isEmpty());
        // The layout's own loads of Amy's portrait end here: one that showed after the load below
        // began would end that load's turn as well, and it would never come back.
        ImageLoader.getInstance().stop();
        // Lets the stopped loader's callbacks reach the main looper and run before the checked
        // load begins.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        cache.clear();   // so that Amy's portrait comes back later, not at once
        // Builds Amy's row fresh, starting a load the cleared cache cannot answer at once.
        View row = lv.getAdapter().getView(1, null, lv);   // Amy
        lv.getAdapter().getView(2, row, lv);   // scrolled on before it came: the row is now Ben's
        ImageView portrait = (ImageView) row.findViewById(R.id.iv_list_item_img);
        // What Ben's row shows now; the late portrait must not replace it.
        Drawable bens = portrait.getDrawable();
        // Amy's portrait is back in the cache, so the load begun for her row has finished.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(amys, cache).isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Still the same drawable: the late portrait was not set into the row reused for Ben.
        assertSame(bens, portrait.getDrawable());
    }

    @Test
    public void aCompanyUserSeesColleaguesWithTheAdminFirst() throws Exception {
        // The company's admin.
        company(server.accounts.create("13800000021", "x", "Boss")).isAdmin = 1;
        company(server.accounts.create("13800000022", "x", "Amy"));
        // A company user that company() never gave company 7, so not a colleague.
        server.accounts.create("13800000024", "x", "Other Firm").isCompanyUser = 1;
        me = company(loggedIn("13800000001", "pw"));
        // An invited friend outside the company; the colleague list below leaves them out.
        friend("13800000023", "Invited Only");
        // Logs in again so the app holds the company fields set after the first login.
        relogin(me, "pw");
        Activity friends = fromHome(R.id.home_widget_friend);
        ListView lv = loaded(friends, R.id.lv_friend);
        assertEquals("Acme", text(friends, R.id.tv_tiltle));
        // The member count is 2: Boss and Amy, without the user viewing the list.
        assertEquals(friends.getString(R.string.text_friend_company_member) + "(2)", text(friends, R.id.tv_friend_label));
        assertEquals(Arrays.asList("Boss", "Amy"), rows(lv, R.id.tv_list_item_title));
        // Only the admin's row carries the officer summary.
        assertEquals(friends.getString(R.string.text_friend_company_officer), rows(lv, R.id.tv_list_item_summary).get(0));
    }

    @Test
    public void contactsSortedByInitialAreInvitedBySms() throws Exception {
        me = loggedIn("13800000001", "pw");
        // Numbers with spaces or a +86 prefix are kept, while Short with 12345 never shows in the
        // list.
        phoneBook("Zhang Wei", "138 0013 8000", "安娜", "13900139000", "Bob", "13700137000", "李雷", "+86 136 0013 6000", "Short", "12345");
        Activity invite = fromHome(R.id.home_widget_invite);
        // Picks the row whose item id is invite_contact.
        clickId((ListView) invite.findViewById(R.id.lv_invite), R.id.invite_contact);
        Activity contacts = openNext(invite);
        ListView lv = loaded(contacts, R.id.lv_contact_list);
        // 安娜 files under A and 李雷 under L, among the Latin names by initial.
        assertEquals(Arrays.asList("安娜", "Bob", "李雷", "Zhang Wei"), rows(lv, R.id.tv_list_item_title));
        assertEquals(Arrays.asList("A", "B", "L", "Z"), rows(lv, R.id.tv_letter));
        // Checks Bob and 李雷.
        click(lv, 1);
        click(lv, 2);
        assertEquals(contacts.getString(R.string.text_contact_invite_header_label, 2), text(contacts, R.id.tv_invite_count));
        contacts.findViewById(R.id.btn_invite_friend).performClick();
        waitFor(contacts::isFinishing);
        String sms = ": Tester invites you: " + url("html/invite.html?code=" + me.userId);
        // One SMS per checked contact in list order, 李雷's number without its +86 prefix and
        // spaces.
        assertEquals(Arrays.asList("to 13700137000" + sms, "to 13600136000" + sms), server.sentSms);
        assertEquals(contacts.getString(R.string.text_invite_contact_sendmsg_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRedEnvelopeIsPaidWithThePasswordAndSplitAmongPickedFriends() throws Exception {
        // 100 coins held.
        me = account("13800000001", "pw", 100);
        Account a = friend("13800000031", "Amy"), b = friend("13800000032", "Ben");
        friend("13800000033", "Cat");
        Activity red = fromHome(R.id.home_widget_red_envelop);
        // Two envelopes sharing 31 coins, confirmed with the right password.
        makeEnvelope(red, "2", "31", "pw");
        pick(red, R.id.send_by_mr);
        answer(red, friends -> {
            ListView lv = loaded(friends, R.id.lv_friend);
            // Before any pick the header is formatted with the envelope count 2 and 0 picked.
            assertEquals(friends.getString(R.string.text_friend_header_label, 2, 0), text(friends, R.id.tv_friend_label));
            for (int i = 1; i <= 3; i++) click(lv, i); // Amy, Ben, Cat
            // Cat, the third pick, is over the envelope count of 2.
            assertEquals(friends.getString(R.string.text_friend_over_count, 2), ShadowToast.getTextOfLatestToast());
            friends.findViewById(R.id.btn_friend_send_red_envelop).performClick();
        });
        waitFor(red::isFinishing);
        // 31 coins split 16 and 15 between Amy and Ben, leaving 100 - 31 = 69.
        assertEquals(Arrays.asList(69, 16, 15), Arrays.asList(me.coin, a.coin, b.coin));
        assertEquals(red.getString(R.string.text_make_envelop_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redEnvelopesGoToWeChatToQqAndToPickedContactsBySms() throws Exception {
        me = account("13800000001", "pw", 50);
        phoneBook("Bob", "13700137000", "Cat", "13600136000", "Dan", "13500135000");
        Activity red = fromHome(R.id.home_widget_red_envelop);
        // Each envelope's code is R, the user id and 000, then a running number; the three below
        // end in 1, 2 and 3.
        String link = url("html/red_envelop_desc.html?code=R" + me.userId + "000");
        makeEnvelope(red, "2", "10", "pw");
        pick(red, R.id.send_by_wx_group);
        // The first envelope goes to WeChat moments.
        assertWeChat(SendMessageToWX.Req.WXSceneTimeline, link + 1);
        makeEnvelope(red, "2", "10", "pw");
        pick(red, R.id.send_by_qq);
        // The second goes to QQ with link number 2.
        assertEquals(link + 2, Tencent.lastShareParams.getString(Tencent.SHARE_TARGET_URL));
        makeEnvelope(red, "2", "10", "pw");
        pick(red, R.id.send_by_pb);
        answer(red, contacts -> {
            ListView lv = loaded(contacts, R.id.lv_contact_list);
            click(lv, 0);
            click(lv, 2);
            // Cat, clicked third, is one more than the two envelopes, so the header counts 2 of 2.
            click(lv, 1);
            assertEquals(contacts.getString(R.string.text_contact_redenvelop_header_label, 2, 2), text(contacts, R.id.tv_invite_count));
            contacts.findViewById(R.id.btn_invite_friend).performClick();
        });
        waitFor(red::isFinishing);
        String sms = ": Tester sent you a red envelope: " + link + 3;
        // Only Bob and Dan, the two first checked, get the third envelope's SMS.
        assertEquals(Arrays.asList("to 13700137000" + sms, "to 13500135000" + sms), server.sentSms);
        // Three envelopes of 10 coins each: 50 - 30 = 20.
        assertEquals(20, me.coin);
        // The screen's balance refreshes to 20 coins.
        waitFor(() -> ("20" + red.getString(R.string.text_unit_coin)).equals(text(red, R.id.tv_envelop_coin)));
    }

    @Test
    public void checkAllPicksOnlyTheContactsTheEnvelopesNeed() throws Exception {
        me = account("13800000001", "pw", 50);
        phoneBook("Bob", "13700137000", "Cat", "13600136000", "Dan", "13500135000");
        Activity red = fromHome(R.id.home_widget_red_envelop);
        makeEnvelope(red, "2", "10", "pw");
        pick(red, R.id.send_by_pb);
        answer(red, contacts -> {
            ListView lv = loaded(contacts, R.id.lv_contact_list);
            View all = contacts.findViewById(R.id.btn_next);
            click(lv, 2);   // Dan by hand
            all.performClick();   // check all: Bob and Cat
            all.performClick();   // cancel: nobody
            click(lv, 2);
            // After the cancel only the second hand pick of Dan is checked: 2 envelopes, 1 picked.
            assertEquals(contacts.getString(R.string.text_contact_redenvelop_header_label, 2, 1), text(contacts, R.id.tv_invite_count));
            type(contacts, R.id.et_search, "13");   // a search all three fit, Dan still checked
            all.performClick();   // check all: Bob and Cat
            contacts.findViewById(R.id.btn_invite_friend).performClick();
        });
        waitFor(red::isFinishing);
        String sms = ": Tester sent you a red envelope: " + url("html/red_envelop_desc.html?code=R" + me.userId + "0001");
        // Only Bob and Cat get an SMS: the last check all left Dan out, picking just the two
        // contacts the envelopes need; link 0001 is the one envelope made.
        assertEquals(Arrays.asList("to 13700137000" + sms, "to 13600136000" + sms), server.sentSms);
    }

    @Test
    public void aRedEnvelopeIsRefusedBeyondTheBalanceOrWithAWrongPassword() throws Exception {
        me = account("13800000001", "pw", 20);
        Activity red = fromHome(R.id.home_widget_red_envelop);
        type(red, R.id.et_envelop_count, "2");
        type(red, R.id.et_coin_count, "30");
        red.findViewById(R.id.btn_make_envelop).performClick();
        // 30 coins with 20 held is refused before any password is asked.
        assertEquals(red.getString(R.string.text_show_coin_not_enough), ShadowToast.getTextOfLatestToast());
        // Drains every start; anything started must be the spinner or the home popup.
        for (Intent i; (i = shadowOf(red).getNextStartedActivity()) != null; ) assertFalse(SCREEN.test(i)); // no screen opened

        makeEnvelope(red, "2", "10", "wrong");
        // A wrong password opens a warning dialog.
        assertEquals(WarningDialog.class.getName(), started(red, SCREEN).getComponent().getClassName());
        me.coin = 5; // spent elsewhere since the app last looked
        // The app still holds 20 coins, so it asks the server, which refuses; the balance stays 5.
        makeEnvelope(red, "2", "10", "pw");
        waitFor(() -> red.getString(R.string.text_make_envelop_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, me.coin);
    }

    @Test
    public void serverRedEnvelopeRules() throws Exception {
        Account other = account("13800000002", "pw", 100);
        // Another user's envelope, used below to check who may send it.
        Red theirs = (Red) call(h -> NetWorkRequest.createRedPackage(ctx(), 10, 2, h))[1];
        me = account("13800000001", "pw", 100);
        Account a = friend("13800000041", "A"), b = friend("13800000042", "B"), c = friend("13800000043", "C");
        // Three envelopes from only 2 coins: 20601.
        assertEquals(20601, call(h -> NetWorkRequest.createRedPackage(ctx(), 2, 3, h))[0]);
        // More coins than held: 20604, and nothing is taken.
        assertEquals(20604, call(h -> NetWorkRequest.createRedPackage(ctx(), 101, 3, h))[0]);
        assertEquals(100, me.coin);
        // Making an envelope takes its 10 coins at once.
        Red red = (Red) call(h -> NetWorkRequest.createRedPackage(ctx(), 10, 3, h))[1];
        assertEquals(90, me.coin);
        List<Integer> four = Arrays.asList(a.userId, b.userId, c.userId, other.userId), three = four.subList(0, 3);
        // Four receivers for a three-envelope red: 20601.
        assertEquals(20601, call(h -> NetWorkRequest.sendRedPackageToFriends(ctx(), four, red.getCode(), h))[0]);
        // An envelope made by another user: 20600.
        assertEquals(20600, call(h -> NetWorkRequest.sendRedPackageToFriends(ctx(), three, theirs.getCode(), h))[0]);
        // Succeeds, answering with 3, the receivers' count.
        assertEquals(3, call(h -> NetWorkRequest.sendRedPackageToFriends(ctx(), three, red.getCode(), h))[1]);
        // Sending the same envelope again: 20602.
        assertEquals(20602, call(h -> NetWorkRequest.sendRedPackageToFriends(ctx(), three, red.getCode(), h))[0]);
        // The 10 coins split 4, 3 and 3; me keeps 90.
        assertEquals(Arrays.asList(4, 3, 3, 90), Arrays.asList(a.coin, b.coin, c.coin, me.coin));
    }

    @Test
    public void theInviteLinkIsSharedToWeChatMomentsAndQq() throws Exception {
        me = loggedIn("13800000001", "pw");
        Activity invite = fromHome(R.id.home_widget_invite);
        // Waits for the screen's mInviteInfo field, without which the share rows have no link.
        waitFor(() -> ReflectionHelpers.getField(invite, "mInviteInfo") != null);
        ListView lv = (ListView) invite.findViewById(R.id.lv_invite);
        String link = url("html/invite.html?code=" + me.userId);
        clickId(lv, R.id.invite_wechat);
        assertWeChat(SendMessageToWX.Req.WXSceneSession, link);
        clickId(lv, R.id.invite_friend_circle);
        assertWeChat(SendMessageToWX.Req.WXSceneTimeline, link);
        clickId(lv, R.id.invite_qq);
        assertEquals(link, Tencent.lastShareParams.getString(Tencent.SHARE_TARGET_URL));
        // With WeChat reported as not installed, the WeChat row only shows the uninstall message.
        StubWXApi.setWXAppInstalled(false);
        clickId(lv, R.id.invite_wechat);
        assertEquals(invite.getString(R.string.errcode_uninstall_webchat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrCodesCarryThePersonalAndTheCompanyInviteLink() throws Exception {
        me = loggedIn("13800000001", "pw");
        Activity income = fromHome(R.id.home_widget_income);
        income.findViewById(R.id.btn_invite).performClick();
        Activity qr = openNext(income);
        String link = url("html/invite.html?code=" + me.userId);
        assertEquals(link, qrText(qr));
        // The personal link is also kept in the app's KEY_INVITE_PERSONAL_QRCODE property.
        assertEquals(link, AppContext.getInstance().getProperty("KEY_INVITE_PERSONAL_QRCODE"));
        qr.findViewById(R.id.btn_share_group).performClick();
        assertWeChat(SendMessageToWX.Req.WXSceneTimeline, link);
        qr.findViewById(R.id.btn_share_qq).performClick();
        assertEquals(link, Tencent.lastShareParams.getString(Tencent.SHARE_TARGET_URL));

        // A second user, made a company admin so the company QR row is offered.
        me = loggedIn("13800000009", "pw");
        company(me).isAdmin = 1;
        relogin(me, "pw");
        Activity info = fromHome(R.id.home_widget_user_info);
        ListView lv = (ListView) info.findViewById(R.id.lv_user_info);
        // Finds the business row by its title text, not by position.
        click(lv, rows(lv, R.id.tv_list_item_title).indexOf(info.getString(R.string.text_user_business_name)));
        Activity companyQr = openNext(info);
        assertEquals(companyQr.getString(R.string.text_my_company_qrcode), text(companyQr, R.id.tv_tiltle));
        // The company QR carries company 7, set by company().
        assertEquals(url("html/invite.html?company=7"), qrText(companyQr));
        companyQr.findViewById(R.id.btn_share_wx).performClick();
        assertWeChat(SendMessageToWX.Req.WXSceneSession, url("html/invite.html?company=7"));
    }

    @Test
    public void officialAccountsArePagedSearchedAndFollowedInWeChat() throws Exception {
        Activity pub = officialAccountsAtTheFirstPagesEnd();
        ListView lv = (ListView) pub.findViewById(R.id.lv_official_accounts);
        waitFor(() -> {
            // Each poll lays out again, which lets the list reach its bottom and load the second
            // page: 2 headers and 12 entries.
            layOut(pub);
            return lv.getAdapter().getCount() == 2 + 12;
        });
        assertEquals(Arrays.asList("Traffic News", "Coin Club"), rows(lv, R.id.tv_officialaccounts_title).subList(2, 4));
        // The first entry's summary is the gain-coin text formatted with 10.
        assertEquals(pub.getString(R.string.text_officialaccounts_gain_coin, 10), rows(lv, R.id.tv_officialaccounts_summary).get(2));

        EditText search = (EditText) pub.findViewById(R.id.et_official_accounts_search);
        search.setText("coin");
        // Enter pressed and released starts the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> lv.getAdapter().getCount() == 2 + 1);
        assertEquals("Coin Club", rows(lv, R.id.tv_officialaccounts_title).get(2));
        // Following copies the name to the clipboard and opens WeChat once.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_officialaccounts_btn).performClick();
        assertEquals("Coin Club", ((ClipboardManager) pub.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(1, StubWXApi.openCount);
    }

    @Test
    public void anOfficialAccountsSearchWhileAPageLoadsShowsOnlyWhatItFinds() throws Exception {
        Activity pub = officialAccountsAtTheFirstPagesEnd();
        ListView lv = (ListView) pub.findViewById(R.id.lv_official_accounts);
        layOut(pub);   // the bottom is reached: the next page is asked for
        EditText search = (EditText) pub.findViewById(R.id.et_official_accounts_search);
        search.setText("coin");
        // Only the key release is sent; the search starts on it.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        int[] changes = {0};
        ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });
        waitFor(() -> {
            layOut(pub);
            return lv.getAdapter().getCount() > 2;
        });
        for (int i = 0; i < 5; i++) {   // the page asked before the search comes too, and the icons load
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            layOut(pub);
        }
        // Only the search's find is left, though the page asked for earlier came in after it.
        assertEquals(Arrays.asList("Coin Club"), rows(lv, R.id.tv_officialaccounts_title).subList(2, lv.getAdapter().getCount()));
        assertEquals(1, changes[0]);   // the search's answer; a loaded icon changes no entry
    }

    // ---- helpers ----

    /** The official accounts screen, nine more entries on the server, scrolled to the end of its first page. */
    private Activity officialAccountsAtTheFirstPagesEnd() throws Exception {
        me = loggedIn("13800000001", "pw");
        for (int i = 1; i <= 9; i++) {
            // Nine added entries make 12 in all, more than the first page of 10 holds.
            server.social.officialAccounts.add(StandInServer.map("icon", "img/public_1.png", "name", "Deal " + i, "description", "Plans", "money", i));
        }
        Activity pub = fromHome(R.id.home_widget_official_accounts);
        ListView lv = (ListView) pub.findViewById(R.id.lv_official_accounts);
        waitFor(() -> lv.getAdapter().getCount() == 2 + 10); // two header views, then the first page
        // Position 11 is the last entry of the first page, so the next layout reaches the list's
        // bottom.
        lv.setSelection(11);
        return pub;
    }

    private String url(String path) {
        return "http://" + server.host() + path;
    }

    /** A logged-in user with that many coins. */
    private Account account(String phone, String pw, int coin) throws Exception {
        // Logs in again after setting the coins, so the app's saved user shows the new balance.
        Account a = loggedIn(phone, pw);
        a.coin = coin;
        return relogin(a, pw);
    }

    /** Logs the app in again, so that it holds what the server now keeps for the user. */
    private static Account relogin(Account a, String pw) throws Exception {
        // The password goes as MD5 of the phone followed by the password; slot 1 holds the User
        // after a successful login.
        AppContext.getInstance().saveUserInfo((User) call(h -> NetWorkRequest.login(ctx(), a.telephone, MD5Utils.encrypt(a.telephone + pw), h))[1]);
        return a;
    }

    /** A user I invited. */
    private Account friend(String phone, String name) {
        Account a = server.accounts.create(phone, "x", name);
        // Reads me.userId, so me must be logged in first.
        a.invitedBy = me.userId;
        return a;
    }

    private static Account company(Account a) {
        a.isCompanyUser = 1;
        // Company 7 named Acme, the id and title the company tests expect.
        a.companyId = 7;
        a.companyName = "Acme";
        return a;
    }

    /** Taps the home grid's shortcut and opens the screen it starts. */
    private static Activity fromHome(int widgetId) throws Exception {
        MainActivity home = open(MainActivity.class, null);
        // Taps the shortcut by its item id, wherever it sits in the grid.
        clickId((AdapterView<?>) home.findViewById(R.id.gv_home_widget), widgetId);
        return openNext(home);
    }

    private static Activity openNext(Activity from) throws Exception {
        // Opens the next started screen, skipping the spinner and the home popup.
        return open(started(from, SCREEN));
    }

    interface Act {
        /**
         * A step that works a screen and may throw, as test code does.
         */
        void on(Activity screen) throws Exception;
    }

    /** Opens the screen `from` started for a result, lets the user work it, and hands its answer back. */
    private static void answer(Activity from, Act act) throws Exception {
        Intent i = started(from, SCREEN);
        Activity screen = open(i);
        act.on(screen);
        // Fails unless the screen finished, then replays its result code and intent into from, as
        // the system would.
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(i, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Fills in the red envelope and confirms it with the password. */
    private static void makeEnvelope(Activity red, String envelopes, String coins, String password) throws Exception {
        type(red, R.id.et_envelop_count, envelopes);
        type(red, R.id.et_coin_count, coins);
        red.findViewById(R.id.btn_make_envelop).performClick();
        // The password dialog the make button starts is filled in and confirmed.
        answer(red, dialog -> {
            type(dialog, R.id.et_input_dialog_password, password);
            dialog.findViewById(R.id.btn_input_dialog_ok).performClick();
        });
    }

    /** Picks a row of the send-to menu the red envelope screen shows once the envelope is made. */
    private static void pick(Activity red, int itemId) throws Exception {
        // Clicks the menu row whose item id is itemId.
        answer(red, menu -> clickId((ListView) menu.findViewById(R.id.lv_popup_menu), itemId));
    }

    /** The phone's contacts (name and number pairs, in the provider's order), as Robolectric's resolver answers them. */
    private static void phoneBook(String... nameNumber) {
        RoboCursor phones = new RoboCursor();
        phones.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        // Rows are built pairwise; an odd trailing name is dropped by the integer division.
        Object[][] rows = new Object[nameNumber.length / 2][];
        for (int i = 0; i < rows.length; i++) rows[i] = new Object[]{nameNumber[2 * i], nameNumber[2 * i + 1]};
        phones.setResults(rows);
        // Every query for phone numbers now answers with this cursor.
        shadowOf(ctx().getContentResolver()).setCursor(Phone.CONTENT_URI, phones);
    }

    /** The list, once it has rows (contacts show theirs 500 ms after they are read). */
    private static ListView loaded(Activity a, int listId) throws Exception {
        ListView lv = (ListView) a.findViewById(listId);
        waitFor(() -> {
            // Advances the main looper 100 ms per poll, so the contacts' 500 ms delay passes after
            // about five polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
        });
        return lv;
    }

    /** What the QR code on the screen reads, once it is drawn. */
    private static String qrText(Activity qr) throws Exception {
        ImageView iv = (ImageView) qr.findViewById(R.id.iv_qrcode_icon);
        // The QR bitmap is drawn asynchronously; wait until the view holds a bitmap.
        waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
        Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        // Decodes the pixels with ZXing's QR reader, which throws if no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    private static void assertWeChat(int scene, String url) {
        SendMessageToWX.Req req = (SendMessageToWX.Req) StubWXApi.lastReq;
        assertEquals(scene, req.scene);
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    interface Request {
        void send(CyvoRiaResponseHandler h);
    }

    /** Sends one request through the app's client: {errno (0 = ok), result or message}. */
    private static Object[] call(Request r) throws Exception {
        // Slot 0 is written last in both answers, so waitFor sees it only after slot 1 is in
        // place.
        Object[] out = new Object[2];
        r.send(new CyvoRiaResponseHandler() {
            public void onSuccess(int code, Object obj) {
                out[1] = obj;
                out[0] = 0;
            }

            public void onError(int code, String msg) {
                out[1] = msg;
                out[0] = code;
            }
        });
        // Blocks until either answer arrives.
        waitFor(() -> out[0] != null);
        return out;
    }

    private static Context ctx() {
        return AppContext.getInstance();
    }

    /** The text each row of the list shows in the view `id` ("" when it has none or hides it). */
    private static List<String> rows(ListView lv, int id) {
        List<String> out = new ArrayList<>();
        // Rows are built fresh with a null view, so headers and rows off screen count too.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView tv = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(id);
            out.add(tv == null || tv.getVisibility() != View.VISIBLE ? "" : tv.getText().toString());
        }
        return out;
    }

    private static void click(AdapterView<?> lv, int position) {
        assertTrue("no row " + position, position >= 0 && position < lv.getAdapter().getCount());
        // Passes a freshly built row, its position and id to performItemClick, as a tap would.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
    }

    private static void clickId(AdapterView<?> lv, long itemId) {
        int i = 0;
        while (i < lv.getAdapter().getCount() && lv.getAdapter().getItemId(i) != itemId) i++;
        click(lv, i);
    }
}
