/*
 * Runs the splash screen as a timed sequence on mHandler, always with message 0. Each resume arms
 * a 2 second message; the first one to arrive fetches the start advert and arms a 5 second
 * fallback, and the next one to arrive closes the screen. The advert callbacks set the background
 * from the loaded image or the bundled welcome image and then arm another 2 second message. finish
 * is overridden so that leaving by any route first opens the guide, login or main screen.
 */
package cn.cyvoria.mobilerover.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.MyAdvert;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.org.ServiceManager;
import cn.cyvoria.mobilerover.utils.LogUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {

    private static final String TAG = "WelcomeActivity";

    private ImageView mInitImageView;
    /**
     * True means the next message fetches the advert; false means it closes the screen.
     */
    private boolean bDisplaypAd;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "handleMessage: " + msg.what);
            // An advert answer that comes after the splash has ended starts nothing more.
            if (isFinishing()) {
                return;
            }
            if (bDisplaypAd) {
                bDisplaypAd = false;
                NetWorkRequest.getStartAdvert(getApplicationContext(), mGetStartAdvertHandler);

                // Caps the wait for the advert: resumed at 0s, the request goes out at 2s and this
                // fires at 7s, unless an earlier message, such as one sent 2s after an image
                // loaded at 3s, ends the splash at 5s first.
                mHandler.sendEmptyMessageDelayed(0, 5000L);

            } else {
                finish();
            }

        }
    };

    protected CyvoRiaResponseHandler mGetStartAdvertHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Object object) {
            MyAdvert ad = (MyAdvert)object;
            LogUtils.d(TAG, "mGetStartAdvertHandler onSuccess!! getIconUrl: " + ad.getIconUrl());

            ImageLoader.getInstance().loadImage(ad.getIconUrl(), AppContext.getInstance().getImgLoaderOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LogUtils.d(TAG, "ImageLoader onLoadingFailed: " + failReason.getType());
                    // A failed image load still leaves after 2s, keeping whatever background is
                    // already shown.
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The image is applied only when both the view and the bitmap exist; the 2s
                    // message is sent either way.
                    if (mInitImageView != null && loadedImage != null) {
                        mInitImageView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                    }
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }
            });

        }

        @Override
        public void onError(int errCode, String errMsg) {
            LogUtils.d(TAG, "mGetStartAdvertHandler onError errCode: " + errCode);

            if (mInitImageView != null) {
                // On a failed request the bundled welcome image is shown for the last 2s.
                mInitImageView.setBackgroundResource(R.mipmap.ic_welcome);
            }
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initUI();

        applyForPermission();

        ServiceManager.startService(getApplicationContext());
    }

    private void applyForPermission() {
        getUserGeolocation();
    }

    private void getUserGeolocation() {
    }

    private void initUI() {
        mInitImageView = (ImageView) findViewById(R.id.iv_welcome_bg);
    }

    /**
     * Every way out of the splash passes through here, so the next screen is started before the
     * activity itself finishes.
     */
    @Override
    public void finish() {
        PackageInfo info = null;
        // Looks up this app's own package to read its current version code.
        String pakName = "cn.cyvoria.mobilerover";
        try {
            info = getPackageManager().getPackageInfo(pakName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Drops any pending message 0 so that the splash cannot move on a second time.
        mHandler.removeMessages(0);

        int currentVersion = info.versionCode;
        LogUtils.d(TAG, "getPackageInfo version name: " + info.versionName + " code:" + currentVersion);
        // A first start for this version code goes to the guide; otherwise the login state chooses
        // between the login and main screens.
        if (AppContext.isFristStart(currentVersion)) {
            //首次载入引导页显示
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            if (!AppContext.getInstance().isLogin()) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
        super.finish();
    }

    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        // Reset on each resume, so coming back to the splash runs the advert step again.
        bDisplaypAd = true;
        mHandler.sendEmptyMessageDelayed(0, 2000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
        // The next resume arms the timer again.
        mHandler.removeMessages(0);
    }
}
