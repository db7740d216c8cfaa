/*
 * Lets a logged-in user send feedback text together with a contact phone number. A tap on the send
 * button checks login, then validates the two fields, and only when every check passes calls
 * NetWorkRequest.submitFeedBack. Its handler reports the outcome with a toast and closes the
 * screen on success.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.MyUtils;

public class AdviceActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtProblem;
	private EditText mEtPhoneNum;
	private Button   mBtnSend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_advice, R.string.text_help_advice);
		mEtProblem  =  (EditText) findViewById(R.id.et_probleminfo);
		mEtPhoneNum = (EditText) findViewById(R.id.et_phonenum);
		mBtnSend    = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		startSlideFinish(findViewById(R.id.ll_sildingview));
	}

	@Override
	public void onClick(View v) {
		// Login is checked before any field is read, so a logged-out user sees only the
		// not-logged-in toast, even when the fields are empty.
		if (AppContext.getInstance().isLogin()) {
			String probleminfo = mEtProblem.getText().toString().trim();
			String phonenum = mEtPhoneNum.getText().toString().trim();
			// Checks run in order and stop at the first failure: empty problem, then empty phone,
			// then a phone rejected by checkMobilePhoneNnm. For example, whitespace-only problem
			// text trims to empty and shows text_empty_content even when the phone is valid.
			if (TextUtils.isEmpty(probleminfo)) {
				MyUtils.showToast(this, getString(R.string.text_empty_content));
				return;
			}else if (TextUtils.isEmpty(phonenum)) {
				MyUtils.showToast(this, getString(R.string.text_empty_contact));
				return;
			}else if (!MyUtils.checkMobilePhoneNnm(phonenum)) {
				MyUtils.showToast(this, getString(R.string.text_error_contact));
				return;
			}else {
				// The application context is passed rather than the activity, and the result comes
				// back through mSubmitFeedBackHandler.
				NetWorkRequest.submitFeedBack(getApplicationContext(), phonenum, probleminfo, mSubmitFeedBackHandler);
			}
		} else {
			MyUtils.showToast(this, getString(R.string.text_not_login));
		}
	}
	
	protected CyvoRiaResponseHandler mSubmitFeedBackHandler   = new CyvoRiaResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Object object) {
			MyUtils.showToast(AdviceActivity.this, getString(R.string.text_help_advice_submit_success));
			finish();
		}

		// On failure the screen stays open with the typed text so the user can resend;
		// showHttpResult handles the error code and a generic failure toast follows.
		@Override
		public void onError(int errCode, String errMsg) {
			showHttpResult(errCode);
			MyUtils.showToast(AdviceActivity.this, getString(R.string.text_help_advice_submit_fail));
			return;
		}
	};
}
