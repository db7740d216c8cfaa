/*
 * Web screen base built on BaseActivity's three-argument setup. It loads a jump table from
 * R.xml.jumptype_items and wires a MyWebView to client objects that call back into this activity
 * for title, progress, load errors, token errors and page-driven jumps. During a load the progress
 * bar follows the page. When a load reports 100 while the bar is below 90, a timed task raises it
 * 5 at a time before hiding it. A load error swaps the page for a retry view, and Back walks the
 * page history before closing the screen. QQ and WeChat share helpers are also here.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cyvoria.libui.views.MyWebView;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.QqShareEntity;
import cn.cyvoria.mobilerover.bean.WxShareEntity;
import cn.cyvoria.mobilerover.org.qq.BaseUiListener;
import cn.cyvoria.mobilerover.org.qq.QqEntry;
import cn.cyvoria.mobilerover.org.wx.WxEntry;
import cn.cyvoria.mobilerover.utils.FileCache;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import java.util.ArrayList;

public class BaseWebViewActivity extends BaseActivity implements
                                                      MyWebChromeClient.OnWebChromeClientListener,
                                                      MyWebViewClient.OnWebViewClientListener {
    private final static String TAG = "BaseWebViewActivity";
    public final static int WECHAT_INVITE_TYPE_WX = 0;
    public final static int WECHAT_INVITE_TYPE_FRIEND_CIRCLE = 1;
    public static final int THIRD_PART_EXIT_REQUEST_CODE = 3;
    public static final int SHOP_EXIT_REQUEST_CODE = 2;

    public TextView mTvTitle;
    /**
     * Hides BaseActivity's private field of the same name; both refer to the tv_back view, and
     * BaseActivity attaches its back listener through its own reference.
     */
    public TextView mTvBack;
    public MyWebView mWebView;
    public ProgressBar mProgressBar;
    private View mErrorView;
    /**
     * Refreshed on every finished page.
     */
    public String mWebViewUrl;

    /**
     * Indexed by the number a page passes to onWebViewChange, so the order of header tags in
     * jumptype_items fixes each jump code.
     */
    private ArrayList<ItemsHeader> mJumpItems = new ArrayList<ItemsHeader>();
    public ImageButton mTitleMoreBtn;
    public PopupMenu mTitleMorePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title 0 leaves the title text to the page title. The jump table is filled before
        // initBaseWebView attaches the clients, so it is ready before any callback.
        super.onCreate(savedInstanceState, R.layout.activity_base_webview, 0);
        bindDataFromRes(this, R.xml.jumptype_items, mJumpItems);
        initBaseView();
        initBaseWebView();
    }

    private void initBaseView() {
        mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        mWebView = (MyWebView) findViewById(R.id.myWebView);
        mTvTitle = (TextView) findViewById(R.id.tv_tiltle);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        // Clicking this text still runs BaseActivity's back listener, which by default finishes
        // the screen instead of going back in the page history.
        mTvBack.setText(getString(R.string.text_close));
        mTitleMoreBtn = (ImageButton) findViewById(R.id.iv_btn_next);
        mErrorView = findViewById(R.id.mErrorView);
        Button btnErrorRetry = (Button) findViewById(R.id.online_error_btn_retry);
        btnErrorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the failed page and shows the web view again in place of the error view.
                mWebView.reload();
                mErrorView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initBaseWebView() {
        mWebView.setWebChromeClient(new MyWebChromeClient(this));
        mWebView.setWebViewClient(new MyWebViewClient(this, this));

        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved here; the URL is handed to whatever app handles
                // ACTION_VIEW.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    public void initTitleMoreBtn(int res, View.OnClickListener l) {
        mTitleMoreBtn.setVisibility(View.VISIBLE);
        mTitleMoreBtn.setImageResource(res);
        mTitleMoreBtn.setOnClickListener(l);
    }

    /**
     * The menu is only built here; the caller decides when to show it.
     */
    public void initPopupMenu(int xmlRes, PopupMenu.OnItemOnClickListener listener) {
        mTitleMorePopup = new PopupMenu(BaseWebViewActivity.this,
                                        xmlRes);
        mTitleMorePopup.setItemOnClickListener(listener);
    }

    @Override
    public void onWebViewChange(String typeStr) {
        LogUtils.d(TAG, "@@ onWebViewChange --> type: " + typeStr);
        // typeStr must be a decimal integer and a valid index into mJumpItems; e.g. "2" selects
        // the third header tag.
        int type = Integer.parseInt(typeStr);
        // intentAction holds a fully qualified class name loaded with Class.forName. When it is
        // empty, only the open-url type is logged and nothing else happens.
        String className = mJumpItems.get(type).intentAction;
        if (!TextUtils.isEmpty(className)) {
            Class<?> cls;
            Intent intent;
            try {
                cls = Class.forName(className);
                intent = new Intent(this, cls);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (type == MRConstants.WEBORAD_JUMP_TYPE_OPENURL){//open url
            LogUtils.d(TAG, "@@ jumpType--> openUrl ");
        }
    }

    @Override
    public void onPageFinashed(WebView view) {
        LogUtils.d(TAG, "@@　onPageFinashed：title: " + view.getTitle() + ", Url: " + view.getUrl());
        mTvTitle.setText(view.getTitle());
        mWebViewUrl = view.getUrl();
    }

    @Override
    public void onReceivedTitle(String title) {
        LogUtils.d(TAG, "@@ onWebViewTitle: " + title);
        // A null title is ignored and the previous text kept.
        if (title != null) {
            mTvTitle.setText(title);
        }
    }

    /******
     * progress bar
     *********/
    private int lastProgress;

    @Override
    public void onProgressChanged(int progress) {
        LogUtils.d(TAG, "@@ onProgressChanged--> newProgress: " + progress);
        // E.g. bar at 60 when 100 arrives: the task starts after 100 ms, then moves 65, 70 … 100
        // every 50 ms, and the run after 100 hides the bar.
        if (progress == 100) {
            lastProgress = mProgressBar.getProgress();
            if (lastProgress < 90) {
                mProgressHandler.postDelayed(mProgressTask, 100);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            // Any report below 100, such as from a new load, shows the bar again.
            if (View.GONE == mProgressBar.getVisibility()) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Created while the activity is being constructed, so it posts to the main thread's looper and
     * the task may touch views.
     */
    private Handler mProgressHandler = new Handler();

    private Runnable mProgressTask = new Runnable() {

        @Override
        public void run() {
            if (lastProgress >= 100) {
                mProgressBar.setVisibility(View.GONE);
                // Clears any queued copies of the task, e.g. a second chain started by a repeated
                // 100 report.
                mProgressHandler.removeCallbacksAndMessages(null);
            } else {
                lastProgress += 5;
                mProgressBar.setProgress(lastProgress);
                mProgressHandler.postDelayed(mProgressTask, 50);
            }
        }
    };

    @Override
    public void onTokenError(int errCode) {
        // Token errors raised by the page client go through BaseActivity's handling.
        showHttpResult(errCode);
    }

    @Override
    public void onReceivedError(String failingUrl) {
        // The error view stays until retry or Back.
        mWebView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    public void inviteFromQQ(int type, String url, int resId, String title, String content) {
        LogUtils.d(TAG, "@@ inviteFromQQ " + type);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), resId);
        // The QQ share takes a file path, so the thumbnail is first written to a temp file.
        String fileUrl = new FileCache(this).cacheTempFile(3, 1, thumb);
        QqShareEntity qqShareEntity = new QqShareEntity(url, title, content, fileUrl, type);
        QqEntry qqEntry = new QqEntry(this, qqShareEntity);
        qqEntry.sendToQq(new BaseUiListener());
    }

    public void inviteFromWechat(int type, String url, int resId, String title, String content) {
        LogUtils.d(TAG, "@@ inviteFromWechat " + type);
        WxShareEntity wxShareEntity = new WxShareEntity(url,
                                                        title,
                                                        content,
                                                        BitmapFactory.decodeResource(getResources(),
                                                                                     resId),
                                                        type);
        WxEntry wxEntry = new WxEntry(getApplicationContext(), wxShareEntity);
        // Without WeChat installed, only a toast is shown.
        if (wxEntry.isWXAppInstalled()) {
            wxEntry.sendToWx();
        } else {
            MyUtils.showToast(this, getString(R.string.errcode_uninstall_webchat));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through page history first and hides the error view so the previous page is
        // visible; with no history, default key handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            if (mErrorView.getVisibility() == View.VISIBLE) {
                mErrorView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
