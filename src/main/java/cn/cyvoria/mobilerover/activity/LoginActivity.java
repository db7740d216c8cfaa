/*
 * Drives the login screen: it pre-fills the phone field from the saved user, offers a drop-down of
 * phones (with their portraits) stored from earlier logins, and toggles password visibility. On
 * confirm, the phone and password are hashed together and sent through NetWorkRequest.login. The
 * reply reaches mLoginHandler, which passes it on to mPrivHttpHandler, so the result is handled in
 * handleMessage. On success the user is saved, the phone and portrait are recorded for the
 * drop-down, and MainActivity opens; on failure a toast is chosen by error code. onCreate must
 * call initView before setListener and initPhonePopupMenu, because both use the views initView
 * finds.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.Constant.NetWorkCode;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.ActionDynamicItem;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.bean.UserPhoneFace;
import cn.cyvoria.mobilerover.bean.UserPhoneFaceItem;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.JsonUtils;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MD5Utils;
import cn.cyvoria.mobilerover.utils.MyUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private TextView tvForgetPassword;               //忘记密码
    private TextView tvRegisterNow;                  //立即注册
    private Button btnOk;                            //确定
    private EditText etUsername;                     //用户名/手机号
    private EditText etPassword;                     //密码
    private ImageView mIvPhone; //是否显示全部手机号按钮
    private String inputUsername;
    private String inputPassword;
    /**
     * Built in initPhonePopupMenu and null before it runs, so onClick and the item listener rely
     * on onCreate having finished.
     */
    private PopupMenuDynamic mPhonePopupMenu;
    /**
     * Mirrors whether the drop-down is open; the dismiss listener resets it, so closing the popup
     * by tapping outside keeps the arrow icon and this flag in step.
     */
    private boolean isShowOtherPhone;

    /**
     * Preference key holding the JSON list of phone and portrait pairs read in initPhonePopupMenu.
     */
    public static final String LOGIN_USER_PHONE_FACE = "user.phone.face";
    /**
     * Values of msg.what that mPrivHttpHandler switches on.
     */
    private static final int LOGIN_ERR = 0;
    private static final int LOGIN_SUCCESS = 1;
    private String mActionStr;
    /**
     * Filled in the same order as allPhoneFaceItem, so a popup position indexes this list
     * directly.
     */
    private List<ActionDynamicItem> mActionDynamicItems;//本地存储的所有手机号码
    private List<UserPhoneFaceItem> allPhoneFaceItem; //用户上次登入时的所有用户全路径头像和手机号码数据

    private View mEtUsernameParent;

    private ImageView mIvPwd;
    /**
     * Starts false, meaning the password is masked; each tap on mIvPwd flips it.
     */
    private boolean isShowPwd;

    private ImageView mIvUserLogo; //改用户Logo

    private TextWatcher mEtUsernameListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //改变手机号码时把其密码清空
            if (!StringUtils.isEmpty(etPassword.getText().toString())) {
                // Any edit to the phone clears the password, so a password typed for one account
                // is never sent with another; the pre-fill in initView happens before this watcher
                // is attached and so clears nothing.
                etPassword.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private PopupMenuDynamic.OnItemOnClickListener mPhonePopupListener = new PopupMenuDynamic.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionDynamicItem item, int position) {
            // Reads the phone by position from mActionDynamicItems, the same list handed to the
            // popup, rather than from item.
            String title = mActionDynamicItems.get(position).getTitle();
            etUsername.setText(title);
            if (!StringUtils.isEmpty(title)) etUsername.setSelection(title.length());
            etPassword.setText("");
            // Resets the arrow here as well because the flag is reset only by the dismiss listener
            // that dismiss() triggers.
            mIvPhone.setImageResource(R.mipmap.ic_login_hidden_other_phone);
            mPhonePopupMenu.dismiss();
            // The item's desc holds the portrait URL copied from the stored face in
            // initPhonePopupMenu.
            changeUserLogo(item.getDesc());
        }
    };

    private Handler mPrivHttpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);
            // Closed before either branch, so the dialog opened for btn_ok goes away on success
            // and on failure alike.
            WaitingDialog.close();
            switch (msg.what) {
                case LOGIN_ERR:
                    // arg1 carries the errCode given to onError.
                    showServerError(msg.arg1);
                    break;
                case LOGIN_SUCCESS:
                    // obj is the object passed to onSuccess, cast on the assumption that the login
                    // reply is a User.
                    User user = (User) msg.obj;
                    LogUtils.d(TAG, "mPrivHttpHandler user: " + user.toString());
                    AppContext.getInstance().saveUserInfo(user);
                    // The numeric uid is turned into a string for the analytics sign-in.
                    MobclickAgent.onProfileSignIn(Integer.toString(user.getUid()));
                    UserPhoneFaceItem userPhoneFaceItem = new UserPhoneFaceItem();
                    userPhoneFaceItem.setPhone(user.getPhoneNum());
                    userPhoneFaceItem.setFace(user.getPortrait());
                    //存储在本地以供在登入的界面便于显示
                    MyUtils.saveUserPhoneFaceStr(userPhoneFaceItem);
                    startNewActivity(MainActivity.class);
                    // Finishing removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                    break;
            }
        }
    };

    /**
     * Performs no UI work itself; both outcomes are forwarded as messages to mPrivHttpHandler.
     */
    protected CyvoRiaResponseHandler mLoginHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, LOGIN_SUCCESS, statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, LOGIN_ERR, errCode, errMsg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        mActionStr = intent.getAction();
        // initView must come first: setListener and initPhonePopupMenu both use the views it
        // assigns.
        initView();
        setListener();
        initPhonePopupMenu();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        tvForgetPassword.setOnClickListener(this);
        tvRegisterNow.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        mIvPhone.setOnClickListener(this);
        mIvPwd.setOnClickListener(this);

        etUsername.addTextChangedListener(mEtUsernameListener);
    }

    /**
     * 初始化控件
     */
    protected void initView() {
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        tvRegisterNow = (TextView) findViewById(R.id.tv_register_now);
        btnOk = (Button) findViewById(R.id.btn_ok);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        mEtUsernameParent = findViewById(R.id.et_username_parent);
        mIvPhone = (ImageView) findViewById(R.id.iv_phonenumber_list);
        mIvPwd = (ImageView) findViewById(R.id.iv_login_pwd_icon);

        mIvUserLogo = (ImageView) findViewById(R.id.iv_login_user_logo);

        // A null user means nobody is saved, which leaves the field empty and the default logo
        // shown.
        User user = AppContext.getInstance().getLoginUser();

        if (null != user) {
            etUsername.setText(user.getPhoneNum());
            if (!StringUtils.isEmpty(user.getPhoneNum())) {
                // Puts the cursor after the pre-filled phone so typing appends.
                etUsername.setSelection(user.getPhoneNum().length());
            }
        }

        changeUserLogo(null != user ? user.getPortrait() : null);
    }

    /**
     * An empty face shows the static login logo at once; otherwise the image loads asynchronously.
     * A failed load only logs and leaves the previous image, while a completed load with no bitmap
     * falls back to ic_setting_user_logo.
     */
    private void changeUserLogo(String face) {
        if (StringUtils.isEmpty(face)) {
            mIvUserLogo.setImageResource(R.mipmap.ic_login_logo);
        } else {
            ImageLoader.getInstance().loadImage(face,
                    AppContext.getInstance().getImgLoaderOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            LogUtils.d(TAG, "ImageLoader onLoadingFailed: " + failReason.getType());
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (null == loadedImage) {
                                mIvUserLogo.setImageResource(R.mipmap.ic_setting_user_logo);
                            } else {
                                mIvUserLogo.setImageBitmap(loadedImage);
                            }
                        }
                    });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phonenumber_list: //显示/关闭手机号码下拉列表
                // Each tap alternates between opening the drop-down under the phone field and
                // closing it, switching the arrow icon to match.
                if (!isShowOtherPhone) {
                    isShowOtherPhone = true;
                    mIvPhone.setImageResource(R.mipmap.ic_login_show_other_phone);
                    mPhonePopupMenu.show(mEtUsernameParent);
                } else {
                    isShowOtherPhone = false;
                    mIvPhone.setImageResource(R.mipmap.ic_login_hidden_other_phone);
                    mPhonePopupMenu.dismiss();
                }
                break;
            case R.id.iv_login_pwd_icon: //显示/关闭密码
                if (!isShowPwd) {
                    isShowPwd = true;
                    mIvPwd.setImageResource(R.mipmap.ic_login_pwd_show);
                    // Combines the visible-password variation with the text class so the
                    // characters show while the input stays plain text.
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    isShowPwd = false;
                    mIvPwd.setImageResource(R.mipmap.ic_login_pwd_hidden);
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Moves the cursor back to the end after the input type changes, but only when
                // there is text to place it after.
                if (!StringUtils.isEmpty(etPassword.getText().toString()))
                    etPassword.setSelection(etPassword.getText().toString().length());
                break;
            case R.id.btn_ok:
                inputUsername = etUsername.getText().toString();
                inputPassword = etPassword.getText().toString();
                // The phone is checked before the password, so with both empty only the phone
                // message appears.
                if (TextUtils.isEmpty(inputUsername)) {
                    MyUtils.showToast(this, getString(R.string.text_user_name_is_null));
                } else if (TextUtils.isEmpty(inputPassword)) {
                    MyUtils.showToast(this, getString(R.string.text_password_is_null));
                } else {
                    WaitingDialog.open(this);
                    // The hash input is phone and password joined without a separator; for
                    // example, "13800000000" and "abc" are hashed as "13800000000abc", so one
                    // password gives a different hash for each account.
                    String md5Password = MD5Utils.encrypt(inputUsername + inputPassword);
                    // The application context is passed so the request does not hold this
                    // activity.
                    NetWorkRequest.login(this.getApplicationContext(), inputUsername, md5Password, mLoginHandler);
                }
                break;
            case R.id.tv_register_now:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    //获取手机号码下拉列表
    private void initPhonePopupMenu() {
        mActionDynamicItems = new ArrayList<>();
        // A null default means no earlier login was stored, which leaves the list empty.
        String userPhoneFaceStr = AppContext.get(LOGIN_USER_PHONE_FACE, null);
        //只有存储有用户的手机号码时才显示
        if (!StringUtils.isEmpty(userPhoneFaceStr)) {
            // Parses the stored JSON from the string's bytes into a UserPhoneFace holding the list
            // of earlier logins.
            UserPhoneFace userPhoneFace = JsonUtils.toBean(UserPhoneFace.class, userPhoneFaceStr.getBytes());
            allPhoneFaceItem = userPhoneFace.getAllPhoneFaceItem();
            // When the parsed list is null, the loop is skipped and the popup is still created,
            // with no entries.
            if (null != allPhoneFaceItem) {
                for (UserPhoneFaceItem item : allPhoneFaceItem) {
                    // Each stored phone becomes the title and its portrait URL the desc, which the
                    // item listener later reads.
                    ActionDynamicItem actionDynamicItem = new ActionDynamicItem();
                    actionDynamicItem.setTitle(item.getPhone());
                    actionDynamicItem.setDesc(item.getFace());
                    mActionDynamicItems.add(actionDynamicItem);
                }
            }
        }
        // Always created, even with an empty list, so onClick never finds mPhonePopupMenu null
        // after onCreate.
        mPhonePopupMenu = new PopupMenuDynamic(this, mActionDynamicItems);
        mPhonePopupMenu.setItemOnClickListener(mPhonePopupListener);
        mPhonePopupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including taps outside the popup, so the icon and
                // isShowOtherPhone always return to the closed state.
                mIvPhone.setImageResource(R.mipmap.ic_login_hidden_other_phone);
                isShowOtherPhone = false;
            }
        });
    }


    private boolean CheckPassword(String strUsername, String strPassword) {
        return true;
    }

    private boolean CheckUsername(String strUsername) {
        return false;
    }

    /**
     * A missing phone and a wrong password share one message, so the screen does not reveal which
     * was wrong; any other code shows nothing, and the waiting dialog has already closed.
     */
    private void showServerError(int errCode) {
        switch (errCode) {
            case NetWorkCode.PHONE_NOT_EXIST:
            case NetWorkCode.PASSWD_NOT_CORRECT:
                MyUtils.showToast(LoginActivity.this, getString(R.string.text_login_fail));
                break;
            case NetWorkCode.USER_LOCKED:
                MyUtils.showToast(LoginActivity.this, getString(R.string.text_user_locked));
                break;
            default:
                break;
        }
    }
}
