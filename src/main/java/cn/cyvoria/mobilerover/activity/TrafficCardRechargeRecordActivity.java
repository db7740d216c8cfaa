/*
 * Shows the user's traffic card recharge records as a paged pull-to-refresh list and opens a
 * record's details when a row is tapped. onCreate asks for page 1, pulling down asks for page 1
 * again and replaces the rows, and pulling up asks for the next page and appends to them. Both
 * response callbacks stop the list's loading indicators and pass the result as a Message to
 * mPrivHttpHandler, which rebuilds data and hands it to the adapter or shows a toast. page,
 * isLoadMoreing and data are shared by these steps, so each request must be matched by one
 * callback before the next changes them.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.cyvoria.libui.views.XListView;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.TrafficCardRechargeRecordAdapter;
import cn.cyvoria.mobilerover.bean.TrafficCardRechargeRecord;
import cn.cyvoria.mobilerover.bean.TrafficCardRechargeRecordItem;
import cn.cyvoria.mobilerover.bean.TrafficCardRechargeRecordItemSon;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.MyUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TrafficCardRechargeRecordActivity extends BaseActivity implements XListView.IXListViewListener {
	private static final String TAG = TrafficCardRechargeRecordActivity.class.getSimpleName();

	protected static final int TRAFFIC_CARD_RECHARGE_RECORD_OK = 1;
	protected static final int TRAFFIC_CARD_RECHARGE_RECORD_ERROR = 2;

	private XListView mLv;
	private TrafficCardRechargeRecordAdapter mTcrrAdapter;

	private int page = 1;
	/**
	 * Set by onRefresh and onLoadMore; initTcrrData reads it to choose append over replace, and
	 * onError reads it to decide whether to roll page back.
	 */
	private boolean isLoadMoreing;

	/**
	 * Flattened rows: one tag row per group followed by that group's records; stays null until the
	 * first successful response.
	 */
	private List<TrafficCardRechargeRecordItem> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_traffic_card_recharge_record, R.string.text_traffic_card_recharge_record);
		
		init();
		//获取列表数据
		NetWorkRequest.getTrafficCardRechargeRecord(this, MRConstants.GET_PAGE_ITEMS, page, mTrafficCardRechargeRecordHandler);
		
		startSlideFinish(findViewById(R.id.tcrr_layout_slide));
	}

	private void init() {
		mLv = (XListView) findViewById(R.id.slv_tc_recharge_record);
		mTcrrAdapter = new TrafficCardRechargeRecordAdapter(this, data, 300);
		mLv.setAdapter(mTcrrAdapter);
		// Pull-up stays off until a full page has arrived, so the first load cannot trigger
		// load-more.
		mLv.setPullLoadEnable(false);
		mLv.setPullRefreshEnable(true);
		mLv.setXListViewListener(this);
		mLv.setOnItemClickListener(mTcrrOnItemClickListener);
	}
	
	/**
	 * Replaces data on first load or refresh and appends on load-more, then flattens each group
	 * into a tag row plus its recharge entries; for example groups holding 3 and 2 entries add 7
	 * rows.
	 */
	private void initTcrrData(List<TrafficCardRechargeRecord> tcrr) {
		if (data == null) {
			data = new ArrayList<TrafficCardRechargeRecordItem>();
		} else {
			if (!isLoadMoreing) {
				data.clear();
			}
		}
		
		// A full page (at least GET_PAGE_ITEMS groups) means more may exist, so pull-up is
		// enabled; a short page ends paging.
		if (tcrr != null && tcrr.size() >= MRConstants.GET_PAGE_ITEMS) {
			mLv.setPullLoadEnable(true);
		} else {
			mLv.setPullLoadEnable(false);
		}
		
		for (int i = 0; i < tcrr.size(); i++) {
			TrafficCardRechargeRecordItemSon trr = new TrafficCardRechargeRecordItemSon();
			trr.setTag(tcrr.get(i).getTag());
			data.add(trr);

			data.addAll(tcrr.get(i).getRecharge_list());
		}
	}
	
	/**
	 * Called from both the success and error callbacks, so the refresh and load-more indicators
	 * stop whatever the outcome.
	 */
	private void onLoadFinish() {
		mLv.stopRefresh();
		mLv.stopLoadMore();
		mLv.setRefreshTime(StringUtils.getCurTimeStr());
	}

	//下拉刷新
	@Override
	public void onRefresh() {
		isLoadMoreing = false;
		page = 1;
		NetWorkRequest.getTrafficCardRechargeRecord(this, MRConstants.GET_PAGE_ITEMS, page, mTrafficCardRechargeRecordHandler);
	}
	
	//上拉加载
	@Override
	public void onLoadMore() {
		isLoadMoreing = true;
		// The page is raised before the request; onError lowers it again if this load fails.
		page++;
		NetWorkRequest.getTrafficCardRechargeRecord(this, MRConstants.GET_PAGE_ITEMS, page, mTrafficCardRechargeRecordHandler);
	}

	protected CyvoRiaResponseHandler mTrafficCardRechargeRecordHandler = new CyvoRiaResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Object object) {
			onLoadFinish();
			
			// The list is not touched here; the result goes to mPrivHttpHandler and is applied in
			// handleMessage.
			obtainPrivHandlerMessage(mPrivHttpHandler,
					TRAFFIC_CARD_RECHARGE_RECORD_OK, statusCode, object);
		}

		@Override
		public void onError(int errCode, String errMsg) {
			onLoadFinish();
			// A failed load-more lowers the page again, so the next pull-up asks for it once more.
			if (isLoadMoreing) {
				page--;
			}
			
			obtainPrivHandlerMessage(mPrivHttpHandler,
					TRAFFIC_CARD_RECHARGE_RECORD_ERROR, errCode, errMsg);
		}

	};

	private AdapterView.OnItemClickListener mTcrrOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(TrafficCardRechargeRecordActivity.this, TrafficCardRechargeDetailsActivity.class);
			// position is lowered by one before indexing data, and the id of the tapped row, tag
			// row or record, is sent as the "id" extra.
			intent.putExtra("id", data.get(position - 1).getId());
			startActivity(intent);
		}
	};

	private Handler mPrivHttpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case TRAFFIC_CARD_RECHARGE_RECORD_OK:
				if (msg.obj != null) {
					
					// msg.obj is cast to the group list the success callback delivered; a null
					// result leaves the current rows as they are.
					initTcrrData((List<TrafficCardRechargeRecord>) msg.obj);
					mTcrrAdapter.setData(data);
				}
				break;
				
			case TRAFFIC_CARD_RECHARGE_RECORD_ERROR:
				// A null error message falls back to the generic server-failure text.
				if (msg.obj == null) {
					MyUtils.showToast(TrafficCardRechargeRecordActivity.this, getString(R.string.text_server_fail));
				} else {
					MyUtils.showToast(TrafficCardRechargeRecordActivity.this, (String)msg.obj);
				}
				break;
				
			default:
				break;
			}
		}

	};



}
