/*
 * Lets the logged-in user make a coin red envelope and hand it out. A tap on the make button
 * checks the input and the balance, then asks for a password. The password dialog's result is
 * hashed and verified, and a passing check creates the envelope. mPrivHttpHandler then stores the
 * envelope, refreshes the balance and opens a menu of sending channels. A channel either shares
 * the envelope URL through the Wx or Qq entry, or opens a friend or contact chooser whose result
 * sends the envelope and finishes the activity on success. Dialogs, menus and choosers all report
 * back through onActivityResult, keyed by an "itemId" extra.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.Constant.NetWorkCode;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.QqShareEntity;
import cn.cyvoria.mobilerover.bean.Red;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.bean.WxShareEntity;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.org.qq.BaseUiListener;
import cn.cyvoria.mobilerover.org.qq.QqEntry;
import cn.cyvoria.mobilerover.org.wx.WxEntry;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MD5Utils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import java.util.ArrayList;

public class RedEnvelopActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "RedEnvelopActivity";
    private static final String REDENVELOP_TITLE_INFO = "兑换流量红包";
    private static final String REDENVELOP_DESCRIPTION_INFO = "抢红包，兑流量!";

    private static final int PICK_CONTACT_REQUEST = 1;
    /**
     * Values for msg.what on mPrivHttpHandler; the network callbacks map their outcome onto these
     * so all UI follow-up runs in one switch.
     */
    private static final int REDENVELOP_CREAT_ERR = 0;
    private static final int REDENVELOP_CREAT_SUCCESS = 1;
    private static final int REDENVELOP_SEND_SUCCESS = 2;

    private ArrayList<String> mPhoneNumArray = new ArrayList<String>();

    private EditText etEnvelopCount;
    private EditText etCoinCount;
    private TextView tvEnvelopCoin;

    private User mUser;
    private Red mRedEnvelop;

    /**
     * Central UI step for the create and send results. It always closes the waiting dialog first,
     * which also ends the one opened before password verification, since a successful verification
     * leads straight into the create request with no close of its own.
     */
    private Handler mPrivHttpHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);
            WaitingDialog.close();
            switch (msg.what) {
                case REDENVELOP_CREAT_ERR:
                    MyUtils.showToast(RedEnvelopActivity.this, getString(R.string.text_make_envelop_fail));
                    break;
                case REDENVELOP_CREAT_SUCCESS:
                    // The created envelope is kept for later sends and shares. Its code and URL
                    // are needed after the user picks a channel from the popup shown just below.
                    mRedEnvelop = (Red) msg.obj;
                    LogUtils.d(TAG, "mPrivHttpHandler redEnvelop: " + mRedEnvelop.toString());
                    // The create request spends coins, so the balance is fetched again;
                    // mGetAllcoinHandler writes it to the label and to AppContext.
                    NetWorkRequest.getAllCoin(getApplicationContext(), mGetAllcoinHandler);
                    PopupMenuActivity.show(RedEnvelopActivity.this, MRIntents.ACTION_SHOW_POPUP_RED_ENVELOP,
                            0, R.xml.popup_redenvelop_items);
                    break;
                case REDENVELOP_SEND_SUCCESS:
                    finish();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Forwards the create outcome to mPrivHttpHandler, where a success carries the Red object in
     * msg.obj and an error carries the message string.
     */
    protected CyvoRiaResponseHandler mRedEnvelopCreatHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int code, Object obj) {
            obtainPrivHandlerMessage(mPrivHttpHandler, REDENVELOP_CREAT_SUCCESS, code, obj);
        };
        @Override
        public void onError(int code, String msg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, REDENVELOP_CREAT_ERR, code, msg);
        };
    };

    /**
     * Handles sending to app friends. Success shows a toast and then finishes the activity through
     * REDENVELOP_SEND_SUCCESS; failure only shows a toast, so the user can pick another channel.
     */
    protected CyvoRiaResponseHandler mRedEnvelopSendHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int code, Object obj) {
            MyUtils.showToast(RedEnvelopActivity.this, getString(R.string.text_make_envelop_send_success));
            obtainPrivHandlerMessage(mPrivHttpHandler, REDENVELOP_SEND_SUCCESS, code, obj);
        };
        @Override
        public void onError(int code, String msg) {
            MyUtils.showToast(RedEnvelopActivity.this, getString(R.string.text_make_envelop_send_fail));
        };
    };

    /**
     * Same handling as mRedEnvelopSendHandler, but for the request that sends the envelope by
     * message to chosen phone numbers.
     */
    protected CyvoRiaResponseHandler mRedEnvelopMsgHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int code, Object obj) {
            MyUtils.showToast(RedEnvelopActivity.this, getString(R.string.text_make_envelop_send_success));
            obtainPrivHandlerMessage(mPrivHttpHandler, REDENVELOP_SEND_SUCCESS, code, obj);
        };
        @Override
        public void onError(int code, String msg) {
            MyUtils.showToast(RedEnvelopActivity.this, getString(R.string.text_make_envelop_send_fail));
        };
    };

    /**
     * Receives the password check started from onActivityResult. Only a passing check goes on to
     * create the envelope.
     */
    private CyvoRiaResponseHandler mVerifyPasswdHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int code, Object obj) {
            // Reads the counts again from the fields rather than reusing the values checked in
            // onClick. These fields already passed the parse and range checks before the password
            // dialog opened.
            NetWorkRequest.createRedPackage(RedEnvelopActivity.this, Integer.parseInt(etCoinCount.getText().toString()),
                    Integer.parseInt(etEnvelopCount.getText().toString()), mRedEnvelopCreatHandler);
        }

        @Override
        public void onError(int code, String msg) {
            LogUtils.d(TAG, "mVerifyPasswdHandler onError: "+code);
            // The waiting dialog is closed here on every error path, because mPrivHttpHandler,
            // which normally closes it, is never reached.
            WaitingDialog.close();
            switch (code) {
                // A wrong password opens a warning dialog. Its right button reopens the password
                // dialog and its left button goes to password recovery; both are handled in
                // onActivityResult.
                case NetWorkCode.PASSWD_NOT_CONSISTENT:
                    WarningDialog.show(RedEnvelopActivity.this, 0, 0, getString(R.string.text_verify_pwd_fail_title), getString(R.string.text_make_envelop_dialog_warn_des), null,
                            getString(R.string.text_verify_pwd_fail_left_btntext), getString(R.string.text_verify_pwd_fail_right_btntext));
                    break;
                case NetWorkCode.NETWORK_ERROR:
                    MyUtils.showToast(RedEnvelopActivity.this, getString(R.string.text_networt_exception));
                    break;
                default:
                    showHttpResult(code);
                    break;
            }
        }
    };

    /**
     * Updates the balance after an envelope is created. Errors are ignored, so the label keeps its
     * last value.
     */
    protected CyvoRiaResponseHandler mGetAllcoinHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onError(int code, String msg) {
        }

        @Override
        public void onSuccess(int code, Object obj) {
            // Unboxes obj, so the response object must be an Integer, for example 1200, which
            // shows as "1200" followed by the coin unit string.
            final int allcoin = (int) obj;
            ((TextView)findViewById(R.id.tv_envelop_coin)).setText(Integer.toString(allcoin) + getString(R.string.text_unit_coin));
            // Also stores the new balance on the shared login user, so that onResume and the
            // balance check in onClick see it.
            AppContext.getInstance().updateUserCoinInfo(allcoin);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_red_envelop, R.string.text_red_envelop);

        initView();
        setListener();

        startSlideFinish(findViewById(R.id.ll_redenvlop_slidingview));
    }

    public void initView() {
        final TextView notenough = (TextView) findViewById(R.id.tv_not_enough);
        notenough.setOnClickListener(this);

        tvEnvelopCoin = (TextView)findViewById(R.id.tv_envelop_coin);
        etEnvelopCount = (EditText)findViewById(R.id.et_envelop_count);
        etCoinCount = (EditText)findViewById(R.id.et_coin_count);

        final ImageButton mTitleHintBtn = (ImageButton)findViewById(R.id.iv_btn_next);
        mTitleHintBtn.setVisibility(View.VISIBLE);
        mTitleHintBtn.setImageResource(R.mipmap.ic_btn_help);
        mTitleHintBtn.setOnClickListener(this);
    }


    public void setListener() {
        final Button btnMakeEnvelop = (Button)findViewById(R.id.btn_make_envelop);
        btnMakeEnvelop.setOnClickListener(this);

        final TextView tvInviteFriendList = (TextView)findViewById(R.id.tv_info_tag);
        tvInviteFriendList.setOnClickListener(this);

        final TextView tvInviteFriendList_2 = (TextView)findViewById(R.id.tv_info_tag2);
        tvInviteFriendList_2.setOnClickListener(this);

        // Keeps the balance label in step with coin changes reported through BaseActivity's
        // data-change callback.
        setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onCoinCountChange(int allcoin) {
                tvEnvelopCoin.setText(allcoin + getString(R.string.text_unit_coin));
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The login user is reloaded on every resume, so a balance changed elsewhere (for example
        // after the charge screen opened from tv_not_enough) is both shown and used by the balance
        // check in onClick.
        mUser = AppContext.getInstance().getLoginUser();
        LogUtils.d(TAG, "initViewData user: "+mUser.toString());
        tvEnvelopCoin.setText(mUser.getCoin() + getString(R.string.text_unit_coin));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both hint labels move focus to their field and force the soft keyboard open, so the
            // user can type without tapping the field itself.
            case R.id.tv_info_tag:
                etEnvelopCount.setFocusable(true);
                etEnvelopCount.requestFocus();

                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.tv_info_tag2:
                etCoinCount.setFocusable(true);
                etCoinCount.requestFocus();

                final InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.tv_not_enough:
                startNewActivity(ChargeCoinActivity.class);
                break;
            case R.id.btn_make_envelop:
                // The checks run in this order, and the first failure shows its toast and stops:
                // network, empty fields, envelope count, coin count, count against coins, then
                // balance.
                Boolean hasNetWork = AppContext.getInstance().hasNetWork();
                if (!hasNetWork) {
                    MyUtils.showToast(this, getString(R.string.text_networt_exception));
                    break;
                }

                // Both fields must be non-empty before parseInt runs below.
                if (etCoinCount.getText() == null || etCoinCount.getText().toString().equals("") ||
                        etEnvelopCount.getText() == null || etEnvelopCount.getText().toString().equals("")) {
                    MyUtils.showToast(this, getString(R.string.text_make_envelop_input_empty));
                    break;
                }

                int envelopCount = Integer.parseInt(etEnvelopCount.getText().toString());
                int coinCount = Integer.parseInt(etCoinCount.getText().toString());
                // Allows 1 to 100 envelopes: 0 and 101 are rejected, 100 passes.
                if (envelopCount == 0 || envelopCount > 100) {
                    MyUtils.showToast(this, getString(R.string.text_make_envelop_count_error));
                    break;
                }

                // Allows up to 5000 coins: 5000 passes and 5001 is rejected.
                if (coinCount == 0 || coinCount > 5000) {
                    MyUtils.showToast(this, getString(R.string.text_make_envelop_coin_count_error));
                    break;
                }

                // There cannot be more envelopes than coins. For example, 10 envelopes with 5
                // coins is rejected, while 5 envelopes with 10 coins passes.
                if (envelopCount > coinCount) {
                    MyUtils.showToast(this, getString(R.string.text_make_envelop_count_over));
                    break;
                }

                // Compares against the balance loaded in onResume. With a balance of 300, a
                // request for 500 coins is refused here, before any network call.
                if (coinCount > mUser.getCoin()) {
                    MyUtils.showToast(this, getString(R.string.text_show_coin_not_enough));
                    break;
                }

                // The password dialog returns through onActivityResult with itemId
                // btn_input_dialog_ok; the envelope is created only after that.
                showPwdDialog();
                break;
            case R.id.iv_btn_next:
                IntroduceActivity.startIntroduceActivity(this, MRIntents.ACTION_OPEN_WEBVIEW, NetWorkRequest.getRedEnvelopDescUrl(), "");
                break;
            default:
                break;
        }
    }

    private void showPwdDialog() {
        String strafficinfo  = getString(R.string.text_make_envelop_dialog_pwd_des);
        // Fills the coin amount the user typed into the dialog's description format.
        String description = String.format(strafficinfo, etCoinCount.getText().toString());
        InputDialog.show(this, MRIntents.ACTION_SHOW_INPUT_BUY, 0, description);
    }

    private void inviteFromWechat(int type) {
        // Until an envelope exists, a fixed fallback URL is shared instead of the envelope URL.
        // The type argument comes from the menu item, which passes 0 or 1.
        final WxShareEntity entity = new WxShareEntity(mRedEnvelop != null ? mRedEnvelop.getRedUrl():"www.baidu.com",
                REDENVELOP_TITLE_INFO,REDENVELOP_DESCRIPTION_INFO,
                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher), type);
        final WxEntry wx = new WxEntry(getApplicationContext(), entity);
        wx.sendToWx();
    }

    private void inviteFromQQ(int type) {
        // Like inviteFromWechat, it falls back to a fixed URL when no envelope was created, and
        // uses a fixed image URL for the share.
        final QqShareEntity entity = new QqShareEntity(mRedEnvelop != null ? mRedEnvelop.getRedUrl() : "http://www.baidu.com",
                REDENVELOP_TITLE_INFO, REDENVELOP_DESCRIPTION_INFO,
                "http://media.example/tuliu.png", type);
        final QqEntry qq = new QqEntry(RedEnvelopActivity.this, entity);
        qq.sendToQq(new BaseUiListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 0, RESULT_OK and non-null data are handled. The friend
        // and contact choosers below are started with request code 0 for this reason.
        if ((requestCode != 0) || resultCode != RESULT_OK || data == null) {
            LogUtils.d(TAG, "onActivityResult Result not correct!!! return!");
            return;
        }

        // Every handled result must carry an Integer "itemId" extra naming the button or menu item
        // that closed the dialog, popup or chooser.
        int itemId = (Integer) data.getExtras().get("itemId");
        switch (itemId) {
            // The chooser receives the envelope count as "needCount". It returns its selection
            // with itemId btn_friend_send_red_envelop, or btn_invite_friend for the contact
            // chooser.
            case R.id.send_by_mr:
                final Intent intent = new Intent(this, FriendActivity.class);
                intent.setAction(MRIntents.ACTION_CHOOSE_MR_FRIEND);
                intent.putExtra("needCount", Integer.parseInt(etEnvelopCount.getText().toString()));
                startActivityForResult(intent, 0);
                break;
            case R.id.send_by_wx:
                inviteFromWechat(0);
                break;
            case R.id.send_by_wx_group:
                inviteFromWechat(1);
                break;
            case R.id.send_by_qq:
                inviteFromQQ(0);
                break;
            case R.id.send_by_pb:
                final Intent pickintent = new Intent(this, ContactsActivity.class);
                pickintent.setAction(MRIntents.ACTION_CHOOSE_CONTACT_LIST);
                pickintent.putExtra("needCount", Integer.parseInt(etEnvelopCount.getText().toString()));
                startActivityForResult(pickintent, 0);
                break;
            // The friend chooser returns a list of Integer ids, which are sent with the envelope
            // code. mRedEnvelop was set before the popup that leads here was shown.
            case R.id.btn_friend_send_red_envelop: {
                ArrayList<Integer> list = (ArrayList)data.getExtras().get("choosedlist");
                NetWorkRequest.sendRedPackageToFriends(getApplicationContext(), list, mRedEnvelop.getCode(), mRedEnvelopSendHandler);
                break;
            }
            case R.id.btn_invite_friend:{
                ArrayList<String> list = (ArrayList)data.getExtras().get("choosedlist");
                // The contact chooser returns phone-number strings, which are sent with the
                // envelope code and the fixed type argument 2.
                NetWorkRequest.sendMessageToPhoneList(this, 2, list,mRedEnvelop.getCode(), mRedEnvelopMsgHandler);
                break;
            }
            case R.id.btn_input_dialog_ok:
                LogUtils.d(TAG, "onActivityResult btn_input_dialog_ok");

                // This waiting dialog stays open through verification and, on success, through
                // envelope creation. It is closed in mPrivHttpHandler or in mVerifyPasswdHandler's
                // error path.
                WaitingDialog.open(this);
                final User user = AppContext.getInstance().getLoginUser();
                // The password is never sent as typed: the user's phone number is joined with the
                // typed password, and the MD5 of that string is what gets verified.
                final String encryptPassword = MD5Utils.encrypt(user.getPhoneNum()+ (String)data.getExtras().get("password"));
                NetWorkRequest.verifyPasswd(getApplicationContext(), encryptPassword, mVerifyPasswdHandler);
                break;
            // The right button of the wrong-password warning lets the user try the password again.
            case R.id.btn_warning_dialog_right:
                showPwdDialog();
                break;
            // The left button of the wrong-password warning opens password recovery instead.
            case R.id.btn_warning_dialog_left:
                startNewActivity(ForgetPasswordActivity.class);
                break;
            default:
                break;
        }
    }

}
