/*
 * Lets the signed-in user replace their password. onClick validates the three trimmed fields,
 * opens a waiting dialog and sends the old and new passwords to NetWorkRequest.modifyPasswd, each
 * first run through MD5Utils.encrypt with the user's phone number. The response reaches
 * mChangePassHandler, which forwards it through obtainPrivHandlerMessage to mPrivHttpHandler. That
 * handler closes the dialog, then on success stores the returned User in AppContext and finishes,
 * or on error shows a toast and leaves the form open for another try. initView must run before
 * setListener, because the listener is attached to the button that initView looks up.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MD5Utils;
import cn.cyvoria.mobilerover.utils.MyUtils;

/**
 * User activity to change user password
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText mEtOldPassword;
    
    private EditText mEtNewPassword;
    
    private EditText mEtConfirmPassword;
    
    private Button btnSavePassword;
    
    /**
     * Message codes shared by mChangePassHandler and mPrivHttpHandler; any other value falls to
     * the empty default branch, which only closes the dialog.
     */
    private static final int CHANGE_PASSWORD_SUCCESS = 1;

    private static final int CHANGE_PASSWORD_ERR = 0;

    private static final String TAG = "ChangePasswordActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_change_password,
                R.string.text_user_change_password);
        initView();

        setListener();

        startSlideFinish(findViewById(R.id.ll_change_slidingview));

    }

    private void setListener() {
        btnSavePassword.setOnClickListener(this);
    }

    private void initView() {
        mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
        mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
        mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        btnSavePassword = (Button) findViewById(R.id.btn_save_new_password);
    }

    /**
     * Create a privileged Handler for processing Http request results
     */
    private Handler mPrivHttpHandler = new Handler() {
        // The Handler is built with the no-argument constructor while the activity is constructed,
        // so messages run on that thread's looper. The dialog is closed before the switch so it
        // goes away on every outcome.
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);
            WaitingDialog.close();

            switch (msg.what) {
            case CHANGE_PASSWORD_SUCCESS:
                MyUtils.showToast(ChangePasswordActivity.this,
                        getString(R.string.text_save_success));
                // On success msg.obj is the User from the server, and it replaces the stored login
                // user before the screen closes.
                User user = (User) msg.obj;
                LogUtils.d(TAG, "mPrivHttpHandler user: " + user.toString());
                AppContext.getInstance().saveUserInfo(user);
                finish();
                break;
            case CHANGE_PASSWORD_ERR:
                MyUtils.showToast(ChangePasswordActivity.this,
                        getString(R.string.text_save_error));
                break;
            default:
                ;
                break;
            }
        }
    };

    /**
     * Http response processing class
     */
    protected CyvoRiaResponseHandler mChangePassHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, CHANGE_PASSWORD_SUCCESS,
                    statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, CHANGE_PASSWORD_ERR,
                    errCode, errMsg);
        }
    };

    @Override
    public void onClick(View v) {
        String strOldPassword = mEtOldPassword.getText().toString().trim();
        String strNewPwd1 = mEtNewPassword.getText().toString().trim();
        String strNewPwd2 = mEtConfirmPassword.getText().toString().trim();

        // The checks run in order and the first failing one wins. The empty-new hint appears only
        // when both new fields are empty; if just one is empty, e.g. "abc" and "", the mismatch
        // toast appears instead.
        if (TextUtils.isEmpty(strOldPassword)) {
            MyUtils.showToast(this,
                    getString(R.string.text_hint_old_password));
        } else if (TextUtils.isEmpty(strNewPwd1) && TextUtils.isEmpty(strNewPwd2)) {
            MyUtils.showToast(this,
                    getString(R.string.text_hint_new_password));
        } else if (!strNewPwd1.equals(strNewPwd2)) {
            MyUtils.showToast(this,
                    getString(R.string.text_new_password_diff));
        } else if (MyUtils.checkPassword(strNewPwd1)) {
            WaitingDialog.open(this);
            User user = AppContext.getInstance().getLoginUser();
            // The old and new values are both prefixed with the login user's phone number before
            // encryption, the same form ChargeBillActivity uses for verifyPasswd.
            String encryptOldPassword = MD5Utils.encrypt(user.getPhoneNum() + strOldPassword);
            String encryptNewPassword = MD5Utils.encrypt(user.getPhoneNum() + strNewPwd1);
            NetWorkRequest.modifyPasswd(getApplicationContext(),
                    encryptOldPassword, encryptNewPassword, mChangePassHandler);
        } else {
            MyUtils.showToast(this,
                    getString(R.string.text_pwd_illegal));
        }
    }
}
