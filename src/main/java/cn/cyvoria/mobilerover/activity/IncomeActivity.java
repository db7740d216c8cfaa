/*
 * Shows the logged-in user's income records as a paged pull-to-refresh list, with coin totals and
 * buttons to buy coins or invite others. Pages are requested through NetWorkRequest with
 * mGetIncomeListHandler as the callback. That callback forwards each result to mPrivHttpHandler,
 * which appends the records to mIncomeItems (the list IncomeAdapter reads) and then ends the
 * list's loading state. mIncomeListPageIndex is the shared page counter: getIncomeList advances it
 * before each request, and onRefresh resets it to 1 after clearing the list.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import cn.cyvoria.libui.views.XListView;
import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.IncomeAdapter;
import cn.cyvoria.mobilerover.bean.Income;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;

import java.util.ArrayList;

/**
 * 类描述 累计收入
 */
public class IncomeActivity extends BaseActivity implements XListView.IXListViewListener {

    private static final String TAG = "IncomeActivity";

    /**
     * Backing list shared with mIncomeAdapter; it grows only on a successful reply and empties
     * only on refresh, and the adapter must be notified after each change.
     */
    private ArrayList<IncomeItemsHeader> mIncomeItems = new ArrayList<IncomeActivity.IncomeItemsHeader>();

