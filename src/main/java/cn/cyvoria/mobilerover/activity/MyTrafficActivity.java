/*
 * Shows the signed-in user's phone number, carrier and remaining data in a list, and animates a
 * round wave image that shows the same remaining amount. onCreate loads the list rows from an XML
 * resource and starts two async requests, one for data usage and one for the phone's carrier; the
 * carrier request is skipped if AppContext already holds a value. The two response handlers fill
 * mFlowUsage and mNumLocation and call notifyDataSetChanged, so getView rebinds the rows.
 * mImgHandler drives the wave with a self-rescheduling message chain that onResume starts and that
 * onPause and finish stop.
 */
package cn.cyvoria.mobilerover.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvoria.libui.views.RoundImageView;
import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.FlowUsage;
import cn.cyvoria.mobilerover.bean.Location;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;

import java.util.ArrayList;

public class MyTrafficActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MyTrafficActivity";

    /**
     * Message code for one wave frame, used both to post frames and to cancel the queued one.
     */
    public static final int EVENT_IMG_UPDATE = 200;

    /**
     * Frame counter: each frame moves the crop window 20 px to the right, and it is set to -1 on
     * wrap so the next frame starts again at 0.
     */
    private int mXOffset;

    private Button btnBuyTraffic;
    private Button btnExchangeTraffic;

    private BaseAdapter mMyTrafficAdapter;
    private ListView lvMyTraffic;
    private ImageView mIvTrafficWave;
    private Bitmap mBitmapWave;
    private TextView mWaveRestTraffic;
    /**
     * Half of the wave background's height, used both as the crop radius and as the vertical crop
     * offset.
     */
    private int mRadius;

    private User mUserInfo;
    private FlowUsage mFlowUsage;
    /**
     * Carrier text; it stays null until the cached value or the lookup response arrives, and a
     * null shows as "--".
     */
    private String mNumLocation;

    private ArrayList<ItemsHeader> mMyTrafficItems = new ArrayList<ItemsHeader>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_traffic, R.string.text_my_traffic);

        // Fills the list before the adapter is created, because getCount reads its size.
        bindDataFromRes(this, R.xml.my_traffic_items, mMyTrafficItems);

        // Until this returns, the remaining-data row falls back to the flow value already stored
        // on the user.
        NetWorkRequest.getFlowUsage(getApplicationContext(), mGetFlowUsageHandler);

        mUserInfo = AppContext.getInstance().getLoginUser();

        // An empty cached location means no lookup has succeeded yet; after one succeeds the value
        // is kept in AppContext, so later visits skip the request.
        if ("".equals(AppContext.getUserLocation())) {
            NetWorkRequest.getLocationByPhone(getApplicationContext(), mUserInfo.getPhoneNum(),
                    mLocationHandler);
        } else {
            mNumLocation = AppContext.getUserLocation();
        }
        initView();
        setListener();
        fillListViewData();

        startSlideFinish(findViewById(R.id.ll_myTraffic_slidingview));
    }

    @Override
    public void finish() {
        // Breaks the frame chain so the handler stops posting frames once the screen is closing.
        mImgHandler.removeMessages(EVENT_IMG_UPDATE);
        super.finish();
    }

    @Override
    protected void onResume() {
        // Restarts the wave loop that onPause stopped. The update initView queued is dropped
        // first, so only one chain runs.
        mImgHandler.removeMessages(EVENT_IMG_UPDATE);
        mImgHandler.sendEmptyMessageDelayed(EVENT_IMG_UPDATE, 200);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops redrawing while the screen is hidden; onResume starts the chain again.
        mImgHandler.removeMessages(EVENT_IMG_UPDATE);
        super.onPause();
    }

    private void fillListViewData() {

        // The adapter is kept in a field so the network callbacks can call notifyDataSetChanged on
        // it.
        lvMyTraffic.setAdapter(mMyTrafficAdapter = new BaseAdapter() {

            View view;

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public int getCount() {
                return mMyTrafficItems.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep the previous row's text and visibility, which is why every
                // field below is set on each bind.
                if (convertView == null) {
                    view = View.inflate(MyTrafficActivity.this, R.layout.item_simple_listview, null);
                } else {
                    view = convertView;
                }
                TextView tvListTitle = (TextView) view.findViewById(R.id.tv_list_item_title);
                tvListTitle.setText(mMyTrafficItems.get(position).titleRes);

                TextView tvListSummary = (TextView) view.findViewById(R.id.tv_list_item_summary);
                tvListSummary.setVisibility(View.VISIBLE);
                ImageView ivListDetails = (ImageView) view.findViewById(R.id.iv_list_item_details);
                ivListDetails.setVisibility(View.INVISIBLE);

                // The XML summary is the default, and the switch below overwrites it for three row
                // ids.
                tvListSummary.setText(mMyTrafficItems.get(position).summaryRes);

                String resttraffic;
                switch (mMyTrafficItems.get(position).id) {
                    case R.id.my_traf_phone_num:
                        tvListSummary.setText(mUserInfo.getPhoneNum());
                        break;
                    case R.id.my_traf_operator_name:
                        LogUtils.d(TAG, "location: " + mNumLocation);
                        if (mNumLocation != null) {
                            tvListSummary.setText(mNumLocation);
                        } else {
                            tvListSummary.setText("--");
                        }
                        break;
                    case R.id.my_traf_all_rest_traffic:
                        if (mFlowUsage != null) {
                            // The left count is divided by 1024 and given an "MB" suffix; the same
                            // text goes to the wave label, which therefore updates only when this
                            // row is bound.
                            resttraffic = (mFlowUsage.getLeftFlowCount() / 1024) + "MB";
                        } else {
                            resttraffic = (mUserInfo.getFlow() / 1024) + "MB";
                        }
                        tvListSummary.setText(resttraffic);
                        mWaveRestTraffic.setText(resttraffic);
                        break;
                }
                // Only the first row hides its divider, and the other rows set VISIBLE explicitly
                // so a recycled first-row view does not stay hidden.
                if (position == 0) {
                    TextView ivListDivider = (TextView) view
                            .findViewById(R.id.iv_list_item_divider_line);
                    ivListDivider.setVisibility(View.INVISIBLE);
                } else {
                    view.findViewById(R.id.iv_list_item_divider_line).setVisibility(View.VISIBLE);
                }
                return view;
            }
        });
    }

    private void setListener() {
        btnBuyTraffic.setOnClickListener(this);
        btnExchangeTraffic.setOnClickListener(this);
    }

    private void initView() {
        btnBuyTraffic = (Button) findViewById(R.id.btn_buy_traffic);
        btnExchangeTraffic = (Button) findViewById(R.id.btn_exchange_traffic);
        mWaveRestTraffic = (TextView) findViewById(R.id.tv_traffic_wave_rest);
        lvMyTraffic = (ListView) findViewById(R.id.lv_my_traffic);
        ImageView riv_traffic_wave_bg =(ImageView) findViewById(R.id.riv_traffic_wave_bg);
        // The declared layout height is read because nothing has been measured yet in onCreate, so
        // the layout must give this view a fixed height.
        int mMeasureHeight = riv_traffic_wave_bg.getLayoutParams().height;
        mBitmapWave = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_traffic_wave);
        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_traffic_bg);
        mRadius = mMeasureHeight / 2;
        // The first frame is cropped at x offset 0 and vertically at half the height.
        Bitmap roundWaveImg = RoundImageView.getCroppedRoundBitmap(mBitmapWave, mRadius, 0, mMeasureHeight / 2);
        mIvTrafficWave = (ImageView) findViewById(R.id.riv_traffic_wave);
        mIvTrafficWave.setImageBitmap(roundWaveImg);
        // Queues the first animated frame; onResume drops this message and queues its own.
        mImgHandler.sendEmptyMessageDelayed(EVENT_IMG_UPDATE, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exchange_traffic:
                startNewActivity(ExchangeActivity.class);
                break;
            case R.id.btn_buy_traffic:
                startNewActivity(ChargeTrafficActivity.class);
                break;
        }

    }

    /**
     * Created without an explicit looper, so it runs on the thread that builds the activity, the
     * main thread, and handleMessage may touch views.
     */
    private Handler mImgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
                case EVENT_IMG_UPDATE:
                    // Trace with a 100 px crop and a 600 px wave: the frames use x offsets 20, 40
                    // and so on; at 400 the check holds, so 400 is still drawn, then the counter
                    // is set to -1 and the next frame draws at 0.
                    mXOffset++;
                    int xoffset = mXOffset * 20;
                    Bitmap roundWaveImg = RoundImageView.getCroppedRoundBitmap(mBitmapWave, mRadius, xoffset, mRadius);
                    // restart the wave scroll once the crop window reaches the end of the bitmap
                    if((roundWaveImg.getWidth() * 2 + xoffset) >= mBitmapWave.getWidth()){
                        mXOffset = -1;
                    }
                    mIvTrafficWave.setImageBitmap(roundWaveImg);
                    // Each frame posts the next one 300 ms later, so there is one chain that a
                    // single removeMessages ends.
                    mImgHandler.sendEmptyMessageDelayed(EVENT_IMG_UPDATE, 300);
                    break;
            }
        }
    };

    protected CyvoRiaResponseHandler mLocationHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            Location location = (Location)object;
            LogUtils.d(TAG, "mLocationHandler location: " + location.toString());
            // Caching the carrier lets onCreate skip the lookup next time.
            AppContext.setUsetLocation(location.getCarrier());
            mNumLocation = location.getCarrier();
            // Rebinds the rows so the operator row shows the carrier.
            mMyTrafficAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // On failure mNumLocation keeps its value, so the operator row shows "--" if nothing
            // was cached.
            LogUtils.d(TAG, "mLocationHandler GET_LOCATION_ERROR: ");
        }
    };

    protected CyvoRiaResponseHandler mGetFlowUsageHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            mFlowUsage = (FlowUsage)object;
            // The left count is stored on the user and persisted, so the fallback in getView shows
            // the last known value on the next visit.
            mUserInfo.setFlow(mFlowUsage.getLeftFlowCount());
            AppContext.getInstance().saveUserInfo(mUserInfo);
            // Rebinds the rows, which refreshes both the remaining-data row and the wave label.
            mMyTrafficAdapter.notifyDataSetChanged();
        }

        // On failure the row keeps showing the stored user flow.
        @Override
        public void onError(int errCode, String errMsg) {
        }
    };
}
