/*
 * Shows the details of one traffic-card recharge order. onCreate reads the order id from the
 * intent extras and, when it is non-zero, requests the details. mGetRechargeDetailsHandler
 * forwards the outcome to mPrivHttpHandler, which either fills nine text views through initData or
 * shows the error text as a toast.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.TrafficCardRechargeDetails;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.MyUtils;

/**
 * 流量卡充值详情
 * 
 */
public class TrafficCardRechargeDetailsActivity extends BaseActivity {

	private TextView tradeStatus;
	private TextView money;
	private TextView paymentMethod;
	private TextView merchantName;
	private TextView rechargeExplain;
	private TextView rechargeNumber;
	private TextView creationTime;
	private TextView tradeNumber;
	private TextView merchantNumber;

	/**
	 * Message codes that mGetRechargeDetailsHandler posts to mPrivHttpHandler.
	 */
	private final static int TRAFFIC_CARD_RECHARGE_RECORD_SUCCESS = 0X01;
	private final static int TRAFFIC_CARD_RECHARGE_RECORD_ERROR = 0X02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,
				R.layout.activity_traffic_card_recharge_record_details,
				R.string.text_traffic_card_recharge_record_detail);
		initView();
		Bundle bundle = getIntent().getExtras();
		// The caller must supply an extras bundle. A missing or zero "id" sends no request, and
		// the views keep their laid-out text.
		int orderId = bundle.getInt("id");
		if (orderId != 0) {
			NetWorkRequest.getTrafficCardRechargeDetails(
					TrafficCardRechargeDetailsActivity.this, orderId,
					mGetRechargeDetailsHandler);
		}
	}

	private void initView() {
		tradeStatus = (TextView) findViewById(R.id.tv_trade_status);
		money = (TextView) findViewById(R.id.tv_money);
		paymentMethod = (TextView) findViewById(R.id.tv_payment_method);
		merchantName = (TextView) findViewById(R.id.tv_merchant_name);
		rechargeExplain = (TextView) findViewById(R.id.tv_recharge_explain);
		rechargeNumber = (TextView) findViewById(R.id.tv_recharge_number);
		creationTime = (TextView) findViewById(R.id.tv_creation_time);
		tradeNumber = (TextView) findViewById(R.id.tv_trade_number);
		merchantNumber = (TextView) findViewById(R.id.tv_merchant_number);
	}

	/**
	 * Copies each field of the result into its view unchanged; rechargeDetails must not be null.
	 */
	private void initData(TrafficCardRechargeDetails rechargeDetails) {
		tradeStatus.setText(rechargeDetails.getStatus());
		money.setText(rechargeDetails.getMoney());
		paymentMethod.setText(rechargeDetails.getPay_type());
		merchantName.setText(rechargeDetails.getCompany_name());
		rechargeExplain.setText(rechargeDetails.getTitle());
		rechargeNumber.setText(rechargeDetails.getCard_no());
		creationTime.setText(rechargeDetails.getCreate_time());
		tradeNumber.setText(rechargeDetails.getTransaction_no());
		merchantNumber.setText(rechargeDetails.getOut_tarde_no());
	}

	/**
	 * Both outcomes go to mPrivHttpHandler with their code and payload, so the views are filled in
	 * its handleMessage.
	 */
	protected CyvoRiaResponseHandler mGetRechargeDetailsHandler = new CyvoRiaResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Object object) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					TRAFFIC_CARD_RECHARGE_RECORD_SUCCESS, statusCode, object);
		}

		@Override
		public void onError(int errCode, String errMsg) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					TRAFFIC_CARD_RECHARGE_RECORD_ERROR, errCode, errMsg);
		}
	};

	/**
	 * Built as a field with no Looper argument, so it handles messages on the thread that creates
	 * the activity.
	 */
	private Handler mPrivHttpHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TRAFFIC_CARD_RECHARGE_RECORD_SUCCESS:
				// The success payload is expected to be a TrafficCardRechargeDetails; any other
				// type throws ClassCastException here.
				TrafficCardRechargeDetails rechargeDetails = (TrafficCardRechargeDetails) msg.obj;
				initData(rechargeDetails);
				break;
			case TRAFFIC_CARD_RECHARGE_RECORD_ERROR:
				MyUtils.showToast(TrafficCardRechargeDetailsActivity.this,
						(String) msg.obj);
				break;
			}
		}
	};
}
