/*
 * Shows recharge help as a web page in a WebView, loading the URL that NetWorkRequest provides,
 * and lets the user slide across that view to close the screen.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.http.NetWorkRequest;

public class RechargeHelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_recharge_help, R.string.text_help_recharge);
        initView();
    }

    private void initView() {
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(NetWorkRequest.getRechargeHelpUrl());
        startSlideFinish(webView);
    }
}
