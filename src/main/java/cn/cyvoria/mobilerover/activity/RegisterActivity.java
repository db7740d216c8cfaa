/*
 * Drives the sign-up screen: the user first asks for an SMS verification code for a phone number,
 * then submits phone, code, nickname, password and invitation code. The two response handlers only
 * forward network results as messages to mPrivHttpHandler. That handler updates the views, runs
 * the resend countdown by posting EVENT_RPS_UPDATE to itself once a second, and after a successful
 * registration saves the returned User and opens MainActivity. The time of the last code request
 * is kept as an AppContext property, so a later tap can resume the countdown instead of starting
 * it over, and finish() drops any pending countdown tick.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.Constant.NetWorkCode;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MD5Utils;
import cn.cyvoria.mobilerover.utils.MyUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";

    /**
     * Result of the verification-code request. Both branches pass the outcome to mPrivHttpHandler,
     * which reads the code from arg1 and the payload from obj.
     */
    protected CyvoRiaResponseHandler mSecurityCodeHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onError(int errCode, String errMsg) {
            // No code was sent, so unless a countdown runs the button takes taps again.
            if (!mPrivHttpHandler.hasMessages(EVENT_RPS_UPDATE)) {
                setGetPasswordText(true);
            }
            obtainPrivHandlerMessage(mPrivHttpHandler, GET_SECURITYCODE_FALIED, errCode, errMsg);
        }

        @Override
        public void onSuccess(int statusCode, Object object) {
            // On success the handler records the send time and (re)starts the countdown.
            obtainPrivHandlerMessage(mPrivHttpHandler, GET_SECURITYCODE_SUCCESS, statusCode, object);
        }
    };
    /**
     * Result of the registration request. On success the payload is later cast to User, so the
     * request must deliver a User object.
     */
    protected CyvoRiaResponseHandler mRegisterHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, REGISTER_FALIED, errCode, errMsg);
        }

        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, REGISTER_SUCCESS, statusCode, object);
        }
    };
    private EditText etPhoneNum;
    private EditText etSecurityCode;
    private EditText etNickName;
    private EditText etPassword;
    private EditText etPasswordAgain;
    private EditText etInvitationCode;
    private TextView tvUserAgreement;
    private Button btnCommit;
    private Button btnGetSmsCode;
    /**
     * Trimmed copies of the inputs, filled by getEtstring() before validation. The code button
     * also sets strPhoneNum on its own.
     */
    private String strPhoneNum;
    private String strSecurityCode;
    private String strNickName;
    private String strPwd1;
    private String strPwd2;
    private String strInvitationCode;
    private Context mContext;

    /**
     * Message codes for mPrivHttpHandler. They are kept apart from EVENT_RPS_UPDATE (200) because
     * all of them share one switch.
     */
    private static final int GET_SECURITYCODE_FALIED = 0;
    private static final int GET_SECURITYCODE_SUCCESS = 1;
    private static final int REGISTER_FALIED = 2;
    private static final int REGISTER_SUCCESS = 3;

    /**
     * Seconds left before another code may be requested. It is reset on each code tap and lowered
     * by one on every tick.
     */
    private int mRpsCount;
    public static final int EVENT_RPS_UPDATE = 200;
    private String currentHandler = "getSecurityCode";

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so this
     * switch runs there and may change views.
     */
    private Handler mPrivHttpHandler = new Handler() {

        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
            case GET_SECURITYCODE_FALIED:
                showServerError(msg.arg1);
                break;

            case GET_SECURITYCODE_SUCCESS:
                LogUtils.d(TAG, "get securitycode success: " + msg.what);
                AppContext.getInstance().setProperty(MRConstants.Security_Code_TIME_KEY,
                        String.valueOf(System.currentTimeMillis()));
                // A countdown resumed by the tap would otherwise run beside this one.
                mPrivHttpHandler.removeMessages(EVENT_RPS_UPDATE);
                mPrivHttpHandler.sendEmptyMessage(EVENT_RPS_UPDATE);
                break;

            case EVENT_RPS_UPDATE:
                // The count is decremented before it is shown. Starting from 3, the ticks show
                // "2s" and "1s", and the third tick reaches 0, enables the button and restores its
                // normal label.
                btnGetSmsCode.setText(getString(R.string.text_reget_security_code) + (--mRpsCount) + "s");
                if (mRpsCount <= 0) {
                    setGetPasswordText(true);
                    btnGetSmsCode.setText(R.string.text_get_security_code);
                } else {
                    // Re-posting every 1000 ms keeps a single tick chain alive until the count
                    // reaches zero.
                    mPrivHttpHandler.sendEmptyMessageDelayed(EVENT_RPS_UPDATE, 1000);
                }
                break;

            case REGISTER_FALIED:
                // Closes the waiting dialog opened on commit; the success branch does the same.
                WaitingDialog.close();
                showServerError(msg.arg1);
                break;

            case REGISTER_SUCCESS:
                User user = (User) msg.obj;
                LogUtils.d(TAG, "mPrivHttpHandler user: " + user.toString());
                AppContext.getInstance().saveUserInfo(user);
                WaitingDialog.close();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                // finish() also removes pending countdown ticks.
                finish();
                break;

            // Any other code is handled like a registration error.
            default:
                WaitingDialog.close();
                showServerError(msg.arg1);
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the layout and the title string to the BaseActivity overload.
        super.onCreate(savedInstanceState, R.layout.activity_register, R.string.text_register);
        mContext = this;
        // initView must run before setListener, which uses the views it looks up.
        initView();
        setListener();
        startSlideFinish(findViewById(R.id.ll_register_slidingview));
    }

    protected void initView() {
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etSecurityCode = (EditText) findViewById(R.id.et_security_code);
        etNickName = (EditText) findViewById(R.id.et_nickname);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPasswordAgain = (EditText) findViewById(R.id.et_password_again);
        etInvitationCode = (EditText) findViewById(R.id.et_invitation_code);
        tvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
    }

    private void setListener() {
        // mBtnBack comes from BaseActivity; its click reaches the btn_back case below.
        mBtnBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        btnGetSmsCode.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
    }

    /**
     * Enables or disables the code button and switches its text colour to match: white when it can
     * be tapped, the summary colour when it cannot.
     */
    private void setGetPasswordText(boolean clickable) {
        int id = clickable ? R.color.btn_pressed_text_color_white : R.color.text_summary_color;
        btnGetSmsCode.setClickable(clickable);
        btnGetSmsCode.setTextColor(getResources().getColor(id));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Code request: validate the phone number and the network, disable the button, possibly
        // resume a running countdown, then send the request.
        case R.id.btn_get_sms_code:
            strPhoneNum = etPhoneNum.getText().toString().trim();
            if (TextUtils.isEmpty(strPhoneNum)) {
                MyUtils.showToast(this, getString(R.string.text_emtpy_phone_num));
                return;
            }
            if (!MyUtils.checkMobilePhoneNnm(strPhoneNum)) {
                MyUtils.showToast(this, getString(R.string.text_error_phone_num));
                return;
            }
            LogUtils.d(TAG, "PhoneNnm  ==" + strPhoneNum);
            Boolean hasNetWork = AppContext.getInstance().hasNetWork();
            if (!hasNetWork) {
                MyUtils.showToast(this, getString(R.string.text_networt_exception));
                return;
            }
            // Clears any earlier code so a stale one is not submitted with the new request.
            etSecurityCode.setText("");
            mRpsCount = MRConstants.GET_DYNAMIC_PASSWORD_RPS;
            // The count is reset to the full limit and the button is disabled before the request,
            // so a second tap cannot send again while this one is pending.
            setGetPasswordText(false);

            // resume the resend countdown if a code was requested less than 120s ago
            String saveStamp = AppContext.getInstance().getProperty(MRConstants.Security_Code_TIME_KEY);
            if (saveStamp != null) {
                // Integer division truncates to whole seconds. With a limit of 60 and a stamp
                // taken 20.7 s ago, timeSpan is 20, the count becomes 40, and the first tick shows
                // 39s.
                long lastStamp = Long.parseLong(saveStamp);
                long timeSpan = (System.currentTimeMillis() - lastStamp) / 1000;
                LogUtils.d(TAG, "@@　timeSpan ：" + timeSpan);
                if (timeSpan < MRConstants.GET_DYNAMIC_PASSWORD_RPS) {
                    mRpsCount -= timeSpan;
                    mPrivHttpHandler.sendEmptyMessage(EVENT_RPS_UPDATE);
                }
            }
            // The request is sent even while a resumed countdown runs. On success the pending tick
            // is removed and a new chain continues from the current count.
            NetWorkRequest.getVerifyCode(this, strPhoneNum, mSecurityCodeHandler);
            break;

        case R.id.btn_commit:
            // Must run before check(), which reads only the string fields.
            getEtstring();
            if (!check()) {
                return;
            }
            LogUtils.d(TAG, "PhoneNnm ==" + strPhoneNum);
            // The format check comes after check(), so empty or mismatched passwords are reported
            // first.
            if (!checkPassword(strPwd1)) {
                MyUtils.showToast(this, getString(R.string.text_pwd_illegal));
                return;
            }
            // The dialog stays open until REGISTER_FALIED or REGISTER_SUCCESS closes it.
            WaitingDialog.open(this);
            String data = strPhoneNum + strPwd1;
            // The password is sent as the MD5 of the phone number followed by the password, so the
            // same password gives a different hash for each number.
            String password = MD5Utils.encrypt(data);
            NetWorkRequest.resigter(mContext, strPhoneNum, strSecurityCode, strNickName, password, strInvitationCode,
                    mRegisterHandler);
            break;

        case R.id.tv_user_agreement:
            IntroduceActivity.startIntroduceActivity(this, MRIntents.ACTION_INTRODUCTION_AGREE,
                    NetWorkRequest.getUserAgreeUrl(), getString(R.string.text_sub_settings_about_user_agreement));
            break;

        case R.id.btn_back:
            finish();
            break;

        default:
            break;
        }

    }

    /**
     * Checks run in order and only the first failure is shown as a toast. The nickname and the
     * invitation code are not required.
     */
    private boolean check() {
        if (TextUtils.isEmpty(strPhoneNum)) {
            MyUtils.showToast(this, getString(R.string.text_emtpy_phone_num));
            return false;
        } else if (TextUtils.isEmpty(strSecurityCode)) {
            MyUtils.showToast(this, getString(R.string.text_emtpy_code));
            return false;
        } else if (TextUtils.isEmpty(strPwd1) && TextUtils.isEmpty(strPwd2)) {
            MyUtils.showToast(this, getString(R.string.text_emtpy_pwd));
            return false;
        } else if (!strPwd1.equals(strPwd2)) {
            MyUtils.showToast(this, getString(R.string.text_pwd_inconformity));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Values are trimmed, so leading or trailing spaces in the passwords are dropped before
     * comparison and hashing.
     */
    private void getEtstring() {
        strPhoneNum = etPhoneNum.getText().toString().trim();
        strSecurityCode = etSecurityCode.getText().toString().trim();
        strNickName = etNickName.getText().toString().trim();
        strPwd1 = etPassword.getText().toString().trim();
        strPwd2 = etPasswordAgain.getText().toString().trim();
        strInvitationCode = etInvitationCode.getText().toString().trim();

    }

    private void saveUserPassword(String strText) {

    }

    /**
     * Accepts 6 to 20 characters, each a digit, an ASCII letter or one of the listed symbols. For
     * example "abc123" passes, while "abc12" (too short) and "abc 123" (space) fail.
     */
    private boolean checkPassword(String strPwd) {
        return strPwd.matches("^[0-9a-zA-Z:;&#@=_~%\\?\\/\\.\\,\\+\\-]{6,20}$");
    }

    private void getSecurityCode() {

    }

    /**
     * Removing the ticks keeps the countdown from touching the button after the activity has
     * finished.
     */
    @Override
    public void finish() {
        super.finish();
        mPrivHttpHandler.removeMessages(EVENT_RPS_UPDATE);
    }

    /**
     * Maps server error codes to toast messages.
     */
    private void showServerError(int errCode) {
        switch (errCode) {
        case NetWorkCode.VERIFY_CODE_NULL:
            MyUtils.showToast(this, getString(R.string.text_verify_code_null));
            break;
        case NetWorkCode.CODE_CANNOT_RESEND:
            MyUtils.showToast(this, getString(R.string.text_code_cannot_resend));
            break;
        case NetWorkCode.VERIFYCODE_NOT_CORRECT:
            MyUtils.showToast(this, getString(R.string.text_verifycode_not_correct));
            break;
        case NetWorkCode.PHONE_ALREADY_REGISTERED:
            MyUtils.showToast(this, getString(R.string.text_phone_already_registered));
            break;
        case NetWorkCode.PHONE_NOT_CORRECT:
            MyUtils.showToast(this, getString(R.string.text_phone_not_correct));
            break;
        case NetWorkCode.PASSWD_NOT_CONSISTENT:
            MyUtils.showToast(this, getString(R.string.text_passwd_not_consistent));
            break;
        case NetWorkCode.NETWORK_ERROR:
            MyUtils.showToast(this, getString(R.string.text_networt_exception));
            break;
        // An unmapped code shows the generic text with the code in angle brackets, e.g. "<1234>".
        default:
            MyUtils.showToast(this, getString(R.string.text_error_not_handled) + "<" + errCode + ">");
            break;
        }
    }
}
