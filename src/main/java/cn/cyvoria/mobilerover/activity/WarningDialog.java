/*
 * Shows a dialog-styled screen whose title, two description lines, up to two buttons and the
 * dividers between them are all driven by extras that the static show method packs into the
 * launching intent. initView reads those extras back and hides every part whose text is null or
 * empty. Tapping a button returns RESULT_OK with the tapped view's id, while tapping a custom
 * background just closes the screen. The request code is kept in a static field so that onKeyDown
 * can react to the back key for one particular request.
 */
package cn.cyvoria.mobilerover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

public class WarningDialog extends BaseActivity {

    private static final String TAG = "WarningDialog";

    /**
     * Resource id of an optional background drawable; 0, which getInt returns when the extra is
     * absent, keeps the layout's own background.
     */
    private int mBgResId;
    private String mTitleStr;
    private CharSequence mDescriptionStr;
    private String mSubDescriptionStr;
    private String mLeftBtnStr;
    private String mRightBtnStr;

    /**
     * Static, so it holds the code from the most recent show call and is shared by every instance;
     * onKeyDown reads it here instead of from the intent.
     */
    private static int mRequestCode;


    /**
     * Attached only when a custom background is set; closing without setResult leaves the caller
     * with RESULT_CANCELED.
     */
    private View.OnClickListener mBgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warning);

        initView();

    }

    private void initView() {
        Intent intent = getIntent();
        mBgResId = intent.getExtras().getInt("bgresid");
        mTitleStr = (String) intent.getExtras().get("title");
        // Read as a CharSequence rather than a String so that styled text given to show keeps its
        // spans.
        mDescriptionStr = (CharSequence) intent.getExtras().get("description");
        mSubDescriptionStr = (String) intent.getExtras().get("subdescription");
        mLeftBtnStr = (String) intent.getExtras().get("leftbtn");
        mRightBtnStr = (String) intent.getExtras().get("rightbtn");

        LogUtils.d(TAG, "mBgResId: " + mBgResId);
        LogUtils.d(TAG, "mTitleStr: " + mTitleStr);
        LogUtils.d(TAG, "mDescriptionStr: " + mDescriptionStr);
        LogUtils.d(TAG, "mSubDescriptionStr: " + mSubDescriptionStr);
        LogUtils.d(TAG, "mLeftBtnStr: " + mLeftBtnStr);
        LogUtils.d(TAG, "mRightBtnStr: " + mRightBtnStr);

        TextView tv_warning_dialog_title_divider = (TextView) findViewById(R.id.tv_warning_dialog_title_divider);
        TextView tv_warning_dialog_descrip = (TextView) findViewById(R.id.tv_warning_dialog_descrip);
        TextView tv_warning_dialog_subdescrip = (TextView) findViewById(R.id.tv_warning_dialog_subdescrip);
        LinearLayout ll_warning_dialog_bg = (LinearLayout) findViewById(R.id.ll_warning_dialog_bg);
        // A positive id also fixes the panel width at 220dp, turned into pixels for this screen's
        // density, and switches both description lines to the result text colour.
        if (0 < mBgResId) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams
                            (MyUtils.dip2px(this, 220f), LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_warning_dialog_bg.setLayoutParams(params);
            ll_warning_dialog_bg.setBackgroundResource(mBgResId);
            ll_warning_dialog_bg.setOnClickListener(mBgListener);

            tv_warning_dialog_descrip.setTextColor(getResources().getColor(R.color.result_text));
            tv_warning_dialog_subdescrip.setTextColor(getResources().getColor(R.color.result_text));
        }

        TextView tv_warning_dialog_title = (TextView) findViewById(R.id.tv_warning_dialog_title);
        // The title and its divider go INVISIBLE and keep their space, while the description lines
        // and buttons below go GONE and collapse.
        if (null != mTitleStr && 0 < mTitleStr.length()) {
            tv_warning_dialog_title.setVisibility(View.VISIBLE);
            tv_warning_dialog_title.setText(mTitleStr);

            tv_warning_dialog_title_divider.setVisibility(View.VISIBLE);
        } else {
            tv_warning_dialog_title.setVisibility(View.INVISIBLE);

            tv_warning_dialog_title_divider.setVisibility(View.INVISIBLE);
        }

        if (null != mDescriptionStr && 0 < mDescriptionStr.length()) {

            tv_warning_dialog_descrip.setVisibility(View.VISIBLE);
            tv_warning_dialog_descrip.setText(mDescriptionStr);

        } else {

            tv_warning_dialog_descrip.setVisibility(View.GONE);

        }

        if (null != mSubDescriptionStr && 0 < mSubDescriptionStr.length()) {

            tv_warning_dialog_subdescrip.setVisibility(View.VISIBLE);
            tv_warning_dialog_subdescrip.setText(mSubDescriptionStr);

        } else {

            tv_warning_dialog_subdescrip.setVisibility(View.GONE);

        }

        Button btn_warning_dialog_left = (Button) findViewById(R.id.btn_warning_dialog_left);
        if (null != mLeftBtnStr && 0 < mLeftBtnStr.length()) {
            btn_warning_dialog_left.setVisibility(View.VISIBLE);
            btn_warning_dialog_left.setText(mLeftBtnStr);
            btn_warning_dialog_left.setOnClickListener(mBtnListener);

        } else {
            btn_warning_dialog_left.setVisibility(View.GONE);

        }

        Button btn_warning_dialog_right = (Button) findViewById(R.id.btn_warning_dialog_right);
        if (null != mRightBtnStr && 0 < mRightBtnStr.length()) {
            btn_warning_dialog_right.setVisibility(View.VISIBLE);
            btn_warning_dialog_right.setText(mRightBtnStr);
            btn_warning_dialog_right.setOnClickListener(mBtnListener);

        } else {
            btn_warning_dialog_right.setVisibility(View.GONE);

        }

        TextView tv_warning_dialog_btn_divider = (TextView) findViewById(R.id.tv_warning_dialog_btn_divider);
        // The horizontal divider above the buttons appears when at least one button has text; for
        // example, left "OK" with right null shows it.
        if ((null != mLeftBtnStr && 0 < mLeftBtnStr.length())
                || (null != mRightBtnStr && 0 < mRightBtnStr.length())) {
            tv_warning_dialog_btn_divider.setVisibility(View.VISIBLE);

        } else {
            tv_warning_dialog_btn_divider.setVisibility(View.GONE);

        }

        TextView tv_warning_dialog_btnver_divider = (TextView) findViewById(R.id.tv_warning_dialog_btnver_divider);
        // The vertical divider between the buttons needs both to have text, so the same example
        // hides it.
        if ((null != mLeftBtnStr && 0 < mLeftBtnStr.length())
                && (null != mRightBtnStr && 0 < mRightBtnStr.length())) {
            tv_warning_dialog_btnver_divider.setVisibility(View.VISIBLE);

        } else {
            tv_warning_dialog_btnver_divider.setVisibility(View.GONE);

        }

    }


    /**
     * Shared by both buttons; the caller tells them apart by the returned id.
     */
    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // itemId carries the layout id of the tapped button, so onActivityResult compares it
            // with R.id.btn_warning_dialog_left or R.id.btn_warning_dialog_right.
            intent.putExtra("itemId", v.getId());
            setResult(RESULT_OK, intent);

            finish();
        }
    };

    /**
     * Synchronized on the class so concurrent calls cannot interleave the write of mRequestCode;
     * the result comes back to the given activity's onActivityResult under requestCode. Pass null
     * or an empty string to hide any text part, and 0 for bgresid to keep the default background.
     */
    public synchronized static void show(Activity activity, int requestCode,
                                         int bgresid, String title, CharSequence description, String subdescription,
                                         String leftbtn, String rightbtn) {
        mRequestCode = requestCode;
        Intent intent = new Intent(activity, WarningDialog.class);
        intent.putExtra("bgresid", bgresid);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("subdescription", subdescription);
        intent.putExtra("leftbtn", leftbtn);
        intent.putExtra("rightbtn", rightbtn);
        activity.startActivityForResult(intent, requestCode);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key, and only when the last request code equals TOKEN_ERROR_REQUEST_CODE,
        // triggers showLoginForm; the key is still passed to the base class afterwards, so its
        // usual back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mRequestCode == TOKEN_ERROR_REQUEST_CODE) {
            showLoginForm();
        }
        return super.onKeyDown(keyCode, event);
    }
}
