/*
 * Configures the WebView settings in the constructor only; both constructors end in the
 * two-argument one, so the settings apply however the view is created.
 */
package cn.cyvoria.libui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView set up for the app's own pages: JavaScript (the pages call Java bridges) and DOM
 * storage on, pages fitted to the screen width.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        this(context, null);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The wide viewport honours a page's viewport meta tag, and overview mode zooms out until
        // the content fits the width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
