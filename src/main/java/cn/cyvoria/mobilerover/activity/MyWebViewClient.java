/*
 * Decides, for each link the page follows, whether the web view loads it or the app takes over,
 * and passes page-finished and load-error events to the hosting screen's listener.
 * shouldOverrideUrlLoading checks in a fixed order: the scheme first, then jumpType, then errno.
 * The first match wins and returns true, so the web view stays on the current page.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.cyvoria.mobilerover.utils.LogUtils;

/**
 * Keeps http(s) links in the web view and tells the hosting screen about finished pages and load
 * errors. A link carrying "jumpType=N" (N = an MRConstants.WEBORAD_JUMP_TYPE_* value, 0..8, the
 * position in jumptype_items that onWebViewChange reads) opens the app screen of that jump type
 * instead of a page; a link carrying "errno=30015|30016|30017"
 * reports the server's token error. Links of other schemes (tel:, mailto:, ...) go to the app
 * that handles them.
 */
public class MyWebViewClient extends WebViewClient {
	private static final String TAG = "MyWebViewClient";

	public interface OnWebViewClientListener {
		public void onWebViewChange(String typeStr);

		public void onPageFinashed(WebView view);

		public void onTokenError(int errCode);

		public void onReceivedError(String failingUrl);
	}

	/**
	 * Used only to start the outside app's activity for non-http links.
	 */
	private Context mContext;
	private OnWebViewClientListener mListener;

	public MyWebViewClient(Context context, OnWebViewClientListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtils.d(TAG, "shouldOverrideUrlLoading url: " + url);
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			try {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				// With no app for the scheme the link is only logged, yet true is still returned,
				// so the web view does not try to load it either.
				LogUtils.e(TAG, "no app for " + url);
			}
			return true;
		}
		String jumpType = uri.getQueryParameter("jumpType");
		// The pattern must match the whole value: "3" opens jump type 3, while "10", "03" or an
		// empty value fall through to the errno check and then a normal load. jumpType is checked
		// before errno, so a link carrying both opens the screen.
		if (jumpType != null && jumpType.matches("[0-8]")) {
			mListener.onWebViewChange(jumpType);
			return true;
		}
		String errno = uri.getQueryParameter("errno");
		if ("30015".equals(errno) || "30016".equals(errno) || "30017".equals(errno)) {
			// parseInt cannot fail here, since errno equals one of three digit strings.
			mListener.onTokenError(Integer.parseInt(errno));
			return true;
		}
		// false lets the web view load the http(s) link itself.
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mListener.onPageFinashed(view);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		LogUtils.e(TAG, "onReceivedError " + errorCode + " " + description + ": " + failingUrl);
		// Code and description go only to the log; the listener gets just the failing address.
		mListener.onReceivedError(failingUrl);
	}
}
