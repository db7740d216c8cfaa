// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no package registry serves.
// Here: a shared message (title, description, thumbnail bytes and the shared object).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
