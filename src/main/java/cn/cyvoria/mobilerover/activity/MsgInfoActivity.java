/*
 * Shows one message's title, body and time, taking all of them from the launching intent's extras.
 * initViewData replaces each link span in the body with MyURLSpan. A tap on a tel: link is then
 * handed to the system through ACTION_VIEW, and any other link opens in IntroduceActivity's web
 * view.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;

import java.text.SimpleDateFormat;

public class MsgInfoActivity extends BaseActivity {

    private String TAG = "MsgInfoActivity";
    private TextView tv_msgContent;

    private TextView tv_msgTime;

    private int msgId;
    private String msgTitle;
    private String msgContent;
    private int checked;
    private int timeStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_msg_info, R.string.text_msg_title);

        Intent intent = this.getIntent();
        msgId = intent.getIntExtra("msgId", 0);
        msgTitle = intent.getStringExtra("msgTitle");
        msgContent = intent.getStringExtra("msgContent");
        checked = intent.getIntExtra("checked", 1);
        // Read as seconds, since initViewData multiplies it by 1000 to get milliseconds; 0 is used
        // when the extra is absent.
        timeStamp = intent.getIntExtra("timeStamp", 0);

        initView();
        initViewData();

        startSlideFinish(findViewById(R.id.ll_msginfo_slidingview));
    }

    private void initView() {
        tv_msgContent = (TextView) findViewById(R.id.tv_msg_content);
        tv_msgTime = (TextView) findViewById(R.id.tv_msg_time);

        tv_msgContent.setText(msgContent);
    }

    private void initViewData() {
        CharSequence text = tv_msgContent.getText();
        // Only a Spannable body can carry URLSpans to swap; any other text is left exactly as
        // initView set it.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv_msgContent.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // Copies the text, drops every span, then re-adds a MyURLSpan over each original link
            // range, so the default URLSpan click handling no longer applies. EXCLUSIVE_INCLUSIVE
            // makes a span grow over text inserted at its end.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv_msgContent.setText(style);
        }

        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm");
        // The cast to long comes before the multiply so large second counts cannot overflow int.
        // For example, 1,500,000,000 s becomes 1,500,000,000,000 ms, far above the int limit of
        // about 2.1 billion. Formatting uses the default locale and time zone.
        tv_msgTime.setText(formatter.format((long) timeStamp * 1000));
        TextView tv_tiltle = (TextView) findViewById(R.id.tv_tiltle);
        tv_tiltle.setText(msgTitle);

    }

    /**
     * Holds the link target copied from the original URLSpan and chooses the destination at click
     * time by its scheme prefix.
     */
    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if (mUrl.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                startActivity(intent);
            } else {
                IntroduceActivity.startIntroduceActivity(MsgInfoActivity.this,
                        MRIntents.ACTION_OPEN_WEBVIEW, mUrl, "");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
