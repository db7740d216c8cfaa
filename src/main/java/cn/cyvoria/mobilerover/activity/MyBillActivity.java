/*
 * Shows the user's bill as two tabs, trade records and coin transactions, each a pull-to-refresh
 * XListView with its own list of BillItemsHeader rows and its own page counter. Requests go
 * through NetWorkRequest with a per-list response callback, and each callback passes its result to
 * mPrivHttpHandler. That handler appends the returned Income records, notifies the adapter, turns
 * load-more on or off by page size, and two seconds later stops the list's refresh and load-more
 * indicators. onRefresh restarts the current tab at page 1 and onLoadMore fetches its next page;
 * tab index 0 means the trade list.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.cyvoria.libui.views.XListView;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.BillAdapter;
import cn.cyvoria.mobilerover.bean.Income;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;

import java.util.ArrayList;

public class MyBillActivity extends BaseActivity implements XListView.IXListViewListener {

    private static final String TAG = "MyBillActivity";
    private static final String TAB_trading = "tradingrecord";
    private static final String TAB_cointrans = "cointransaction";

    private TabHost tabHost;
    private ViewPager viewPager;
    private TabWidget mTabWidget;

    private XListView mTradeListview;
    private XListView mCoinTransactionListview;
    /**
     * Used only to delay the end of the loading indicators. Both tab builders assign it, so the
     * second assignment is the one kept.
     */
    private Handler mHandler;
    /**
     * Backing lists handed to the two BillAdapters. They are changed in place and the adapters
     * notified, so they must not be replaced by new list objects.
     */
    private ArrayList<BillItemsHeader> mTradeItems = new ArrayList<BillItemsHeader>();
    private ArrayList<BillItemsHeader> mCoinTransactionItems = new ArrayList<BillItemsHeader>();
    private BillAdapter mTradeAdapter;
    private BillAdapter mCoinTransactionAdapter;

    /**
     * Last requested page numbers, starting at 0. getTradeList and getCoinTransactionList
     * increment before requesting, so the first request asks for page 1.
     */
    private int mTradeListPageIndex;
    private int mTransactionListPageIndex;

    private AbsListView.OnScrollListener mTradeListOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= MRConstants.GET_PAGE_ITEMS) {
                getTradeList();
            }
        }
    };

    private AbsListView.OnScrollListener mCoinTransListOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            LogUtils.d(TAG, "scrollState: " + scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= MRConstants.GET_PAGE_ITEMS) {
                getCoinTransactionList();
            }
        }
    };

    /**
     * 获取交易记录成功
     */
    private static final int GET_TRADE_LIST_SUCCESS = 1;
    /**
     * 获取交易记录失败
     */
    private static final int GET_TRADE_LIST_ERR = 0;
    /**
     * 获取币详情成功
     */
    private static final int GET_COINTRANSACTION_LIST_SUCCESS = 3;
    /**
     * 获取币详情失败
     */
    private static final int GET_COINTRANSACTION_LIST_ERR = 2;

    /**
     * Created as a field of the activity, so it handles messages on the main thread, and every
     * list and adapter update from a network result happens here. msg.what picks the list and
     * outcome; msg.obj holds an ArrayList<Income> on success or the error text on failure.
     */
    private Handler mPrivHttpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            LogUtils.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
                case GET_TRADE_LIST_SUCCESS:
                    ArrayList<Income> listTrade = (ArrayList<Income>) msg.obj;
                    // A short page means no more data. If GET_PAGE_ITEMS were 20, receiving 7
                    // records disables pull-to-load, while receiving 20 keeps it on so the next
                    // page can be requested.
                    if (listTrade.size() < MRConstants.GET_PAGE_ITEMS) {
                        mTradeListview.setPullLoadEnable(false);
                    } else {
                        mTradeListview.setPullLoadEnable(true);
                    }

                    // Rows are appended, not replaced; onRefresh is what empties the list before
                    // page 1 is fetched again.
                    for (int i = 0; i < listTrade.size(); i++) {
                        LogUtils.d(TAG, "Trade: " + listTrade.get(i).toString());
                        BillItemsHeader tradeItem = new BillItemsHeader(listTrade.get(i));
                        mTradeItems.add(tradeItem);
                    }

                    mTradeAdapter.notifyDataSetChanged();
                    // Ends the refresh and load-more indicators only after a two-second delay
                    // rather than at once.
                    delayLoading();
                    break;

                case GET_TRADE_LIST_ERR:
                    MyUtils.showToast(MyBillActivity.this,
                            getString(R.string.text_income_get_fail));
                    break;

                case GET_COINTRANSACTION_LIST_SUCCESS:
                    ArrayList<Income> listCoinTransaction = (ArrayList<Income>) msg.obj;
                    if (listCoinTransaction.size() < MRConstants.GET_PAGE_ITEMS) {
                        mCoinTransactionListview.setPullLoadEnable(false);
                    } else {
                        mCoinTransactionListview.setPullLoadEnable(true);
                    }

                    for (int i = 0; i < listCoinTransaction.size(); i++) {
                        LogUtils.d(TAG, "CoinTransaction: " + listCoinTransaction.get(i).toString());
                        BillItemsHeader coinTransactionItem = new BillItemsHeader(listCoinTransaction.get(i));
                        mCoinTransactionItems.add(coinTransactionItem);
                    }

                    mCoinTransactionAdapter.notifyDataSetChanged();
                    lazyLoading();
                    break;

                case GET_COINTRANSACTION_LIST_ERR:
                    MyUtils.showToast(MyBillActivity.this,
                            getString(R.string.text_income_get_fail));
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * On error, the indicators are stopped immediately rather than after delayLoading's wait, and
     * the error code and message are passed on for the toast.
     */
    protected CyvoRiaResponseHandler mGetTradeListHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, GET_TRADE_LIST_SUCCESS, statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            onLoadTradeFinish();
            obtainPrivHandlerMessage(mPrivHttpHandler, GET_TRADE_LIST_ERR, errCode, errMsg);
        }
    };

    protected CyvoRiaResponseHandler mGetCoinTransactionListHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, GET_COINTRANSACTION_LIST_SUCCESS, statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            onLoadTransactionFinish();
            obtainPrivHandlerMessage(mPrivHttpHandler, GET_COINTRANSACTION_LIST_ERR, errCode, errMsg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_bill, R.string.text_my_bill);
        // initView must come first because it calls tabHost.setup(), which TabHost needs before
        // tabs are added in fillTabView. fillTabView in turn creates the list views and adapters
        // that the response handling touches, so fillListViewData sends its requests last.
        initView();
        setListener();
        fillTabView();
        fillListViewData();
    }

    /**
     * 填充数据
     */
    private void fillListViewData() {
        getTradeList();
        getCoinTransactionList();
    }

    /**
     * 获取交易记录
     */
    private void getTradeList() {
        // The page advances before the request is sent, so each call asks for the page after the
        // last one requested, whatever the previous outcome.
        mTradeListPageIndex++;
        NetWorkRequest.getTradeList(getApplicationContext(), mTradeListPageIndex, MRConstants.GET_PAGE_ITEMS,
                mGetTradeListHandler);
    }

    /**
     * 获取币详情
     */
    private void getCoinTransactionList() {
        mTransactionListPageIndex++;
        NetWorkRequest.getCoinTransactionList(getApplicationContext(), mTransactionListPageIndex, MRConstants.GET_PAGE_ITEMS,
                mGetCoinTransactionListHandler);
    }

    /**
     * 初始化tab头
     */
    private void fillTabView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        TabsAdapter adapter = new TabsAdapter(this, tabHost, viewPager);

        View subTabTradingRecord = getTradeView();
        View subTabCoinRecord = getCoinRecordView();
        adapter.addTab(tabHost.newTabSpec(TAB_trading).setIndicator(initTabView(layoutInflater, R.string.text_trading_record))
                , subTabTradingRecord);
        adapter.addTab(tabHost.newTabSpec(TAB_cointrans).setIndicator(initTabView(layoutInflater, R.string.text_coin_record))
                , subTabCoinRecord);

        startSlideFinish(mTradeListview, viewPager);
    }

    private void setListener() {
    }

    private void initView() {
        LogUtils.d(TAG, "initView()");
        tabHost = (TabHost) findViewById(R.id.th_my_bill);

        tabHost.setup();

        viewPager = (ViewPager) findViewById(R.id.vp_bill_pager);
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
    }

    /**
     * Builds one tab indicator half the screen wide so the two tabs share the row; for example, a
     * 1080-pixel display gives 540-pixel tabs. The height comes from the activity_sub_list
     * dimension.
     */
    private View initTabView(LayoutInflater layoutInflater, int resid) {
        WindowManager wm = getWindowManager();
        int mTabViewWidth = wm.getDefaultDisplay().getWidth() / 2;

        // Inflating against mTabWidget without attaching gives the view layout params from that
        // parent, which the next two lines resize. With no parent, getLayoutParams() would return
        // null.
        ViewGroup tabView = (ViewGroup) layoutInflater.inflate(R.layout.tab_view_text, mTabWidget, false);
        tabView.getLayoutParams().width = mTabViewWidth;
        tabView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.activity_sub_list);
        TextView title = (TextView) tabView.findViewById(R.id.tabview_title);
        title.setText(resid);

        return tabView;
    }

    /**
     * Builds the trade tab page. Its list starts with load-more off until a full page arrives,
     * shares mTradeItems with its adapter, and reports refresh and load-more to this activity.
     */
    private View getTradeView() {
        ViewGroup tradeview = (ViewGroup) View.inflate(this, R.layout.tab_bill_trade_list, null);
        mTradeListview = (XListView) tradeview.findViewById(R.id.lv_trade_list);
        mTradeListview.setPullLoadEnable(false);
        mTradeAdapter = new BillAdapter(this, mTradeItems);
        mTradeListview.setAdapter(mTradeAdapter);
        mTradeListview.setXListViewListener(this);
        mHandler = new Handler();
        return tradeview;
    }

    /**
     * Same as getTradeView for the coin transaction tab, using mCoinTransactionItems and its own
     * adapter.
     */
    private View getCoinRecordView() {
        ViewGroup coinrecordview = (ViewGroup) View.inflate(this, R.layout.tab_bill_cointrans_list, null);
        mCoinTransactionListview = (XListView) coinrecordview.findViewById(R.id.lv_cointrans_list);
        mCoinTransactionListview.setPullLoadEnable(false);
        mCoinTransactionAdapter = new BillAdapter(this, mCoinTransactionItems);
        mCoinTransactionListview.setAdapter(mCoinTransactionAdapter);
        mCoinTransactionListview.setXListViewListener(this);
        mHandler = new Handler();
        return coinrecordview;
    }

    /**
     * Waits 2000 ms on mHandler before ending the trade list's indicators; lazyLoading does the
     * same for the coin transaction list.
     */
    private void delayLoading() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadTradeFinish();
            }
        }, 2000);
    }

    private void lazyLoading() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadTransactionFinish();
            }
        }, 2000);
    }

    /**
     * Ends both indicators of the coin transaction list and stamps the current time as its last
     * refresh time.
     */
    private void onLoadTransactionFinish() {
        mCoinTransactionListview.stopRefresh();
        mCoinTransactionListview.stopLoadMore();
        mCoinTransactionListview.setRefreshTime(StringUtils.getCurTimeStr());
    }

    private void onLoadTradeFinish() {
        mTradeListview.stopRefresh();
        mTradeListview.stopLoadMore();
        mTradeListview.setRefreshTime(StringUtils.getCurTimeStr());
    }

    /**
     * Tab 0 is the trade list because fillTabView adds it first. The counter is set straight to 1
     * and the request sent directly rather than through getTradeList, which would increment it. A
     * later load-more then asks for page 2.
     */
    @Override
    public void onRefresh() {
        if (tabHost.getCurrentTab() == 0) {
            mTradeItems.clear();
            mTradeListPageIndex = 1;
            NetWorkRequest.getTradeList(getApplicationContext(), mTradeListPageIndex, MRConstants.GET_PAGE_ITEMS,
                    mGetTradeListHandler);
        } else {
            mCoinTransactionItems.clear();
            mTransactionListPageIndex = 1;
            NetWorkRequest.getCoinTransactionList(getApplicationContext(), mTransactionListPageIndex, MRConstants.GET_PAGE_ITEMS,
                    mGetCoinTransactionListHandler);
        }
    }

    /**
     * Both lists report to this activity, so the current tab decides which list gets its next
     * page.
     */
    @Override
    public void onLoadMore() {
        if (tabHost.getCurrentTab() == 0) {
            getTradeList();
        } else {
            getCoinTransactionList();
        }
    }

    /**
     * Wraps one Income record as a row item for BillAdapter; the handler creates one for each
     * returned record.
     */
    public static class BillItemsHeader {
        public Income trade;

        public BillItemsHeader(Income trade) {
            this.trade = trade;
        }

    }

}
