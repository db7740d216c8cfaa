/*
 * Lets the user edit a nickname supplied by the caller and returns the edited value as the
 * activity result. onCreate fills the EditText from the "nickname" extra. It then attaches a text
 * watcher that opens HiddenActivity when the whole text equals HIDDEN_SWITHCH, and a click
 * listener on the save button. Saving rejects empty text with a toast and rejects text that
 * containsEmoji flags with a warning dialog. Otherwise it returns RESULT_OK with the text under
 * "nickname" and finishes.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.utils.MyUtils;

public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ModifyNameActivity";
    private static final String HIDDEN_SWITHCH = "*#11609#*";

    private EditText mNameEt;

    private Button mNextBtn;

    /**
     * Compares the full text after every edit, not just the typed characters, so the hidden screen
     * opens only when the field holds exactly HIDDEN_SWITHCH and nothing else. It fires again each
     * time an edit brings the text back to that value.
     */
    TextWatcher mNameChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String condition = editable.toString();
            if (HIDDEN_SWITHCH.equals(condition)) {
                startNewActivity(HiddenActivity.class);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_modify_name, R.string.text_user_nick_name);
        // initView must run first because it fills the fields that setListener uses. The prefilled
        // nickname is also set before the watcher is attached, so the initial text never triggers
        // the hidden-screen check.
        initView();
        setListener();
        startSlideFinish(findViewById(R.id.ll_modify_slidingview));
    }

    private void setListener() {
        mNameEt.addTextChangedListener(mNameChangedListener);
        mNextBtn.setOnClickListener(this);
    }

    private void initView() {
        mNameEt = (EditText) findViewById(R.id.et_modify_name);
        mNextBtn = (Button) findViewById(R.id.btn_next);

        // The launching intent must carry extras with a non-null String under "nickname"; a
        // missing bundle or a null value would throw here or at length().
        String nickname = (String) getIntent().getExtras().get("nickname");
        mNameEt.setText(nickname);
        // Places the cursor after the last character so typing appends to the existing name.
        mNameEt.setSelection(nickname.length());
        mNextBtn.setVisibility(View.VISIBLE);
        mNextBtn.setText(R.string.text_save);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (!TextUtils.isEmpty(mNameEt.getText())) {
                    if (containsEmoji(mNameEt.getText().toString())) {
                        WarningDialog.show(ModifyNameActivity.this, 0, 0,
                                getString(R.string.text_prompt),
                                getString(R.string.text_no_support_emoji),
                                null, null, getString(R.string.text_ok));

                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("nickname", mNameEt.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                } else {
                    MyUtils.showToast(this, getString(R.string.text_empty_nickname));
                }
                break;
        }
    }

    /**
     * Scans char by char and returns true at the first char that isEmojiCharacter rejects, and
     * false for an empty string. Example: for "a" followed by an emoji outside the Basic
     * Multilingual Plane, 'a' (0x61) passes. The emoji is stored as a surrogate pair whose first
     * half, 0xD83D, lies in no accepted range, so the result is true.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }

        return false;
    }

    /**
     * Despite the name, returns true for chars in the listed allowed ranges: NUL, tab, LF, CR,
     * 0x20–0xD7FF and 0xE000–0xFFFD. Surrogate halves (0xD800–0xDFFF), control characters other
     * than those four, and 0xFFFE–0xFFFF fall outside every range and are rejected.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
