/*
 * Lists the traffic card operations defined in an XML resource and routes each tap by item id.
 * Buying opens the shopping mall home page. Querying and recharging both read a saved card number
 * as JSON: with none saved, they open the scan screen with a flag for the intended follow-up;
 * otherwise they open the query or recharge screen with the current card number. onActivityResult
 * only reacts to request code 0 with a successful result.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.TrafficCardAdapter;
import cn.cyvoria.mobilerover.bean.TrafficCardNumber;
import cn.cyvoria.mobilerover.utils.JsonUtils;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;

import java.util.ArrayList;

public class TrafficCardActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "TrafficCardActivity";
	private ArrayList<ItemsHeader> mTrafficCardItems = new ArrayList<ItemsHeader>();
	private ListView mListView;
	private TrafficCardAdapter mTrafficCardAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState, R.layout.activity_traffic_card, R.string.text_sim_card);
		// Items must be filled before showListItem builds the adapter, which is handed this same
		// list.
		bindDataFromRes(this, R.xml.traffic_card_operate_items, mTrafficCardItems);
	    
		initView();

		showListItem();
		setListener();
		startSlideFinish(mListView);
	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.lv_operate_list);
	}

	public void showListItem() {
		mTrafficCardAdapter = new TrafficCardAdapter(this, mTrafficCardItems);
		mListView.setAdapter(mTrafficCardAdapter);
	}

	public void setListener() {
		mListView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Routing uses the item id from the adapter, not the position, so reordering the XML items
		// keeps each action working.
		int itemId = (int) mTrafficCardAdapter.getItemId(position);
		LogUtils.d(TAG, "onItemClick itemId: " + itemId);
		switch (itemId) {
		case R.id.traffic_card_buy:
			Intent intent = new Intent(TrafficCardActivity.this,
					ShoppingMallActivity.class);
			intent.setAction(MRIntents.ACTION_SHOP_HOMEPAGE);
			startActivity(intent);
			break;

		case R.id.traffic_card_query:
			// The stored value is JSON for a TrafficCardNumber; an empty default means no card has
			// been saved yet.
			String numStr = AppContext.get("KEY_TRAFFIC_CARD_NUMBER",
					"");
			if (StringUtils.isEmpty(numStr)) {
				Intent queryIntent = new Intent(TrafficCardActivity.this,
						TrafficCardScanActivity.class);
				// The flag tells the scan screen which action to continue with once a card is
				// scanned; recharge below passes the recharge flag instead.
				queryIntent.putExtra("queryRechargeFlag", TrafficCardScanActivity.FLAG_TRAFFIC_CARD_SCAN_QUERY);
				startActivity(queryIntent);
			} else {
				TrafficCardNumber trafficCardNumber = JsonUtils.toBean(
						TrafficCardNumber.class, numStr.getBytes());
				Intent queryIntent = new Intent(TrafficCardActivity.this,
						TrafficCardQueryActivity.class);
				queryIntent.putExtra("cardNo",
						trafficCardNumber.getCurrentNumber());
				startActivity(queryIntent);
			}
			break;

		case R.id.traffic_card_recharge:
			String cardNo = AppContext.get("KEY_TRAFFIC_CARD_NUMBER", "");
			if (StringUtils.isEmpty(cardNo)) {
				Intent queryIntent = new Intent(TrafficCardActivity.this,
						TrafficCardScanActivity.class);
				queryIntent.putExtra("queryRechargeFlag", TrafficCardScanActivity.FLAG_TRAFFIC_CARD_SCAN_RECHARGE);
				startActivity(queryIntent);
			} else {
				// Same parse as the query branch; only the target screen differs.
				TrafficCardNumber trafficCardNumber = JsonUtils.toBean(
						TrafficCardNumber.class, cardNo.getBytes());
				Intent rechargeIntent = new Intent(TrafficCardActivity.this,
						TrafficCardRechargeActivity.class);
				rechargeIntent.putExtra("cardNo",
						trafficCardNumber.getCurrentNumber());
				startActivity(rechargeIntent);
			}
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bundle mBundle;
		// Request code 0, RESULT_OK and non-null data are all required; the extras must then hold
		// an int under itemId, since it is unboxed directly.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			mBundle = data.getExtras();
			int itemId = (Integer) mBundle.get("itemId");

			switch (itemId) {
			case R.id.btn_warning_dialog_right:
				LogUtils.d(TAG, "onActivityResult warning_dialog");
				
				break;

			default:
				break;
			}
		} else {
			LogUtils.d(TAG, "onActivityResult Result not correct!!! return!");
		}
	}
}
