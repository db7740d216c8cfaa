// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves.
// The WeChat app is not here, so this plays its part: a share request reports success; a pay
// request is answered, as WeChat does, by starting the app's <package>.wxapi.WXPayEntryActivity
// with the answer in the intent. The answer is errCode -2 (cancelled, unpaid) unless a test has
// called setNextPayResult. Every request is recorded in the static last* fields.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class StubWXApi implements IWXAPI {
    public static volatile String lastRegisteredAppId;
    public static volatile BaseReq lastReq;
    public static volatile PayReq lastPayReq;
    public static volatile int openCount;

    private static volatile boolean sInstalled = true;
    private static volatile int sNextPayResult = BaseResp.ERR_USER_CANCEL;

    /** Whether the stand-in acts as an installed WeChat (default true). */
    public static void setWXAppInstalled(boolean installed) {
        sInstalled = installed;
    }

    /** The errCode the next pay request is answered with; used once, then back to -2. */
    public static void setNextPayResult(int errCode) {
        sNextPayResult = errCode;
    }

    public static void reset() {
        lastRegisteredAppId = null;
        lastReq = null;
        lastPayReq = null;
        openCount = 0;
        sInstalled = true;
        sNextPayResult = BaseResp.ERR_USER_CANCEL;
    }

    private final Context mContext;

    /**
     * The appId is ignored; only registerApp records one.
     */
    StubWXApi(Context context, String appId) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        lastRegisteredAppId = appId;
        return sInstalled;
    }

    @Override
    public boolean isWXAppInstalled() {
        return sInstalled;
    }

    @Override
    public boolean openWXApp() {
        if (!sInstalled) {
            return false;
        }
        openCount++;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastReq = req;
        if (!sInstalled) {
            return false;
        }
        // A share request is only recorded and reported as sent, whereas real WeChat opens its
        // share screen first.
        if (req instanceof PayReq) {
            lastPayReq = (PayReq) req;
            PayResp resp = new PayResp();
            resp.errCode = sNextPayResult;
            sNextPayResult = BaseResp.ERR_USER_CANCEL;
            resp.transaction = req.transaction;
            resp.prepayId = lastPayReq.prepayId;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            String pkg = mContext.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            intent.putExtras(extras);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The answer comes at once, with no payment made; real WeChat starts this activity
            // only after the user finishes in WeChat.
            mContext.startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Only pay answers are recognised here; the real handleIntent also passes on other answers
        // and WeChat's requests.
        PayResp resp = intent == null ? null : PayResp.fromBundle(intent.getExtras());
        if (resp == null) {
            return false;
        }
        handler.onResp(resp);
        return true;
    }
}
