// Stand-in for the QQ SDK (com.tencent.tauth), which no package registry serves.
// The QQ app is not here: shareToQQ records what it was given (static last* fields, for tests)
// and reports the share complete to the listener at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** Keys of the share parameters. */
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_SUMMARY = "summary";
    public static final String SHARE_TARGET_URL = "targetUrl";
    public static final String SHARE_IMAGE_URL = "imageUrl";
    public static final String SHARE_IMAGE_LOCAL_URL = "imageLocalUrl";
    /** 0 = a QQ chat, 1 = QZone. */
    public static final String SHARE_TYPE = "shareType";

    public static volatile String lastAppId;
    public static volatile Bundle lastShareParams;
    public static volatile int shareCount;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastAppId = mAppId;
        lastShareParams = new Bundle(params);
        shareCount++;
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            // cannot happen for an int value
        }
        // This is called before shareToQQ returns; with the real SDK the outcome arrives later,
        // after QQ hands control back to the activity.
        listener.onComplete(response);
    }
}
