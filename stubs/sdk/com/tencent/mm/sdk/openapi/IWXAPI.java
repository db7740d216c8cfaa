// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves.
// Here: the app's handle on WeChat; WXAPIFactory gives the stand-in StubWXApi.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean openWXApp();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
