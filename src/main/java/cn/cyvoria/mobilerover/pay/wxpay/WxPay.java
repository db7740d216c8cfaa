/*
 * Hands one order to the payment SDK: it creates an IWXAPI and registers it for the order's app
 * id, copies the order's seven fields one for one into a PayReq, and sends it.
 */
package cn.cyvoria.mobilerover.pay.wxpay;

import android.content.Context;

import cn.cyvoria.mobilerover.bean.WxOrder;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPay {
	public void pay(Context context, WxOrder wxPayInfo){
		// The same app id is used to create the API, to register it and to fill the request.
		IWXAPI api = WXAPIFactory.createWXAPI(context, wxPayInfo.getAppid());
		api.registerApp(wxPayInfo.getAppid());
	
		PayReq req = new PayReq();
		req.appId = wxPayInfo.getAppid();
		req.partnerId = wxPayInfo.getPartnerid();
		req.prepayId = wxPayInfo.getPrepayid();
		req.packageValue = wxPayInfo.get_package();
		req.nonceStr = wxPayInfo.getNoncestr();
		req.timeStamp = wxPayInfo.getTimestamp();
		req.sign = wxPayInfo.getSign();
		api.sendReq(req);
    }
}
