/*
 * Base class for charge screens that runs the order and payment chain. Its protected response
 * handlers are the entry points: each turns a server response into a message for mPrivHttpHandler,
 * which either starts the next request (trade number, then payment info, then the Alipay or WeChat
 * wrapper) or shows a failure toast. Paying a coin order goes through mPayOrderHandler, which
 * shows the result and refreshes the coin total through mGetAllcoinHandler into AppContext and the
 * OnChargeListener. setNeedByCoinsAndHeader must be called before a purchase: it sets the selected
 * package that mPayOrderHandler reads and the coins flag, and it publishes
 * mNeedByCoinsPayOrderHandler in a static field that onDestroy clears.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Handler;
import android.os.Message;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.Order;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.bean.WxOrder;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.pay.alipay.MobilePay;
import cn.cyvoria.mobilerover.pay.alipay.ResultListener;
import cn.cyvoria.mobilerover.pay.wxpay.WxPay;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

/**
 * Shared order and payment handling for charge activities
 *
 */
public class ChargeActivity extends BaseActivity {

    // selected item
    protected ItemsHeader mSelectedHeader;

    /**
     * Set only through setNeedByCoinsAndHeader. It decides whether a non-zero coin order opens the
     * payment menu, and whether a successful Alipay payment ends in onNeedByCoins.
     */
    private boolean bNeedByCoins;

    /**
     * Coin cost of the last order that mPrivHttpHandler received, kept for subclasses.
     */
    protected int mOrderCoins;

    /**
     * Called from mGetAllcoinHandler and mNeedByCoinsPayOrderHandler, so it must be set before
     * those responses arrive.
     */
    private OnChargeListener mOnChargeListener;

    public void setChargeListener(OnChargeListener mChargeListener) {
        this.mOnChargeListener = mChargeListener;
    }

    /**
     * Message codes for mPrivHttpHandler, one success and one error code per request; the success
     * codes carry the server result in msg.obj.
     */
    protected static final int CREATE_ORDER_FOR_ALI_SUCCESS = 1;

    protected static final int CREATE_ORDER_FOR_ALI_ERR = 2;

    protected static final int CREATE_ORDER_FOR_WX_SUCCESS = 3;

    protected static final int CREATE_ORDER_FOR_WX_ERR = 4;

    protected static final int GET_ALI_PAY_INFO_SUCCESS = 5;

    protected static final int GET_ALI_PAY_INFO_ERR = 6;

    protected static final int GET_WX_PAY_INFO_SUCCESS = 7;

    protected static final int GET_WX_PAY_INFO_ERR = 8;

    protected static final int GET_ORDER_NO_HANDLER_SUCCESS = 9;

    protected static final int GET_ORDER_NO_HANDLER_ERR = 10;

    /**
     * Units appended to a package size in mPayOrderHandler.
     */
    protected static final String CHARGE_TARIFF_UNIT_MB = "MB";

    protected static final String CHARGE_TARIFF_UNIT_GB = "GB";

    private static final String TAG = "ChargeActivity";

    /**
     * Create a privileged Handler for processing Http request results
     */
    private Handler mPrivHttpHandler = new Handler() {
        // Runs on the looper of the thread that built the activity, because the Handler uses the
        // no-argument constructor. Each payment success case checks msg.obj before using it and
        // otherwise shows the same payinfo-failure toast as the error cases.
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);

