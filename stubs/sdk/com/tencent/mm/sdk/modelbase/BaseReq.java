// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves.
// Here: the common base of the requests the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Caller's tag for the request; the answer carries it back. */
    public String transaction;
}
