/*
 * Shows the usage of one traffic card: its number, used and remaining traffic as two animated
 * circles, its validity dates, and a days bar with a sliding hint. onCreate takes the card number
 * from the intent and starts a query. The response reaches mPrivHttpHandler through
 * mGetTrafficCardQueryHandler, and on success initData fills the dates, starts the circles and,
 * when the dates allow, runs configAnimation. The circles advance through drawTrafficCircle and
 * mDrawTrafficCircleHandler, which share index, isLoadingFlag and the three data totals. Picking
 * another card in the chooser resets the views and repeats the same query path.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cyvoria.libui.views.RoundProgressBar;
import cn.cyvoria.libui.views.SearchHintFrameView;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.TrafficCardQuery;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.MyUtils;
import cn.cyvoria.mobilerover.utils.NoDoubleClickListener;
import cn.cyvoria.mobilerover.utils.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 流量卡查询
 * 
 */
public class TrafficCardQueryActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "TrafficCardQueryActivity";

	// 流量套餐详情cardNo传递的name
	public static final String TRANSFER_INTENT_CARDNO_KEY_NAME = "cardNo";

	private View mTVTrafficCardNumLayout;
	private TextView mTvTrafficCardNum;
	// 已用流量的圆圈值
	private RoundProgressBar mRpbTrafficCardUse;
	// 剩余流量的圆圈值
	private RoundProgressBar mRpbTrafficCardUnuse;
	private TextView mTvDateTrafficCardStart;
	private TextView mTvDateTrafficCardEnd;
	private ProgressBar mProgressbarDaysUnuse;
	private SearchHintFrameView mViewDaysUnuseDesc;
	private TextView mTvTrafficCardRechargeSkip;
	private TextView mTvTrafficCardRechargeRecordSkip;
	private Button mBtnTcPackageDetails;

	/**
	 * Width in pixels of the default display, read once in initView; configAnimation maps the days
	 * bar's progress onto it.
	 */
	private int screenWidth;
	private String cardNo;
	/**
	 * Latest successful query result; it stays null until the first response, which is why onClick
	 * checks it before passing the plan list.
	 */
	private TrafficCardQuery trafficCardQueryBean;

	/**
	 * Formats the circle counts with two decimals and at least one integer digit, so 12.5 becomes
	 * "12.50" and 0.3 becomes "0.30".
	 */
	private DecimalFormat format = new DecimalFormat("##0.00");

	/**
	 * Current animation step, from 0 up to max; initData resets it to 0 before each new drawing.
	 */
	private int index;
	private boolean isLoadingFlag;// 判断是否运行加载圈

	/**
	 * 自定义动画
	 */
	private TranslateAnimation animation;

	/**
	 * Parsed data_used and data_rest from the last result; dataTotal is their sum and serves as
	 * the max of both circles.
	 */
	private float dataTotal;
	private float dataUseMax;
	private float dataRestMax;

	/**
	 * Number of animation steps, not the circles' max; at the last step each circle shows its full
	 * value.
	 */
	private final int max = 100;

	/**
	 * Message codes that mGetTrafficCardQueryHandler posts to mPrivHttpHandler.
	 */
	protected final static int TRAFFIC_CARD_QUERY_OK = 0X01;
	protected final static int TRAFFIC_CARD_QUERY_ERROR = 0X02;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,
				R.layout.activity_traffic_card_query,
				R.string.text_traffic_card_query);
		initView();
		cardNo = this.getIntent().getStringExtra(TRANSFER_INTENT_CARDNO_KEY_NAME);
		// With no card number there is nothing to query, so the screen closes before any request
		// is sent.
		if (StringUtils.isEmpty(cardNo)) {
			MyUtils.showToast(this,
					getString(R.string.text_query_traffic_card_et_empty));
			finish();
			return;
		}
		mTvTrafficCardNum.setText(getString(R.string.text_query_traffic_card_num) + cardNo);
		// The dialog stays open until mPrivHttpHandler handles either result code.
		WaitingDialog.open(this);
		NetWorkRequest.getTrafficCardQuery(this, cardNo,
				mGetTrafficCardQueryHandler);
		
		startSlideFinish(findViewById(R.id.linear_layout_slide));
	}

	private void initView() {
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		mTVTrafficCardNumLayout = findViewById(R.id.tv_traffic_card_num_layout);
		mTvTrafficCardNum = (TextView) findViewById(R.id.tv_traffic_card_num);
		mRpbTrafficCardUse = (RoundProgressBar) findViewById(R.id.rpb_traffic_card_use);
		mRpbTrafficCardUnuse = (RoundProgressBar) findViewById(R.id.rpb_traffic_card_unuse);
		mTvDateTrafficCardStart = (TextView) findViewById(R.id.tv_date_traffic_card_start);
		mTvDateTrafficCardEnd = (TextView) findViewById(R.id.tv_date_traffic_card_end);
		mProgressbarDaysUnuse = (ProgressBar) findViewById(R.id.progressbar_days_unuse);
		mViewDaysUnuseDesc = (SearchHintFrameView) findViewById(R.id.view_days_desc_unuse);
		mTvTrafficCardRechargeSkip = (TextView) findViewById(R.id.tv_traffic_card_recharge_skip);
		mTvTrafficCardRechargeRecordSkip = (TextView) findViewById(R.id.tv_traffic_card_recharge_record_skip);
		mBtnTcPackageDetails = (Button) findViewById(R.id.btn_traffic_card_package_detail);

		// Opens the card chooser, which also offers the "other card" entry handled in
		// onActivityResult.
		mTVTrafficCardNumLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				PopupMenuDynamicActivity.show(TrafficCardQueryActivity.this,
						null, 0,
						getString(R.string.text_popup_menu_choose_card_title),
						null,
						TrafficCardQueryActivity.this
								.getString(R.string.text_query_traffic_card_other));
			}
		});

		mTvTrafficCardRechargeSkip.setOnClickListener(this);
		mTvTrafficCardRechargeRecordSkip.setOnClickListener(this);
		mBtnTcPackageDetails.setOnClickListener(this);
	}

	/**
	 * 配置動畫
	 */
	private void configAnimation() {
		// 设置动画
		float x_value = (float) screenWidth / mProgressbarDaysUnuse.getMax()
				* mProgressbarDaysUnuse.getProgress();
		// 提示框超出屏幕右边界时，向左移动提示框的宽度
		if (mViewDaysUnuseDesc.getCustomWidth() + x_value > screenWidth) {
			// x_value is the bar's progress mapped to pixels. With width 1080, max 3,000,000 and
			// progress 2,700,000 it is 972; with a hint 300 wide, 972 + 300 exceeds 1080, so the
			// hint is moved back to start at 672.
			x_value = (int) (x_value - mViewDaysUnuseDesc.getCustomWidth());
		} 
		
		// The test recomputes the unshifted position because x_value may already have been moved
		// left. In the example above, 972 + 300 > 1080 still holds, so the hint is drawn
		// right-side and slides to 672 plus smallLength plus half of arrowHeight.
		if (mViewDaysUnuseDesc.getCustomWidth() + (float) screenWidth
				/ mProgressbarDaysUnuse.getMax()
				* mProgressbarDaysUnuse.getProgress() > screenWidth) {
			mViewDaysUnuseDesc.setRight(true);
			animation = new TranslateAnimation(0, x_value + mViewDaysUnuseDesc.getSmallLength() + mViewDaysUnuseDesc.getArrowHeight()  / 2.0F, 0, 0);
		} else {
			mViewDaysUnuseDesc.setRight(false);
			// When the hint fits, as with progress at half the bar on a 1080 screen, it slides to
			// 540 minus smallLength and half of arrowHeight.
			animation = new TranslateAnimation(0, x_value - mViewDaysUnuseDesc.getSmallLength() - mViewDaysUnuseDesc.getArrowHeight()  / 2.0F, 0, 0);
		}

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The card's own surplus_date, which initData checked before starting the animation.
				mViewDaysUnuseDesc.setTextBig(trafficCardQueryBean.getSurplus_date() + " ");
				mViewDaysUnuseDesc
						.setTextSmall(getString(R.string.text_query_traffic_card_desc_unuse_days));
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// Two-second slide along x only, from the hint's laid-out position to the computed offset.
		animation.setDuration(2000);
		animation.setRepeatMode(Animation.RESTART);
		animation.setFillAfter(true);// 动画结束停留在最后一帧
		// 给那个控件添加动画
		mViewDaysUnuseDesc.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The recharge screen gets the card number currently shown, which changes after a card
		// switch.
		case R.id.tv_traffic_card_recharge_skip:
			Intent rechargeIntent = new Intent(TrafficCardQueryActivity.this,
					TrafficCardRechargeActivity.class);
			rechargeIntent.putExtra("cardNo", cardNo);
			startActivity(rechargeIntent);
			break;

		case R.id.tv_traffic_card_recharge_record_skip:
			startNewActivity(TrafficCardRechargeRecordActivity.class);
			break;

		case R.id.btn_traffic_card_package_detail:
			Intent tcPackageDetailsIntent = new Intent(
					TrafficCardQueryActivity.this,
					TrafficCardPackageDetailsActivity.class);
			// The plan list is attached only when present and non-empty; otherwise the details
			// screen starts without the extra. The cast requires the list's runtime class to
			// implement Serializable.
			if (trafficCardQueryBean != null
					&& trafficCardQueryBean.getData_plan_list() != null
					&& trafficCardQueryBean.getData_plan_list().size() > 0) {
				tcPackageDetailsIntent.putExtra("tc_package_details",
						(Serializable) trafficCardQueryBean.getData_plan_list());
			}
			startActivity(tcPackageDetailsIntent);
			break;
		}
	}

	private void initData() {
		String day = sdf.format(new Date());
		String valid_start = trafficCardQueryBean.getValid_start();
		String valid_end = trafficCardQueryBean.getValid_end();
		// Both validity bounds are parsed with Long.parseLong, so a non-numeric value throws
		// NumberFormatException. An empty value shows the default date text instead.
		if (!StringUtils.isEmpty(valid_start)) {
			String valid_start_str = StringUtils.getFormatTime(Long
					.parseLong(valid_start));
			mTvDateTrafficCardStart.setText(valid_start_str);
		} else {
			mTvDateTrafficCardStart
					.setText(getString(R.string.text_query_traffic_card_date_desc_default));
		}
		if (!StringUtils.isEmpty(valid_end)) {
			String valid_end_str = StringUtils.getFormatTime(Long
					.parseLong(valid_end));
			mTvDateTrafficCardEnd.setText(valid_end_str);
		} else {
			mTvDateTrafficCardEnd
					.setText(getString(R.string.text_query_traffic_card_date_desc_default));
		}

		/*
		 * 流量总计 = data_used(已用流量) + data_rest(剩余流量)
		 */
		dataUseMax = Float.parseFloat(trafficCardQueryBean.getData_used());
		dataRestMax = Float.parseFloat(trafficCardQueryBean.getData_rest());
		// For example, 300 used and 700 remaining give a total of 1000. Both strings must parse as
		// floats, or parseFloat throws.
		dataTotal = dataUseMax + dataRestMax;

		/** 绘制圆心圆最大值 */
		index = 0;
		// Both circles start from zero so the drawing grows from empty, and drawTrafficCircle runs
		// its first step at once.
		mRpbTrafficCardUse.setProgress(index);
		mRpbTrafficCardUnuse.setProgress(index);
		drawTrafficCircle();

		/** 绘制以及剩余天数progressbar最大值 */
		if (StringUtils.isEmpty(valid_end)) {
			// With no end date the hint is hidden. With an end date but no start date, the days
			// bar and hint are left as they were.
			mViewDaysUnuseDesc.setVisibility(View.INVISIBLE);
		} else if (!StringUtils.isEmpty(valid_start)) {
			// The bounds are compared with the current time in seconds, so they are read as epoch
			// seconds. A 30-day span of 2,592,000 with 864,000 elapsed fills a third of the bar.
			long dayTotal = Long.parseLong(valid_end)
					- Long.parseLong(valid_start);
			long dayUse = (System.currentTimeMillis() / 1000)
					- Long.parseLong(valid_start);
			mProgressbarDaysUnuse.setMax((int) dayTotal);
			mProgressbarDaysUnuse.setProgress((int) dayUse);
			// The hint is shown and slid into place only when surplus_date is present; otherwise
			// its visibility is left unchanged.
			if (!StringUtils.isEmpty(trafficCardQueryBean.getSurplus_date())) {
				mViewDaysUnuseDesc.setVisibility(View.VISIBLE);
				mViewDaysUnuseDesc.setTextBig(trafficCardQueryBean
						.getSurplus_date() + " ");
				mViewDaysUnuseDesc
						.setTextSmall(getString(R.string.text_query_traffic_card_desc_unuse_days));

				configAnimation();
			}
		}
	}

	/**
	 * Each message advances the circles one step. The chain stops once isLoadingFlag is cleared,
	 * either by the last step or by a card switch, which also drops the pending step, as the
	 * screen's end does.
	 */
	private Handler mDrawTrafficCircleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isLoadingFlag) {
				drawTrafficCircle();
			}
		}
	};

	/**
	 * 绘制流量卡使用情况圆
	 */
	private void drawTrafficCircle() {
		// Set on every step so mDrawTrafficCircleHandler keeps the chain going; it is cleared
		// below when the chain must stop.
		isLoadingFlag = true;
		if (index < max) {
			index++;
			// With zero total traffic nothing is drawn and no further step is posted, so the
			// circles keep the zeros initData set.
			if (dataTotal == 0) {
				isLoadingFlag = false;
				
			} else {
				// Each step shows index hundredths of each value, so 300 used at step 50 gives
				// progress 150 and the text "150.00". The integer casts drop fractions.
				mRpbTrafficCardUse.setMax((int) dataTotal);
				mRpbTrafficCardUse
						.setProgress((int) ((dataUseMax / max) * index));
				mRpbTrafficCardUse.setInnerCount(format.format((dataUseMax / max) * index));
				
				mRpbTrafficCardUnuse.setMax((int) dataTotal);
				mRpbTrafficCardUnuse
						.setProgress((int) ((dataRestMax / max) * index));
				mRpbTrafficCardUnuse.setInnerCount(format.format((dataRestMax / max) * index));
				
				// Each of the 100 steps posts the next one 50 ms later.
				mDrawTrafficCircleHandler.sendEmptyMessageDelayed(0, 50);
			}
		} else {
			// Reached on the message after step 100, which ends the chain.
			isLoadingFlag = false;
		}
	}

	@Override
	protected void onDestroy() {
		// The circles' pending steps go with the screen.
		mDrawTrafficCircleHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 流量卡数据恢复
	 */
	private void restoreInitView() {
		// Returns the circles, dates and days bar to their empty look while the next card's query
		// runs.
		mRpbTrafficCardUse.setProgress(0);
		mRpbTrafficCardUse.setInnerCount("--");
		mRpbTrafficCardUnuse.setProgress(0);
		mRpbTrafficCardUnuse.setInnerCount("--");
		mTvDateTrafficCardStart
				.setText(getString(R.string.text_query_traffic_card_date_desc_default));
		mTvDateTrafficCardEnd
				.setText(getString(R.string.text_query_traffic_card_date_desc_default));
		mProgressbarDaysUnuse.setProgress(0);
		// A 10 ms fade replaces the hint's kept slide before the hint is hidden.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(10);
		mViewDaysUnuseDesc.startAnimation(alphaAnimation);
		mViewDaysUnuseDesc.setVisibility(View.INVISIBLE);
	}

	// 选卡菜单返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the card chooser (code 0) answers with a card; the token dialog's answer is
		// BaseActivity's.
		if (requestCode == 0 && data != null) {
			// The chooser's result must carry a cardNo extra. The "other" text opens the scan
			// screen instead of querying here.
			String cardNoOrOther = data.getStringExtra("cardNo");
			int iPosition = data.getExtras().getInt("position");

			if (cardNoOrOther
					.equals(getString(R.string.text_query_traffic_card_other))) {
				Intent scanIntent = new Intent(this,
						TrafficCardScanActivity.class);
				scanIntent.putExtra("queryRechargeFlag", TrafficCardScanActivity.FLAG_TRAFFIC_CARD_SCAN_QUERY);
				startActivity(scanIntent);
			} else {
				cardNo = cardNoOrOther;
				isLoadingFlag = false;// 停止上个卡的动画流程
				mDrawTrafficCircleHandler.removeMessages(0);
				mTvTrafficCardNum.setText(getString(R.string.text_query_traffic_card_num)
						+ cardNo);
				// The views are reset before the request so the old card's figures do not show
				// under the new number while waiting.
				restoreInitView();
				WaitingDialog.open(this);
				NetWorkRequest.getTrafficCardQuery(this, cardNo,
						mGetTrafficCardQueryHandler);
			}
		}
	}

	/**
	 * Forwards both outcomes to mPrivHttpHandler with the result code, the status or error code
	 * and the payload, so view updates run in that handler's handleMessage.
	 */
	protected CyvoRiaResponseHandler mGetTrafficCardQueryHandler = new CyvoRiaResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Object object) {
			obtainPrivHandlerMessage(mPrivHttpHandler, TRAFFIC_CARD_QUERY_OK,
					statusCode, object);
		}

		@Override
		public void onError(int errCode, String errMsg) {
			obtainPrivHandlerMessage(mPrivHttpHandler, TRAFFIC_CARD_QUERY_ERROR,
					errCode, errMsg);
		}
	};

	/**
	 * Built as a field with no Looper argument, so it handles messages on the thread that creates
	 * the activity.
	 */
	private Handler mPrivHttpHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TRAFFIC_CARD_QUERY_OK:
				WaitingDialog.close();
				trafficCardQueryBean = (TrafficCardQuery) msg.obj;
				// A null result only closes the dialog; after a card switch the views stay in
				// their reset state.
				if (trafficCardQueryBean != null) {
					// 保存流量卡号
					MyUtils.saveTrafficCardNumberStr(trafficCardQueryBean
							.getCard_no());
					// 填充数据
					initData();
				} 
				break;
			case TRAFFIC_CARD_QUERY_ERROR:
				WaitingDialog.close();
				// The error text arrives as msg.obj and is shown unchanged.
				MyUtils.showToast(TrafficCardQueryActivity.this,
						(String) msg.obj);
				break;
			}
		}
	};
}
