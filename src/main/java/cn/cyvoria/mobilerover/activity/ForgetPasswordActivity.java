/*
 * Runs the forgotten-password flow: it requests an SMS code for a phone number, submits that code
 * with a new password, and on success logs in again automatically. The network callbacks in
 * mSecurityCodeHandler and mCommitHandler never touch views; they only forward to
 * mPrivHttpHandler, and that handler does all UI work on the main thread. The same handler drives
 * the resend countdown by posting EVENT_RPS_UPDATE to itself once a second. mRpsCount holds the
 * shared count of seconds left. The time of the last successful send is kept in AppContext so the
 * wait carries over when the screen is reopened.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.Constant.NetWorkCode;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MD5Utils;
import cn.cyvoria.mobilerover.utils.MyUtils;

public class ForgetPasswordActivity extends BaseActivity implements OnClickListener{

	private static final String TAG = ForgetPasswordActivity.class.getSimpleName();
	/**
	 * Kept apart from the response codes 0 to 3 so that countdown ticks never clash with them in
	 * the shared handler.
	 */
	public static final int EVENT_RPS_UPDATE = 200;

	private static final int GET_SECURITYCODE_ERR = 0;
	private static final int GET_SECURITYCODE_SUCCESS = 1;
	private static final int MODIFY_PASS_ERR = 2;
	private static final int MODIFY_PASS_SUCCESS = 3;

	private EditText mEtPhoneNum;
	private EditText mEtSecurityCode;
	private EditText mEtPassword;
	private EditText mEtPasswordAgain;
	private Button mBtnCommit;
	private Button mBtnGetSmsCode;
	
	/**
	 * Seconds left before another code may be requested; onClick sets it, and only
	 * EVENT_RPS_UPDATE ticks lower it.
	 */
	private int mRpsCount;
	
	private String strPhoneNum;
	private String strSecurityCode;
	private String strPwd1,strPwd2;

	/**
	 * Created during field initialisation on the main thread, so it runs on the main looper and
	 * its cases may update views.
	 */
	private Handler mPrivHttpHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtils.d(TAG, "msg.what: "+msg.what);
			switch (msg.what) {
			case GET_SECURITYCODE_ERR:
				WaitingDialog.close();
				showServerError(msg.arg1);
				break;
			case GET_SECURITYCODE_SUCCESS:
				LogUtils.d(TAG, "get securitycode success: "+msg.what);
				AppContext appContext=AppContext.getInstance();
				// onClick later subtracts this timestamp from the clock to resume the countdown
				// instead of allowing an immediate resend.
				appContext.setProperty(MRConstants.Security_Code_TIME_KEY, String.valueOf(System.currentTimeMillis()));
				// A countdown resumed by the tap would otherwise run beside this one.
				mPrivHttpHandler.removeMessages(EVENT_RPS_UPDATE);
				mPrivHttpHandler.sendEmptyMessage(EVENT_RPS_UPDATE);
				break;
			case MODIFY_PASS_ERR:
				WaitingDialog.close();
				showServerError(msg.arg1);
				break;
			case MODIFY_PASS_SUCCESS:
				WaitingDialog.close();
				// msg.obj is the User from the reset response; its phone number and password are
				// reused for the automatic login below.
				User user = (User) msg.obj;
				LogUtils.d(TAG, "mPrivHttpHandler user: "+user.toString());
				MyUtils.showToast(ForgetPasswordActivity.this, getString(R.string.text_save_success));
				
				NetWorkRequest.login(ForgetPasswordActivity.this, user.getPhoneNum(), user.getPwd(), new CyvoRiaResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Object object) {
						User user = (User)object;
						AppContext.getInstance().saveUserInfo(user);
						finish();
					}

					@Override
					public void onError(int errCode, String errMsg) {
						// If the automatic login fails, LoginActivity is opened instead of calling
						// finish().
						startNewActivity(LoginActivity.class);
					}
				});
				break;
			case EVENT_RPS_UPDATE:
				// Decrements before displaying, so a count of 3 shows 2s. At 0 the label is
				// replaced at once by the original text and the button is enabled again; no
				// further tick is posted, which ends the chain.
				mBtnGetSmsCode.setText(getString(R.string.text_reget_security_code)+(--mRpsCount) +"s");
				if(mRpsCount <= 0) {
					setGetPasswordText(true);
					mBtnGetSmsCode.setText(R.string.text_get_security_code);
				} else {
					mPrivHttpHandler.sendEmptyMessageDelayed(EVENT_RPS_UPDATE, 1000);
				}
				break;
			// Any other code is handled like a failed request: the waiting dialog closes and the
			// error is shown.
			default:
				WaitingDialog.close();
				showServerError(msg.arg1);
			}
		}
	};

	// 请求响应后操作 控件
	protected CyvoRiaResponseHandler mSecurityCodeHandler = new CyvoRiaResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Object object) {
			// Only forwards the result; the timestamp and countdown start happen in the
			// GET_SECURITYCODE_SUCCESS case.
			obtainPrivHandlerMessage(mPrivHttpHandler,GET_SECURITYCODE_SUCCESS, statusCode, object);
		}
		
		@Override
		public void onError(int errCode, String errMsg) {
			// No code was sent, so unless a countdown runs the button takes taps again.
			if (!mPrivHttpHandler.hasMessages(EVENT_RPS_UPDATE)) {
				setGetPasswordText(true);
			}
			obtainPrivHandlerMessage(mPrivHttpHandler,GET_SECURITYCODE_ERR, errCode, errMsg);
		}	
	};
	
	protected CyvoRiaResponseHandler mCommitHandler = new CyvoRiaResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Object object) {
			obtainPrivHandlerMessage(mPrivHttpHandler,MODIFY_PASS_SUCCESS, statusCode, object);
		}
		
		@Override
		public void onError(int errCode, String errMsg) {
			obtainPrivHandlerMessage(mPrivHttpHandler,MODIFY_PASS_ERR, errCode, errMsg);	
		}	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_forget_password, R.string.text_forget_password_title);
		initView();
		setListener();
		startSlideFinish(findViewById(R.id.ll_forgert_slidingview));
	}
	
	private void setListener() {
		mBtnCommit.setOnClickListener(this);
		mBtnGetSmsCode.setOnClickListener(this);
	}
	
	protected void initView() {
		mEtPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		mEtSecurityCode = (EditText) findViewById(R.id.et_security);
		mEtPassword = (EditText) findViewById(R.id.et_new_password);
		mEtPasswordAgain = (EditText) findViewById(R.id.et_confirm_password);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);
		mBtnGetSmsCode = (Button) findViewById(R.id.btn_get_sms_code);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_sms_code:
			strPhoneNum = mEtPhoneNum.getText().toString().trim();
			if(TextUtils.isEmpty(strPhoneNum)){
				MyUtils.showToast(this, getString(R.string.text_emtpy_phone_num));
				return;
			}else if (MyUtils.checkMobilePhoneNnm(strPhoneNum)) {
				Boolean hasNetWork = AppContext.getInstance().hasNetWork();
				if (!hasNetWork) {
					MyUtils.showToast(this, getString(R.string.text_networt_exception));;
					return;
				}
				mEtSecurityCode.setText("");
				// The button is disabled before the request is sent, which blocks repeat taps
				// while the request is pending; mSecurityCodeHandler.onError enables it again if
				// no countdown is running.
				mRpsCount=MRConstants.GET_DYNAMIC_PASSWORD_RPS;
				setGetPasswordText(false);
				AppContext appContext=AppContext.getInstance();
				String saveStamp=appContext.getProperty(MRConstants.Security_Code_TIME_KEY);
				if(saveStamp!= null){
					// Whole seconds since the last successful send, truncated by integer division.
					// A stamp 25.9 s old gives 25, so the countdown resumes at
					// GET_DYNAMIC_PASSWORD_RPS minus 25 and its first tick is posted at once.
					long timeSpan=(System.currentTimeMillis()-Long.parseLong(saveStamp))/1000;
					LogUtils.d(TAG, "@@　timeSpan ："+timeSpan);
					// A stamp at least the full wait old leaves mRpsCount at the full value, and
					// no tick starts until the request succeeds.
					if(timeSpan<MRConstants.GET_DYNAMIC_PASSWORD_RPS){
						mRpsCount -=timeSpan;
						mPrivHttpHandler.sendEmptyMessage(EVENT_RPS_UPDATE);
					}
				}
				// The request is sent whether or not a countdown was resumed.
				NetWorkRequest.getVerifyCode(this, strPhoneNum, mSecurityCodeHandler);
			}else{
				MyUtils.showToast(this, getString(R.string.text_error_phone_num));
			}
			break;
		case R.id.btn_commit:
			getEtstring();
			if(check()) {
				// check() has already ensured that both entries match, so only strPwd1 needs the
				// format test.
				if(MyUtils.checkPassword(strPwd1)) {
					WaitingDialog.open(this);
					// The value sent is the MD5Utils result of the phone number followed by the
					// password, not the password as typed.
					String password = MD5Utils.encrypt(strPhoneNum+strPwd1);
					NetWorkRequest.forgetPasswd(this, strPhoneNum, strSecurityCode, password, mCommitHandler);
				} else {
					MyUtils.showToast(this, getString(R.string.text_pwd_illegal));
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void getEtstring() {
		strPhoneNum = mEtPhoneNum.getText().toString().trim();
		strSecurityCode = mEtSecurityCode.getText().toString().trim();
		strPwd1 = mEtPassword.getText().toString().trim();
		strPwd2 = mEtPasswordAgain.getText().toString().trim();
	}
	
	/**
	 * Checks run in this order and only the first failure is shown. Two empty passwords give the
	 * empty-password message, while one empty and one filled falls through to the mismatch
	 * message.
	 */
	private boolean check() {
		boolean isCheck = false;
		if (TextUtils.isEmpty(strPhoneNum)) {
			MyUtils.showToast(this, getString(R.string.text_emtpy_phone_num));
		} else if (TextUtils.isEmpty(strSecurityCode)) {
			MyUtils.showToast(this, getString(R.string.text_emtpy_code));
		} else if (TextUtils.isEmpty(strPwd1) && TextUtils.isEmpty(strPwd2)) {
			MyUtils.showToast(this, getString(R.string.text_emtpy_pwd));
		} else if (!strPwd1.equals(strPwd2)) {
			MyUtils.showToast(this, getString(R.string.text_pwd_inconformity));
		} else isCheck = true;
		return isCheck;
	}

	// 设置获取安全码的文本样式
	private void setGetPasswordText(boolean isClick) {
		mBtnGetSmsCode.setClickable(isClick);
		int colorId = R.color.btn_pressed_text_color_white;
		if (!isClick) {
			colorId = R.color.text_summary_color;
		}
		mBtnGetSmsCode.setTextColor(getResources().getColor(colorId));
	}
	
	@Override
	public void finish() {
		super.finish();
		mPrivHttpHandler.removeMessages(EVENT_RPS_UPDATE);
	}
	
	/**
	 * Maps server error codes to messages. A code not listed shows the generic text with the
	 * number appended; for example, 999 gives the text followed by <999>.
	 */
	private void showServerError(int errCode){
		switch (errCode) {
		case NetWorkCode.PHONE_ALREADY_REGISTERED:
			MyUtils.showToast(ForgetPasswordActivity.this, 
					getString(R.string.text_phone_already_registered));
			break;
		case NetWorkCode.PHONE_NOT_EXIST:
			MyUtils.showToast(ForgetPasswordActivity.this, 
					getString(R.string.text_phone_not_exist));
			break;
		case NetWorkCode.VERIFYCODE_NOT_CORRECT:
			MyUtils.showToast(ForgetPasswordActivity.this, 
					getString(R.string.text_verifycode_not_correct));
			break;
		case NetWorkCode.PASSWD_NOT_CONSISTENT:
			MyUtils.showToast(ForgetPasswordActivity.this, 
					getString(R.string.text_passwd_not_consistent));
			break;
		case NetWorkCode.VERIFY_CODE_NULL:
			MyUtils.showToast(ForgetPasswordActivity.this, 
					getString(R.string.text_verify_code_null));
			break;
		case NetWorkCode.USER_LOCKED:
			MyUtils.showToast(ForgetPasswordActivity.this, 
					getString(R.string.text_user_locked));
			break;
		case NetWorkCode.PHONE_NOT_CORRECT:
			MyUtils.showToast(ForgetPasswordActivity.this, 
					getString(R.string.text_phone_not_correct));
			break;
		case NetWorkCode.CODE_CANNOT_RESEND:
			MyUtils.showToast(ForgetPasswordActivity.this, 
					getString(R.string.text_code_cannot_resend));
			break;
		case NetWorkCode.NETWORK_ERROR:
			MyUtils.showToast(ForgetPasswordActivity.this, 
					getString(R.string.text_networt_exception));
			break;
		default:
			MyUtils.showToast(ForgetPasswordActivity.this, 
					getString(R.string.text_error_not_handled)+"<"+errCode+">");
			break;
		}
	
	}
}
