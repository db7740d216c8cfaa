// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves.
// Here: hands out the stand-in StubWXApi (see there for the test hooks).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StubWXApi(context, appId);
    }

    /** checkSignature has no meaning here: there is no WeChat app to check against. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubWXApi(context, appId);
    }
}
