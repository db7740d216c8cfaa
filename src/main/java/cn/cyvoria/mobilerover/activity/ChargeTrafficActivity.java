/*
 * Shows the data-traffic packages for the phone number the user enters, grouped into city,
 * province and national tabs, and runs the purchase of the chosen package. At start-up and
 * whenever the number changes, initViewData clears the tabs and requests packages from the server.
 * mGetTrafficHandler forwards the reply to mPrivHttpHandler, which sets the location text and
 * calls UpdateViewData to rebuild only the tabs that have packages. Each tab's grid has its own
 * adapter reading one of three shared ItemsHeader lists. A purchase runs from btn_buy to
 * showPwdDialog, then to the dialog result in onActivityResult, then to password verification and
 * finally to the order request, with mSelectedHeader carrying the package between these steps.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.cyvoria.libui.views.MyGridView;
import cn.cyvoria.libui.views.MyViewPager;
import cn.cyvoria.mobilerover.Constant.NetWorkCode;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.Flow;
import cn.cyvoria.mobilerover.bean.FlowInfo;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MD5Utils;
import cn.cyvoria.mobilerover.utils.MyUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ChargeFeesActivity, which supplies the phone field, location text, selection index,
 * dialog helpers and payment handlers used here; this class adds the traffic lists, tabs and
 * handlers.
 */
