/*
 * Base screen for the app's activities. Each instance joins a shared activity list held by
 * AppContext in onCreate and leaves it in onDestroy, and that order lets a screen find the one
 * beneath it. The three-argument onCreate sets the layout and title, and onResume wires the back
 * views to one replaceable handler. startSlideFinish hooks a swipe-to-close layout: while this
 * screen is dragged, the screen beneath is scrolled in step, and a finished swipe closes this one.
 * Error codes pass through obtainPrivHandlerMessage to showHttpResult. A token error opens a
 * warning dialog whose result returns in onActivityResult and leads to showLoginForm; an expired
 * token starts an automatic login instead.
 */
package cn.cyvoria.mobilerover.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.cyvoria.libui.views.SildingFinishLayout;
import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.Constant.NetWorkCode;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseActivity extends Activity {
    /**
     * Request code given to WarningDialog.show; any result with this code and RESULT_OK, including
     * one from a subclass's own request, is taken by the token branch of onActivityResult.
     */
    public static final int TOKEN_ERROR_REQUEST_CODE = 5;
    /**
     * MIME wildcard given to the picker so any image type matches.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private final static String TAG = "BaseActivity";
    // 滑出屏幕值，值越大，滑动回根位置需要时间越长
    private static final int SCROLL_SLIDING_TO_POSITION = 100;
    // 滑出原有位置值，值越大，需要完全隐藏原有位置需要时间越长
    private static final int SCROLL_SLIDING_FROM_POSITION = 0;
    // 每次移动像素, 正数
    private static final int SCROLL_PIXELS_BY_POSITIVE = 2;
    // 每次移动像素, 负数
    private static final int SCROLL_PIXELS_BY_NEGATIVE = -2;


    /**
     * True from onPause until the next onResume; onResume uses it to tell a return to this screen
     * from its first start.
     */
    private boolean bOnPause;
    protected ImageButton mBtnBack;
    protected Button btnNext;
    private TextView mTvBack;
    /**
     * Optional replacement for the back action; while null, a back click finishes the activity.
     */
    private View.OnClickListener mBtnListener;
    /**
     * Shared by the back button and the back text; it reads mBtnListener at click time, so
     * setBtnBackListener takes effect even after onResume attached this listener.
     */
    private View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mBtnListener != null) {
                mBtnListener.onClick(v);
            } else {
                finish();
            }
        }
    };

    /**
     * Stays null until startSlideFinish runs; the swipe callbacks of the screen above read this
     * field on this instance, and a null value means this screen is not moved.
     */
    SildingFinishLayout mSildingFinishLayout;

    /**
     * Keeps warning dialogs from stacking: set when one is shown and cleared only in
     * showLoginForm, so later token errors before that show nothing further.
     */
    private boolean isOpenWarningDialog;

    /**
     * Form for subclasses that set their own content view; no title views are looked up here, so
     * the private back text stays null and onResume skips it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, 0);

        // A window feature must be requested before any content view is set, which is why this
        // precedes setContentView in both onCreate forms.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The list keeps creation order, which the swipe callbacks rely on to find the screen
        // beneath.
        AppContext.getInstance().getActivityArray().add(this);
    }

    /* Remove title bar */
    protected void onCreate(Bundle savedInstanceState, int layResID, int tvResID) {
        // A 0 for layResID or tvResID skips that step, but initTitleView runs in every case and
        // sets an image on btn_back without a null check, so the content must contain that view.
        super.onCreate(savedInstanceState);

        // The main screen opens without the slide-in animation.
        if (layResID != R.layout.activity_main) {
            overridePendingTransition(R.anim.slide_in_right, 0);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        AppContext.getInstance().getActivityArray().add(this);

        if (layResID > 0) {
            setContentView(layResID);
        }

        if (tvResID > 0) {
            ((TextView) findViewById(R.id.tv_tiltle)).setText(tvResID);
        }

        initTitleView();
    }

    /***************** onDataChange *************************/
    public interface OnDataChangeListener {
        /**
         * Receives the total passed to updateAllCoin.
         */
        void onCoinCountChange(int count);
    }

    /**
     * A single listener slot; each set replaces the previous one.
     */
    private OnDataChangeListener mOnDataChangeListener;

    protected void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    /**
     * Forwards count only to the registered listener; with none registered the call only logs.
     */
    public void updateAllCoin(int count) {
        LogUtils.d(TAG, "@@ base Update Coin " + count);

        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onCoinCountChange(count);
        }
    }

    /**
     * Caches the title-bar views; btnNext is protected so subclasses can use it directly.
     */
    private void initTitleView() {
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnBack.setImageResource(R.mipmap.ic_btn_back_white);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        btnNext = (Button) findViewById(R.id.btn_next);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only on a return from pause: a swipe on the screen above may have left this layout
        // scrolled, so it is reset through scrollOrigin with position 0.
        if (bOnPause) {
            if (mSildingFinishLayout != null) {
                mSildingFinishLayout.scrollOrigin(SCROLL_SLIDING_FROM_POSITION);
            }
        }

        // mBtnBack is protected and may be assigned by a subclass, so the listener is attached
        // here on each resume, after any such assignment.
        if (mBtnBack != null) {
            mBtnBack.setOnClickListener(mBackListener);
        }

        if (mTvBack != null) {
            mTvBack.setOnClickListener(mBackListener);
        }
        bOnPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        bOnPause = true;
    }

    @Override
    protected void onDestroy() {
        // Removed before super so the list holds only live screens and the count - 2 lookup in the
        // swipe callbacks keeps pointing at the screen beneath.
        AppContext.getInstance().getActivityArray().remove(this);
        super.onDestroy();
    }

    /**
     * 设置返回按钮回调
     *
     * @param listener
     */
    protected void setBtnBackListener(View.OnClickListener listener) {
        // Passing null restores the default of finishing the activity.
        mBtnListener = listener;
    }

    protected void startNewActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    protected void startNewActivity(Class<?> cls, String action) {
        Intent intent = new Intent(this, cls);
        intent.setAction(action);
        startActivity(intent);
    }

    protected void startNewActivity(Class<?> cls, int flags) {
        Intent intent = new Intent(this, cls);
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(flags);
        startActivity(intent);
    }

    public void startNewActivity(String url) {
        // The scheme is always prepended, so url must not carry one of its own.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
        startActivity(intent);
    }

    protected void startSlideFinish(View touchView, View... groupViews) {
        // The content must contain sildingFinishLayout; the cast and the listener call assume it
        // is present.
        mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

            public void onStartSilding() {
                // The screen underneath is taken to be the second-to-last entry in the shared
                // activity list. This holds because every BaseActivity appends itself in onCreate
                // and removes itself in onDestroy. A screen alone in the list has none underneath.
                int count = AppContext.getInstance().getActivityArray().size();
                BaseActivity activity = count < 2 ? null : AppContext.getInstance()
                                                                 .getActivityArray()
                                                                 .get(count - 2);
                if (activity != null && activity.mSildingFinishLayout != null) {
                    activity.mSildingFinishLayout.scrollTo(SCROLL_SLIDING_TO_POSITION);
                }
            }

            public void onSilding(int delta) {
                int count = AppContext.getInstance().getActivityArray().size();
                BaseActivity activity = count < 2 ? null : AppContext.getInstance()
                                                                 .getActivityArray()
                                                                 .get(count - 2);
                if (activity != null && activity.mSildingFinishLayout != null) {
                    if (delta > 0) {
                        // The screen below moves 2 px per callback, and the sign follows delta.
                        // The second argument is the matching end position, 100 or 0.
                        activity.mSildingFinishLayout.scrollBy(SCROLL_PIXELS_BY_POSITIVE, SCROLL_SLIDING_TO_POSITION);
                    } else {
                        activity.mSildingFinishLayout.scrollBy(SCROLL_PIXELS_BY_NEGATIVE,
                                                               SCROLL_SLIDING_FROM_POSITION);
                    }

                }
            }

            // A swipe that closes the screen puts the screen beneath at position 0 for display;
            // otherwise that screen moves one more 2 px step toward 100.
            public void onStopSilding(boolean finish) {
                int count = AppContext.getInstance().getActivityArray().size();
                BaseActivity activity = count < 2 ? null : AppContext.getInstance()
                                                                 .getActivityArray()
                                                                 .get(count - 2);
                if (activity != null && activity.mSildingFinishLayout != null) {
                    if (finish) {
                        activity.mSildingFinishLayout.scrollTo(SCROLL_SLIDING_FROM_POSITION);
                    } else {
                        activity.mSildingFinishLayout.scrollBy(SCROLL_PIXELS_BY_POSITIVE,
                                                               SCROLL_SLIDING_TO_POSITION);
                    }
                }
            }

            public void onSildingFinish() {
                // Goes through the overridden finish, so the slide-out animation plays.
                finish();
            }
        });

        // Varargs called with no group views arrive as an empty array, and then the single-view
        // form is used.
        if (groupViews == null || groupViews.length == 0) {
            mSildingFinishLayout.setTouchView(touchView);
        } else {
            mSildingFinishLayout.setTouchView(touchView, groupViews);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Called after finish to replace the exit transition: nothing for the entering screen and
        // slide_out_left for the leaving one.
        overridePendingTransition(0, R.anim.slide_out_left);
    }

    /**
     * With bslide false the system's default exit transition is kept.
     */
    public void finish(boolean bslide) {
        super.finish();

        if (bslide) {
            overridePendingTransition(0, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the warning dialog's result is handled; the dialog reports the pressed button's id
        // in the "itemId" extra, and only the right button leads to showLoginForm.
        if (requestCode == TOKEN_ERROR_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            int id = (Integer) data.getExtras().get("itemId");
            switch (id) {
                case R.id.btn_warning_dialog_right:
                    showLoginForm();
                    break;
            }
        } else {
            LogUtils.d(TAG, "onActivityResult Result not correct!!! return!");
        }
    }

    /***
     * 根据服务器返回码的不同，提示错误信息和执行相关操作
     *
     * @param errCode
     */
    protected void showHttpResult(int errCode) {
        LogUtils.d(TAG, "@@@ BsaeActivity showHttpResult: " + errCode);
        // Token error and serious timeout show the same dialog with different messages; its result
        // comes back through onActivityResult under TOKEN_ERROR_REQUEST_CODE.
        if (errCode == NetWorkCode.TOKEN_ERROR) {
            if (!isOpenWarningDialog) {
                isOpenWarningDialog = true;
                WarningDialog.show(this,
                                   TOKEN_ERROR_REQUEST_CODE,
                                   0,
                                   getString(R.string.text_login_again),
                                   getString(R.string.text_remote_login),
                                   null,
                                   null,
                                   getString(R.string.text_ok));
            }
        } else if (errCode == NetWorkCode.TOKEN_SERIOUS_TIMEOUT) {
            if (!isOpenWarningDialog) {
                isOpenWarningDialog = true;
                WarningDialog.show(this,
                                   TOKEN_ERROR_REQUEST_CODE,
                                   0,
                                   getString(R.string.text_login_again),
                                   getString(R.string.text_token_serious_timeout),
                                   null,
                                   null,
                                   getString(R.string.text_ok));
            }
        } else if (errCode == NetWorkCode.TOKEN_OUT_DATE) {
            // 自动登录
            NetWorkRequest.autoLogin(this, new CyvoRiaResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Object obj) {
                    LogUtils.d(TAG, "autoLogin --> statusCode : " + statusCode + ", obj : " + obj);
                }

                @Override
                public void onError(int errCode, String msg) {
                    showLoginForm();
                    MyUtils.showToast(BaseActivity.this, BaseActivity.this.getString(R.string.text_networt_exception));
                }

            });
        }
    }

    /***
     * Token失效，登陆
     */
    protected void showLoginForm() {
        // The dialog guard is cleared first so a later token error can show a dialog again.
        isOpenWarningDialog = false;
        AppContext.getInstance().Logout();
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so login becomes
        // the only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /****
     * 公共的Handler消息
     * 1、token超时，失效，下线,回到登陆界面
     * 2、服务器失败，网络连接异常
     *
     * @param errCode
     */
    protected void obtainPrivHandlerMessage(Handler handler, int requestCode, int errCode, Object obj) {
        // Branch order decides routing: token codes and SERVER_ERROR are tested before the
        // NETWORK_ERROR threshold, so they are caught first whatever their values. Only codes
        // outside these branches reach the caller's handler, which must then close its own waiting
        // dialog.
        LogUtils.d(TAG,
                   "obtainPrivHandlerMessage --> requestCode : " + requestCode + ", statusCode : " + errCode + ", obj : " + obj);
        if (errCode == NetWorkCode.TOKEN_ERROR || errCode == NetWorkCode.TOKEN_SERIOUS_TIMEOUT || errCode == NetWorkCode.TOKEN_OUT_DATE) {
            WaitingDialog.close();
            showHttpResult(errCode);
        } else if (errCode == NetWorkCode.SERVER_ERROR) {
            WaitingDialog.close();
            MyUtils.showToast(this, getString(R.string.text_server_fail));
        } else if (errCode >= NetWorkCode.NETWORK_ERROR) {
            WaitingDialog.close();
            MyUtils.showToast(this, getString(R.string.text_networt_exception));
        } else {
            if (obj == null) {
                LogUtils.e(TAG, "obtainPrivHandlerMessage errCode: " + errCode);
            }
            // 下一步操作
            Message msg = handler.obtainMessage();
            msg.what = requestCode;
            msg.arg1 = errCode;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    /**
     * One entry filled from a header tag by bindDataFromRes; its index in the list follows the
     * order of the tags.
     */
    public static class ItemsHeader {

        public int id;

        public String titleRes;

        public String summaryRes;

        public String moneyRes;

        public String descRes;

        public int type;

        public int iconRes;

        public String intentAction;
    }

    /**
     * Remote content is allowed; the picked image arrives in onActivityResult under requestId.
     */
    public void selectImage(int requestId) {
        selectMediaByType(requestId, IMAGE_UNSPECIFIED, false);
    }

    private void selectMediaByType(int requestId, String mediaType, boolean selectLocal) {
        int curVersion = Build.VERSION.SDK_INT;
        // Below API 19 (KitKat) a GET_CONTENT chooser is used; from 19 on, a PICK chooser over the
        // external images collection is used.
        if (curVersion < Build.VERSION_CODES.KITKAT) {
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            innerIntent.setType(mediaType);
            if (selectLocal)
                innerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            Intent wrapperIntent = Intent.createChooser(innerIntent, null);

            startActivityForResult(wrapperIntent, requestId);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType(mediaType);
            if (selectLocal)
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            startActivityForResult(Intent.createChooser(intent, null), requestId);
        }
    }

    /**
     * headers is cleared first, so a parse failure leaves it empty or partly filled before the
     * RuntimeException. The root tag must be items-headers.
     */
    protected void bindDataFromRes(Context mContext, int resId, ArrayList headers) {
        XmlResourceParser parser = null;
        headers.clear();
        try {
            parser = mContext.getResources().getXml(resId);
            AttributeSet attrs = Xml.asAttributeSet(parser);

            int type;
            // Skips the prolog up to the first start tag; a document with none leaves getName null
            // and the root check throws.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT &&
                    type != XmlPullParser.START_TAG) {
                // Parse next until start tag is found
            }

            String nodeName = parser.getName();
            if (!"items-headers".equals(nodeName)) {
                throw new RuntimeException(
                        "XML document must start with <preference-headers> tag; found"
                                + nodeName + " at " + parser.getPositionDescription());
            }

            // Depth of the root tag: the loop below stops at the end tag back at this depth, so
            // header tags nested at any level under the root are collected.
            final int outerDepth = parser.getDepth();

            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT &&
                    (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                // Only start tags and event types other than end tag and text get past this check.
                if (type == XmlPullParser.END_TAG ||
                        type == XmlPullParser.TEXT) {
                    continue;
                }
                nodeName = parser.getName();
                if ("header".equals(nodeName)) {
                    ItemsHeader header = new ItemsHeader();
                    // attrs reads the parser's current tag, so it must be read while the parser is
                    // still on this header. Missing values give id -1, type 0, icon 0 and null
                    // strings.
                    TypedArray sa = mContext.getResources().obtainAttributes(attrs, R.styleable.HeaderInfo);

                    header.id = sa.getResourceId(R.styleable.HeaderInfo_android_id, -1);
                    header.titleRes = sa.getString(R.styleable.HeaderInfo_android_title);
                    header.summaryRes = sa.getString(R.styleable.HeaderInfo_android_summary);
                    header.type = sa.getInt(R.styleable.HeaderInfo_type, 0);
                    header.iconRes = sa.getResourceId(R.styleable.HeaderInfo_icon, 0);
                    header.intentAction = sa.getString(R.styleable.HeaderInfo_intentAction);
                    headers.add(header);
                    // Returns the array to the shared pool; it must not be read after this.
                    sa.recycle();
                }
            }
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Error parsing headers", e);
        } catch (IOException e) {
            throw new RuntimeException("Error parsing headers", e);
        } finally {
            // Closed on success and on failure alike.
            if (parser != null) parser.close();
        }
    }

}
