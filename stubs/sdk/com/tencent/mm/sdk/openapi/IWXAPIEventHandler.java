// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves.
// Here: what IWXAPI.handleIntent hands WeChat's answer to.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    /**
     * The real interface also declares onReq(BaseReq), which this stub leaves out.
     */
    void onResp(BaseResp resp);
}
