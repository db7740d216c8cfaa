/*
 * Lets the user charge a phone number with coins. The number field is prefilled from the logged-in
 * user and reformatted as 3-4-4 digit groups on every edit, and once it holds 11 digits the
 * number's carrier and region are fetched. Both the location request and its reply go through
 * mPrivHttpHandler, so the call starts and the label changes inside handleMessage. Tariff items
 * are built from Flow beans, one is marked selected by resetListType, and updateView draws each
 * item red or plain from that mark. Coin count updates and the order request hang on listeners
 * passed to setChargeListener and setOnDataChangeListener.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.Flow;
import cn.cyvoria.mobilerover.bean.Location;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChargeFeesActivity extends ChargeActivity {
    private static final String TAG = "ChargeFeesActivity";

    protected TextView mLocationTv;//手机号码归属地
    protected EditText mPhoneNumEt;//接收充值手机号码
    /**
     * Width of one tariff cell, set in onCreate to a third of the screen width minus 22 pixels
     * (1080 gives 338) and applied in updateView.
     */
    protected int mViewWidth;
    protected String locationDesc;
    protected User mUser;
    /**
     * Index of the tariff item marked selected by resetListType; -1 means none, and
     * afterTextChanged resets it to -1 on every edit of the number.
     */
    protected int mSelPosition = -1;
    /**
     * Holds the code of the last dialog popupDialog showed, TRAFFIC_ERROR_DIALOG or
     * PASSWORD_ERROR_DIALOG, and 0 before any.
     */
    protected int isDialog = 0; //默认不是弹框提示
    protected static final String CHARGE_TARIFF_TABS_SPEC_NATIONAL = "national";
    protected static final String CHARGE_TARIFF_TABS_SPEC_PROVINCE = "local_province";
    protected static final String CHARGE_TARIFF_TABS_SPEC_CITY = "local_city";
    /**
     * Codes for popupDialog; only the -1 and 1 codes open a dialog there, and -2 leaves it doing
     * nothing.
     */
    protected static final int NETWORK_ERROR_DIALOG = -2;
    protected static final int PASSWORD_ERROR_DIALOG = -1;
    protected static final int TRAFFIC_ERROR_DIALOG = 1;
    private TextView mDiscountPromptTv;
    private static final int PICK_CONTACT_REQUEST = 1;
    /**
     * Gets the number without spaces once 11 digits are entered, and null when the field is
     * emptied or shorter.
     */
    private OnPhoneNumChangeListener mOnPhoneNumListener;

    protected interface OnPhoneNumChangeListener {
        void onPhoneNumChanged(String phoneNum);
    }

    /**
     * Message what codes; mPrivHttpHandler in this class handles only the location codes 0 to 2.
     */
    protected static final int CHARGE_GET_LOCATION_ERROR = 0;
    protected static final int CHARGE_GET_LOCATION_SUCCESS = 1;
    protected static final int CHARGE_GET_LOCATION = 2;
    protected static final int CHARGE_GET_TARIFF_ERR = 3;
    protected static final int CHARGE_GET_TARIFF_SUCCESS = 4;
    protected static final int CHARGE_VERIFY_PASSWD_SUCCESS = 5;
    protected static final int CHARGE_VERIFY_PASSWD_ERR = 6;
    protected int mPayCoins;

    @Override
    protected void onCreate(Bundle savedInstanceState, int layoutResID, int titleResID) {
        super.onCreate(savedInstanceState, layoutResID, titleResID);
        mUser = AppContext.getInstance().getLoginUser();
        LogUtils.d(TAG, "initViewData user: " + mUser.toString());
        ImageButton mTitleHintBtn = (ImageButton) findViewById(R.id.iv_btn_next);
        mTitleHintBtn.setVisibility(View.VISIBLE);
        mTitleHintBtn.setImageResource(R.mipmap.ic_btn_help);
        mTitleHintBtn.setOnClickListener(mBtnListener);
        mDiscountPromptTv = (TextView) findViewById(R.id.tv_mr_prompt);
        // Shows the prompt with a local default text until mGetDiscountHandler fills it with the
        // server's text.
        String sprompt = getString(R.string.text_mr_prompt);
        String sfinalprompt = String.format(sprompt, getString(R.string.text_mr_prompt_info));
        mDiscountPromptTv.setText(sfinalprompt);
        NetWorkRequest.getDiscountInfo(getApplicationContext(), mGetDiscountHandler);
        mLocationTv = (TextView) findViewById(R.id.tv_location);
        mPhoneNumEt = (EditText) findViewById(R.id.et_phone_num);
        mPhoneNumEt.addTextChangedListener(mTextChangedListener);
        mPhoneNumEt.setOnKeyListener(onKeyListener);

        // The watcher is attached above before this setText, so the prefilled number is already
        // formatted and, at 11 digits, its location is looked up.
        String telPhone = StringUtils.getTelPhone(mUser.getPhoneNum().toString());
        mPhoneNumEt.setText(telPhone);
        // Puts the cursor after the last character of the text as the watcher left it.
        mPhoneNumEt.setSelection(mPhoneNumEt.getText().length());

        ImageButton mBookBtn = (ImageButton) findViewById(R.id.btn_phone_book);
        mBookBtn.setOnClickListener(mBtnListener);
        findViewById(R.id.btn_recharge).setVisibility(View.GONE);//不需要充值按钮
        String sCoinRate = getString(R.string.text_mr_exchange_formula);
        String sFinalCoinRate = String.format(sCoinRate, mUser.getRate());
        ((TextView) findViewById(R.id.tv_mr_exchange_formula)).setText(sFinalCoinRate);

        WindowManager wm = this.getWindowManager();
        // Same cell width as described on the field, taken from the default display.
        mViewWidth = wm.getDefaultDisplay().getWidth() / 3 - 22;
        setListener();
    }

    /**
     * Both listeners write the coin total to the same counter view. The order request sends the
     * digits only, so it must match the number the location lookup used.
     */
    public void setListener() {
        setChargeListener(new OnChargeListener() {
            @Override
            public void onGetAllCoin(int allcoin) {
                ((TextView) findViewById(R.id.tv_recharge_coin_count)).setText(String.valueOf
                        (allcoin));
            }

            @Override
            public void onNeedByCoins() {

                // Uses the selected header id and the number in the field, without its spaces.
                NetWorkRequest.getOrderInfo(ChargeFeesActivity.this, mSelectedHeader.id,
                        mPhoneNumEt.getText().toString().replaceAll(" ", ""),
                        mGetOrderNoHandler);
            }
        });

        setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onCoinCountChange(int allCoin) {
                ((TextView) findViewById(R.id.tv_recharge_coin_count)).setText(String.valueOf
                        (allCoin));
            }
        });
    }

    /**
     * btn_recharge is hidden in onCreate, so its case runs only if that view is shown again.
     */
    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_recharge:
                    startNewActivity(ChargeCoinActivity.class);
                    break;
                case R.id.iv_btn_next:
                    startNewActivity(RechargeHelpActivity.class);
                    break;
                case R.id.btn_phone_book:
                    // The chosen contact comes back in onActivityResult under
                    // PICK_CONTACT_REQUEST.
                    intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, PICK_CONTACT_REQUEST);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the user so a coin total changed on another screen shows up on return.
        mUser = AppContext.getInstance().getLoginUser();
        ((TextView) findViewById(R.id.tv_recharge_coin_count)).setText(String.valueOf(mUser
                .getCoin()));
    }

    protected View initTabView(TabWidget tabWidget, int tabCount, LayoutInflater layoutInflater,
                               int resid) {
        // Treats a zero or negative count as one tab, which keeps the division below from dividing
        // by zero.
        tabCount = tabCount <= 0 ? 1 : tabCount;
        WindowManager wm = this.getWindowManager();
        // Each tab gets an equal share of the screen width, e.g. 1080 pixels over 3 tabs gives
        // 360, and the divider gets the same width.
        int mTabViewWidth = wm.getDefaultDisplay().getWidth() / tabCount;
        ViewGroup tabView = (ViewGroup) layoutInflater.inflate(R.layout.tab_view_text, tabWidget,
                false);
        tabView.getLayoutParams().width = mTabViewWidth;
        tabView.getLayoutParams().height = (int) getResources().getDimension(R.dimen
                .activity_sub_list);
        ((TextView) tabView.findViewById(R.id.tabview_title)).setText(resid);
        TextView divider = (TextView) tabView.findViewById(R.id.tabview_divider);
        divider.getLayoutParams().width = mTabViewWidth;
        return tabView;
    }

    TextWatcher mTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Read from the field, which at this point holds the same text as s.
            final String phonenum = mPhoneNumEt.getText().toString();
            // An empty field clears the location label and tells the listener there is no number.
            if (s == null || s.length() == 0) {
                mLocationTv.setText(" ");
                if (mOnPhoneNumListener != null) {
                    mOnPhoneNumListener.onPhoneNumChanged(null);
                }
                return;
            }
            // Format the number as "xxx xxxx xxxx", spaces at positions 3 and 8
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Characters at indices 3 and 8 are kept even when they are spaces, as they are
                // the group separators; spaces anywhere else are dropped.
                if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                    sb.append(s.charAt(i));
                    // When the builder reaches 4 or 9 characters and its last one is not a space,
                    // a space goes in before that last character: "1381" becomes "138 1", and
                    // eleven typed digits end as "138 1234 5678".
                    if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            // Only text that differs from its formatted form is rewritten; formatted text goes on
            // to the lookup check.
            if (!sb.toString().equals(s.toString())) {
                // Move the cursor past an inserted or removed space
                int index = start + 1;
                // Typing a 4th digit gives s "1381", start 3, before 0: sb has a space at 3, so
                // the cursor moves to 5, after "138 1". Deleting the '1' at 4 in "138 1234 5678"
                // gives start 4, before 1: sb has '2' there, so the cursor goes to 4.
                if (sb.charAt(start) == ' ') {
                    if (before == 0) {
                        ++index;
                    } else {
                        --index;
                    }
                } else {
                    if (before == 1) {
                        --index;
                    }
                }
                // setText re-enters this watcher. The nested call sees already formatted text,
                // finds sb equal to s, does not set text again and looks the number up, so this
                // call, holding the unformatted length, stops here.
                mPhoneNumEt.setText(sb.toString());
                mPhoneNumEt.setSelection(index);
                return;
            }
            // 13 characters means 11 digits plus the two separator spaces, the length at which the
            // lookup starts.
            if (phonenum != null && phonenum.length() >= 13) {
                sendGetLocationMsg(mPhoneNumEt.getText().toString());
            } else {
                mLocationTv.setText(" ");
                if (mOnPhoneNumListener != null) {
                    mOnPhoneNumListener.onPhoneNumChanged(null);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit of the number drops the current tariff selection.
            mSelPosition = -1;
        }
    };

    /**
     * Only logs keys; returning false lets the EditText handle every key as usual.
     */
    View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            LogUtils.d(TAG, "onKey onKey: " + keyCode);
            LogUtils.d(TAG, "onKey event: " + event.toString());
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                if (mPhoneNumEt.getText() != null) {
                }
            }
            return false;
        }
    };

    /**
     * Appends to toList without clearing it, so a caller that refills a list must clear it first;
     * a null or empty source leaves toList unchanged.
     */
    protected void beanToItemsHeader(List<Flow> fromList, ArrayList<ItemsHeader>
            toList) {
        if (fromList == null || fromList.size() == 0) {
            LogUtils.d(TAG, "beanToItemsHeader fromList is null!!!");
            return;
        }
        for (int i = 0; i < fromList.size(); i++) {
            Flow flow = fromList.get(i);
            LogUtils.d(TAG, "Flow info: " + flow.toString());
            ItemsHeader tempHeader = new ItemsHeader();
            tempHeader.id = flow.getFlowId();
            // titleRes holds the flow amount as text, which updateView parses back to a number for
            // its MB or GB label.
            tempHeader.titleRes = Integer.toString(flow.getFlow());
            tempHeader.summaryRes = Integer.toString(flow.getCoin());
            tempHeader.moneyRes = Float.toString(flow.getMoney());
            tempHeader.descRes = flow.getDesc() == null ? "" : flow.getDesc();
            toList.add(tempHeader);
        }
    }

    /**
     * Marks only the item at position with type 1 and all others with 0; a position outside the
     * list leaves every item at 0 while still being stored.
     */
    protected void resetListType(ArrayList<ItemsHeader> list, int position) {
        mSelPosition = position;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).type = 0;
            if (position == i) {
                list.get(i).type = 1;
            }
        }
    }

    /**
     * Draws the item as usual, then replaces the MB/GB label with titleRes followed by the yuan
     * unit.
     */
    protected void updateView(View converView, ItemsHeader item, boolean
            bBillActivity) {
        updateView(converView, item);
        TextView tariffwidget_tariff = (TextView) converView.findViewById(R.id
                .tv_tariffwidget_tariff);
        tariffwidget_tariff.setText(item.titleRes + getString(R.string.text_unit_yuan));//yuan
    }

    protected void updateView(View converView, ItemsHeader item) {
        LinearLayout tariffwidget_rectangle = (LinearLayout) converView.findViewById(R.id
                .tv_tariffwidget_rectangle);
        TextView tariffwidget_tariff = (TextView) converView.findViewById(R.id
                .tv_tariffwidget_tariff);
        TextView tariffwidget_coin = (TextView) converView.findViewById(R.id
                .tv_tariffwidget_coin);
        LogUtils.d(TAG, "id: " + item.id + ",titleres: " + item.titleRes +
                ",moneyRes:" + item.moneyRes + ",summaryRes:" + item.summaryRes + ",descRes:" +
                item.descRes);
        int textcolor = getResources().getColor(R.color.text_main_color);
        Drawable rectangle_shape = getResources().getDrawable(R.drawable
                .split_lines_rectangle_shape);
        // Type 1, set by resetListType, picks the red text color and red border for the selected
        // item.
        if (item.type == 1) {
            textcolor = getResources().getColor(R.color.main_color_red);
            rectangle_shape = getResources().getDrawable(R.drawable
                    .red_lines_rectangle_shape);
        }
        tariffwidget_rectangle.getLayoutParams().width = mViewWidth;
        tariffwidget_rectangle.setBackgroundDrawable(rectangle_shape);
        // Amounts under 1024 keep their text with "MB", e.g. "500MB"; larger ones are divided by
        // 1024 as a float, so "2048" shows "2.0GB" and "1536" shows "1.5GB".
        float tariff = Float.parseFloat(item.titleRes);
        tariffwidget_tariff.setText(tariff < 1024 ? (item.titleRes + "MB") : (tariff / 1024 +
                "GB"));

        tariffwidget_tariff.setTextColor(textcolor);
        tariffwidget_coin.setText(item.summaryRes + getString(R.string.text_charge_coin_unit));
        tariffwidget_coin.setTextColor(textcolor);
    }

    public void setOnPhoneNumListener(OnPhoneNumChangeListener listener) {
        mOnPhoneNumListener = listener;
    }

    /**
     * Posts the lookup through the handler instead of calling the network here, and tells the
     * listener the digits-only number right after.
     */
    private void sendGetLocationMsg(String usernumber) {
        String strPhoneNum = usernumber.replaceAll(" ", "");
        Message msg = mPrivHttpHandler.obtainMessage();
        msg.what = CHARGE_GET_LOCATION;
        msg.obj = strPhoneNum;
        mPrivHttpHandler.sendMessage(msg);
        if (mOnPhoneNumListener != null) {
            mOnPhoneNumListener.onPhoneNumChanged(strPhoneNum);
        }
    }

    private Handler mPrivHttpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);
            // Runs for every message, including the one that starts the request.
            WaitingDialog.close();
            switch (msg.what) {
                case CHARGE_GET_LOCATION_SUCCESS:
                    Location location = (Location) msg.obj;
                    LogUtils.d(TAG, "mPrivHttpHandler location: " + location.toString());
                    // Builds the label as carrier, province in brackets, then city, e.g. "carrier
                    // (province) city".
                    locationDesc = location.getCarrier() + " (" + location.getProvince()
                            + ") " + location.getCity();
                    mLocationTv.setText(locationDesc);
                    break;
                case CHARGE_GET_LOCATION_ERROR:
                    LogUtils.d(TAG, "mPrivHttpHandler MR_NETWORK_ERROR: " + msg.arg1);
                    mLocationTv.setText(R.string.text_location_fail);
                    break;
                case CHARGE_GET_LOCATION:
                    mLocationTv.setText(R.string.text_location_processing);
                    // The reply comes back through mLocationHandler, which posts it to this same
                    // handler as a success or error message.
                    NetWorkRequest.getLocationByPhone(getApplicationContext(),
                            ((String) msg.obj).replaceAll(" ", ""), mLocationHandler);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards both outcomes to mPrivHttpHandler so the label is updated in handleMessage rather
     * than in the callback.
     */
    protected CyvoRiaResponseHandler mLocationHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, CHARGE_GET_LOCATION_SUCCESS, statusCode,
                    object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, CHARGE_GET_LOCATION_ERROR, errCode, errMsg);
        }
    };

    protected CyvoRiaResponseHandler mGetDiscountHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Object object) {
            String sprompt = getString(R.string.text_mr_prompt);
            String sfinalprompt = String.format(sprompt, (String) object);
            mDiscountPromptTv.setText(sfinalprompt);
        }

        // On failure the default prompt set in onCreate stays visible.
        @Override
        public void onError(int errCode, String errMsg) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful contact pick is handled; a cancelled pick leaves the field unchanged.
        if (requestCode == PICK_CONTACT_REQUEST) {
            if (resultCode == RESULT_OK) {
                LogUtils.d(TAG, "onActivityResult data: " + data.getData());
                Uri contactData = data.getData();
                ContentResolver contentResolver = getContentResolver();
                String usernumber = ContactsActivity.getContactByUri(this, contentResolver,
                        contactData);
                if (usernumber != null && usernumber.length() > 0) {
                    // Strips every non-digit and keeps the last 11 digits, so "+86 138-1234-5678"
                    // becomes "8613812345678" and then "13812345678". The setText goes through the
                    // watcher, which formats and looks it up.
                    String strPhone = usernumber.replaceAll("\\D+", "");
                    if (strPhone.length() >= 11) {
                        String str = strPhone.substring(strPhone.length() - 11, strPhone.length());
                        mPhoneNumEt.setText(str);
                    } else {
                        mPhoneNumEt.setText(strPhone);
                    }
                    mPhoneNumEt.setSelection(mPhoneNumEt.getText().length());
                }
            }
        }
    }

    /**
     * Each known code records itself in isDialog before showing a WarningDialog with request code
     * 0 and no background; both dialogs use the same layout with different texts.
     */
    protected void popupDialog(int code) {
        if (code == TRAFFIC_ERROR_DIALOG) {
            isDialog = TRAFFIC_ERROR_DIALOG;
            int requestCode = 0;
            String title = getString(R.string.text_gain_failure);
            int bgResId = 0;
            String description = getString(R.string.text_again_gain);
            String subDescription = null;
            String leftBtnText = getString(R.string.text_confirm);
            String rightBtnText = getString(R.string.text_cancel);
            WarningDialog.show(this, requestCode, bgResId, title, description, subDescription, leftBtnText, rightBtnText);
        } else if (code == PASSWORD_ERROR_DIALOG) {
            isDialog = PASSWORD_ERROR_DIALOG;
            int requestCode = 0;
            String title = getString(R.string.text_verify_pwd_fail_title);
            int bgResId = 0;
            String description = getString(R.string.text_verify_pwd_fail_des);
            String subDescription = null;
            String leftBtnText = getString(R.string.text_verify_pwd_fail_left_btntext);
            String rightBtnText = getString(R.string.text_verify_pwd_fail_right_btntext);
            WarningDialog.show(this, requestCode, bgResId, title, description, subDescription, leftBtnText, rightBtnText);
        }
    }
}
