/*
 * Shows a swipeable calendar of sign-in days and lets the user sign in for the current day. The
 * two CyvoRiaResponseHandler fields forward network results to mPrivHttpHandler. That handler
 * closes the waiting dialog, then updates on the main thread the state they share: the bSigned
 * flag, the sign button, and the card views[mViewType]. On create the screen builds three
 * CalendarCard views, attaches them to the pager and requests the sign list; tapping the sign
 * button posts a sign-in request. Page changes compare the new position with mCurrentIndex to
 * choose the slide direction for the shown card.
 */
package cn.cyvoria.mobilerover.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cyvoria.libui.CalendarWidget.CalendarCard;
import cn.cyvoria.libui.CalendarWidget.CalendarViewAdapter;
import cn.cyvoria.libui.CalendarWidget.CustomDate;
import cn.cyvoria.libui.CalendarWidget.DateUtil;
import cn.cyvoria.libui.views.MyViewPager;
import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.SignIncome;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

/**
 * 签到界面
 */
public class SignActivity extends BaseActivity
        implements View.OnClickListener, CalendarCard.OnCellClickListener {

    private static final String TAG = "SignActivity";

    /**
     * 页面切换状态
     */
    enum SildeDirection {
        /**
         * NO_SILDE is restored after every page change, so each swipe is measured afresh.
         */
        RIGHT, LEFT, NO_SILDE
    }

    /**
     * Message codes posted to mPrivHttpHandler; each one pairs with one callback of mSignHandler
     * or mGetListHandler.
     */
    private static final int SIGN_ERR = 0;
    private static final int SIGN_SUCCESS = 1;
    private static final int SIGN_GET_LIST_ERR = 2;
    private static final int SIGN_GET_LIST_SUCCESS = 3;

    private Button mSignBtn;    // 签到按钮
    private Button mBtnNext;    // 签到规则
    /**
     * Starts false on every creation and is only ever set to true in this class. Once it is true,
     * updateSignBtnView disables the button.
     */
    private boolean bSigned; // false：未签到、true：已签到

    /* 日历界面ViewPager，显示界面，适配器 */
    private MyViewPager mViewPager;
    /**
     * Refilled from adapter.getAllItems() on each page change.
     */
    private CalendarCard[] mShowViews;
    private CalendarViewAdapter<CalendarCard> adapter;
    /**
     * Three cards reused by the pager adapter. mViewType is 0, so card 0 is the one that receives
     * sign days.
     */
    private CalendarCard[] views;
    private TextView monthText;

    // 页面滑动
    private int mCurrentIndex = 498;
    /**
     * The pager starts at mCurrentIndex, so selecting a higher position counts as RIGHT and a
     * lower one as LEFT.
     */
    private SildeDirection mDirection = SildeDirection.NO_SILDE;
    private int mViewType;

    /**
     * Handler
     */
    private Handler mPrivHttpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);

            // Closing the dialog before the switch removes it for every code, error or success. It
            // may have been opened by updateViewData or by the sign button.
            WaitingDialog.close();

            switch (msg.what) {
                case SIGN_ERR:
                    MyUtils.showToast(SignActivity.this, getString(R.string.text_sign_err));
                    break;

                case SIGN_SUCCESS:
                    // The cast relies on the sign-in success object being a SignIncome.
                    SignIncome signIncome = (SignIncome) msg.obj;
                    bSigned = true;
                    updateSignBtnView();

                    final String sContinuousDay = getString(R.string.text_sign_continuous_day);
                    String sFinalContinuousDay = String.format(sContinuousDay, signIncome.getContinueSignDays());
                    final String sGetCoins = getString(R.string.text_sign_get_coins);
                    String sFinalGetCoins = String.format(sGetCoins, signIncome.getCoin());

                    String description = sFinalContinuousDay + sFinalGetCoins;

                    // The range starts where the continuous-days text ends and runs to the end of
                    // the string, so only the coins text gets the dimension size. For example,
                    // with 10 and 6 characters the range is 10 to 16.
                    CharSequence finaldescription = MyUtils.formatString(description, sFinalContinuousDay.length(),
                            description.length(), getResources().getDimensionPixelSize(R.dimen.activity_sign_get_coins));

                    final String sAllCoins = getString(R.string.text_sign_all_coins);
                    String sFinalAllCoins = String.format(sAllCoins, signIncome.getCoinTotal());

                    WarningDialog.show(SignActivity.this, 0, R.mipmap.ic_sign_warning_bg,
                            null, finaldescription, sFinalAllCoins, null, null);

                    // Keeps the app-wide coin total in step with the total returned by the
                    // sign-in.
                    AppContext.getInstance().updateUserCoinInfo(signIncome.getCoinTotal());

                    // Marks today on the card right away, so it shows as signed without fetching
                    // the list again.
                    int currentday = DateUtil.getCurrentMonthDay();
                    views[mViewType].addSignDay(currentday);
                    views[mViewType].update();
                    break;

                case SIGN_GET_LIST_ERR:
                    break;

                case SIGN_GET_LIST_SUCCESS:
                    // currentday was declared in the SIGN_SUCCESS case. Switch cases share one
                    // scope, so here it is assigned, not redeclared.
                    currentday = DateUtil.getCurrentMonthDay();
                    LogUtils.d(TAG, "currentday :" + currentday);
                    // Entries are seconds; the multiplication by 1000L is done in long so that
                    // large values do not overflow int. Every day number is added to the card, and
                    // a day equal to today's day of month sets bSigned.
                    int[] sign = (int[]) msg.obj;
                    for (int i = 0; i < sign.length; i++) {
                        int day = DateUtil.getDayFromTimeInMillis(sign[i] * 1000L);
                        LogUtils.d(TAG, "sign  day:" + day);
                        if (currentday == day){
                            bSigned = true;
                        }
                        views[mViewType].addSignDay(day);
                    }
                    views[mViewType].update();
                    // Called after the loop so the button reflects any match found in the list.
                    updateSignBtnView();
                    break;

                default:
                    break;
            }
        }
    };

    protected CyvoRiaResponseHandler mSignHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, SIGN_SUCCESS, statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, SIGN_ERR, errCode, errMsg);
        }
    };

    protected CyvoRiaResponseHandler mGetListHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, SIGN_GET_LIST_SUCCESS, statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, SIGN_GET_LIST_ERR, errCode, errMsg);
        }
    };


    /**
     * 重写父类方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the base class variant that takes the layout and the title string.
        super.onCreate(savedInstanceState, R.layout.activity_sign, R.string.text_sign);

        initView();
        updateViewData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {

        mViewPager = (MyViewPager) findViewById(R.id.vp_calendar);
        monthText = (TextView) findViewById(R.id.tvCurrentMonth);

        mSignBtn = (Button) findViewById(R.id.btn_sign_now);
        mSignBtn.setOnClickListener(this);

        // 签到规则
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setVisibility(View.VISIBLE);
        mBtnNext.setText(R.string.text_sign_rule);
        mBtnNext.setOnClickListener(this);

        Bitmap signBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_signin_bg);

        // All three cards share one decoded bitmap instead of decoding it three times.
        views = new CalendarCard[3];
        for (int i = 0; i < 3; i++) {
            views[i] = new CalendarCard(this, this, signBitmap);
        }

        mViewType = 0;
        adapter = new CalendarViewAdapter<>(views, mViewType);
        setViewPager();

        // bSigned is still false here, so this call only sets the button's visibility from the
        // network state.
        updateSignBtnView();

        mViewPager.setNeedIntercept(true);
        startSlideFinish(findViewById(R.id.ll_sign_slidingview), mViewPager);
    }

    private void updateViewData(){
        WaitingDialog.open(this);
        // The waiting dialog is closed in mPrivHttpHandler on either the success or the error
        // result.
        NetWorkRequest.getSignList(getApplicationContext(),0,0,mGetListHandler);
    }

    private void setViewPager() {
        mViewPager.setAdapter(adapter);
        // The start position is set before the listener is attached, so it triggers no
        // measureDirection or slide.
        mViewPager.setCurrentItem(mCurrentIndex);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                measureDirection(position);
                updateCalendarView(position);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_now: // 立即签到
                LogUtils.d(TAG, "start NetWorkRequest.signIn CurrentMonthDay: " + DateUtil.getCurrentMonthDay());
                WaitingDialog.open(this);
                // Each tap sends a new request; repeats are blocked only once bSigned has made the
                // button unclickable.
                NetWorkRequest.signIn(SignActivity.this, 0, mSignHandler);
                break;

            case R.id.btn_next: // 签到规则
                IntroduceActivity.startIntroduceActivity(this, MRIntents.ACTION_INTRODUCTION_SIGN, NetWorkRequest.getSignRuleUrl(), getString(R.string.text_sign_introduce));
                break;
        }
    }

    @Override
    public void clickDate(CustomDate date) {

    }

    @Override
    public void changeDate(CustomDate date) {
        // Joins date.year, the year label, date.month and the month label with no padding on the
        // month.
        monthText.setText(date.year + getString(R.string.year) + date.month + getString(R.string.month));
    }

    //获取当前日历的方向，向左还是向右
    private void measureDirection(int position) {
        // An equal position leaves mDirection as it was, which is NO_SILDE after each update.
        if (position > mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;

        } else if (position < mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = position;
    }

    //根据滑动方向更新日历显示
    private void updateCalendarView(int position) {
        mShowViews = adapter.getAllItems();
        if (mDirection == SildeDirection.RIGHT) {
            // Taking the position modulo the card count picks the reused card; for example,
            // position 499 with 3 cards gives card 1.
            mShowViews[position % mShowViews.length].rightSlide();
        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[position % mShowViews.length].leftSlide();
        }
        mDirection = SildeDirection.NO_SILDE;
    }

    /**
     * 根据签到状态，更新UI
     */
    private void updateSignBtnView() {
        // Visibility follows the network state on every call, whether or not the user has signed.
        if (!AppContext.getInstance().hasNetWork()) { // 无网络
            mSignBtn.setVisibility(View.INVISIBLE);
        } else {
            mSignBtn.setVisibility(View.VISIBLE);
        }

        // There is no branch that re-enables the button, and bSigned never returns to false in
        // this class.
        if (bSigned) { // 已签到
            mSignBtn.setClickable(false);
            mSignBtn.setBackgroundColor(getResources().getColor(android.R.color.white));
            mSignBtn.setText(R.string.text_sign_signed);
            mSignBtn.setTextColor(getResources().getColor(R.color.text_main_color));
        }
    }
}
