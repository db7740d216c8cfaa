/*
 * Turns each app-level call into one form POST and routes its answer to the caller's handler.
 * Every public request method names the API method, picks its NetWorkCode tag, optionally fills a
 * Bundle of request values, and lists form fields as name, value pairs. post() converts those
 * pairs to RequestParams. send() then adds the token, builds the SimpleAsyncResponseHandler from
 * handler and tag, and posts through the one shared AsyncHttpClient. The page getters at the end
 * only build addresses and send nothing.
 */
package cn.cyvoria.mobilerover.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.Constant.NetWorkCode;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.utils.LogUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Every server request of the app. Each one is sent as {@code POST {base}api/{method name}} with
 * form fields, and its answer is parsed by a SimpleAsyncResponseHandler made with the request's
 * tag. The handler is made on the calling thread and delivers its callbacks on that thread's
 * Looper, so requests must be started from the UI thread (as every caller does).
 */
public class NetWorkRequest {

    private static final String TAG = "NetWorkRequest";

    /**
     * Used whenever no address was set at run time.
     */
    private static final String DEFAULT_BASE_URL = "http://api.cyvoria.example/";

    /**
     * Requests made before a login exists carry no token.
     */
    private static final List<String> NO_TOKEN_METHODS = Arrays.asList("getVerifyCode", "resigter", "login",
            "forgetPasswd", "getStartAdvert");

    /**
     * One client for every request, created with the class and never replaced.
     */
    private static final AsyncHttpClient sClient = new AsyncHttpClient();

    /**
     * Read on every call, because HiddenActivity may change the address at run time.
     */
    private static String getBaseUrl() {
        // With USER_SET_URL true, USER_SET_SCHEME and USER_SET_HOST are joined with nothing
        // between them. Because "api/" or "html/" is appended directly, the result must end in "/"
        // as the default does.
        return MRConstants.USER_SET_URL ? MRConstants.USER_SET_SCHEME + MRConstants.USER_SET_HOST : DEFAULT_BASE_URL;
    }

    private static String getPageUrl(String page) {
        // With any base, getPageUrl("agreement.html") returns that base followed by
        // "html/agreement.html".
        return getBaseUrl() + "html/" + page;
    }

