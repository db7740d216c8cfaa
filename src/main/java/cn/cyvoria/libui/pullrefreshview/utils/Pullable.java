/*
 * Lets content report whether it sits at its top edge or its bottom edge.
 */
package cn.cyvoria.libui.pullrefreshview.utils;

public interface Pullable {
    /**
     * 判断是否滑到了顶部
     */
    boolean isGetTop();

    /**
     * 判断是否滑到了底部
     */
    boolean isGetBottom();
}
