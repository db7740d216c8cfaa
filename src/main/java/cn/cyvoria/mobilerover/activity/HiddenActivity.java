/*
 * Offers a settings screen that lets the user override the request scheme, host and shop-mall
 * host, plus a use-custom-URL switch, by writing them into static fields of MRConstants. It also
 * shows the logged-in user's nickname, the UMENG_CHANNEL manifest meta-data value and the app's
 * version name. initView fills the fields from the current MRConstants values, and onClick writes
 * the edited values back.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.utils.MyUtils;

public class HiddenActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "HiddenActivity";
    private EditText mEtScheme;
    private EditText mEtHost;
    private EditText mEtShopMallHost;
    private TextView userName;
    private TextView channelNum;
    private TextView versionName;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_hidden, R.string.text_hidden_version_info);
        // Needs a logged-in user, because initView reads the nickname from it.
        mUser = AppContext.getInstance().getLoginUser();
        initView();
        startSlideFinish(findViewById(R.id.ll_hidden_slidingview));
    }

    private void initView() {
        mEtScheme = (EditText) findViewById(R.id.met_hidden_scheme);
        mEtHost = (EditText) findViewById(R.id.met_hidden_host);
        mEtShopMallHost = (EditText) findViewById(R.id.met_hidden_shopmall_host);
        mEtScheme.setText(MRConstants.USER_SET_SCHEME);
        mEtHost.setText(MRConstants.USER_SET_HOST);
        mEtShopMallHost.setText(MRConstants.USER_SET_SHOPMALL_HOST);
        ((CheckBox) findViewById(R.id.cb_hidden_useurl)).setChecked(MRConstants.USER_SET_URL);
        ((Button) findViewById(R.id.met_hidden_ok)).setOnClickListener(this);
        userName = (TextView) findViewById(R.id.tv_user_name);
        channelNum = (TextView) findViewById(R.id.tv_channel_num);
        versionName = (TextView) findViewById(R.id.tv_version_name);
        userName.setText(getString(R.string.text_hidden_user_name) + mUser.getNickName());
        channelNum.setText(getString(R.string.text_hidden_channal_num) + getApplicationMetaValue("UMENG_CHANNEL"));
        versionName.setText(getString(R.string.text_hidden_version_name) + getVersionName());
    }
    
    /**
     * Reads a string meta-data entry from this app's manifest. If the package lookup fails, it
     * returns "".
     */
    public String getApplicationMetaValue(String name) {

        String value = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(name);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getVersionName() {
        String versionName = "";
        try {
            // Looks the package up by a fixed name rather than getPackageName(), so the result is
            // "" if the app runs under another package id.
            PackageInfo info = getPackageManager().getPackageInfo("cn.cyvoria.mobilerover", 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        // Copies the checkbox and the trimmed text fields into MRConstants' static fields. They
        // take effect for code that reads them later in this process, and nothing here stores them
        // on disk.
        MRConstants.USER_SET_URL = ((CheckBox) findViewById(R.id.cb_hidden_useurl)).isChecked();
        MRConstants.USER_SET_SCHEME = mEtScheme.getText().toString().trim();
        MRConstants.USER_SET_HOST = mEtHost.getText().toString().trim();
        MRConstants.USER_SET_SHOPMALL_HOST = mEtShopMallHost.getText().toString().trim();
        MyUtils.showToast(this, "Scheme and host had modified!!!" + MRConstants.USER_SET_URL.toString());
    }

}
