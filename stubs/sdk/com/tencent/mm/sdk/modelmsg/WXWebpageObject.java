// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves.
// Here: the web-page link a shared message points to.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