            switch (msg.what) {
            case CREATE_ORDER_FOR_ALI_SUCCESS:
                if (msg.obj != null) {
                    // The trade number string from order creation is passed on to fetch the Alipay
                    // payment data, which continues the chain at GET_ALI_PAY_INFO_SUCCESS.
                    NetWorkRequest.getAliPayInfo(ChargeActivity.this,
                            (String) msg.obj, 1, mGetAliPayInfoHandler);
                } else {
                    MyUtils.showToast(ChargeActivity.this,
                            getString(R.string.text_get_payinfo_fail));
                }

                break;
            case CREATE_ORDER_FOR_ALI_ERR:
                MyUtils.showToast(ChargeActivity.this,
                        getString(R.string.text_get_payinfo_fail));
                break;

            case CREATE_ORDER_FOR_WX_SUCCESS:
                if (msg.obj != null) {
                    NetWorkRequest.getWxPayInfo(ChargeActivity.this,
                            (String) msg.obj, 2, mGetWxPayInfoHandler);
                } else {
                    MyUtils.showToast(ChargeActivity.this,
                            getString(R.string.text_get_payinfo_fail));
                }

                break;
            case CREATE_ORDER_FOR_WX_ERR:
                MyUtils.showToast(ChargeActivity.this,
                        getString(R.string.text_get_payinfo_fail));
                break;

            case GET_ALI_PAY_INFO_SUCCESS:
                if (msg.obj != null) {
                    // A new MobilePay is built for each payment with mAliListener attached, so the
                    // outcome comes back through onPayResult.
                    MobilePay mAlipay = new MobilePay(ChargeActivity.this);
                    mAlipay.setResultListener(mAliListener);
                    mAlipay.pay((String) msg.obj);
                } else {
                    MyUtils.showToast(ChargeActivity.this,
                            getString(R.string.text_get_payinfo_fail));
                }

                break;
            case GET_ALI_PAY_INFO_ERR:
                MyUtils.showToast(ChargeActivity.this,
                        getString(R.string.text_get_payinfo_fail));
                break;

            case GET_WX_PAY_INFO_SUCCESS:
                // For WeChat the payment info arrives as a WxOrder object rather than a String.
                WxOrder wxOrder = (WxOrder) msg.obj;
                LogUtils.d(TAG, "mGetWxPayInfoHandler object: " + wxOrder);

                if (wxOrder != null) {
                    WxPay mWxPay = new WxPay();
                    mWxPay.pay(ChargeActivity.this, wxOrder);
                } else {
                    MyUtils.showToast(ChargeActivity.this,
                            getString(R.string.text_get_payinfo_fail));
                }

                break;
            case GET_WX_PAY_INFO_ERR:
                MyUtils.showToast(ChargeActivity.this,
                        getString(R.string.text_get_payinfo_fail));
                break;

            case GET_ORDER_NO_HANDLER_SUCCESS:
                // get order information from server success
                WaitingDialog.close();
                Order order = (Order) msg.obj;
                // This is the only branch in this file that closes the waiting dialog. mOrderCoins
                // is stored before the branch, so it is set even when the order is refused.
                mOrderCoins = order.getCoin();
                // if need coins 0, pay directly, or pay by coins
                if (order.getCoin() == 0) {
                    // The result of this direct payment is handled by mPayOrderHandler.
                    NetWorkRequest.payOrder(ChargeActivity.this,
                            order.getTradeNo(), mPayOrderHandler);
                } else {
                    if (bNeedByCoins) {
                        // show payment options
                        LogUtils.d(TAG, "mGetOrderNoHandler"
                                + order.getTradeNo());

                        // calculate order cost
                        User user = AppContext.getInstance().getLoginUser();
                        // The menu text gives the coin count and its price, computed as coins
                        // times the user's rate; e.g. 20 coins at a rate of 2 give 40.
                        String strPayinfo = getString(R.string.text_popup_menu_pay_info);
                        String strFinalPayinfo = String.format(strPayinfo, 
                                order.getCoin(),
                                order.getCoin() * user.getRate());

                        PopupMenuActivity.show(
                                ChargeActivity.this,
                                MRIntents.ACTION_SHOW_POPUP_BUY,
                                0,
                                getString(R.string.text_popup_menu_pay_title),
                                MyUtils.formatString(strFinalPayinfo, 0, 0, 0),
                                R.xml.popup_pay_items);
                    } else {
                        // Without bNeedByCoins a non-zero order is refused with a not-enough-coins
                        // toast, and nothing is paid.
                        MyUtils.showToast(ChargeActivity.this,
                                getString(R.string.text_show_coin_not_enough));
                    }
                }
                break;
            case GET_ORDER_NO_HANDLER_ERR:
                MyUtils.showToast(ChargeActivity.this,
                        getString(R.string.text_get_payinfo_fail));
                break;
            default:
                ;
                break;
            }
        }
    };

    /**
     * Http response handlers
     */
    protected CyvoRiaResponseHandler  mCreateOrderForAliHandler = new CyvoRiaResponseHandler() {
        // The Alipay and WeChat order handlers differ only in the message codes they post; the
        // cast in the log expects the result to be a String.
        @Override
        public void onSuccess(int statusCode, Object object) {
            LogUtils.d(TAG, "mCreateOrderForAliHandler object: " + (String) object);
            obtainPrivHandlerMessage(mPrivHttpHandler, CREATE_ORDER_FOR_ALI_SUCCESS,
                    statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, CREATE_ORDER_FOR_ALI_ERR,
                    errCode, errMsg);
        }
    };

    protected CyvoRiaResponseHandler mGetAliPayInfoHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Object object) {
            LogUtils.d(TAG, "mGetAliPayInfoHandler object: " + (String) object);
            obtainPrivHandlerMessage(mPrivHttpHandler, GET_ALI_PAY_INFO_SUCCESS,
                    statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // The error text is dropped here; the handler's error case shows a fixed toast
            // whatever the cause.
            obtainPrivHandlerMessage(mPrivHttpHandler, GET_ALI_PAY_INFO_ERR,
                    errCode, null);
        }
    };

    protected CyvoRiaResponseHandler mCreateOrderForWxHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Object object) {
            LogUtils.d(TAG, "mCreateOrderForAliHandler object: " + (String) object);
            obtainPrivHandlerMessage(mPrivHttpHandler, CREATE_ORDER_FOR_WX_SUCCESS,
                    statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, CREATE_ORDER_FOR_WX_ERR,
                    errCode, errMsg);
        }
    };

    protected CyvoRiaResponseHandler  mGetWxPayInfoHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, GET_WX_PAY_INFO_SUCCESS,
                    statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, GET_WX_PAY_INFO_ERR,
                    errCode, errMsg);
        }
    };

    protected CyvoRiaResponseHandler mGetOrderNoHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler,
                    GET_ORDER_NO_HANDLER_SUCCESS, statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler,
                    GET_ORDER_NO_HANDLER_ERR, errCode, errMsg);
        }
    };

    /**
     * Handles the pay order result from server
     */
    protected CyvoRiaResponseHandler  mPayOrderHandler = new CyvoRiaResponseHandler() {

        // Builds the package description from mSelectedHeader, so setNeedByCoinsAndHeader must
        // have set it first. titleRes is read as megabytes: "512" stays "512MB", while "2048"
        // becomes 2048/1024 = 2.0 and shows "2.0GB". A title that is not numeric makes
        // Float.parseFloat throw NumberFormatException.
        @Override
        public void onSuccess(int statusCode, Object object) {
            String strPackageUnit;
            float price = Float.parseFloat(mSelectedHeader.titleRes);
            if (price < 1024) {
                strPackageUnit = mSelectedHeader.titleRes
                        + CHARGE_TARIFF_UNIT_MB;
            } else {
                strPackageUnit = price / 1024
                        + CHARGE_TARIFF_UNIT_GB;
            }
            String str_payorder_success_des = getString(R.string.text_get_payorder_success_des);
            String final_str_payorder_success_des = String.format(
                    str_payorder_success_des, mSelectedHeader.summaryRes,
                    strPackageUnit);
            // The success dialog uses summaryRes and the size string; after it is shown,
            // getAllCoin refreshes the balance through mGetAllcoinHandler.
            WarningDialog.show(
                    ChargeActivity.this,
                    2,
                    0,
                    getString(R.string.text_get_payorder_success),
                    final_str_payorder_success_des,
                    null,
                    getString(R.string.text_confirm), null);

            NetWorkRequest.getAllCoin(getApplicationContext(),
                    mGetAllcoinHandler);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // Appends the numeric error code to the failure text, e.g. code 500 shows the message
            // followed by 500.
            MyUtils.showToast(
                    ChargeActivity.this,
                    getString(R.string.text_get_payorder_fail)
                            + errCode);
        }
    };

    protected CyvoRiaResponseHandler mGetAllcoinHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            // The result must be an Integer. It is saved to AppContext before the listener is
            // told, so a listener that reads AppContext sees the new total.
            int allcoin = (Integer) object;
            // update user coins into local
            AppContext.getInstance().updateUserCoinInfo(
                    allcoin);
            mOnChargeListener.onGetAllCoin(allcoin);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // do nothing
        }
    };

    /**
     * Clears the static reference only when it still points at this activity's handler, so a newer
     * screen that registered its own handler keeps it.
     */
    @Override
    protected void onDestroy() {
        // The static field would otherwise keep this screen alive through its handler.
        if (MRConstants.NeedByCoins_PayOrder_Handler == mNeedByCoinsPayOrderHandler) {
            MRConstants.NeedByCoins_PayOrder_Handler = null;
        }
        super.onDestroy();
    }

    /**
     * Stores the purchase mode and the selected package, and publishes mNeedByCoinsPayOrderHandler
     * through the static MRConstants field. This replaces any handler a previous screen registered
     * there.
     */
    public void setNeedByCoinsAndHeader(boolean bNeed,
            ItemsHeader selectedHeader) {
        bNeedByCoins = bNeed;
        mSelectedHeader = selectedHeader;
        MRConstants.NeedByCoins_PayOrder_Handler = mNeedByCoinsPayOrderHandler;
    }

    private ResultListener mAliListener = new ResultListener() {

        // Status 0 counts as a completed payment, 1 shows the not-confirmed message and -1 shows
        // the failure message; any other value is ignored.
        @Override
        public void onPayResult(int status, String reason) {
            switch (status) {
            case 0:
                if (bNeedByCoins) {
                    // While coins are still needed, success is passed on as a message to
                    // mNeedByCoinsPayOrderHandler instead of opening the success dialog.
                    mNeedByCoinsPayOrderHandler
                            .sendEmptyMessage(0);
                } else {
                    WarningDialog.show(
                            ChargeActivity.this,
                            2,
                            0,
                            getString(R.string.text_get_payorder_success),
                            getString(R.string.text_get_paycoin_success_des),
                            null,
                            getString(R.string.text_confirm),
                            null);
                }
                break;
            case 1:
                MyUtils.showToast(
                        ChargeActivity.this,
                        getString(R.string.text_get_paycoin_not_confirm_des));
                break;
            case -1:
                MyUtils.showToast(ChargeActivity.this,
                        getString(R.string.text_get_payorder_fail));
                break;
            }
        }

        @Override
        public void onCheckResult(boolean installed) {
        }
    };
    
    /**
     * Any message, whatever its what value, calls onNeedByCoins while bNeedByCoins is set. The
     * handler can also be reached through MRConstants.NeedByCoins_PayOrder_Handler after
     * setNeedByCoinsAndHeader.
     */
    private Handler mNeedByCoinsPayOrderHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);

            if (bNeedByCoins) {
                // notify the listener to continue paying by coins
                mOnChargeListener.onNeedByCoins();
            }
        }
    };
    
    /**
     * Callbacks for the hosting screen: onNeedByCoins follows a successful Alipay payment made
     * while coins are still needed, and onGetAllCoin receives the refreshed coin total.
     */
    public interface OnChargeListener {
        public void onNeedByCoins();
        public void onGetAllCoin(int allcoin);
    }
}
