// Stand-in for the QQ SDK (com.tencent.tauth), which no package registry serves.
// Here: how Tencent reports the end of a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
