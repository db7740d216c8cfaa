// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves.
// Here: the pay request the app fills from a server-prepared WxOrder (pay/wxpay/WxPay).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
