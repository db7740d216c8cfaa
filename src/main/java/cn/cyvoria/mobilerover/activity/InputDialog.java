/*
 * Shows a title-less password prompt as its own activity and returns the typed text to the caller.
 * Callers use show, which starts it for a result with an action and a description line. The OK
 * button sets RESULT_OK with the extras "itemId" and "password". The cancel button just finishes,
 * so the caller receives RESULT_CANCELED and no data.
 */
package cn.cyvoria.mobilerover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;

public class InputDialog extends Activity {
    private static final String TAG = "InputDialog";
    private EditText mEtPassword;
    private Intent mResultData;
    private String mActionStr;
    private String mDescriptionStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_input);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        Intent intent = getIntent();
        mActionStr = intent.getAction();
        // Reads through getExtras, so the activity expects to be started with extras, as show
        // does.
        mDescriptionStr = (String) intent.getExtras().get("description");

        Button btn_ok = (Button) findViewById(R.id.btn_input_dialog_ok);
        btn_ok.setOnClickListener(mOKListener);
        Button btn_cancle = (Button) findViewById(R.id.btn_input_dialog_cancle);
        btn_cancle.setOnClickListener(mCancleListener);
        mEtPassword = (EditText) findViewById(R.id.et_input_dialog_password);


        TextView tv_tiltle = (TextView) findViewById(R.id.tv_tiltle);
        tv_tiltle.setTextColor(getResources()
                .getColor(R.color.text_title_color));
        tv_tiltle.setText(R.string.text_input_dialog_password_title);

        TextView tv_Description = (TextView) findViewById(R.id.tv_input_dialog_header);
        tv_Description.setText(mDescriptionStr);


        if (MRIntents.ACTION_SHOW_INPUT_BUY.equals(mActionStr)) {
        }
    }

    /**
     * 监听确定按钮
     */
    private View.OnClickListener mOKListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Returns the OK button's resource id as itemId together with the raw text; an empty
            // field gives an empty string, not null.
            intent.putExtra("itemId", R.id.btn_input_dialog_ok);
            intent.putExtra("password", mEtPassword.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * 监听取消按钮
     */
    private View.OnClickListener mCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is set as the result here, so the caller's onActivityResult sees
            // RESULT_CANCELED with a null intent.
            finish();
        }
    };

    /**
     * 执行启动过程
     * 
     * @param activity
     *            启动的Activity
     * @param action
     *            启动的action
     * @param requestCode
     *            输入框返回code
     * @param description
     *            输入框显示描述
     */
    public static synchronized void show(Activity activity, String action,
            int requestCode, String description) {
        // The action and description set here are read back in initView, and requestCode comes
        // back unchanged in the caller's onActivityResult.
        Intent intent = new Intent(activity, InputDialog.class);
        intent.setAction(action);
        intent.putExtra("description", description);
        activity.startActivityForResult(intent, requestCode);
    }
}