    /**
     * Sends method with fields given as name, value pairs. A null value is left out, and a list is
     * sent comma-joined. params goes to the response handler for the parsers that need request
     * values.
     */
    private static void post(Context ctx, String method, int tag, Bundle params, CyvoRiaResponseHandler handler,
            Object... fields) {
        RequestParams requestParams = new RequestParams();
        // Reads pairs at even indexes; an odd trailing name has no value and is ignored. For
        // example ("page", 1, "pageSize", 20) gives page=1 and pageSize=20.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            Object value = fields[i + 1];
            if (value instanceof Collection) {
                // A list holding 3 and 7 is sent as "3,7"; an empty list becomes "" and is still
                // sent.
                value = TextUtils.join(",", (Collection<?>) value);
            }
            // A null value leaves the field out entirely, so an optional argument such as an
            // absent search key sends no field at all.
            if (value != null) {
                // Names are cast to String, so every even position must hold a String; numbers go
                // as decimal text through String.valueOf.
                requestParams.put((String) fields[i], String.valueOf(value));
            }
        }
        send(ctx, method, tag, params, handler, requestParams);
    }

    private static void send(Context ctx, String method, int tag, Bundle params, CyvoRiaResponseHandler handler,
            RequestParams requestParams) {
        if (!NO_TOKEN_METHODS.contains(method)) {
            // Every other method carries the saved login user's token, read at send time, so a
            // token replaced by autoLogin is used by the next request.
            requestParams.put("token", AppContext.getInstance().getLoginUser().getToken());
        }
        // A new handler per request, carrying this request's tag, so each answer is parsed for the
        // request that asked for it.
        SimpleAsyncResponseHandler responseHandler = new SimpleAsyncResponseHandler(handler, tag);
        // Most requests pass null here.
        responseHandler.setParams(params);
        String url = getBaseUrl() + "api/" + method;
        LogUtils.d(TAG, "@@ post " + url + " tag: " + tag);
        // The call returns at once; the answer arrives later through responseHandler.
        sClient.post(ctx, url, requestParams, responseHandler);
    }

    private static Bundle bundle(String key, String value) {
        // Helper for the requests that hand one request value to the response handler.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /* ---------------- account ---------------- */

    public static void getVerifyCode(Context ctx, String phone, CyvoRiaResponseHandler handler) {
        // Sent without a token, like the other NO_TOKEN_METHODS entries.
        post(ctx, "getVerifyCode", NetWorkCode.REQUEST_GET_VERIFY_CODE, null, handler, "phone", phone);
    }

    public static void resigter(Context ctx, String phone, String verifyCode, String nickName, String password,
            String inviteCode, CyvoRiaResponseHandler handler) {
        // The password also goes in params, so the response handler sees the value the account was
        // created with. A null inviteCode leaves its field out.
        post(ctx, "resigter", NetWorkCode.REQUEST_SECURITY_RESIGTER, bundle("password", password), handler,
                "phone", phone, "verifyCode", verifyCode, "nickName", nickName, "password", password,
                "inviteCode", inviteCode);
    }

    public static void login(Context ctx, String phone, String password, CyvoRiaResponseHandler handler) {
        // As in resigter, the password sent is handed to the response handler in params.
        post(ctx, "login", NetWorkCode.REQUEST_SECURITY_LOGIN, bundle("password", password), handler,
                "phone", phone, "password", password);
    }

    /**
     * Logs in again with the stored phone, password and token. The new token of the answer is
     * stored in the saved login user here, because the caller does not look at the answer.
     */
    public static void autoLogin(Context ctx, final CyvoRiaResponseHandler handler) {
        // Read before sending. This user's phone and stored password form the request, and send()
        // adds the stored token because autoLogin is not in NO_TOKEN_METHODS.
        User user = AppContext.getInstance().getLoginUser();
        post(ctx, "autoLogin", NetWorkCode.REQUEST_SECURITY_AUTO_LOGIN, null, new CyvoRiaResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Object obj) {
                // Only the token is copied from the answer into the saved user; all other saved
                // fields stay as they were.
                if (obj != null) {
                    User loginUser = AppContext.getInstance().getLoginUser();
                    loginUser.setToken(((User) obj).getToken());
                    // Saved before the caller's onSuccess runs, so the caller already sees the new
                    // token.
                    AppContext.getInstance().saveUserInfo(loginUser);
                }
                // Called also when obj is null, in which case the saved user is unchanged.
                handler.onSuccess(statusCode, obj);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Errors pass through untouched and leave the saved user as it was.
                handler.onError(errCode, errMsg);
            }
        }, "phone", user.getPhoneNum(), "password", user.getPwd());
    }

    public static void logout(Context ctx, CyvoRiaResponseHandler handler) {
        // No fields besides the token.
        post(ctx, "logout", NetWorkCode.REQUEST_SECURITY_LOGOUT, null, handler);
    }

    public static void forgetPasswd(Context ctx, String phone, String verifyCode, String newPassword,
            CyvoRiaResponseHandler handler) {
        // newPassword also goes in params, for the response handler.
        post(ctx, "forgetPasswd", NetWorkCode.REQUEST_FORGET_PASSWORD, bundle("newPassword", newPassword), handler,
                "phone", phone, "verifyCode", verifyCode, "newPassword", newPassword);
    }

    public static void modifyPasswd(Context ctx, String oldPassword, String newPassword,
            CyvoRiaResponseHandler handler) {
        // As in forgetPasswd, the new password is also handed to the response handler.
        post(ctx, "modifyPasswd", NetWorkCode.REQUEST_MODIFY_PASSWORD, bundle("newPassword", newPassword), handler,
                "oldPassword", oldPassword, "newPassword", newPassword);
    }

    public static void verifyPasswd(Context ctx, String password, CyvoRiaResponseHandler handler) {
        post(ctx, "verifyPasswd", NetWorkCode.REQUEST_VERIFY_PASSWORD, null, handler, "password", password);
    }

    /**
     * fileId 0 keeps the current avatar.
     */
    public static void modifyUserInfo(Context ctx, String nickName, int gender, int fileId,
            CyvoRiaResponseHandler handler) {
        // nickName and gender also go in params, gender as an int, so the handler sees the values
        // just sent.
        Bundle params = bundle("nickName", nickName);
        params.putInt("gender", gender);
        // gender and fileId are ints and so are always sent; nickName is left out only when null.
        post(ctx, "modifyUserInfo", NetWorkCode.REQUEST_MODIFY_USER_INFO, params, handler,
                "nickName", nickName, "gender", gender, "fileId", fileId);
    }

    /**
     * Sent as multipart with the file in field "file".
     */
    public static void upLoadFile(Context ctx, File file, CyvoRiaResponseHandler handler)
            throws FileNotFoundException {
        RequestParams requestParams = new RequestParams();
        // Throws FileNotFoundException here when the file does not exist, before anything is sent.
        requestParams.put("file", file);
        // Goes straight to send(), skipping the pair conversion, and still gets the token.
        send(ctx, "upLoadFile", NetWorkCode.REQUEST_UPLOAD_FILE, null, handler, requestParams);
    }

    public static void getShowMobile(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getShowMobile", NetWorkCode.REQUEST_GET_SHOW_MOBILE, null, handler);
    }

    /**
     * state 0 shows the phone number to the company, 1 hides it.
     */
    public static void setShowMobile(Context ctx, int state, CyvoRiaResponseHandler handler) {
        // Sent as "0" or "1".
        post(ctx, "setShowMobile", NetWorkCode.REQUEST_SET_SHOW_MOBILE, null, handler, "showMobile", state);
    }

    /* ---------------- coins, traffic and orders ---------------- */

    public static void getAllCoin(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getAllCoin", NetWorkCode.REQUEST_GET_ALL_COIN, null, handler);
    }

    public static void getFlowUsage(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getFlowUsage", NetWorkCode.REQUEST_GET_FLOW_USAGE, null, handler);
    }

    public static void getLocationByPhone(Context ctx, String phone, CyvoRiaResponseHandler handler) {
        // The phone is sent as given; unlike getOrderInfo, no spaces are removed.
        post(ctx, "getLocationByPhone", NetWorkCode.REQUEST_GET_LOCATION_BY_PHONE, null, handler, "phone", phone);
    }

    public static void getFlowMeal(Context ctx, String phone, CyvoRiaResponseHandler handler) {
        // The phone is sent unchanged here too.
        post(ctx, "getFlowMeal", NetWorkCode.REQUEST_GET_FLOW_MEAL, null, handler, "phone", phone);
    }

    /**
     * The callers pass the phone as shown ("138 1234 5678"); it is sent as digits.
     */
    public static void getOrderInfo(Context ctx, int flowId, String phone, CyvoRiaResponseHandler handler) {
        // replace removes only spaces; any other separator stays in the number.
        post(ctx, "getOrderInfo", NetWorkCode.REQUEST_GET_ORDER_INFO, null, handler,
                "flowId", flowId, "phone", phone.replace(" ", ""));
    }

    public static void payOrder(Context ctx, String tradeNo, CyvoRiaResponseHandler handler) {
        // tradeNo is the value an Order answer carries.
        post(ctx, "payOrder", NetWorkCode.REQUEST_PAY_ORDER, null, handler, "tradeNo", tradeNo);
    }

    /**
     * Orders coins bought with money; the answer is the order's tradeNo.
     */
    public static void createOrder(Context ctx, int coin, CyvoRiaResponseHandler handler) {
        post(ctx, "createOrder", NetWorkCode.REQUEST_CREATE_ORDER, null, handler, "coin", coin);
    }

    public static void getAliPayInfo(Context ctx, String tradeNo, int payType, CyvoRiaResponseHandler handler) {
        // payType is sent as decimal text; this class gives its values no meaning.
        post(ctx, "getAliPayInfo", NetWorkCode.REQUEST_GET_ALIPAY_INFO, null, handler,
                "tradeNo", tradeNo, "payType", payType);
    }

    public static void getWxPayInfo(Context ctx, String tradeNo, int payType, CyvoRiaResponseHandler handler) {
        // Same fields as getAliPayInfo; only the method name and tag differ.
        post(ctx, "getWxPayInfo", NetWorkCode.REQUEST_GET_WXPAY_INFO, null, handler,
                "tradeNo", tradeNo, "payType", payType);
    }

    public static void getDiscountInfo(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getDiscountInfo", NetWorkCode.REQUEST_GET_DISCOUNT_INFO, null, handler);
    }

    public static void getIncomeList(Context ctx, int page, int pageSize, CyvoRiaResponseHandler handler) {
        // page and pageSize go as decimal text; nothing here checks their range or where pages
        // start.
        post(ctx, "getIncomeList", NetWorkCode.REQUEST_GET_INCOME_LIST, null, handler,
                "page", page, "pageSize", pageSize);
    }

    public static void getTradeList(Context ctx, int page, int pageSize, CyvoRiaResponseHandler handler) {
        // Same paging fields as getIncomeList.
        post(ctx, "getTradeList", NetWorkCode.REQUEST_GET_TRADE_LIST, null, handler,
                "page", page, "pageSize", pageSize);
    }

    public static void getCoinTransactionList(Context ctx, int page, int pageSize, CyvoRiaResponseHandler handler) {
        // Same paging fields again, under the coin-trade tag.
        post(ctx, "getCoinTransactionList", NetWorkCode.REQUEST_GET_COIN_TRADE_LIST, null, handler,
                "page", page, "pageSize", pageSize);
    }

    /* ---------------- red envelopes, friends and invitations ---------------- */

    public static void createRedPackage(Context ctx, int coin, int count, CyvoRiaResponseHandler handler) {
        // coin and count are sent as given; no check is made here.
        post(ctx, "createRedPackage", NetWorkCode.REQUEST_CREATE_RED_PACKAGE, null, handler,
                "coin", coin, "count", count);
    }

    public static void sendRedPackageToFriends(Context ctx, List<Integer> userIds, String code,
            CyvoRiaResponseHandler handler) {
        // userIds is sent comma-joined, e.g. ids 12 and 34 as "12,34".
        post(ctx, "sendRedPackageToFriends", NetWorkCode.REQUEST_SEND_RED_TO_FRIEND, null, handler,
                "userIds", userIds, "code", code);
    }

    /**
     * type 1 sends an invitation, type 2 a red envelope (code); code is null for type 1.
     */
    public static void sendMessageToPhoneList(Context ctx, int type, List<String> phones, String code,
            CyvoRiaResponseHandler handler) {
        // For type 1 the null code leaves the "code" field out, so only type and phones are sent.
        post(ctx, "sendMessageToPhoneList", NetWorkCode.REQUEST_SEND_MESSAGE_TO_PHONES, null, handler,
                "type", type, "phones", phones, "code", code);
    }

    public static void getInviteInfo(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getInviteInfo", NetWorkCode.REQUEST_GET_INVITE_INFO, null, handler);
    }

    public static void getCompanyInviteUrl(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getCompanyInviteUrl", NetWorkCode.REQUEST_GET_COMPANY_INVITE_URL, null, handler);
    }

    public static void getFriendList(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getFriendList", NetWorkCode.REQUEST_GET_FRIEND_LIST, null, handler);
    }

    public static void getCompanyFriendList(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getCompanyFriendList", NetWorkCode.REQUEST_GET_COMPANY_FRIEND_LIST, null, handler);
    }

    /**
     * key is the search text, or null for the whole list.
     */
    public static void getPublicList(Context ctx, int page, int pageSize, String key,
            CyvoRiaResponseHandler handler) {
        // With key null, only page and pageSize are sent.
        post(ctx, "getPublicList", NetWorkCode.REQUEST_GET_PUBLIC_LIST, null, handler,
                "page", page, "pageSize", pageSize, "key", key);
    }

    /* ---------------- sign, notices, messages, feedback ---------------- */

    public static void signIn(Context ctx, int type, CyvoRiaResponseHandler handler) {
        // type is sent as decimal text.
        post(ctx, "signIn", NetWorkCode.REQUEST_SIGN_IN, null, handler, "type", type);
    }

    public static void getSignList(Context ctx, int year, int month, CyvoRiaResponseHandler handler) {
        // year and month are sent as given; no range check or base conversion happens here.
        post(ctx, "getSignList", NetWorkCode.REQUEST_GET_SIGN_LIST, null, handler, "year", year, "month", month);
    }

    public static void getProclamationList(Context ctx, int type, CyvoRiaResponseHandler handler) {
        post(ctx, "getProclamationList", NetWorkCode.REQUEST_GET_PROCLAMATION_LIST, null, handler, "type", type);
    }

    public static void getStartAdvert(Context ctx, CyvoRiaResponseHandler handler) {
        // Sent without a token, so it works before any login.
        post(ctx, "getStartAdvert", NetWorkCode.REQUEST_GET_START_ADVERT, null, handler);
    }

    public static void getMessageList(Context ctx, int page, int pageSize, CyvoRiaResponseHandler handler) {
        post(ctx, "getMessageList", NetWorkCode.REQUEST_GET_MESSAGE_LIST, null, handler,
                "page", page, "pageSize", pageSize);
    }

    public static void checkMessageByIds(Context ctx, List<Integer> ids, CyvoRiaResponseHandler handler) {
        // ids are comma-joined; an empty list sends an empty "ids" field.
        post(ctx, "checkMessageByIds", NetWorkCode.REQUEST_CHECK_MESSAGES_BY_IDS, null, handler, "ids", ids);
    }

    public static void deleteMessage(Context ctx, List<Integer> ids, CyvoRiaResponseHandler handler) {
        // Same id-list form as checkMessageByIds.
        post(ctx, "deleteMessage", NetWorkCode.REQUEST_DELETE_MESSAGE, null, handler, "ids", ids);
    }

    public static void submitFeedBack(Context ctx, String phone, String content, CyvoRiaResponseHandler handler) {
        // The phone is sent as typed, with no space removal.
        post(ctx, "submitFeedBack", NetWorkCode.REQUEST_SUBMIT_FEED_BACK, null, handler,
                "phone", phone, "content", content);
    }

    /* ---------------- traffic cards ---------------- */

    public static void getTrafficCardQuery(Context ctx, String cardNo, CyvoRiaResponseHandler handler) {
        // cardNo is sent as given.
        post(ctx, "getTrafficCardQuery", NetWorkCode.REQUEST_TRAFFIC_CARD_QUERY_MESSAGE, null, handler,
                "cardNo", cardNo);
    }

    public static void getTrafficCardRecharge(Context ctx, String cardNo, CyvoRiaResponseHandler handler) {
        post(ctx, "getTrafficCardRecharge", NetWorkCode.REQUEST_GET_RECHARGE_INFO, null, handler, "cardNo", cardNo);
    }

    public static void createFlowCardOrder(Context ctx, String cardNo, String packageId,
            CyvoRiaResponseHandler handler) {
        // packageId is a String here, while a Recharge id is an int, so the caller turns it into
        // text.
        post(ctx, "createFlowCardOrder", NetWorkCode.REQUEST_CREATE_FLOW_CARD_ORDER, null, handler,
                "cardNo", cardNo, "packageId", packageId);
    }

    public static void createAliPayInfo(Context ctx, String tradeNo, int payType, CyvoRiaResponseHandler handler) {
        // Fields match getAliPayInfo; only the API method name and tag differ.
        post(ctx, "createAliPayInfo", NetWorkCode.REQUEST_CREATE_ALIPAY_INFO, null, handler,
                "tradeNo", tradeNo, "payType", payType);
    }

    public static void createWxPayInfo(Context ctx, String tradeNo, int payType, CyvoRiaResponseHandler handler) {
        // Fields match getWxPayInfo; only the API method name and tag differ.
        post(ctx, "createWxPayInfo", NetWorkCode.REQUEST_CREATE_WXPAY_INFO, null, handler,
                "tradeNo", tradeNo, "payType", payType);
    }

    /**
     * Note the order: page size first, then the page.
     */
    public static void getTrafficCardRechargeRecord(Context ctx, int pageSize, int page,
            CyvoRiaResponseHandler handler) {
        // Both are named form fields, so their order makes no difference on the wire; only the
        // Java parameter order is swapped against the other paged calls.
        post(ctx, "getTrafficCardRechargeRecord", NetWorkCode.REQUEST_TRAFFIC_CARD_RECHARGE_RECORD_MESSAGE, null,
                handler, "pageSize", pageSize, "page", page);
    }

    public static void getTrafficCardRechargeDetails(Context ctx, int id, CyvoRiaResponseHandler handler) {
        // id is the record item's inherited Entity id.
        post(ctx, "getTrafficCardRechargeDetails", NetWorkCode.REQUEST_TRAFFIC_CARD_RECHARGE_RECORD_DETAILS, null,
                handler, "id", id);
    }

    /* ---------------- home ---------------- */

    public static void getHomeAdvertList(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getHomeAdvertList", NetWorkCode.REQUEST_GET_HOME_ADVERT_LIST, null, handler);
    }

    public static void getActiveAdvertList(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getActiveAdvertList", NetWorkCode.REQUEST_GET_ACTIVE_ADVERT_LIST, null, handler);
    }

    public static void getCompanyList(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getCompanyList", NetWorkCode.REQUEST_GET_COMPANY_LIST, null, handler);
    }

    public static void getFriendCount(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getFriendCount", NetWorkCode.REQUEST_GET_FRIEND_COUNT, null, handler);
    }

    public static void getUnreadMessageCount(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getUnreadMessageCount", NetWorkCode.REQUEST_GET_UNREAD_MESSAGE_COUNT, null, handler);
    }

    public static void getCoinRatio(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getCoinRatio", NetWorkCode.REQUEST_GET_COIN_RATIO, null, handler);
    }

    public static void getAllInviteCoin(Context ctx, CyvoRiaResponseHandler handler) {
        post(ctx, "getAllInviteCoin", NetWorkCode.REQUEST_GET_ALL_INVITE_COIN, null, handler);
    }

    public static void bindBaiduPush(Context ctx, String channelId, CyvoRiaResponseHandler handler) {
        // platform is always the fixed text "android"; channelId is sent as given.
        post(ctx, "bindBaiduPush", NetWorkCode.REQUEST_BIND_BAIDU_PUSH_MESSAGE, null, handler,
                "channelId", channelId, "platform", "android");
    }

    /* ---------------- web pages ---------------- */

    public static String getUserAgreeUrl() {
        // Each page getter reads the base address at call time, so a string already returned keeps
        // the old base after an address change.
        return getPageUrl("agreement.html");
    }

    public static String getSignRuleUrl() {
        return getPageUrl("sign_rule.html");
    }

    public static String getProductIntroUrl() {
        return getPageUrl("product_intro.html");
    }

    public static String getIoTCardUrl() {
        return getPageUrl("iot_card.html");
    }

    public static String getCoinManualUrl() {
        return getPageUrl("coin_manual.html");
    }

    public static String getRedEnvelopDescUrl() {
        return getPageUrl("red_envelop_desc.html");
    }

    public static String getRechargeHelpUrl() {
        return getPageUrl("recharge_help.html");
    }

    public static String getDefaulInvitetUrl() {
        return getPageUrl("invite.html");
    }

    public static String getThirdPartSharePage() {
        return getPageUrl("thirdpart_share.html");
    }

    public static String getShoppingMallSharePage() {
        // Like the other page getters, this only builds an address and sends no request.
        return getPageUrl("mall_share.html");
    }
}
