/*
 * Lets the logged-in user enter a number of coins to buy, shows the price as coins times the
 * user's rate, and starts an order for the chosen payment method. onCreate builds the views and
 * registers listeners with the base class, and onResume refreshes the balance and rate from the
 * login user and then asks the server for the coin total. Each edit of the count field updates
 * mCoins and the price text. The pay button opens a popup menu, and onActivityResult reads the
 * picked item and creates an order for mCoins with the WX or Ali handler.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ChargeCoinActivity extends ChargeActivity implements View.OnClickListener {

	private static final String TAG = "ChargeCoinActivity";

	private EditText mCoinCount;
	private Button mPayBtn;
	private TextView mPayYuan;
	/**
	 * Coin count last parsed from the count field, reset to 0 when the field is empty; the pay
	 * check and order creation both read it.
	 */
	private int mCoins;
	/**
	 * Price per coin, taken from the login user in onResume; before that it is 0, so any price
	 * shows as 0.
	 */
	private float mCoinRate;

	View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			LogUtils.d(TAG, "onKey onKey: " + keyCode);
			LogUtils.d(TAG, "onKey event: " + event.toString());
			// Digits, Enter and Delete recompute the price, but only when the key is released, so
			// each key press updates the price once.
			if (((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) ||
					keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL)) {
				if(event.getAction() == KeyEvent.ACTION_UP) {
					if(mCoinCount.getText() != null) {
						mCoins = Integer.parseInt(mCoinCount.getText().toString());
						String spayYuan = getString(R.string.text_charge_coin_pay_yuan);
						String sFinalpayYuan = String.format(spayYuan, mCoins*mCoinRate);
						mPayYuan.setText(sFinalpayYuan);
					}
				}
			}
			// Returning false leaves the key unconsumed, so the EditText still applies it.
			return false;
		}
	};

	TextWatcher mTextChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs after every edit, so the price stays in step with typing.
			if(mCoinCount.getText() != null) {
				String sCoinCount = mCoinCount.getText().toString();
				mCoins = 0;
				if(sCoinCount != null && sCoinCount.length() > 0) {
					mCoins = Integer.parseInt(sCoinCount);
				}

				String spayYuan = getString(R.string.text_charge_coin_pay_yuan);
				// With 10 coins at a rate of 0.5, the format string receives 5.0.
				String sFinalpayYuan = String.format(spayYuan, mCoins*mCoinRate);
				mPayYuan.setText(sFinalpayYuan);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class takes the layout and the title string resource.
		super.onCreate(savedInstanceState, R.layout.activity_chargecoin, R.string.text_buy_traffic_coin);
		initView();
		setListener();
		startSlideFinish(findViewById(R.id.ll_chargecoin_slidingview));
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = AppContext.getInstance().getLoginUser();
		LogUtils.d(TAG, "initViewData user: " + user.toString());
		((TextView) findViewById(R.id.tv_chargecoin_info)).setText(Integer.toString(user.getCoin()) + getString(R.string.text_unit_coin));
		mCoinRate = user.getRate();
		String sCoinRate = getString(R.string.text_charge_coin_detail);
		String sFinalCoinRate = String.format(sCoinRate, mCoinRate);
		((TextView)findViewById(R.id.et_chargecoin_rate)).setText(sFinalCoinRate);
		// The reply arrives through onGetAllCoin, which replaces the balance just shown from the
		// cached user.
		NetWorkRequest.getAllCoin(getApplicationContext(), mGetAllcoinHandler);
	}

	private void setListener() {
		// onNeedByCoins is left empty here, so this screen only reacts to the coin total.
		setChargeListener(new OnChargeListener() {

			@Override
			public void onNeedByCoins() {
			}

            @Override
            public void onGetAllCoin(int allcoin) {
                ((TextView)findViewById(R.id.tv_chargecoin_info)).setText(Integer.toString(allcoin) + getString(R.string.text_unit_coin));
            }
		});

		// Keeps the balance label current whenever the base class reports a coin count change.
		setOnDataChangeListener(new OnDataChangeListener() {
			@Override
			public void onCoinCountChange(int allCoin) {
				((TextView)findViewById(R.id.tv_chargecoin_info)).setText(Integer.toString(allCoin) + getString(R.string.text_unit_coin));
			}
		});

		mPayBtn.setOnClickListener(this);
	}

	private void initView() {
		mCoinCount = (EditText)findViewById(R.id.et_chargecoin_count);
		mCoinCount.addTextChangedListener(mTextChangedListener);

		mPayYuan = (TextView) findViewById(R.id.tv_pay_yuan);
		String spayYuan = getString(R.string.text_charge_coin_pay_yuan);
		// The cast passes a float, matching what the key and text listeners later pass to the same
		// format string.
		String sFinalpayYuan = String.format(spayYuan, (float)0.0);
		mPayYuan.setText(sFinalpayYuan);

		mPayBtn = (Button)findViewById(R.id.btn_pay_now);

		((RelativeLayout)findViewById(R.id.rl_buy_coin)).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for request code 0 that carries data is handled; the popups here are
		// opened with request code 0.
		if(requestCode != 0 || resultCode != RESULT_OK || data == null) {
			LogUtils.d(TAG, "onActivityResult Result not correct!!! return!");
			return;
		}

		// The "itemId" extra holds the view id of the item chosen in the dialog or popup.
		int itemId = (Integer) data.getExtras().get("itemId");
		switch (itemId) {
		// Confirming the input dialog opens the payment-method popup without extra text.
		case R.id.btn_input_dialog_ok:
			LogUtils.d(TAG, "onActivityResult btn_input_dialog_ok");
			PopupMenuActivity.show(this, MRIntents.ACTION_SHOW_POPUP_BUY_COIN,  0,
					getString(R.string.text_popup_menu_pay_title), null, R.xml.popup_pay_items);
			break;
		case R.id.pay_by_wx:
			LogUtils.d(TAG, "onActivityResult pay_by_wx mCoins: " + mCoins);
			IWXAPI api = WXAPIFactory.createWXAPI(ChargeCoinActivity.this, "YOUR_WX_APP_ID");
			// The WX order is created only when the WX app is installed; otherwise a toast is
			// shown.
			if (api.isWXAppInstalled()) {
				NetWorkRequest.createOrder(ChargeCoinActivity.this, mCoins, mCreateOrderForWxHandler);
			} else {
				MyUtils.showToast(this, getString(R.string.errcode_uninstall_webchat));
			}
			break;
		case R.id.pay_by_ali:
			NetWorkRequest.createOrder(ChargeCoinActivity.this, mCoins, mCreateOrderForAliHandler);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.rl_buy_coin:
			// Focusing the count field before toggling the soft keyboard sends the typed digits to
			// that field.
			mCoinCount.setFocusable(true);
			mCoinCount.requestFocus();
			InputMethodManager inputManager =
					(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		case R.id.btn_pay_now:
			// An empty field or an entry of 0 both leave mCoins at 0, which blocks payment.
			if(mCoins == 0) {
				MyUtils.showToast(this, getString(R.string.text_toast_coin_is_empty));
				break;
			}
			PopupMenuActivity.show(this, MRIntents.ACTION_SHOW_POPUP_BUY_COIN, 0,
					getString(R.string.text_popup_menu_pay_title), 
					MyUtils.formatString(mPayYuan.getText().toString(), 0, 0, 0),
					R.xml.popup_pay_items);
			break;

		default:
			break;
		}
	}
}
