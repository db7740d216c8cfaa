/*
 * Lets the user enter a traffic card number, either by typing it or by scanning it, and then opens
 * the card query or recharge screen. The mode comes from the QUERY_RECHARGE_FLAG extra and sets
 * the title, the submit button label and the screen that submit opens. A scan starts
 * CaptureActivity for a result, and onActivityResult copies the returned text into the input
 * field. When an existing instance receives a new intent, onNewIntent clears the field and reads
 * the mode again.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.utils.MyUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;
import cn.cyvoria.mobilerover.zxing.activity.CaptureActivity;

/**
 * 
 * 功能描述：扫描页面
 *
 */
public class TrafficCardScanActivity extends BaseActivity implements View.OnClickListener {

	public static final String KEY_TRAFFIC_CARD_NUMBER = "KEY_TRAFFIC_CARD_NUMBER";
	/**
	 * The request code passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int REQUEST_TRAFFIC_CARD_SCAN = 1;

	private EditText mEtTrafficCardNum;
	private Button mBtnTrafficCardScanStart;
	private Button mBtnTrafficCardScanQueryRecharge;
	
	public static final String QUERY_RECHARGE_FLAG = "queryRechargeFlag";
	public static final int FLAG_TRAFFIC_CARD_SCAN_QUERY = 1;
	public static final int FLAG_TRAFFIC_CARD_SCAN_RECHARGE = 2;

	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is read before super.onCreate because the title passed to it depends on the
		// mode.
		Intent intent = getIntent();
		// A missing extra gives -1, so any value other than FLAG_TRAFFIC_CARD_SCAN_QUERY falls
		// into recharge mode.
		flag = intent.getIntExtra(QUERY_RECHARGE_FLAG, -1);
		if (flag == FLAG_TRAFFIC_CARD_SCAN_QUERY) {
			super.onCreate(savedInstanceState, R.layout.activity_traffic_card_scan,
					R.string.text_traffic_card_query);
		} else {
			super.onCreate(savedInstanceState, R.layout.activity_traffic_card_scan,
					R.string.text_traffic_card_recharge);
		}
		
		initView();
		
		startSlideFinish(findViewById(R.id.linear_layout_slide_scan));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_traffic_card_scan_start:
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("from", 1);
			startActivityForResult(intent, REQUEST_TRAFFIC_CARD_SCAN);
			break;

		case R.id.btn_traffic_card_scan_query_recharge:
			// Empty input is rejected with its own message before the ICCID format check runs.
			if (StringUtils.isEmpty(mEtTrafficCardNum.getText().toString())) {
				MyUtils.showToast(this, getString(R.string.text_query_traffic_card_et_empty));
				return;
			}
			
			// Only a number that passes regexICCID is sent on as the "cardNo" extra; otherwise a
			// format error toast is shown.
			boolean res = MyUtils.regexICCID(mEtTrafficCardNum.getText().toString());
			if (res) {
				if (flag == FLAG_TRAFFIC_CARD_SCAN_QUERY) {
					Intent queryIntent = new Intent(this, TrafficCardQueryActivity.class);
					queryIntent.putExtra("cardNo", mEtTrafficCardNum.getText().toString());
					startActivity(queryIntent);
				} else {
					Intent rechargeIntent = new Intent(this, TrafficCardRechargeActivity.class);
					rechargeIntent.putExtra("cardNo", mEtTrafficCardNum.getText().toString());
					startActivity(rechargeIntent);
				}
			} else {
				MyUtils.showToast(this, getString(R.string.text_traffic_card_scan_regex_error));
			}
			break;
			
		default:
			break;
		}
	}

	private void initView() {
		mEtTrafficCardNum = (EditText) findViewById(R.id.et_traffic_card_num_scan);
		mBtnTrafficCardScanStart = (Button) findViewById(R.id.btn_traffic_card_scan_start);
		mBtnTrafficCardScanQueryRecharge = (Button) findViewById(R.id.btn_traffic_card_scan_query_recharge);
		
		// The button label follows the same mode split as the title.
		if (flag == FLAG_TRAFFIC_CARD_SCAN_QUERY) {
			mBtnTrafficCardScanQueryRecharge.setText(R.string.text_traffic_card_query);
		} else {
			mBtnTrafficCardScanQueryRecharge.setText(R.string.text_traffic_card_recharge);
		}
		
		mBtnTrafficCardScanStart.setOnClickListener(this);
		mBtnTrafficCardScanQueryRecharge.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_TRAFFIC_CARD_SCAN:
			// A cancelled scan leaves the field unchanged; on success the cursor is moved to the
			// end of the scanned text.
			if (resultCode == RESULT_OK) {
				String res = data.getStringExtra("result");
				
				mEtTrafficCardNum.setText(res);
				mEtTrafficCardNum.setSelection(res.length());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// onCreate does not run again for a reused instance, so the old number is cleared and the
		// title TextView and button label are reset here from the new flag.
		mEtTrafficCardNum.setText("");
		
		flag = intent.getIntExtra(QUERY_RECHARGE_FLAG, -1);
		if (flag == FLAG_TRAFFIC_CARD_SCAN_QUERY) {
			mBtnTrafficCardScanQueryRecharge.setText(R.string.text_traffic_card_query);
			((TextView)findViewById(R.id.tv_tiltle)).setText(R.string.text_traffic_card_query);
		} else {
			mBtnTrafficCardScanQueryRecharge.setText(R.string.text_traffic_card_recharge);
			((TextView)findViewById(R.id.tv_tiltle)).setText(R.string.text_traffic_card_recharge);
		}
	}


}
