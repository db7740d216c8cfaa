// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves.
// Here: the answer to a PayReq; it travels to the app's wxapi.WXPayEntryActivity in the intent
// extras and is rebuilt there by IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    private static final String KEY_TYPE = "stub_wx_resp_type";
    private static final String KEY_ERR_CODE = "stub_wx_err_code";
    private static final String KEY_ERR_STR = "stub_wx_err_str";
    private static final String KEY_TRANSACTION = "stub_wx_transaction";
    private static final String KEY_PREPAY_ID = "stub_wx_prepay_id";

    public String prepayId;

    public void toBundle(Bundle b) {
        b.putString(KEY_TYPE, "pay");
        b.putInt(KEY_ERR_CODE, errCode);
        b.putString(KEY_ERR_STR, errStr);
        b.putString(KEY_TRANSACTION, transaction);
        b.putString(KEY_PREPAY_ID, prepayId);
    }

    /** @return the answer held in b, or null when b holds none */
    public static PayResp fromBundle(Bundle b) {
        if (b == null || !"pay".equals(b.getString(KEY_TYPE))) {
            return null;
        }
        PayResp resp = new PayResp();
        resp.errCode = b.getInt(KEY_ERR_CODE, ERR_USER_CANCEL);
        resp.errStr = b.getString(KEY_ERR_STR);
        resp.transaction = b.getString(KEY_TRANSACTION);
        resp.prepayId = b.getString(KEY_PREPAY_ID);
        return resp;
    }
}
