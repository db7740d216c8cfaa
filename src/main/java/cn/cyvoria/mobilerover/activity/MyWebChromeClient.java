/*
 * Forwards WebView load progress, as a percentage from 0 to 100, and each received page title to
 * the listener fixed in the constructor, after WebChromeClient's own handling. Every event calls
 * the listener, so it must never be null.
 */
package cn.cyvoria.mobilerover.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the page's load progress and title on to the hosting screen.
 */
public class MyWebChromeClient extends WebChromeClient {

	public interface OnWebChromeClientListener {
		public void onProgressChanged(int progress);

		public void onReceivedTitle(String title);
	}

	private OnWebChromeClientListener mListener;

	public MyWebChromeClient(OnWebChromeClientListener listener) {
		mListener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		mListener.onProgressChanged(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		mListener.onReceivedTitle(title);
	}
}