    private Button mGroupInviteButton;
    private TextView tv_buyCoin;
    private XListView mLvIncome;
    private Handler mHandler;
    private IncomeAdapter mIncomeAdapter;
    private TextView tv_coin;
    /**
     * Number of the last page requested; it starts at 0, so the first getIncomeList call asks for
     * page 1.
     */
    private int mIncomeListPageIndex;
    private TextView tv_invite_coin;
    private View.OnClickListener mIncomeInviteListener = new View.OnClickListener() {

        public void onClick(View v) {

            // Both targets need an account, so a logged-out tap goes to LoginActivity whichever of
            // the two views was clicked.
            if (!AppContext.getInstance().isLogin()) {
                startNewActivity(LoginActivity.class);
            } else {
                switch (v.getId()) {
                case R.id.tv_tobuy_coin:
                    startNewActivity(ChargeCoinActivity.class);
                    break;
                case R.id.btn_invite:
                    // Opens CompanyQrcodeActivity with the personal-invite action set, rather than
                    // through a plain class launch like the coin button.
                    Intent inviteIntent = new Intent(IncomeActivity.this,
                            CompanyQrcodeActivity.class);
                    inviteIntent.setAction(MRIntents.ACTION_INVITE_BY_PERSONAL);
                    startActivity(inviteIntent);

                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * 类描述 存储单个列表item的内容
     */
    public static class IncomeItemsHeader {
        public Income income;

        public IncomeItemsHeader(Income income) {
            this.income = income;
        }
    }

    private AbsListView.OnScrollListener mListOnScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && totalItemCount >= MRConstants.GET_PAGE_ITEMS) {
                getIncomeList();// 下拉加载
            }
        }
    };


    private static final int INCOMELIST_GET_ERR = 0;

    private static final int INCOMELIST_GET_SUCCESS = 1;


    /**
     * Applies list results on the thread that created this handler: INCOMELIST_GET_ERR shows a
     * failure toast, and INCOMELIST_GET_SUCCESS appends one page.
     */
    private Handler mPrivHttpHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
            case INCOMELIST_GET_ERR:
                MyUtils.showToast(IncomeActivity.this,
                        getString(R.string.text_income_get_fail));
                break;
            case INCOMELIST_GET_SUCCESS:
                @SuppressWarnings("unchecked")
                ArrayList<Income> listIncome = (ArrayList<Income>) msg.obj;


                // A page shorter than GET_PAGE_ITEMS is treated as the last one. With a page size
                // of 10, a reply of 7 items turns pull-to-load off, while a full 10 keeps it on
                // for the next page.
                if (listIncome.size() < MRConstants.GET_PAGE_ITEMS) {
                    mLvIncome.setPullLoadEnable(false);
                } else {
                    mLvIncome.setPullLoadEnable(true);
                }
                // Each Income is wrapped and appended, so later pages follow earlier ones in the
                // order they arrive.
                for (int i = 0; i < listIncome.size(); i++) {
                    LogUtils.d(TAG, "Income: " + listIncome.get(i).toString());
                    IncomeItemsHeader header = new IncomeItemsHeader(listIncome.get(i));
                    mIncomeItems.add(header);
                }
                mIncomeAdapter.notifyDataSetChanged();

                // The refresh and load indicators are stopped 2 seconds after the data is shown,
                // not at once.
                delayLoading();
                break;
            default:
                break;
            }
        }
    };

    protected CyvoRiaResponseHandler mGetIncomeListHandler = new CyvoRiaResponseHandler() {

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(int statusCode, Object object) {
            // Passes the status code and parsed object to mPrivHttpHandler, where the object is
            // cast to ArrayList<Income>.
            obtainPrivHandlerMessage(mPrivHttpHandler, INCOMELIST_GET_SUCCESS,
                    statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // On failure the indicators stop immediately, before the error message is queued for
            // the toast.
            onLoadFinish();
            obtainPrivHandlerMessage(mPrivHttpHandler, INCOMELIST_GET_ERR,
                    errCode, errMsg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_income,
                R.string.text_my_earn);

        // The first page is requested before the views are built. A successful result is applied
        // through mPrivHttpHandler's queue, and by then initView and showListItem have created
        // mLvIncome and mIncomeAdapter.
        getIncomeList();
        initView();
        setListener();
        showListItem();
        startSlideFinish(findViewById(R.id.ll_income_slidingView));
    }

    /**
     * 获取收入列表
     */
    private void getIncomeList() {
        // Advances before requesting, so successive calls fetch pages 1, 2, 3 and so on.
        mIncomeListPageIndex++;
        NetWorkRequest.getIncomeList(getApplicationContext(), mIncomeListPageIndex, MRConstants.GET_PAGE_ITEMS,
                mGetIncomeListHandler);
    }

    private void showListItem() {
        mIncomeAdapter = new IncomeAdapter(this, mIncomeItems);
        mLvIncome.setAdapter(mIncomeAdapter);
    }

    /**
     * Only delegates to BaseActivity; the single-argument onCreate supplies the layout and title
     * ids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState, int layoutResId,
            int titleId) {
        super.onCreate(savedInstanceState, layoutResId, titleId);

    }

    private void setListener() {
        mGroupInviteButton.setOnClickListener(mIncomeInviteListener);
        tv_buyCoin.setOnClickListener(mIncomeInviteListener);
        // Load-more starts off and is switched on only once a full page arrives.
        mLvIncome.setPullLoadEnable(false);
        mLvIncome.setXListViewListener(this);
        // Plain handler used by delayLoading to run the delayed indicator stop.
        mHandler = new Handler();


        // Keeps tv_coin current whenever the base class reports a new coin count.
        setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onCoinCountChange(int allCoin) {
                tv_coin.setText(Integer.toString(allCoin));
            }
        });
    }

    private void initView() {
        tv_buyCoin = (TextView) findViewById(R.id.tv_tobuy_coin);
        mGroupInviteButton = (Button) findViewById(R.id.btn_invite);
        mLvIncome = (XListView) findViewById(R.id.lv_income);
        tv_coin = (TextView) findViewById(R.id.tv_income_coin);
        tv_invite_coin = (TextView) findViewById(R.id.rl_income_coins);
        User user = AppContext.getInstance().getLoginUser();
        // The coin texts are filled only when logged in; otherwise they keep their layout values.
        if (AppContext.getInstance().isLogin()) {
            tv_coin.setText(Integer.toString(user.getCoin()));

            tv_invite_coin.setText(user.getInvitedCoin()
                    + getString(R.string.text_setting_coin));
        }

    }

    @Override
    public void onRefresh() {
        // Clears the list and sets page 1 directly instead of going through getIncomeList, so the
        // counter stays in step and the next load-more asks for page 2.
        mIncomeItems.clear();
        mIncomeAdapter.notifyDataSetChanged();
        mIncomeListPageIndex = 1;
        NetWorkRequest.getIncomeList(getApplicationContext(), mIncomeListPageIndex, MRConstants.GET_PAGE_ITEMS,
                mGetIncomeListHandler);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the current mIncomeListPageIndex.
        getIncomeList();
    }

    private void delayLoading() {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoadFinish();
            }
        }, 2000);

    }

    /**
     * Ends both the refresh and the load-more states because one path serves both gestures, then
     * stamps the current time as the last refresh.
     */
    private void onLoadFinish() {
        mLvIncome.stopRefresh();
        mLvIncome.stopLoadMore();
        mLvIncome.setRefreshTime(StringUtils.getCurTimeStr());
    }
}
