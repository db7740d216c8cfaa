/*
 * Shows the recharge packages for one traffic card in month, season, half-year and year tabs, then
 * takes the chosen package through ordering and payment. The card number comes from the "cardNo"
 * intent extra, and each network result is turned into a message for mPrivHttpHandler, where all
 * UI updates happen. A package-list reply rebuilds the tabs. The recharge button creates an order
 * for the selected package, and success opens a pay-method popup. The popup's choice, read in
 * onActivityResult, requests WeChat or Alipay pay info, and a successful reply starts that
 * payment. One selection index is shared by all four lists.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.RechargeAdapter;
import cn.cyvoria.mobilerover.bean.Recharge;
import cn.cyvoria.mobilerover.bean.RechargeEntity;
import cn.cyvoria.mobilerover.bean.RechargeInfo;
import cn.cyvoria.mobilerover.bean.WxOrder;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.pay.alipay.MobilePay;
import cn.cyvoria.mobilerover.pay.alipay.ResultListener;
import cn.cyvoria.mobilerover.pay.wxpay.WxPay;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;
import cn.cyvoria.mobilerover.utils.NoDoubleClickListener;
import cn.cyvoria.mobilerover.utils.StringUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class TrafficCardRechargeActivity extends BaseActivity {

	private static final String TAG = "TrafficCardRechargeActivity";

	private TabHost tabHost;
	private TabWidget mTabWidget;
	private ViewPager viewPager;
	private TabsAdapter mTabsAdapter;
	private TextView tvCardNo; // 卡号
	/**
	 * Tab tags are used when UpdateViewData adds tabs and again in mListener to work out which
	 * list the shared index refers to.
	 */
	private static final String TAB_MONTH_CARD = "month_card"; // 月套餐标识
	private static final String TAB_SEASON_CARD = "season_card"; // 季套餐标识
	private static final String TAB_HALF_YEAR_CARD = "half_year_card"; // 半年套餐标识
	private static final String TAB_YEAR_CARD = "year_card"; // 一年套餐标识
	private View mMonthCardTab;
	private ListView mMonthCardListView;
	private View mSeasonCardTab;
	private ListView mSeasonCardListView;
	private View mHalfYearCardTab;
	private ListView mHalfYearCardListView;
	private View mYearCardTab;
	private ListView mYearCardListView;

	/**
	 * Each item list is handed to its adapter in the matching get...CardView method;
	 * UpdateViewData refills it in place and then notifies that adapter.
	 */
	private RechargeAdapter mMonthCardAdapter;
	private List<Recharge> mMonthCardItems = new ArrayList<Recharge>();
	private RechargeAdapter mSeasonCardAdapter;
	private ArrayList<Recharge> mSeasonCardItems = new ArrayList<Recharge>();
	private RechargeAdapter mHalfYearCardAdapter;
	private ArrayList<Recharge> mHalfYearCardItems = new ArrayList<Recharge>();
	private RechargeAdapter mYearCardAdapter;
	private ArrayList<Recharge> mYearCardItems = new ArrayList<Recharge>();

	/**
	 * Position of the chosen package within the current tab's list; -1 means nothing is chosen and
	 * makes the recharge button show a toast instead. It is reset to -1 on every tab change and
	 * reload, so it never points into another tab's list.
	 */
	private int index = -1;

	/**
	 * Message codes for mPrivHttpHandler; each response handler below posts exactly one success
	 * code and one error code.
	 */
	private final static int GET_RECHARGE_INFO_ERR = 0;
	private final static int GET_RECHARGE_INFO_SUCCESS = 1;
	private final static int CREATE_FLOW_CARD_ORDER_ERR = 2;
	private final static int CREATE_FLOW_CARD_ORDER_SUCCESS = 3;
	private final static int GET_ALI_PAY_INFO_ERR = 5;
	private final static int GET_ALI_PAY_INFO_SUCCESS = 4;
	private final static int GET_WX_PAY_INFO_ERR = 7;
	private final static int GET_WX_PAY_INFO_SUCCESS = 6;

	/**
	 * Set only when an order is created, and checked by both pay branches in onActivityResult
	 * before asking for pay info.
	 */
	private String tradeNo = null;
	/**
	 * Starts from the intent extra, may be replaced by a non-empty card_no from the server, and is
	 * replaced when another card is picked from the chooser popup.
	 */
	private String cardNo = null;

	/**
	 * Records the tapped row as the shared index and has the adapter redraw so that row shows as
	 * chosen; the three listeners below do the same for their own tab.
	 */
	AdapterView.OnItemClickListener mYearCardListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			index = position;
			mYearCardAdapter.setPosition(index);
			mYearCardAdapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener mHalfYearCardListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			index = position;
			mHalfYearCardAdapter.setPosition(index);
			mHalfYearCardAdapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener mSeasonCardListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			index = position;
			mSeasonCardAdapter.setPosition(index);
			mSeasonCardAdapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener mMonthCardListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			index = position;
			mMonthCardAdapter.setPosition(index);
			mMonthCardAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Maps the shared index to a package in the current tab's list, e.g. index 2 on the season tab
	 * gives mSeasonCardItems.get(2), whose id is sent with cardNo to create an order. The order
	 * request is only sent when the current tab tag matches one of the four tags.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if(index == -1){
				MyUtils.showToast(TrafficCardRechargeActivity.this, getString(R.string.text_toast_choose_package));
			}else{
				WaitingDialog.open(TrafficCardRechargeActivity.this);
				Recharge recharge = null;
				String currentTabTag = tabHost.getCurrentTabTag();
				if(currentTabTag != null){
					if (currentTabTag.equals(TAB_MONTH_CARD)) {
						recharge = mMonthCardItems.get(index);
					}
					if (currentTabTag.equals(TAB_SEASON_CARD)) {
						recharge = mSeasonCardItems.get(index);
					}
					if (currentTabTag.equals(TAB_HALF_YEAR_CARD)) {
						recharge = mHalfYearCardItems.get(index);
					}
					if (currentTabTag.equals(TAB_YEAR_CARD)) {
						recharge = mYearCardItems.get(index);
					}
				}
				if (recharge != null) {
					NetWorkRequest.createFlowCardOrder(
							TrafficCardRechargeActivity.this, cardNo, ""+recharge.getId(), mCreateOrderHandler);
				}
			}

		}
	};

	/**
	 * Created as a field of the activity, so it handles messages on the main thread. The waiting
	 * dialog is closed first for every message, since each message ends one request.
	 */
	private Handler mPrivHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WaitingDialog.close();
			switch (msg.what) {
			case GET_RECHARGE_INFO_SUCCESS:
				RechargeEntity rechargeEntity = (RechargeEntity) msg.obj;
				List<RechargeInfo> listRechargeInfo = rechargeEntity.getPackage_type();
				UpdateViewData(listRechargeInfo);
				// The server's card number replaces the current one only when it is not empty;
				// whichever value is left is then saved.
				if (!StringUtils.isEmpty(rechargeEntity.getCard_no()))
					cardNo = rechargeEntity.getCard_no();
				MyUtils.saveTrafficCardNumberStr(cardNo);
				break;
			case GET_RECHARGE_INFO_ERR:
				MyUtils.showToast(TrafficCardRechargeActivity.this, (String) msg.obj);
				break;
			case CREATE_FLOW_CARD_ORDER_ERR:
				MyUtils.showToast(TrafficCardRechargeActivity.this, (String) msg.obj);
				break;
			case CREATE_FLOW_CARD_ORDER_SUCCESS:
				// The popup is shown with 0 where the card chooser uses 1, and onActivityResult
				// reads its choice in the branch for request codes other than 1.
				PopupMenuActivity.show(TrafficCardRechargeActivity.this,
						MRIntents.ACTION_SHOW_POPUP_RECHARGE_FLOW_CARD, 0,
						getString(R.string.text_popup_menu_pay_title), null,
						R.xml.popup_pay_items);
				// Kept for the WeChat and Alipay pay-info requests made after the user picks a pay
				// method.
				tradeNo = (String) msg.obj;
				break;
			case GET_ALI_PAY_INFO_ERR:
				MyUtils.showToast(TrafficCardRechargeActivity.this, (String) msg.obj);
				break;
			case GET_ALI_PAY_INFO_SUCCESS:
				// The pay string from the server goes straight to MobilePay, whose outcome comes
				// back through mAliListener.
				if (msg.obj != null) {
					MobilePay mobilePay = new MobilePay(
							TrafficCardRechargeActivity.this);
					mobilePay.setResultListener(mAliListener);
					mobilePay.pay((String) msg.obj);
				} else {
					MyUtils.showToast(TrafficCardRechargeActivity.this,
							getString(R.string.text_get_payinfo_fail));
				}
				break;
			case GET_WX_PAY_INFO_ERR:
				MyUtils.showToast(TrafficCardRechargeActivity.this, (String) msg.obj);
				break;
			case GET_WX_PAY_INFO_SUCCESS:
				WxOrder mWxPayObj = (WxOrder) msg.obj;
				LogUtils.d(TAG, "mGetWxPayInfoHandler object: "
						+ mWxPayObj);
				// A null order object means no pay request is started and the pay-info failure
				// toast is shown instead.
				if (mWxPayObj != null) {
					WxPay mWxPay = new WxPay();
					mWxPay.pay(TrafficCardRechargeActivity.this, mWxPayObj);
				} else {
					MyUtils.showToast(TrafficCardRechargeActivity.this,
							getString(R.string.text_get_payinfo_fail));
				}
				break;
			}
		}
	};

	/**
	 * Maps Alipay result codes to toasts: 0 to the success text, -1 to the failure text and 1 to
	 * the not-confirmed text; any other code shows nothing.
	 */
	private ResultListener mAliListener = new ResultListener() {
		@Override
		public void onPayResult(int code, String data) {
			switch (code) {
			case 0:
				MyUtils.showToast(TrafficCardRechargeActivity.this,
						getString(R.string.text_get_payorder_success));
				break;
			case -1:
				MyUtils.showToast(TrafficCardRechargeActivity.this,
						getString(R.string.text_get_payorder_fail));
				break;
			case 1:
				MyUtils.showToast(TrafficCardRechargeActivity.this,
						getString(R.string.text_get_paycoin_not_confirm_des));
				break;
			}
		}

		@Override
		public void onCheckResult(boolean code) {
		}
	};

	/**
	 * Each response handler only forwards its result, with the response code and payload, through
	 * obtainPrivHandlerMessage; the matching case in mPrivHttpHandler then decodes the payload.
	 */
	protected CyvoRiaResponseHandler mGetRechargeListHandler = new CyvoRiaResponseHandler() {
		public void onSuccess(int code, Object data) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					GET_RECHARGE_INFO_SUCCESS, code, data);
		}

		public void onError(int code, String errMsg) {
			obtainPrivHandlerMessage(mPrivHttpHandler, GET_RECHARGE_INFO_ERR,
					code, errMsg);
		}
	};

	protected CyvoRiaResponseHandler mCreateOrderHandler = new CyvoRiaResponseHandler() {
		public void onSuccess(int code, Object data) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					CREATE_FLOW_CARD_ORDER_SUCCESS, code, data);
		}

		public void onError(int code, String errMsg) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					CREATE_FLOW_CARD_ORDER_ERR, code, errMsg);
		}
	};

	protected CyvoRiaResponseHandler mGetWxPayInfoHandler = new CyvoRiaResponseHandler() {
		public void onSuccess(int code, Object data) {
			obtainPrivHandlerMessage(mPrivHttpHandler, GET_WX_PAY_INFO_SUCCESS,
					code, data);
		}

		public void onError(int code, String errMsg) {
			obtainPrivHandlerMessage(mPrivHttpHandler, GET_WX_PAY_INFO_ERR,
					code, errMsg);
		}
	};

	protected CyvoRiaResponseHandler mGetAliPayInfoHandler = new CyvoRiaResponseHandler() {
		public void onSuccess(int code, Object data) {
			obtainPrivHandlerMessage(mPrivHttpHandler, GET_ALI_PAY_INFO_SUCCESS,
					code, data);
		}

		public void onError(int code, String errMsg) {
			obtainPrivHandlerMessage(mPrivHttpHandler, GET_ALI_PAY_INFO_ERR,
					code, errMsg);
		}
	};

	/**
	 * Without a card number no request is made, so the tabs stay empty until a card is chosen from
	 * the card strip popup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_traffic_card_recharge,
				R.string.text_traffic_card_recharge);
		cardNo = this.getIntent().getStringExtra("cardNo");
		if(!TextUtils.isEmpty(cardNo)){
			WaitingDialog.open(this);
			NetWorkRequest.getTrafficCardRecharge(this, cardNo,
					mGetRechargeListHandler);
		}
		initView();
		// Hands the root layout, tab host, pager and all four lists to startSlideFinish.
		startSlideFinish(findViewById(R.id.ll_slide_recharge), tabHost, viewPager
				, mMonthCardListView, mSeasonCardListView, mHalfYearCardListView, mYearCardListView);
	}

	private void initView() {
		tabHost = (TabHost) findViewById(R.id.th_my_recharge);
		// TabHost.setup() must run before any tab is added, because the host is found by id rather
		// than used through a TabActivity.
		tabHost.setup();
		viewPager = (ViewPager) findViewById(R.id.vp_recharge_pager);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);

		mTabsAdapter = new TabsAdapter(this, tabHost, viewPager);
		// Keeps the pager on the same page as the tab and clears the highlight in every non-empty
		// list, so a row chosen on the old tab is not applied to the new tab's list.
		mTabsAdapter.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				LogUtils.d(TAG, "TrafficCardRecharge onTabChanged  " + tabId);
				int position = tabHost.getCurrentTab();
				viewPager.setCurrentItem(position);

				index = -1;
				if (null != mMonthCardItems && mMonthCardItems.size() > 0) {
					mMonthCardAdapter.setPosition(index);
					mMonthCardAdapter.notifyDataSetChanged();
				}
				if (null != mSeasonCardItems && mSeasonCardItems.size() > 0) {
					mSeasonCardAdapter.setPosition(index);
					mSeasonCardAdapter.notifyDataSetChanged();
				}
				if (null != mHalfYearCardItems && mHalfYearCardItems.size() > 0) {
					mHalfYearCardAdapter.setPosition(index);
					mHalfYearCardAdapter.notifyDataSetChanged();
				}
				if (null != mYearCardItems && mYearCardItems.size() > 0) {
					mYearCardAdapter.setPosition(index);
					mYearCardAdapter.notifyDataSetChanged();
				}
			}
		});

		// The four tab pages and their adapters are built once here; UpdateViewData later adds
		// only the pages the server returns.
		mMonthCardTab = getMonthCardView();
		mSeasonCardTab = getSeasonCardView();
		mHalfYearCardTab = getHalfYearCardView();
		mYearCardTab = getYearCardView();

		tvCardNo = (TextView) findViewById(R.id.tv_card_no);
		// cardNo may still be null here when the activity was started without the extra.
		tvCardNo.setText(cardNo);

		RelativeLayout rl_Strip = (RelativeLayout) findViewById(R.id.rl_recharge_strip);
		// Opens the card chooser with request code 1, whose list ends with the "other card" entry;
		// the choice is handled in the requestCode == 1 branch of onActivityResult.
		rl_Strip.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				PopupMenuDynamicActivity.show(
						TrafficCardRechargeActivity.this,
						null,
						1,
						getString(R.string.text_popup_menu_choose_card_title),
						null,
						getString(R.string.text_recharge_traffic_card_other));
			}
		});

		Button btnRecharge = (Button) findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(mListener);
	}

	/**
	 * Rebuilds the tabs from the server list: every tab, item list and the selection are cleared
	 * first, then each entry whose title equals one of the four package-name strings adds its tab
	 * and fills its list. Entries with other titles are skipped, and a null list leaves everything
	 * empty, which onActivityResult uses to clear the screen before a reload.
	 */
	private void UpdateViewData(List<RechargeInfo> listInfo) {
		mTabsAdapter.removeAllTab();
		mMonthCardItems.clear();
		mSeasonCardItems.clear();
		mYearCardItems.clear();
		mHalfYearCardItems.clear();
		index = -1;
		if (null != listInfo) {
			// The tab count is the size of the whole server list, including entries that match no
			// tab, so for [month, year] each tab gets half the screen width.
			int tabCount = listInfo.size();
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			for (int i = 0; i < listInfo.size(); i++) {
				String title = listInfo.get(i).getTitle();
				if (title.equals(this
						.getString(R.string.text_recharge_month_packet))) {
					mTabsAdapter.addTab(tabHost.newTabSpec(TAB_MONTH_CARD)
							.setIndicator(initTabView(mTabWidget, tabCount,
									layoutInflater, title)), mMonthCardTab);
					mMonthCardItems.addAll(listInfo.get(i).getPackage_list());
					mMonthCardAdapter.setPosition(index);
					mMonthCardAdapter.notifyDataSetChanged();
				}
				if (title.equals(this
						.getString(R.string.text_recharge_season_packet))) {
					mTabsAdapter.addTab(tabHost.newTabSpec(TAB_SEASON_CARD)
							.setIndicator(initTabView(mTabWidget, tabCount,
									layoutInflater, title)), mSeasonCardTab);
					mSeasonCardItems.addAll(listInfo.get(i).getPackage_list());
					mSeasonCardAdapter.setPosition(index);
					mSeasonCardAdapter.notifyDataSetChanged();
				}
				if (title.equals(this
						.getString(R.string.text_recharge_half_year_packet))) {
					mTabsAdapter.addTab(tabHost.newTabSpec(TAB_HALF_YEAR_CARD)
							.setIndicator(initTabView(mTabWidget, tabCount,
									layoutInflater, title)), mHalfYearCardTab);
					mHalfYearCardItems.addAll(listInfo.get(i).getPackage_list());
					mHalfYearCardAdapter.setPosition(index);
					mHalfYearCardAdapter.notifyDataSetChanged();
				}
				if (title.equals(this
						.getString(R.string.text_recharge_year_packet))) {
					mTabsAdapter.addTab(tabHost.newTabSpec(TAB_YEAR_CARD)
							.setIndicator(initTabView(mTabWidget, tabCount,
									layoutInflater, title)), mYearCardTab);
					mYearCardItems.addAll(listInfo.get(i).getPackage_list());
					mYearCardAdapter.setPosition(index);
					mYearCardAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Builds one tab indicator whose width is the display width divided by tabCount, e.g. 1080 px
	 * with 3 tabs gives 360 px; a count of zero or less is treated as 1 so the division is never
	 * by zero. The height comes from a dimension resource, and the divider below the title is
	 * given the same width as the tab.
	 */
	private View initTabView(TabWidget tabWidget, int tabCount,
			LayoutInflater layoutInflater, String title) {
		ViewGroup tabView;
		int mTabViewWidth;

		if (tabCount <= 0) {
			tabCount = 1;
		}
		WindowManager wm = this.getWindowManager();
		mTabViewWidth = wm.getDefaultDisplay().getWidth() / tabCount;

		tabView = (ViewGroup) layoutInflater.inflate(R.layout.tab_view_text,
				tabWidget, false);
		tabView.getLayoutParams().width = mTabViewWidth;
		tabView.getLayoutParams().height = (int) getResources().getDimension(
				R.dimen.activity_sub_list);

		TextView tv = (TextView) tabView.findViewById(R.id.tabview_title);
		tv.setText(title);

		TextView divider = (TextView) tabView.findViewById(R.id.tabview_divider);
		divider.getLayoutParams().width = mTabViewWidth;

		return tabView;
	}

	/**
	 * Inflates a list page, backs it with an adapter over mMonthCardItems and wires the month
	 * listener; the three methods below repeat this for the other lists, each inflating its own
	 * copy of the layout.
	 */
	private View getMonthCardView() {
		ViewGroup tradeview = (ViewGroup) View.inflate(this,
				R.layout.tab_traffic_card_recharge_list, null);
		mMonthCardListView = (ListView) tradeview
				.findViewById(R.id.lv_recharge_list);
		mMonthCardAdapter = new RechargeAdapter(TrafficCardRechargeActivity.this,
				mMonthCardItems);
		mMonthCardListView.setAdapter(mMonthCardAdapter);
		mMonthCardListView.setOnItemClickListener(mMonthCardListener);
		return tradeview;
	}

	private View getSeasonCardView() {
		ViewGroup tradeview = (ViewGroup) View.inflate(this,
				R.layout.tab_traffic_card_recharge_list, null);
		mSeasonCardListView = (ListView) tradeview
				.findViewById(R.id.lv_recharge_list);
		mSeasonCardAdapter = new RechargeAdapter(TrafficCardRechargeActivity.this,
				mSeasonCardItems);
		mSeasonCardListView.setAdapter(mSeasonCardAdapter);
		mSeasonCardListView.setOnItemClickListener(mSeasonCardListener);
		return tradeview;
	}

	private View getHalfYearCardView() {
		ViewGroup tradeview = (ViewGroup) View.inflate(this,
				R.layout.tab_traffic_card_recharge_list, null);
		mHalfYearCardListView = (ListView) tradeview
				.findViewById(R.id.lv_recharge_list);
		mHalfYearCardAdapter = new RechargeAdapter(TrafficCardRechargeActivity.this,
				mHalfYearCardItems);
		mHalfYearCardListView.setAdapter(mHalfYearCardAdapter);
		mHalfYearCardListView.setOnItemClickListener(mHalfYearCardListener);
		return tradeview;
	}

	private View getYearCardView() {
		ViewGroup tradeview = (ViewGroup) View.inflate(this,
				R.layout.tab_traffic_card_recharge_list, null);
		mYearCardListView = (ListView) tradeview
				.findViewById(R.id.lv_recharge_list);
		mYearCardAdapter = new RechargeAdapter(TrafficCardRechargeActivity.this,
				mYearCardItems);
		mYearCardListView.setAdapter(mYearCardAdapter);
		mYearCardListView.setOnItemClickListener(mYearCardListener);
		return tradeview;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored.
		if (data != null) {
			// Request code 1 is the card chooser started from the card strip.
			if (requestCode == 1) {
				String cardNoOrOther = data.getStringExtra("cardNo");
				data.getExtras().getInt("position");
				// Choosing the "other card" entry opens the scan screen instead of loading
				// packages, and the current card stays.
				if(cardNoOrOther.equals(getString(R.string.text_recharge_traffic_card_other))){
					Intent intent = new Intent(this, TrafficCardScanActivity.class);
					intent.putExtra("queryRechargeFlag", TrafficCardScanActivity.FLAG_TRAFFIC_CARD_SCAN_RECHARGE);
					startActivity(intent);
				}else{
					cardNo = cardNoOrOther;
					WaitingDialog.open(this);
					// Clears the old card's packages and selection before the new list arrives, so
					// nothing chosen for the old card can be ordered for the new one.
					UpdateViewData(null);
					tvCardNo.setText(cardNo);
					NetWorkRequest.getTrafficCardRecharge(this, cardNo,
							mGetRechargeListHandler);
				}

			} else {
				// Any other request code is treated as the pay-method popup, which returns the id
				// of the chosen menu item.
				int id = (Integer) data.getExtras().get("itemId");
				switch (id) {
				case R.id.pay_by_wx:
					IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
					// The not-installed toast is shown whenever either check fails, including when
					// no order has been created yet.
					if(api.isWXAppInstalled() && null != tradeNo){
						NetWorkRequest.createWxPayInfo(
								TrafficCardRechargeActivity.this, tradeNo, 2,
								mGetWxPayInfoHandler);
					}else{
						MyUtils.showToast(TrafficCardRechargeActivity.this, getString(R.string.errcode_uninstall_webchat));
					}
					break;
				case R.id.pay_by_ali:
					// Alipay needs only an existing trade number; its pay info arrives through
					// mGetAliPayInfoHandler as GET_ALI_PAY_INFO_SUCCESS.
					if (null != tradeNo) {
						NetWorkRequest.createAliPayInfo(
								TrafficCardRechargeActivity.this, tradeNo, 1,
								mGetAliPayInfoHandler);
					} else {
						MyUtils.showToast(TrafficCardRechargeActivity.this,
								getString(R.string.text_get_payinfo_fail));
					}
					break;
				}
			}
		}
	}

}
