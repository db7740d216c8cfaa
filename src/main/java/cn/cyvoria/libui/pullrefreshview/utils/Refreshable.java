/*
 * Contract for a FlingLayout scroll listener that is handed its owning PullRefreshLayout and
 * reports an int span height.
 */
package cn.cyvoria.libui.pullrefreshview.utils;

import cn.cyvoria.libui.pullrefreshview.layout.FlingLayout;
import cn.cyvoria.libui.pullrefreshview.layout.PullRefreshLayout;

public interface Refreshable extends FlingLayout.OnScrollListener{
    void setPullRefreshLayout(PullRefreshLayout pullRefreshLayout);

    int getSpanHeight();
}
