/*
 * Turns raw HTTP responses from the async HTTP library into typed results for a
 * CyvoRiaResponseHandler. onSuccess decodes the body as UTF-8 JSON and reads "errno". A body that
 * decodes with NO_ERROR goes to handleResponseData, which picks a per-request method by the tag
 * fixed in the constructor; every other outcome goes to handler.onError. The per-request methods
 * pick fields out of the JSON, map them to beans through JsonUtils or read plain values, and pass
 * the result to handler.onSuccess. A few of them also read the Bundle given to setParams, or
 * change and save the logged-in user from AppContext, so setParams has to be called before the
 * response arrives for those values to apply.
 */
package cn.cyvoria.mobilerover.http;

import android.os.Bundle;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.Constant.NetWorkCode;
import cn.cyvoria.mobilerover.bean.Company;
import cn.cyvoria.mobilerover.bean.Flow;
import cn.cyvoria.mobilerover.bean.FlowInfo;
import cn.cyvoria.mobilerover.bean.FlowUsage;
import cn.cyvoria.mobilerover.bean.Friend;
import cn.cyvoria.mobilerover.bean.Friends;
import cn.cyvoria.mobilerover.bean.Income;
import cn.cyvoria.mobilerover.bean.Invite;
import cn.cyvoria.mobilerover.bean.Location;
import cn.cyvoria.mobilerover.bean.MyAdvert;
import cn.cyvoria.mobilerover.bean.MyMessage;
import cn.cyvoria.mobilerover.bean.Order;
import cn.cyvoria.mobilerover.bean.Proclamation;
import cn.cyvoria.mobilerover.bean.Public;
import cn.cyvoria.mobilerover.bean.RechargeEntity;
import cn.cyvoria.mobilerover.bean.RechargeInfo;
import cn.cyvoria.mobilerover.bean.Red;
import cn.cyvoria.mobilerover.bean.SignIncome;
import cn.cyvoria.mobilerover.bean.TrafficCardQuery;
import cn.cyvoria.mobilerover.bean.TrafficCardRechargeDetails;
import cn.cyvoria.mobilerover.bean.TrafficCardRechargeRecord;
import cn.cyvoria.mobilerover.bean.UploadFileInfo;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.bean.WxOrder;
import cn.cyvoria.mobilerover.utils.JsonUtils;
import cn.cyvoria.mobilerover.utils.LogUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for handling all kinds of data responses(fire by AsyncHttpResponseHandler), and take advantage of bind
 * the related methods called by the request tag.
 *
 */
public class SimpleAsyncResponseHandler extends AsyncHttpResponseHandler {
    
    /**
     * Log tag shared by every LogUtils.d call here, including the one in the static
     * getJsonFromResponse.
     */
    private static final String TAG = "SimpleAsyncResponseHandler";
    
    /**
     * Request parameters kept for the handlers that copy values the response body does not supply:
     * password, newPassword, nickName and gender. It stays null unless setParams is called, and
     * each reader skips its copy step when it is null.
     */
    private Bundle mParams;
    
    /**
     * Receives every result. onSuccess and onFailure check it for null before doing anything, but
     * the per-request methods call it without a check.
     */
    private CyvoRiaResponseHandler handler;

    /**
     * One NetWorkCode.REQUEST_* value fixed at construction, so each instance decodes responses
     * for one kind of request only.
     */
    private int requestTag;
    
    public SimpleAsyncResponseHandler(CyvoRiaResponseHandler handler, int tag) {
        this.handler = handler;
        this.requestTag = tag;
    }

