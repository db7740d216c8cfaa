/*
 * Receives WeChat's pay result and passes it to whichever screen's handler is set in MRConstants.
 * With no mall handler it shows a toast instead. It always closes itself afterwards.
 */
package cn.cyvoria.mobilerover.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.org.wx.WxEntry;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this screen with the answer to a pay request. The answer goes on to the screen
 * that started the payment, then this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApi = WXAPIFactory.createWXAPI(this, WxEntry.APP_ID);
		// An intent the API doesn't handle would leave an empty screen open, so the screen closes
		// at once.
		if (!mApi.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored as the current intent so that later getIntent calls see the newest answer.
		setIntent(intent);
		if (!mApi.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.d(TAG, "onResp errCode: " + resp.errCode);

		// A charge screen that buys coins first goes on to pay with them once the coins are paid.
		if (resp.errCode == BaseResp.ERR_OK && MRConstants.NeedByCoins_PayOrder_Handler != null) {
			// Only a successful payment triggers this handler, and message 0 carries no code.
			MRConstants.NeedByCoins_PayOrder_Handler.sendEmptyMessage(0);
		}
		if (MRConstants.Shop_WxPayOrder_Handler != null) {
			// The mall reads msg.what as the WeChat code and shows the message itself.
			MRConstants.Shop_WxPayOrder_Handler.sendEmptyMessage(resp.errCode);
		} else {
			int result;
			switch (resp.errCode) {
			case BaseResp.ERR_OK:
				result = R.string.pay_errcode_success;
				break;
			case BaseResp.ERR_USER_CANCEL:
				result = R.string.pay_errcode_cancel;
				break;
			case BaseResp.ERR_AUTH_DENIED:
				result = R.string.pay_errcode_deny;
				break;
			// Any other WeChat code, such as a general failure, gets the unknown message.
			default:
				result = R.string.pay_errcode_unknown;
				break;
			}
			MyUtils.showToast(this, getString(result));
		}
		// Runs on both paths, after the handler message or the toast.
		finish();
	}
}