public class ChargeTrafficActivity extends ChargeFeesActivity implements View.OnClickListener {
	private final static String TAG = "ChargeTrafficActivity";
	private TabHost mTabHost;
	private TabsAdapter mTabsAdapter;
	private TabWidget mTabWidget;
    private MyViewPager mViewPager;
    private OperatorLocalCityWidgetAdapter mOperatorLocalCityWidgetAdapter;
    private OperatorLocalProvinceWidgetAdapter mOperatorLocalProvinceWidgetAdapter;
    private OperatorNationalWidgetAdapter mOperatorNationalWidgetAdapter;
    /**
     * Backing lists for the three grid adapters; UpdateViewData clears and refills them in place,
     * so the adapters keep reading the same list objects.
     */
    private ArrayList<ItemsHeader> mLocalCityWidgetItems = new ArrayList<ItemsHeader>();
    private ArrayList<ItemsHeader> mLocalProvinceWidgetItems = new ArrayList<ItemsHeader>();
    private ArrayList<ItemsHeader> mNationalWidgetItems = new ArrayList<ItemsHeader>();
    private View mLocalCityTab;
	private View mLocalProvinceTab;
	private View mNationalTab;
	private EditText mPhoneNumTv;
	private GridView mCityGridView;
	private GridView mProvinceGridView;
	private GridView mNationGridView;
	private ScrollView mScrollView;
	/**
	 * Package captured by showPwdDialog when the password dialog opens and read again once
	 * verification succeeds to request the order, so it must hold the same package across that
	 * round trip.
	 */
	private ItemsHeader mSelectedHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because initViewData reaches UpdateViewData, which needs
		// mTabsAdapter and the three adapters created in initView.
		super.onCreate(savedInstanceState, R.layout.activity_chargetraffic, R.string.text_charge_traffic);
		initView();
		initViewData(mPhoneNumEt.getText().toString());
		startSlideFinish(findViewById(R.id.ll_chargetraffic_slidingview), mScrollView, mViewPager, mCityGridView, mProvinceGridView, mNationGridView);
	}

	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.charge_scrollView);
		
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mViewPager = (MyViewPager) findViewById(R.id.vp_tab_pager);
		// 禁止ViewPager滑动
		mViewPager.setIsScrollable(false);
		// Links the TabHost to the pager; page changes come only from the tab listener below,
		// since swiping is disabled.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		mTabsAdapter.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				LogUtils.d(TAG, "chargeTraffic onTabChanged  " +tabId);
				int position = mTabHost.getCurrentTab();
				mViewPager.setCurrentItem(position);
				// Changing tab drops any selection: mSelPosition goes to -1 and every item in all
				// three lists gets type 0, so the next buy click asks the user to choose a package
				// again.
				mSelPosition = -1;
				if (mLocalCityWidgetItems != null && mLocalCityWidgetItems.size() > 0) {
					for (ItemsHeader header : mLocalCityWidgetItems) {
						header.type = 0;
					}
					mOperatorLocalCityWidgetAdapter.notifyDataSetChanged();
				}
				if (mLocalProvinceWidgetItems != null && mLocalProvinceWidgetItems.size()>0) {
					for (ItemsHeader header : mLocalProvinceWidgetItems) {
						header.type = 0;
					}
					mOperatorLocalProvinceWidgetAdapter.notifyDataSetChanged();
				}
				if (mNationalWidgetItems != null && mNationalWidgetItems.size()>0) {
					for (ItemsHeader header : mNationalWidgetItems) {
						header.type = 0;
					}
					mOperatorNationalWidgetAdapter.notifyDataSetChanged();
				}
			}
		});
		// The three tab contents are inflated once and reused; UpdateViewData only adds them as
		// tabs. These calls also create the adapters, which must exist before UpdateViewData runs.
		mLocalCityTab = getLocalCityView();
		mLocalProvinceTab = getLocalProvinceView();
		mNationalTab = getNationalView();
		
		Button btnbuy = (Button) findViewById(R.id.btn_buy);
		btnbuy.setOnClickListener(this);
		// A non-null number, even a partial one, goes to initViewData, which sends a request only
		// if the number is not blank once spaces are removed.
		setOnPhoneNumListener(new OnPhoneNumChangeListener() {
			@Override
			public void onPhoneNumChanged(String phonenum) {
				if (phonenum == null) {
					// 手机号码已经删除，清除流量显示界面，直到电话号码有效
					UpdateViewData(null, null, null);
				} else {
					initViewData(phonenum);
				}
			}
		});
	}

	/**
	 * Spaces are stripped first, e.g. "138 0013 8000" becomes "13800138000". The argument must not
	 * be null. A blank result does nothing and keeps the current tabs. Otherwise the tabs are
	 * cleared before the request so packages for the previous number are not shown while waiting.
	 */
	private void initViewData(String phone) {
		String strPhoneNum = phone.replaceAll(" ", "");
		if (!StringUtils.isEmpty(strPhoneNum)) {
			UpdateViewData(null, null, null);
			// 弹出等待对话框
	 		WaitingDialog.open(this);
	 		mLocationTv.setText(R.string.text_location_processing);
			// The waiting dialog opened above is closed by mGetTrafficHandler on both success and
			// error.
			NetWorkRequest.getFlowMeal(getApplicationContext(),  strPhoneNum, mGetTrafficHandler);
		}
	}
	
	/**
	 * A null or empty list produces no tab. tabcount is worked out before any tab is added because
	 * initTabView receives the total for every indicator. Example: city with 3 items, province
	 * empty and national with 2 gives tabcount 2, and tabs are added in the order city, national.
	 */
	private void UpdateViewData(List<Flow> cityFlowList, 
			List<Flow> provinceFlowList, List<Flow> nationalFlowList) {
		// 清除tab和其内容
		mTabsAdapter.removeAllTab();
		mLocalCityWidgetItems.clear();
		mLocalProvinceWidgetItems.clear();
		mNationalWidgetItems.clear();
		
		// tab不存在时不显示，重新生成
		int tabcount = 0;
		if(cityFlowList != null && cityFlowList.size() > 0) {
			tabcount ++;
		}
		if(provinceFlowList != null && provinceFlowList.size() > 0) {
			tabcount ++;
		}
		if(nationalFlowList != null && nationalFlowList.size() > 0) {
			tabcount ++;
		}
		LayoutInflater mInflater = LayoutInflater.from(this);
		
		// city package
        beanToItemsHeader(cityFlowList, mLocalCityWidgetItems);
		if (mLocalCityWidgetItems != null && mLocalCityWidgetItems.size()>0) {
	        mTabsAdapter.addTab(mTabHost.newTabSpec("local_city")
	        		.setIndicator(initTabView(mTabWidget, tabcount, mInflater, R.string.text_city_traffic)),
	        		mLocalCityTab);
		}
		// Notified even when no tab was added, so a grid never keeps showing rows from the cleared
		// list.
		mOperatorLocalCityWidgetAdapter.notifyDataSetChanged();
        
        // province package
        beanToItemsHeader(provinceFlowList, mLocalProvinceWidgetItems);
		if (mLocalProvinceWidgetItems != null && mLocalProvinceWidgetItems.size()>0) {
			mTabsAdapter.addTab(mTabHost.newTabSpec("local_province")
					.setIndicator(initTabView(mTabWidget, tabcount, mInflater, R.string.text_province_traffic)),
					mLocalProvinceTab);
		}
		mOperatorLocalProvinceWidgetAdapter.notifyDataSetChanged();
		
        // national package
        beanToItemsHeader(nationalFlowList, mNationalWidgetItems);
		if (mNationalWidgetItems != null && mNationalWidgetItems.size()>0) {
			mTabsAdapter.addTab(mTabHost.newTabSpec("national")
					.setIndicator(initTabView(mTabWidget, tabcount, mInflater, R.string.text_national_traffic)),
					mNationalTab);
		}
		mOperatorNationalWidgetAdapter.notifyDataSetChanged();
		
		// 没有任何tab时隐藏ScrollView
		if (mTabsAdapter.getCount() == 0) {
			mScrollView.setVisibility(View.GONE);
		} else {
			mScrollView.setVisibility(View.VISIBLE);
		}
	}
	
	private View getLocalCityView() {
		ViewGroup contentView_local = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.operator_widget, null);
		mCityGridView = (MyGridView) contentView_local.findViewById(R.id.tariff_list);
		mOperatorLocalCityWidgetAdapter= new OperatorLocalCityWidgetAdapter();
		mCityGridView.setAdapter(mOperatorLocalCityWidgetAdapter);
		mCityGridView.setOnItemClickListener(mLocalCityListener);
		return contentView_local;
	}
	/**
	 * Marks the clicked position with resetListType and appends the package's descRes to
	 * locationDesc, e.g. "carrier (province) city" followed by a space and the description, then
	 * redraws the grid.
	 */
	private AdapterView.OnItemClickListener mLocalCityListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int itemId = (int) mOperatorLocalCityWidgetAdapter.getItemId(position);
			LogUtils.d(TAG, "onItemClick position: " + position);
			resetListType(mLocalCityWidgetItems, position);
			mLocationTv.setText(locationDesc + " " + mLocalCityWidgetItems.get(position).descRes);
			mOperatorLocalCityWidgetAdapter.notifyDataSetChanged();
		}
	};
	
	
	private View getLocalProvinceView() {
		ViewGroup contentView_local = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.operator_widget, null);
		mProvinceGridView = (MyGridView) contentView_local.findViewById(R.id.tariff_list);
		mOperatorLocalProvinceWidgetAdapter= new OperatorLocalProvinceWidgetAdapter();
		mProvinceGridView.setAdapter(mOperatorLocalProvinceWidgetAdapter);
		mProvinceGridView.setOnItemClickListener(mLocalProvinceListener);
		return contentView_local;
	}
	private AdapterView.OnItemClickListener mLocalProvinceListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int itemId = (int) mOperatorLocalProvinceWidgetAdapter.getItemId(position);
			LogUtils.d(TAG, "onItemClick position: " + position);
			resetListType(mLocalProvinceWidgetItems, position);
			mLocationTv.setText(locationDesc + " " + mLocalProvinceWidgetItems.get(position).descRes);
			mOperatorLocalProvinceWidgetAdapter.notifyDataSetChanged();
		}
	};
	private View getNationalView() {
		ViewGroup contentView_national = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.operator_widget, null);
		mNationGridView = (MyGridView) contentView_national.findViewById(R.id.tariff_list);
		mOperatorNationalWidgetAdapter= new OperatorNationalWidgetAdapter();
		mNationGridView.setAdapter(mOperatorNationalWidgetAdapter);
		mNationGridView.setOnItemClickListener(mNationalListener);
		return contentView_national;
	}
	private AdapterView.OnItemClickListener mNationalListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int itemId = (int) mOperatorNationalWidgetAdapter.getItemId(position);
			LogUtils.d(TAG, "onItemClick position: " + position);
			resetListType(mNationalWidgetItems, position);
			mLocationTv.setText(locationDesc + " " + mNationalWidgetItems.get(position).descRes);
			mOperatorNationalWidgetAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Network callbacks post to this handler through obtainPrivHandlerMessage. Because it is built
	 * with no Looper argument, it runs on the thread that created the activity.
	 */
	private Handler mPrivHttpHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			LogUtils.d(TAG, "msg.what: " + msg.what);
			switch (msg.what) {
			case CHARGE_VERIFY_PASSWD_SUCCESS:
				// Marks the purchase with mSelectedHeader, then requests the order with that
				// package's id and the space-stripped phone number; mGetOrderNoHandler receives
				// the reply.
				setNeedByCoinsAndHeader(true, mSelectedHeader);
				NetWorkRequest.getOrderInfo(ChargeTrafficActivity.this, mSelectedHeader.id, mPhoneNumEt.getText().toString().replaceAll(" ", ""), mGetOrderNoHandler);
				break;
			case CHARGE_VERIFY_PASSWD_ERR:
            	MyUtils.showToast(ChargeTrafficActivity.this, getString(R.string.text_get_payinfo_fail));
            	break;
			case CHARGE_GET_TARIFF_ERR:
				popupDialog(TRAFFIC_ERROR_DIALOG);
				break;
			case CHARGE_GET_TARIFF_SUCCESS:
				FlowInfo flowInfo = (FlowInfo) msg.obj;
				LogUtils.d(TAG, "flowInfo: " + flowInfo.toString());
				// update viewPager adapter
				if (flowInfo.getLoc() != null) {
					locationDesc = flowInfo.getLoc().getCarrier() + " (" + flowInfo.getLoc().getProvince() + ") " + flowInfo.getLoc().getCity();
				}
				// Calls size() directly, so FlowInfo must return non-null lists. Three empty lists
				// add the no-traffic text to the location.
				if (flowInfo.getCityFlowList().size() == 0
						&& flowInfo.getProvinceFlowList().size() == 0
						&& flowInfo.getCountryFlowList().size() == 0) {
					mLocationTv.setText(locationDesc + " " + getString(R.string.text_gain_traffic_null)); 
				} else {
					mLocationTv.setText(locationDesc); 
				}
				// Empty lists still rebuild the view, which leaves no tabs and hides the scroll
				// view.
				UpdateViewData(flowInfo.getCityFlowList(), 
						flowInfo.getProvinceFlowList(), flowInfo.getCountryFlowList());
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Both outcomes close the waiting dialog. An error shows TRAFFIC_ERROR_DIALOG straight away,
	 * and that dialog's left button makes onActivityResult reload the packages.
	 */
	private CyvoRiaResponseHandler mGetTrafficHandler = new CyvoRiaResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Object object) {
			WaitingDialog.close();
			obtainPrivHandlerMessage(mPrivHttpHandler, CHARGE_GET_TARIFF_SUCCESS, statusCode, object);
		}
		
		@Override
		public void onError(int errCode, String errMsg) {
			WaitingDialog.close();
    		popupDialog(TRAFFIC_ERROR_DIALOG);
    		mLocationTv.setText(R.string.text_location_fail);
		}
	};

	/**
	 * Success leaves the waiting dialog open because the order request follows at once.
	 * PASSWD_NOT_CONSISTENT opens PASSWORD_ERROR_DIALOG, whose buttons onActivityResult maps to
	 * retrying or to the forgot-password screen.
	 */
	private CyvoRiaResponseHandler mVerifyPasswdHandler = new CyvoRiaResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Object object) {
			obtainPrivHandlerMessage(mPrivHttpHandler, CHARGE_VERIFY_PASSWD_SUCCESS, statusCode, object);
		}

		@Override
		public void onError(int errCode, String errMsg) {
			LogUtils.d(TAG, "mVerifyPasswdHandler onError: " + errCode);
			WaitingDialog.close();
			if (errCode == NetWorkCode.PASSWD_NOT_CONSISTENT) {
				popupDialog(PASSWORD_ERROR_DIALOG);
			} else {
				obtainPrivHandlerMessage(mPrivHttpHandler, CHARGE_VERIFY_PASSWD_ERR, errCode, errMsg);
			}
		}
		
	};

	/**
	 * Grid adapter over mLocalCityWidgetItems. getView inflates tariffwidget_item only when no
	 * recycled view is given and lets updateView fill it, and getItemId returns the item's id
	 * field.
	 */
	public class OperatorLocalCityWidgetAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(parent.getContext());
                v = vi.inflate(R.layout.tariffwidget_item, parent, false);
            }
            LogUtils.d(TAG, "getView position: " + position);
            updateView(v, mLocalCityWidgetItems.get(position));
            return v;
        }

        @Override
        public int getCount() {
        	LogUtils.d(TAG, "getCount size: " + mLocalCityWidgetItems.size());
            return mLocalCityWidgetItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mLocalCityWidgetItems.get(position);
        }

        @Override
        public long getItemId(int position) {
        	ItemsHeader header = mLocalCityWidgetItems.get(position);
            return header.id ;
        }
	}
	 /**
	  * Same pattern as the city adapter, reading mLocalProvinceWidgetItems.
	  */
	 public class OperatorLocalProvinceWidgetAdapter extends BaseAdapter {

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            if (v == null) {
	                LayoutInflater vi = LayoutInflater.from(parent.getContext());
	                v = vi.inflate(R.layout.tariffwidget_item, parent, false);
	            }
	            LogUtils.d(TAG, "getView position: " + position);
	            updateView(v, mLocalProvinceWidgetItems.get(position));
	            return v;
	        }

	        @Override
	        public int getCount() {
	        	LogUtils.d(TAG, "getCount size: " + mLocalProvinceWidgetItems.size());
	            return mLocalProvinceWidgetItems.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return mLocalProvinceWidgetItems.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	        	ItemsHeader header = mLocalProvinceWidgetItems.get(position);
	            return header.id ;
	        }
		}
	 /**
	  * Same pattern as the city adapter, reading mNationalWidgetItems.
	  */
	 public class OperatorNationalWidgetAdapter extends BaseAdapter {

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            if (v == null) {
	                LayoutInflater vi = LayoutInflater.from(parent.getContext());
	                v = vi.inflate(R.layout.tariffwidget_item, parent, false);
	            }
	            LogUtils.d(TAG, "getView position: " + position);
	            updateView(v, mNationalWidgetItems.get(position));
	            return v;
	        }

	        @Override
	        public int getCount() {
	        	LogUtils.d(TAG, "getCount size: " + mNationalWidgetItems.size());
	            return mNationalWidgetItems.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return mNationalWidgetItems.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	        	ItemsHeader header = mNationalWidgetItems.get(position);
	            return header.id ;
	        }
		}

	@Override
	public void onClick(View v) {
		// Only btn_buy is registered with this listener.
		switch (v.getId()) {
		case R.id.btn_buy:
			showPwdDialog();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode 0 with RESULT_OK and data is handled. The "itemId" extra names the
		// dialog button that was pressed, and isDialog tells the warning dialogs apart, since they
		// share button ids.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {// 如果返回码是可以用的
			int itemId = (Integer) data.getExtras().get("itemId");
			switch (itemId) {
			case R.id.btn_input_dialog_ok:
				LogUtils.d(TAG, "onActivityResult btn_input_dialog_ok");
	    		// 弹出等待对话框
		 		WaitingDialog.open(this);
				// The password is not sent as entered: MD5Utils.encrypt is applied to the user's
				// phone number joined with the typed password. The waiting dialog stays open until
				// mVerifyPasswdHandler answers.
				String encryptPassword = MD5Utils.encrypt(mUser.getPhoneNum() + (String)data.getExtras().get("password"));
				NetWorkRequest.verifyPasswd(getApplicationContext(), encryptPassword, mVerifyPasswdHandler);
				break;
			case R.id.btn_warning_dialog_right:
				if (isDialog == PASSWORD_ERROR_DIALOG) {
					showPwdDialog();
				}
				break;
			case R.id.btn_warning_dialog_left:
				if (isDialog == PASSWORD_ERROR_DIALOG) {
					startNewActivity(ForgetPasswordActivity.class);
				} else {
					// For any warning dialog other than the password one, such as the traffic
					// error, the left button reloads packages for the current number.
					initViewData(mPhoneNumEt.getText().toString());
				}
				break;
			case R.id.pay_by_wx:
				LogUtils.d(TAG, "onActivityResult pay_by_wx");
				IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
				// The order is created only when the WeChat app is installed; otherwise the user
				// just gets a toast.
				if (api.isWXAppInstalled()) {
					NetWorkRequest.createOrder(getApplicationContext(), mOrderCoins, mCreateOrderForWxHandler);
				} else {
					MyUtils.showToast(this, getString(R.string.errcode_uninstall_webchat));
				}
				break;
			case R.id.pay_by_ali:
				LogUtils.d(TAG, "onActivityResult pay_by_ali");
				// Creates the order for the same mOrderCoins amount but passes
				// mCreateOrderForAliHandler, so a different handler takes the reply.
				NetWorkRequest.createOrder(getApplicationContext(), mOrderCoins, mCreateOrderForAliHandler);
				break;
			default:
				break;
			}
		} else {
			LogUtils.d(TAG, "onActivityResult Result not correct!!! return!");
		}
	}
	
	private void showPwdDialog() {
		String phone = mPhoneNumEt.getText().toString().replaceAll(" ", "");
		// -1 means no package is chosen. The toast then depends on the number: an invalid number
		// asks for a new one, and a valid number asks the user to choose a package.
		if (mSelPosition == -1) {
			if (!MyUtils.checkMobilePhoneNnm(phone)) {
				MyUtils.showToast(this, getString(R.string.text_toast_modify_phone));
			} else {
				MyUtils.showToast(this, getString(R.string.text_toast_choose_package));
			}
		} else {
			// The tab tags match those given to newTabSpec in UpdateViewData, and mSelPosition
			// indexes the list of the current tab. An unknown tag leaves header null and nothing
			// happens.
			String tabTag = mTabHost.getCurrentTabTag();
			ItemsHeader header = null;
			if (tabTag != null) {
				if (tabTag.equals("local_city")) {
					header = mLocalCityWidgetItems.get(mSelPosition);
				}
				if (tabTag.equals("local_province")) {
					header = mLocalProvinceWidgetItems.get(mSelPosition);
				}
				if (tabTag.equals("national")) {
					header = mNationalWidgetItems.get(mSelPosition);
				}
			}
			if (header != null) {
				mSelectedHeader = header;
				// summaryRes is read as the coin price and titleRes as the size in MB. Both must
				// be numeric, or parsing throws.
				mPayCoins = Integer.parseInt(header.summaryRes);
				float tariff = Float.parseFloat(header.titleRes);
				String s;
				// Example: "500" shows as "500MB", "2048" as 2048/1024 = "2.0GB", and "1536" as
				// "1.5GB".
				if (tariff < 1024) {
					s = header.titleRes + "MB";
				} else {
					s = (tariff/1024) + "GB";
				}
				String strafficinfo = getString(R.string.text_input_dialog_password_info_buy_traffic);
				String description = String.format(strafficinfo, mPayCoins, s);
				// The 0 passed here is the value onActivityResult requires as requestCode before
				// it handles a result.
				InputDialog.show(ChargeTrafficActivity.this, MRIntents.ACTION_SHOW_INPUT_BUY, 0, description);
			}
		}
	}
}
