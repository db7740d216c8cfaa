/*
 * Shows the user's coin balance and a list of coin actions: daily sign-in, exchange, bills and a
 * manual page. The list rows come from an XML resource and are shown through TrafficCoinAdapter,
 * and a row tap is routed by the row's resource id. The balance shown is read from the cached
 * login user on each resume, then replaced when the total-coin request returns and AppContext is
 * updated, or when BaseActivity reports a coin change through its data-change listener.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.TrafficCoinAdapter;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;

import java.util.ArrayList;

public class MyTrafficCoinActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MyTrafficCoinActivity";

    private TrafficCoinAdapter mTrafficCoinAdapter;

    private Button mBtnBuyTrafficCoin;

    private ListView mLvMyTrafficCoin;

    /**
     * Filled from XML in onCreate and then passed to the adapter.
     */
    private ArrayList<ItemsHeader> mMyCoinItems = new ArrayList<ItemsHeader>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_traffic_coin, R.string.text_my_coin);

        bindDataFromRes(this, R.xml.my_coin_items, mMyCoinItems);

        initView();

        setListener();

        showListItem();

        startSlideFinish(findViewById(R.id.ll_traffic_coin_slidingview));

        // Sent after the views exist, because the response writes into the count text view.
        NetWorkRequest.getAllCoin(getApplicationContext(), mGetAllcoinHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
       // Reads the cached login user, so coming back from the sign-in or charge screens shows the
       // latest stored count without a new request.
       updateCoin();
    }
    
    private void updateCoin(){
        // getLoginUser must return a user here, since toString and getCoin are called on it
        // directly.
        User user = AppContext.getInstance().getLoginUser();
        LogUtils.d(TAG, "initViewData user: " + user.toString());
        ((TextView) findViewById(R.id.tv_traffic_coin_count)).setText(Integer.toString(user.getCoin()));
    }

    private void showListItem() {
        mTrafficCoinAdapter = new TrafficCoinAdapter(this, mMyCoinItems);
        mLvMyTrafficCoin.setAdapter(mTrafficCoinAdapter);
    }

    private AdapterView.OnItemClickListener mTrafficCoinListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The switch compares this value with R.id constants, so the adapter's item ids must
            // be the ids from the XML rows.
            int itemId = (int) mTrafficCoinAdapter.getItemId(position);
            LogUtils.d(TAG, "onItemClick itemId: " + itemId);
            switch (itemId) {
                case R.id.my_coin_daily_sign:
                    startNewActivity(SignActivity.class);
                    break;
                case R.id.my_coin_exchange:
                    startNewActivity(ChargeTrafficActivity.class);
                    break;
                case R.id.my_coin_bills:
                    startNewActivity(MyBillActivity.class);
                    break;
                case R.id.my_coin_manual:
                    // Opens the intro screen with the coin manual URL and its title string.
                    IntroduceActivity.startIntroduceActivity(MyTrafficCoinActivity.this, MRIntents.ACTION_INTRODUCTION_COIN, NetWorkRequest
                            .getCoinManualUrl(), getString(R.string.text_help_introduce_title_coin));
                    break;
            }
        }
    };

    private void setListener() {

        mLvMyTrafficCoin.setOnItemClickListener(mTrafficCoinListListener);

        mBtnBuyTrafficCoin.setOnClickListener(this);

        // Here BaseActivity passes the new total directly, and it is written to the count view
        // without reading the user.
        setOnDataChangeListener(new OnDataChangeListener() {

            @Override
            public void onCoinCountChange(int allCoin) {
                ((TextView) findViewById(R.id.tv_traffic_coin_count)).setText(Integer.toString(allCoin));

            }
        });
    }

    private void initView() {
        mLvMyTrafficCoin = (ListView) findViewById(R.id.lv_my_traffic_coin);

        mBtnBuyTrafficCoin = (Button) findViewById(R.id.btn_buy_traffic_coin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy_traffic_coin:
                startNewActivity(ChargeCoinActivity.class);
                break;
        }

    }

    protected CyvoRiaResponseHandler mGetAllcoinHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            // The response object must be an Integer for this unboxing cast; it is stored in
            // AppContext first because updateCoin reads the count back from the login user.
            int allcoin = (int)object;
            AppContext.getInstance().updateUserCoinInfo(allcoin);
            updateCoin();
        }

        @Override
        public void onError(int errCode, String errMsg) {
        }

    };
}
