// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves.
// Here: the common base of the answers WeChat hands back to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 = done, -2 = the user cancelled, -4 = refused. */
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_AUTH_DENIED = -4;

    public int errCode;
    public String errStr;
    public String transaction;
}
