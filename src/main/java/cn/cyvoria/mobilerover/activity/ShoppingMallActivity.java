/*
 * Hosts the shop web pages in the base activity's WebView and lets those pages start WeChat or
 * Alipay payments through a JavaScript bridge named JsPayObj. onCreate reads the logged-in user
 * first, because initView appends that user's token to every shop URL. assertUrl may then swap the
 * host prefix, and startLoadUrl loads the page chosen by the intent action. Payment outcomes come
 * back to the main thread through two Handlers, which end by calling the page's payFinish()
 * function. A title popup menu reloads shop pages in the same WebView or shares an invitation
 * through WeChat or QQ.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.bean.WxOrder;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.pay.alipay.MobilePay;
import cn.cyvoria.mobilerover.pay.alipay.ResultListener;
import cn.cyvoria.mobilerover.pay.wxpay.WxPay;
import cn.cyvoria.mobilerover.utils.JsonUtils;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingMallActivity extends BaseWebViewActivity {
    private static final String TAG = "ShoppingMallActivity";

    public static final String SCHEME = "https://";
    public static final String HOST = "mall.service.example:85/";
    public static final String BASE_URL = SCHEME + HOST;

    private static final String INVITE_TITLE_INFO = "告别Wi-Fi和网线，从此上网嗨不停";
    private static final String INVITE_DESCRIPTION_INFO = "全国无漫游的物联网流量卡正在热卖中，智能设备均可使用！";

    /**
     * Each shop URL ends with an empty token parameter. initView appends the user's token, and
     * assertUrl may replace the BASE_URL prefix. Both keep the path, so the menu and the startup
     * switch can load these strings as they are.
     */
    private String mShopHomeUrl = BASE_URL + "?token=";
    private String mShopCenterUrl = BASE_URL + "site/order-list/?token=";
    private String mShopOrderUrl = BASE_URL + "site/order-list/?token=";
    private String mShopCarUrl = BASE_URL + "site/car/?token=";
    private String mShopAddressUrl = BASE_URL + "site/address-list/?token=";

    private User mUser;
    private String mActionStr;


    /*************************************************************************
     * 重写基类方法
     *************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before initView, which calls getToken on it for every URL. A null login user
        // would make initView throw a NullPointerException.
        mUser = AppContext.getInstance().getLoginUser();

        initView();
        assertUrl();
        startLoadUrl();
        initTitlePopup();
    }
    public void initTitlePopup() {
        initTitleMoreBtn(R.mipmap.ic_shopping_mall_menu, mMoreBtnListener);
        initPopupMenu(R.xml.shop_popup_item, mPopupMenuListener);
    }
    
    private void assertUrl() {
        if (MRConstants.USER_SET_URL) {
            // String.replace rewrites every occurrence of BASE_URL, and here that text is only the
            // prefix. For example, BASE_URL + "site/car/?token=abc" becomes the user-set scheme
            // and host + "site/car/?token=abc", so the path and the already appended token
            // survive.
            mShopHomeUrl = mShopHomeUrl.replace(BASE_URL, MRConstants.USER_SET_SCHEME + MRConstants.USER_SET_SHOPMALL_HOST);
            mShopCenterUrl = mShopCenterUrl.replace(BASE_URL, MRConstants.USER_SET_SCHEME + MRConstants.USER_SET_SHOPMALL_HOST);
            mShopOrderUrl = mShopOrderUrl.replace(BASE_URL, MRConstants.USER_SET_SCHEME + MRConstants.USER_SET_SHOPMALL_HOST);
            mShopCarUrl = mShopCarUrl.replace(BASE_URL, MRConstants.USER_SET_SCHEME + MRConstants.USER_SET_SHOPMALL_HOST);
            mShopAddressUrl = mShopAddressUrl.replace(BASE_URL, MRConstants.USER_SET_SCHEME + MRConstants.USER_SET_SHOPMALL_HOST);
        }
    }
    public void initView() {
        // The action is kept so that startLoadUrl can choose which page to open first.
        mActionStr = getIntent().getAction();

        mShopHomeUrl += mUser.getToken();
        mShopCenterUrl += mUser.getToken();
        mShopOrderUrl += mUser.getToken();
        mShopCarUrl += mUser.getToken();
        mShopAddressUrl += mUser.getToken();

        setBtnBackListener(mBackClickListener);
    }

    private void startLoadUrl() {
        // The bridge is registered before any loadUrl call, so the first page loaded can already
        // call JsPayObj.wxPay(...) and JsPayObj.aliPay(...).
        mWebView.addJavascriptInterface(new ShopJavaScriptInterface(), "JsPayObj");

        LogUtils.d(TAG, "initWebView  mActionStr: " + mActionStr);
        // Comparing against the constant also copes with a null action. An unknown or missing
        // action loads no page at all.
        if (MRIntents.ACTION_SHOP_HOMEPAGE.equals(mActionStr)) {
            mWebView.loadUrl(mShopHomeUrl);
        } else if (MRIntents.ACTION_SHOP_MYORDER.equals(mActionStr)) {
            mWebView.loadUrl(mShopOrderUrl);
        } else if (MRIntents.ACTION_SHOP_MYADDRESS.equals(mActionStr)) {
            mWebView.loadUrl(mShopAddressUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 matches the one the back listener passes to WarningDialog.show. Only the
        // dialog's left button finishes the activity; any other item id leaves the screen open.
        if ((requestCode == 2) && (resultCode == RESULT_OK) && (data != null)) {
            // The unboxing cast assumes the result extras carry an Integer under "itemId".
            int itemId = (Integer) data.getExtras().get("itemId");
            switch (itemId) {
                case R.id.btn_warning_dialog_left: // 退出
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.d(TAG, "onActivityResult Result not correct!!! return!");
        }
    }

    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back does not close the screen directly. It opens a confirmation dialog with request
            // code 2, and the user's choice arrives in onActivityResult.
            WarningDialog.show(ShoppingMallActivity.this, 2, 0,
                    getString(R.string.text_prompt), getString(R.string.text_exit_prompt),
                    null, getString(R.string.text_exit), getString(R.string.text_look_again));
        }
    };


    /*************************************************************************
     * 内部类
     *************************************************************************/


    public class ShopJavaScriptInterface {

        @JavascriptInterface
        public void wxPay(final String payInfoJson) {
            LogUtils.d(TAG, "@@ 微信 支付接口。。。");
            LogUtils.d(TAG, "@@ payInfoJson: " + payInfoJson);

            if (payInfoJson != null) {
                IWXAPI api = WXAPIFactory.createWXAPI(ShoppingMallActivity.this, "YOUR_WECHAT_APP_ID");
                if (api.isWXAppInstalled()) {
                    WxOrder wxOrder = JsonUtils.toBean(WxOrder.class, payInfoJson.getBytes());
                    LogUtils.d(TAG, "wxPay payInfoJson: " + wxOrder);
                    if (wxOrder != null) {
                        WxPay wxPay = new WxPay();
                        wxPay.pay(ShoppingMallActivity.this, wxOrder);

                        // Stores this activity's handler in a shared static field, so code that
                        // reads MRConstants.Shop_WxPayOrder_Handler can post the WeChat result
                        // code to mWxPayOrderHandler.
                        MRConstants.Shop_WxPayOrder_Handler = mWxPayOrderHandler;
                    } else {
                        MyUtils.showToast(ShoppingMallActivity.this, getString(R.string.text_get_payinfo_fail));
                    }
                } else {
                    MyUtils.showToast(ShoppingMallActivity.this, getString(R.string.errcode_uninstall_webchat));
                }
            } else {
                MyUtils.showToast(ShoppingMallActivity.this, getString(R.string.text_get_payinfo_fail));
            }

        }

        @JavascriptInterface
        public void aliPay(final String payInfoJson) {
            LogUtils.d(TAG, "@@ 支付宝 支付接口。。。");
            LogUtils.d(TAG, "@@ payInfoJson: " + payInfoJson);

            if (payInfoJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(payInfoJson);
                    // org.json's getString throws JSONException when the key is missing. That case
                    // lands in the catch below, which only prints the stack trace and shows no
                    // toast.
                    String payInfo = jsonObject.getString("pay_key");
                    if (payInfo != null) {
                        LogUtils.d(TAG, "aliPay payInfo: " + URLDecoder.decode(payInfo));
                        MobilePay mobilePay = new MobilePay(ShoppingMallActivity.this);
                        mobilePay.setResultListener(mAliListener);
                        mobilePay.pay(URLDecoder.decode(payInfo, "UTF-8"));
                    } else {
                        MyUtils.showToast(ShoppingMallActivity.this, getString(R.string.text_get_payinfo_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                MyUtils.showToast(ShoppingMallActivity.this, getString(R.string.text_get_payinfo_fail));
            }
        }
    }

    /**
     * Created in a field initializer while the activity is built, so it handles messages on the
     * main thread. It maps the WeChat BaseResp code in msg.what to a toast; for example,
     * ERR_USER_CANCEL shows the cancel text and any unlisted code shows the unknown text. Every
     * path then calls the page's payFinish().
     */
    private Handler mWxPayOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "@@ mWxPayOrderHandler msg.what: " + msg.what);

            int result;
            switch (msg.what) {
                case BaseResp.ERR_AUTH_DENIED:
                    result = R.string.pay_errcode_deny;
                    break;
                case BaseResp.ERR_USER_CANCEL:
                    result = R.string.pay_errcode_cancel;
                    break;
                case BaseResp.ERR_OK:
                    result = R.string.pay_errcode_success;
                    break;
                default:
                    result = R.string.pay_errcode_unknown;
                    break;
            }
            MyUtils.showToast(ShoppingMallActivity.this, getString(result));

            mWebView.loadUrl("javascript:payFinish()");
        }
    };

    /**
     * The message content is ignored. This handler exists so that the Alipay listener can reach
     * the WebView on the main thread to call payFinish().
     */
    private Handler mAliPayOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "@@ mAliPayOrderHandler msg.what: " + msg.what);

            mWebView.loadUrl("javascript:payFinish()");
        }
    };

    private ResultListener mAliListener = new ResultListener() {
        @Override
        public void onCheckResult(boolean isExist) { }

        @Override
        public void onPayResult(int state, String reason) {
            LogUtils.d(TAG, "@@ state: " + state + ",  reason: " + reason);

            // payFinish() is requested for every result, before the state toast. States other than
            // -1, 0 and 1 show no toast at all.
            mAliPayOrderHandler.sendEmptyMessage(0);

            switch (state) {
                case -1:
                    MyUtils.showToast(ShoppingMallActivity.this, getString(R.string.text_get_payorder_fail));
                    break;
                case 0:
                    MyUtils.showToast(ShoppingMallActivity.this, getString(R.string.text_get_payorder_success));
                    break;
                case 1:
                    MyUtils.showToast(ShoppingMallActivity.this, getString(R.string.text_get_paycoin_not_confirm_des));
                    break;
            }
        }
    };

    private PopupMenu.OnItemOnClickListener mPopupMenuListener = new PopupMenu.OnItemOnClickListener() {
        @Override
        public void onItemClick(PopupMenu.ActionItem item, int position) {
            // Home, cart and personal center reload the same WebView. The send and share entries
            // pass 0 and 1 to inviteFromWechat, and the QQ entry shares the same page, icon, title
            // and description.
            switch (item.id) {
                case R.id.shop_popup_homepage:
                    mWebView.loadUrl(mShopHomeUrl);
                    break;
                case R.id.shop_popup_cart:
                    mWebView.loadUrl(mShopCarUrl);
                    break;
                case R.id.shop_personal_center:
                    mWebView.loadUrl(mShopCenterUrl);
                    break;
                case R.id.shop_popup_send:
                    inviteFromWechat(0);
                    break;
                case R.id.shop_popup_share:
                    inviteFromWechat(1);
                    break;
                case R.id.shop_popup_share_qq:
                    inviteFromQQ(0, NetWorkRequest.getShoppingMallSharePage(), R.mipmap.ic_shop_share_icon, INVITE_TITLE_INFO, INVITE_DESCRIPTION_INFO);
                    break;
            }
        }
    };

    private View.OnClickListener mMoreBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows the popup set up by initTitlePopup, anchored to the tapped title button.
            mTitleMorePopup.show(view);
        }
    };


    private void inviteFromWechat(int type) {
        // Always shares the shop share page with the fixed invite title and description. Only type
        // varies, and it is passed on unchanged to the base class method.
        inviteFromWechat(type, NetWorkRequest.getShoppingMallSharePage(), R.mipmap.ic_shop_share_icon, INVITE_TITLE_INFO, INVITE_DESCRIPTION_INFO);
    }
}
