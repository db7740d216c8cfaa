/*
 * Displays a web page whose URL and title come from the launching intent built by
 * startIntroduceActivity. Under ACTION_OPEN_WEBVIEW, the passed title is replaced by the page's
 * own title as soon as it is received, and again when loading finishes. Under any other action,
 * the passed title stays.
 */
package cn.cyvoria.mobilerover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cn.cyvoria.mobilerover.MRIntents;

public class IntroduceActivity extends BaseWebViewActivity {
    private static final String TAG = "IntroduceActivity";
    private String mActionStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        startSlideFinish(mWebView);

    }

    /**
     * 初始化界面控件
     */
    protected void initView() {
        Intent intent = getIntent();
        mActionStr = intent.getAction();
        // Both extras are written by startIntroduceActivity, and the title shown here stays until
        // the page supplies its own.
        String url = intent.getStringExtra(MRIntents.EXTRA_URL);
        String title = intent.getExtras().getString(MRIntents.EXTRA_TITLE);
        mTvTitle.setText(title);

        mWebView.loadUrl(url);
    }

    @Override
    public void onPageFinashed(WebView view) {
        if (MRIntents.ACTION_OPEN_WEBVIEW.equals(mActionStr)) {
            mTvTitle.setText(view.getTitle());
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        if (MRIntents.ACTION_OPEN_WEBVIEW.equals(mActionStr)) {
            // A null title leaves the current text in place.
            if (null != title) {
                mTvTitle.setText(title);
            }
        }
    }


    public static void startIntroduceActivity(Activity activity,
            String action, String url, String title) {

        Intent intent = new Intent(activity, IntroduceActivity.class);
        intent.setAction(action);
        intent.putExtra(MRIntents.EXTRA_URL, url);
        intent.putExtra(MRIntents.EXTRA_TITLE, title);
        activity.startActivity(intent);
    }
}