    /**
     * The Bundle is read only later, during dispatch, so it must be set before the request's
     * response is delivered.
     */
    public void setParams(Bundle params) {
        mParams = params;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // A null result here means the body was not a UTF-8 JSON object; see getJsonFromResponse.
        JSONObject resJson = getJsonFromResponse(responseBody);
        LogUtils.d(TAG, "@@ request success-->requestTag: " + requestTag + ", resJson: " + resJson);

        if (handler != null) {
            // An unparseable body is reported as SERVER_ERROR with no message and is never
            // dispatched.
            if (resJson == null) {
                handler.onError(NetWorkCode.SERVER_ERROR, null);
                
            } else {                
                // NETWORK_ERROR is the default, so a body without a readable integer "errno" takes
                // the onError branch instead of being dispatched.
                int errno = NetWorkCode.NETWORK_ERROR;
                String errmsg = null;
                
                try {
                    errno = resJson.getInt("errno");
                    // "errmsg" is read after "errno", so its absence does not undo the errno
                    // already read. For example, {"errno":0} sets errno to 0, getString then
                    // throws, errmsg stays null, and the response is still dispatched as a
                    // success.
                    errmsg = resJson.getString("errmsg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (NetWorkCode.NO_ERROR == errno) {
                    handleResponseData(statusCode, resJson);
                    
                } else {
                    // Passes the server's own code and message, which may be null, straight to the
                    // handler.
                    handler.onError(errno, errmsg);
                }
            }
        }
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        LogUtils.d(TAG, "@@ request failure-->requestTag: " + requestTag + ", statusCode: " + statusCode + ", error: " + error.toString());
        
        if (handler != null) {
            handler.onError(NetWorkCode.NETWORK_ERROR, null);
        }
    }

    // Dispatches by the numeric request tag the request was issued with.
    public void handleResponseData(int statusCode, JSONObject resJson) {
        // Some tags share a parser, so those tags expect the same response fields. A tag with no
        // case here falls to default and produces no callback at all.
        switch (requestTag) {
        case NetWorkCode.REQUEST_GET_ALL_COIN:
            getAllCoin(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_COMPANY_LIST:
            getCompanyList(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_FLOW_USAGE:
            getFlowUsage(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_FRIEND_COUNT:
            getFriendCount(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_SYS_TIMESTAMP:
            getSysTimestamp(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_VERIFY_CODE:
            getVerifyCode(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_COMPANY_QRCODE:
            getCompanyQrcode(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_SECURITY_RESIGTER:
            securityResigter(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_SECURITY_LOGIN:
            securityLogin(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_SECURITY_LOGOUT:
            logout(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_SECURITY_AUTO_LOGIN:
            autoLogin(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_SET_SHOW_MOBILE:
            setShowMobile(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_SHOW_MOBILE:
            getShowMobile(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_MODIFY_PASSWORD:
            modifyPassword(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_FORGET_PASSWORD:
            forgetPassword(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_VERIFY_PASSWORD:
            verifyPassword(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_USER_INFO:
            getUserInfo(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_IS_USER_EXIST:
            isUserExist(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_MODIFY_USER_INFO:
            modifyUserInfo(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_SEND_RED_TO_FRIEND:
            sendRedPackageToFriend(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_SEND_MESSAGE_TO_PHONES:
            sendMessageToPhones(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_INVITE_INFO:
            getInviteInfo(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_ALL_INVITE_COIN:
            getAllInviteCoin(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_COIN_RATIO:
            getCoinRatio(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_DISCOUNT_INFO:
            getDiscountInfo(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_PROCLAMATION_LIST:
            getProclamationList(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_LOCATION_BY_PHONE:
            getLocationByPhone(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_UPLOAD_FILE:
            upLoadFile(statusCode, resJson);
            break;

        case NetWorkCode.REQUEST_DOWNLOAD_FILE:
            downloadFile(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_HOME_ADVERT_LIST:
        	getHomeAdvertList(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_ACTIVE_ADVERT_LIST:
        	getActiveAdvertList(statusCode, resJson);
            break;

        case NetWorkCode.REQUEST_GET_START_ADVERT:
            getStartAdvert(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_SIGN_IN:
            securitySign(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_SIGN_LIST:
            getSignList(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_CREATE_RED_PACKAGE:
            createRedPackage(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_CREATE_ORDER:
            createOrder(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_ALIPAY_INFO:
            getAliPayInfo(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_WXPAY_INFO:
            getWxPayInfo(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_ORDER_INFO:
            getOrderInfo(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_PAY_ORDER:
            payOrder(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_FLOW_MEAL:
            getFlowMeal(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_FRIEND_LIST:
            getFriendList(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_COMPANY_FRIEND_LIST:
            getCompanyFriendList(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_PUBLIC_LIST:
            getPublicList(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_PUBLIC_KEY:
            getPublicKey(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_SEARCH_PUBLIC:
            searchPublic(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_SUBMIT_FEED_BACK:
            submitFeedBack(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_INCOME_LIST:
            getIncomeList(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_TRADE_LIST:
            getTradeList(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_COIN_TRADE_LIST:
            getCoinTradeList(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_MESSAGE_LIST:
            getMessageList(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_CHECK_MESSAGE_BY_ID:
            checkMessageById(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_CHECK_MESSAGES_BY_IDS:
            checkMessageByIds(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_DELETE_MESSAGE:
            deleteMessage(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_MESSAGE_BY_ID:
            getMessageById(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_UNREAD_MESSAGE_COUNT:
            getUnreadMessageCount(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_BIND_BAIDU_PUSH_MESSAGE:
            bindBaiduPushMessage(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_TRAFFIC_CARD_QUERY_MESSAGE:
            trafficCardQueryMessage(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_RECHARGE_INFO:
            getTrafficCardRecharge(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_CREATE_FLOW_CARD_ORDER:
            createFlowCardOrder(statusCode, resJson);
            break;
            
        // The create-payment tags reuse the get-payment parsers, so their responses must carry
        // "payInfo" or "result" in the same shape.
        case NetWorkCode.REQUEST_CREATE_ALIPAY_INFO:
            getAliPayInfo(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_CREATE_WXPAY_INFO:
            getWxPayInfo(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_TRAFFIC_CARD_RECHARGE_RECORD_MESSAGE:
            getTrafficCardRechargeRecord(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_TRAFFIC_CARD_RECHARGE_RECORD_DETAILS:
            getTrafficCardRechargeDetails(statusCode, resJson);
            break;
            
        case NetWorkCode.REQUEST_GET_COMPANY_INVITE_URL:
            getCompanyInviteUrl(statusCode, resJson);
            break;

        default:
            break;
        }
    }
    
    /**
     * Reads key param from resJson as one of the types Integer, String, JSONArray, JSONObject,
     * Long, Double or Boolean. A missing key or a value the org.json getter cannot convert makes
     * it throw JSONException, which is logged, and null is returned. Any other requested type also
     * gives null. Most callers treat null as "skip the callback".
     */
    public <T> T parserResponseJson(JSONObject resJson, Class<T> type, String param) {
        Object obj = null;
        try {
            if (Integer.class == type) {
                obj = resJson.getInt(param);
            } else if (String.class == type) {
                obj = resJson.getString(param);
            } else if (JSONArray.class == type) {
                obj = resJson.getJSONArray(param);
            } else if (JSONObject.class == type) {
                obj = resJson.getJSONObject(param);
            } else if (Long.class == type) {
                obj = resJson.getLong(param);
            } else if (Double.class == type) {
                obj = resJson.getDouble(param);
            } else if (Boolean.class == type) {
                obj = resJson.getBoolean(param);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The cast is unchecked, but each branch stores a value that boxes to the requested class;
        // for example, Integer.class yields the autoboxed result of getInt.
        return (T) obj;
    }
    
    /**
     * Reads "links" directly. When the key is missing, onSuccess still fires with null, unlike the
     * parserResponseJson callers, which skip the callback.
     */
    public void getCompanyInviteUrl(int statusCode, JSONObject resJson) {
        String links = null;
        try {
            links = resJson.getString("links");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        handler.onSuccess(statusCode, links);
    }
    
    public void trafficCardQueryMessage(int statusCode, JSONObject resJson) {
        // Maps the whole response object, "errno" and "errmsg" included, by serializing it back to
        // bytes for JsonUtils.toBean.
        TrafficCardQuery trafficCardQuery = JsonUtils.toBean(TrafficCardQuery.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, trafficCardQuery);
    }
    
    /**
     * Builds a RechargeEntity from the optional "package_type" array and the "carrier" string and
     * always reports it, even when both are null.
     */
    public void getTrafficCardRecharge(int statusCode, JSONObject resJson) {
        JSONArray jsonArray = null;
        String carrier = null;
        try {
            // A missing "package_type" gives a null list and still lets "carrier" be read.
            jsonArray = resJson.optJSONArray("package_type");
            // getString throws when "carrier" is absent; the catch leaves carrier null, and the
            // entity is still sent.
            carrier = resJson.getString("carrier");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RechargeEntity rechargeEntity = new RechargeEntity();
        List<RechargeInfo> package_type = null;
        if (jsonArray != null) {
            // Converts through the array's serialized bytes, because JsonUtils.getList takes bytes
            // and an array bean class.
            package_type = JsonUtils.getList(RechargeInfo[].class, jsonArray.toString().getBytes());
        }
        rechargeEntity.setPackage_type(package_type);
        rechargeEntity.setCarrier(carrier);
        
        handler.onSuccess(statusCode, rechargeEntity);
    }
    
    /**
     * Reads the "list" array of recharge records.
     */
    public void getTrafficCardRechargeRecord(int statusCode, JSONObject resJson) {
        JSONArray jsonArray = null;
        try {
            jsonArray = resJson.getJSONArray("list");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing "list" is reported as success with a null list.
        List<TrafficCardRechargeRecord> listRecharge = null;
        if (jsonArray != null) {
            listRecharge = JsonUtils.getList(TrafficCardRechargeRecord[].class, jsonArray.toString().getBytes());
        }
        handler.onSuccess(statusCode, listRecharge);
    }
    
    public void getTrafficCardRechargeDetails(int statusCode, JSONObject resJson) {
        // The whole response is the details bean; no wrapper key is stripped first.
        TrafficCardRechargeDetails rechargeDetails = JsonUtils.toBean(TrafficCardRechargeDetails.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, rechargeDetails);
    }
    
    /**
     * Reads "tradeNo" directly, so a missing key still leads to onSuccess with null, unlike
     * createOrder.
     */
    public void createFlowCardOrder(int statusCode, JSONObject resJson) {
        String tradeNo = null;
        try {
            tradeNo = resJson.getString("tradeNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.onSuccess(statusCode, tradeNo);
    }
    
    public void bindBaiduPushMessage(int statusCode, JSONObject resJson) {
        // The response carries nothing this code reads; success is signalled only by the errno
        // check that led here.
        handler.onSuccess(statusCode, null);
    }
    
    /**
     * Reads the integer "unReadNumber". If it is missing or not numeric, no callback is made.
     */
    public void getUnreadMessageCount(int statusCode, JSONObject resJson) {
        Integer messageNumber = parserResponseJson(resJson, Integer.class, "unReadNumber");
        if (messageNumber != null) {
            handler.onSuccess(statusCode, messageNumber);
        }
    }
    
    public void getMessageById(int statusCode, JSONObject resJson) {
        // Maps the whole response object to a single MyMessage.
        MyMessage msg = JsonUtils.toBean(MyMessage.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, msg);
    }
    
    public void deleteMessage(int statusCode, JSONObject resJson) {
        // Reports the integer "messageNumber" from the response; no callback if it is absent.
        Integer messageNumber = parserResponseJson(resJson, Integer.class, "messageNumber");
        if (messageNumber != null) {
            handler.onSuccess(statusCode, messageNumber);
        
        }
    }
    
    public void checkMessageByIds(int statusCode, JSONObject resJson) {
        // Decoded the same way as checkMessageById and deleteMessage, from "messageNumber".
        Integer messageNumber = parserResponseJson(resJson, Integer.class, "messageNumber");
        if (messageNumber != null) {
            handler.onSuccess(statusCode, messageNumber);
        }
    }
    
    public void checkMessageById(int statusCode, JSONObject resJson) {
        // Same decoding as checkMessageByIds; the two tags differ only in the request they answer.
        Integer messageNumber = parserResponseJson(resJson, Integer.class, "messageNumber");
        if (messageNumber != null) {
            handler.onSuccess(statusCode, messageNumber);
        }
    }
    
    public void getMessageList(int statusCode, JSONObject resJson) {
        // Reads "messageList" into MyMessage beans; a missing array produces no callback.
        JSONArray jsonArray = parserResponseJson(resJson, JSONArray.class, "messageList");
        if (jsonArray != null) {
            List<MyMessage> listMessage = JsonUtils.getList(MyMessage[].class, jsonArray.toString().getBytes());
            handler.onSuccess(statusCode, listMessage);
        }
    }
    
    public void getCoinTradeList(int statusCode, JSONObject resJson) {
        // Decoded exactly like getTradeList: "tradeList" into Income beans.
        JSONArray jsonArray = parserResponseJson(resJson, JSONArray.class, "tradeList");
        if (jsonArray != null) {
            List<Income> listIncome = JsonUtils.getList(Income[].class, jsonArray.toString().getBytes());
            handler.onSuccess(statusCode, listIncome);
        }
    }
    
    public void getTradeList(int statusCode, JSONObject resJson) {
        // Shares the "tradeList" key and Income bean with getCoinTradeList.
        JSONArray jsonArray = parserResponseJson(resJson, JSONArray.class, "tradeList");
        if (jsonArray != null) {
            List<Income> listIncome = JsonUtils.getList(Income[].class, jsonArray.toString().getBytes());
            handler.onSuccess(statusCode, listIncome);
        }
    }
    
    public void getIncomeList(int statusCode, JSONObject resJson) {
        // Uses the same Income bean as the trade lists but reads the "profitList" key.
        JSONArray jsonArray = parserResponseJson(resJson, JSONArray.class, "profitList");
        if (jsonArray != null) {
            List<Income> listIncome = JsonUtils.getList(Income[].class, jsonArray.toString().getBytes());
            handler.onSuccess(statusCode, listIncome);
        }
    }
    
    public void submitFeedBack(int statusCode, JSONObject resJson) {
        // Acknowledges with a null payload; the errno check is the only result.
        handler.onSuccess(statusCode, null);
    }
    
    public void searchPublic(int statusCode, JSONObject resJson) {
        // Decoded exactly like getPublicList, from "publicList" into Public beans.
        JSONArray jsonArray = parserResponseJson(resJson, JSONArray.class, "publicList");
        if (jsonArray != null) {
            List<Public> listPublic = JsonUtils.getList(Public[].class, jsonArray.toString().getBytes());
            handler.onSuccess(statusCode, listPublic);
        }
    }
    
    public void getPublicKey(int statusCode, JSONObject resJson) {
        // Passes the "key" string on unchanged; no callback if it is absent.
        String key = parserResponseJson(resJson, String.class, "key");
        if (key != null) {
            handler.onSuccess(statusCode, key);
        }
    }
    
    public void getPublicList(int statusCode, JSONObject resJson) {
        // Reads "publicList" into Public beans; a missing array produces no callback.
        JSONArray jsonArray = parserResponseJson(resJson, JSONArray.class, "publicList");
        if (jsonArray != null) {
            List<Public> listPublic = JsonUtils.getList(Public[].class, jsonArray.toString().getBytes());
            handler.onSuccess(statusCode, listPublic);
        }
    }
    
    /**
     * Wraps the "userList" array in a Friends object with only its friend list set; the
     * system-friend list is not touched.
     */
    public void getCompanyFriendList(int statusCode, JSONObject resJson) {
        JSONArray friendArray = parserResponseJson(resJson, JSONArray.class, "userList");
        if (friendArray != null) {
            Friends friends = new Friends();
            List<Friend> listFriend = JsonUtils.getList(Friend[].class, friendArray.toString().getBytes());
            friends.setFriendList(listFriend);
            handler.onSuccess(statusCode, friends);
        }
    }
    
    /**
     * Fills a Friends object from two independent arrays and reports it if at least one was
     * present. For example, a response with only "friendSystemList" yields Friends with the system
     * list set and the plain list unset; a response with neither produces no callback.
     */
    public void getFriendList(int statusCode, JSONObject resJson) {
        Friends friends = new Friends();

        List<Friend> listFriend = null;
        List<Friend> listSystemFriend = null;
        
        JSONArray friendArray = parserResponseJson(resJson, JSONArray.class, "friendList");
        if (friendArray != null) {
            listFriend = JsonUtils.getList(Friend[].class, friendArray.toString().getBytes());
            friends.setFriendList(listFriend);
        }
        
        JSONArray systemFriendArray = parserResponseJson(resJson, JSONArray.class, "friendSystemList");
        if (systemFriendArray != null) {
            listSystemFriend = JsonUtils.getList(Friend[].class, systemFriendArray.toString().getBytes());
            friends.setSystemFriendList(listSystemFriend);
        }
        
        if (listFriend != null || listSystemFriend != null) {
            handler.onSuccess(statusCode, friends);
        }
    }
    
    public void getFlowMeal(int statusCode, JSONObject resjson) {
        JSONArray jsonArrayCity = null;
        JSONArray jsonArrayProvince = null;
        JSONArray jsonArrayCountry = null;
        JSONObject jsonObject = null;
        try {
            // Each key is read on its own, so a missing key leaves only its own part null. For
            // example, a response without "provinceFlowList" still fills the country list and the
            // location. onSuccess fires with the partially filled FlowInfo.
            jsonArrayCity = resjson.optJSONArray("cityFlowList");
            jsonArrayProvince = resjson.optJSONArray("provinceFlowList");
            jsonArrayCountry = resjson.optJSONArray("countryFlowList");
            // getJSONObject throws when "phoneBelong" is absent or not an object, so it is read
            // after the three optJSONArray calls; read earlier, that exception would skip the
            // lists.
            jsonObject = resjson.getJSONObject("phoneBelong");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        FlowInfo flowInfo = new FlowInfo();
        List<Flow> city = null;
        List<Flow> province = null;
        List<Flow> country = null;
        Location location = null;
        
        if (jsonArrayCity != null) {
            city = JsonUtils.getList(Flow[].class, jsonArrayCity.toString().getBytes());
        }
        
        if (jsonArrayProvince != null) {
            province = JsonUtils.getList(Flow[].class, jsonArrayProvince.toString().getBytes());
        }
        
        if (jsonArrayCountry != null) {
            country = JsonUtils.getList(Flow[].class, jsonArrayCountry.toString().getBytes());
        }
        
        if (jsonObject != null) {
            location = JsonUtils.toBean(Location.class, jsonObject.toString().getBytes());
        }
        
        flowInfo.setCityFlowList(city);
        flowInfo.setCountryFlowList(country);
        flowInfo.setProvinceFlowList(province);
        flowInfo.setLoc(location);
        
        // Sent whatever was found, including a FlowInfo whose four parts are all null.
        handler.onSuccess(statusCode, flowInfo);
    }
    
    public void payOrder(int statusCode, JSONObject resJson) {
        // Acknowledges with a null payload; success is carried only by the errno check.
        handler.onSuccess(statusCode, null);
    }
    
    public void getOrderInfo(int statusCode, JSONObject resJson) {
        // Maps the whole response object to an Order.
        Order order = JsonUtils.toBean(Order.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, order);
    }
    
    public void getWxPayInfo(int statusCode, JSONObject resJson) {
        // The WeChat payment fields sit in the nested "result" object, which is mapped to WxOrder;
        // no callback if it is missing.
        JSONObject jsonObject = parserResponseJson(resJson, JSONObject.class, "result");
        if (jsonObject != null) {
            WxOrder wxOrder = JsonUtils.toBean(WxOrder.class, jsonObject.toString().getBytes());
            handler.onSuccess(statusCode, wxOrder);
        }
    }
    
    public void getAliPayInfo(int statusCode, JSONObject resJson) {
        // The "payInfo" string is forwarded as is; no callback if it is missing.
        String payInfo = parserResponseJson(resJson, String.class, "payInfo");
        if (payInfo != null ) {
            handler.onSuccess(statusCode, payInfo);
        }
    }
    
    public void createOrder(int statusCode, JSONObject resJson) {
        // Reads "tradeNo" through parserResponseJson, so a missing key produces no callback,
        // unlike createFlowCardOrder.
        String tradeNo = parserResponseJson(resJson, String.class, "tradeNo");
        if (tradeNo != null) {
            handler.onSuccess(statusCode, tradeNo);
        }
    }
    
    public void createRedPackage(int statusCode, JSONObject resJson) {
        // Maps the whole response object to a Red bean.
        Red red = JsonUtils.toBean(Red.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, red);
    }
    
    /**
     * Converts "recordList" into a plain int array in server order; for example, [1,3,5] becomes
     * {1,3,5}. No callback if the array is missing.
     */
    public void getSignList(int statusCode, JSONObject resJson) {
        JSONArray jsonArray = parserResponseJson(resJson, JSONArray.class, "recordList");
        if (jsonArray != null) {
            int[] sign = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Each element is unboxed from Integer. A JSONException on one index is logged
                    // and leaves 0 in that slot.
                    sign[i] =  (Integer) jsonArray.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            handler.onSuccess(statusCode, sign);
        }
    }
    
    /**
     * Unlike its neighbours this handler is private, reachable only through handleResponseData; it
     * maps the whole response to SignIncome.
     */
    private void securitySign(int statusCode, JSONObject resJson) {
        SignIncome signIncome = JsonUtils.toBean(SignIncome.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, signIncome);
    }
    
    public void getStartAdvert(int statusCode, JSONObject resJson) {
        // Maps the whole response object to a single MyAdvert.
        MyAdvert ad = JsonUtils.toBean(MyAdvert.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, ad);
    }
        
    public void getActiveAdvertList(int statusCode, JSONObject resJson) {
    	// Same decoding as getHomeAdvertList, but the raw array is not stored afterwards.
    	JSONArray jsonArray = parserResponseJson(resJson, JSONArray.class, "adList");
    	if (jsonArray != null) {
    		List<MyAdvert> listAd = JsonUtils.getList(MyAdvert[].class, jsonArray.toString().getBytes());
    		handler.onSuccess(statusCode, listAd);
    	}
    }
    
    /**
     * Reads "adList" into MyAdvert beans, reports them, and then stores the raw array string
     * through MyAdvert.setCookieAd.
     */
    public void getHomeAdvertList(int statusCode, JSONObject resJson) {
        JSONArray jsonArray = parserResponseJson(resJson, JSONArray.class, "adList");
        if (jsonArray != null) {
            List<MyAdvert> listAd = JsonUtils.getList(MyAdvert[].class, jsonArray.toString().getBytes());
            handler.onSuccess(statusCode, listAd);
            // Runs after the callback and only when "adList" was present, so a response without
            // the array leaves the stored string as it was.
            MyAdvert.setCookieAd(jsonArray.toString());
        }
    }
    
    public void downloadFile(int statusCode, JSONObject resJson) {
    }
    
    public void upLoadFile(int statusCode, JSONObject resJson) {
        // Maps the whole response object to UploadFileInfo.
        UploadFileInfo ufi = JsonUtils.toBean(UploadFileInfo.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, ufi);
    }
    
    public void getLocationByPhone(int statusCode, JSONObject resJson) {
        // Maps the whole response object to Location; getFlowMeal maps the same bean from a nested
        // "phoneBelong" object instead.
        Location loc = JsonUtils.toBean(Location.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, loc);
    }
    
    public void getProclamationList(int statusCode, JSONObject resJson) {
        // Reads the "list" array into Proclamation beans; no callback if it is missing.
        JSONArray jsonArray = parserResponseJson(resJson, JSONArray.class, "list");
        if (jsonArray != null) {
            List<Proclamation> listProclamation = JsonUtils.getList(Proclamation[].class, jsonArray.toString().getBytes());
            handler.onSuccess(statusCode, listProclamation);
        }
    }

    public void getDiscountInfo(int statusCode, JSONObject resJson) {
        // The "tip" string is forwarded as is; no callback if it is missing.
        String tip = parserResponseJson(resJson, String.class, "tip");
        if (tip != null) {
            handler.onSuccess(statusCode, tip);
        }
    }
    
    /**
     * Reads "rate" as a double and reports 0 when it is missing or not numeric, so callers cannot
     * tell a zero rate from an absent one.
     */
    public void getCoinRatio(int statusCode, JSONObject resJson) {
        double ratio = 0;
        try {
            ratio = resJson.getDouble("rate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.onSuccess(statusCode, ratio);
    }

    /**
     * Reads "invitedCoin" and falls back to 0, so the callback fires even when the key is missing.
     */
    public void getAllInviteCoin(int statusCode, JSONObject resJson) {
        int coin = 0;
        try {
            coin = resJson.getInt("invitedCoin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.onSuccess(statusCode, coin);
    }
    
    public void getInviteInfo(int statusCode, JSONObject resJson) {
        Invite invite = JsonUtils.toBean(Invite.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, invite);
    }
    
    /**
     * Reports "total" as an int, with 0 when the key is missing.
     */
    public void sendMessageToPhones(int statusCode, JSONObject resJson) {
        int total = 0;
        try {
            total = resJson.getInt("total");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.onSuccess(statusCode, total);
    }
    
    /**
     * Decoded the same way as sendMessageToPhones: "total" with a fallback of 0.
     */
    public void sendRedPackageToFriend(int statusCode, JSONObject resJson) {
        int total = 0;
        try {
            total = resJson.getInt("total");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.onSuccess(statusCode, total);
    }

    /**
     * The response body is not read. The logged-in user from AppContext gets nickName and gender
     * from the request params, is saved, and is reported.
     */
    public void modifyUserInfo(int statusCode, JSONObject resJson) {
        User user = AppContext.getInstance().getLoginUser();
        if (mParams != null) {
            String nickName = mParams.getString("nickName");
            // Bundle.getInt returns 0 for an absent key and getString returns null, so params
            // without these keys set gender 0 and a null nickname.
            int gender = mParams.getInt("gender");
            
            user.setNickName(nickName);
            user.setGender(gender);
        }
        
        // Saved even when mParams is null, in which case the user is stored unchanged.
        AppContext.getInstance().saveUserInfo(user);
        
        handler.onSuccess(statusCode, user);
    }
    
    /**
     * Only the errno check carries the answer; the payload passed on is null.
     */
    public void isUserExist(int statusCode, JSONObject resJson) {
        handler.onSuccess(statusCode, null);
    }
    
    public void getUserInfo(int statusCode, JSONObject resJson) {
        // Maps the whole response to a User. No password or default fields are filled in, unlike
        // securityLogin.
        User user = JsonUtils.toBean(User.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, user);
    }
    
    public void verifyPassword(int statusCode, JSONObject resJson) {
        // Acknowledges with a null payload; the outcome is carried by errno alone.
        handler.onSuccess(statusCode, null);
    }
    
    /**
     * Sets the logged-in user's password to "newPassword" from the params and reports that user.
     * Unlike modifyUserInfo, it does not call saveUserInfo.
     */
    public void forgetPassword(int statusCode, JSONObject resJson) {
        User user = AppContext.getInstance().getLoginUser();
        if (mParams != null) {
            String newPasswd = mParams.getString("newPassword");
            user.setPwd(newPasswd);
        }
        LogUtils.d(TAG, "@@ forgetPassword： " + user.toString());
        handler.onSuccess(statusCode, user);
    }

    /**
     * Same steps as forgetPassword: the new password comes from the params, and the user is
     * reported without saveUserInfo.
     */
    public void modifyPassword(int statusCode, JSONObject resJson) {
        User user = AppContext.getInstance().getLoginUser();
        if (mParams != null) {
            String newPasswd = mParams.getString("newPassword");
            user.setPwd(newPasswd);
        }
        LogUtils.d(TAG, "@@ mofifyPasswd： " + user.toString());
        handler.onSuccess(statusCode, user);
    }
    
    /**
     * Reads "showMobile" as an int, with 0 when it is missing.
     */
    public void getShowMobile(int statusCode, JSONObject resJson) {
        int showMobile = 0;
        try {
            showMobile = resJson.getInt("showMobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.onSuccess(statusCode, showMobile);
    }
    
    public void setShowMobile(int statusCode, JSONObject resJson) {
        // Acknowledges with a null payload.
        handler.onSuccess(statusCode, null);
    }
    
    public void autoLogin(int statusCode, JSONObject resJson) {
        // Maps the response to a User as is, without the password copy and null-field defaults
        // that securityLogin applies.
        User user = JsonUtils.toBean(User.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, user);
    }
    
    public void logout(int statusCode, JSONObject resJson) {
        // Acknowledges with a null payload.
        handler.onSuccess(statusCode, null);
    }

    /**
     * Builds the User from the response, then fills what the response leaves empty: the password
     * from the request params, "" for a missing portrait or company name, and the phone number for
     * a missing nickname.
     */
    public void securityLogin(int statusCode, JSONObject resJson) {
        User user = JsonUtils.toBean(User.class, resJson.toString().getBytes());
        
        if (mParams != null) {
            String password = mParams.getString("password");
            user.setPwd(password);
        }

        if (user.getPortrait() == null) {
            user.setPortrait("");
        }
        if (user.getNickName() == null) {
            // For example, a response with no "nickName" but a phone number gets that number as
            // its nickname; if the phone number is null too, the nickname stays null.
            user.setNickName(user.getPhoneNum());
        }
        if (user.getCompanyName() == null) {
            user.setCompanyName("");
        }
        
        handler.onSuccess(statusCode, user);
    }
    
    /**
     * Performs the same steps as securityLogin on the registration response: copying the password,
     * then defaulting portrait, nickname and company name.
     */
    public void securityResigter(int statusCode, JSONObject resJson) {
        User user = JsonUtils.toBean(User.class, resJson.toString().getBytes());
        
        if (mParams != null) {
            String password = mParams.getString("password");
            user.setPwd(password);
        }
        
        if (user.getPortrait() == null) {
            user.setPortrait("");
        }
        if (user.getNickName() == null) {
            user.setNickName(user.getPhoneNum());
        }
        if (user.getCompanyName() == null) {
            user.setCompanyName("");
        }

        handler.onSuccess(statusCode, user);
    }
    
    public void getCompanyQrcode(int statusCode, JSONObject resJson) {
        // The "url" string is forwarded as is; no callback if it is missing.
        String url = parserResponseJson(resJson, String.class, "url");
        if (url != null) {
            handler.onSuccess(statusCode, url);
        }
    }
    
    public void getVerifyCode(int statusCode, JSONObject resJson) {
        // Maps the whole response object to a User.
        User user = JsonUtils.toBean(User.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, user);
    }
    
    /**
     * Reads "time" as an int, with 0 when it is missing or not numeric.
     */
    public void getSysTimestamp(int statusCode, JSONObject resJson) {
        int timestamp = 0;
        try {
            timestamp = resJson.getInt("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.onSuccess(statusCode, timestamp);
    }
    
    public void getFriendCount(int statusCode, JSONObject resJson) {
        // Reads "total" with a fallback of 0, the same pattern as the other count handlers.
        int total = 0;
        try {
            total = resJson.getInt("total");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.onSuccess(statusCode, total);
    }
    
    public void getAllCoin(int statusCode, JSONObject resJson) {
        // Reads "coin" with a fallback of 0.
        int coin = 0;
        try {
            coin = resJson.getInt("coin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.onSuccess(statusCode, coin);
    }
    
    public void getFlowUsage(int statusCode, JSONObject resJson) {
        // Maps the whole response object to FlowUsage.
        FlowUsage flowUsage = JsonUtils.toBean(FlowUsage.class, resJson.toString().getBytes());
        handler.onSuccess(statusCode, flowUsage);
    }
    
    public void getCompanyList(int statusCode, JSONObject resJson) {
        // Reads "companyList" into Company beans; no callback if it is missing.
        JSONArray jsonArray = parserResponseJson(resJson, JSONArray.class, "companyList");
        if (jsonArray != null) {
            List<Company> listCompany = JsonUtils.getList(Company[].class, jsonArray.toString().getBytes());
            handler.onSuccess(statusCode, listCompany);
        
        }
    }

    /**
     * Decodes the body as UTF-8 and parses it as a JSON object, returning null on any failure. An
     * empty body becomes "", which fails to parse; a null body makes the String constructor throw,
     * which the Throwable catch absorbs; a top-level JSON array is also rejected. onSuccess
     * reports every one of these as SERVER_ERROR.
     */
    public static JSONObject getJsonFromResponse(byte[] responseBody) {
        JSONObject resJson = null;

        try {
            String response = new String(responseBody, "UTF-8");
            LogUtils.d(TAG, "getJsonFromResponse: " + response);

            resJson = new JSONObject(response);
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) { }

        return resJson;
    }
}
