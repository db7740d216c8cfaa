/*
 * Adds two switches to ViewPager. mScrollable gates both interception and touch handling, so when
 * it is false the pager neither takes nor handles drags. mNeedIntercept makes dispatchTouchEvent
 * ask the parent not to intercept, starting with the down event, and hand interception back once a
 * move is more than twice as vertical as horizontal.
 */
package cn.cyvoria.libui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be switched off (pages then change only through
 * setCurrentItem), and which can claim horizontal drags from its parents (for example a
 * SildingFinishLayout) so that swipes page it instead.
 */
public class MyViewPager extends ViewPager {

    /**
     * Package-private so SildingFinishLayout.canGoBack can read it.
     */
    boolean mScrollable = true;
    private boolean mNeedIntercept;
    private float mDownX, mDownY;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: finger swipes no longer change the page. */
    public void setIsScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    /** true: parents may not take a drag that starts on this pager unless it is mostly vertical. */
    public void setNeedIntercept(boolean needIntercept) {
        mNeedIntercept = needIntercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mNeedIntercept && getParent() != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Asked on down, before the parent sees any move of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    && Math.abs(ev.getY() - mDownY) > 2 * Math.abs(ev.getX() - mDownX)) {
                // Example: 10 px sideways and 25 px down passes 25 > 20, so the parent may take
                // the drag; nothing asks again until the next down.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When false, super is not called, so the pager never starts its own drag.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollable && super.onTouchEvent(ev);
    }
}
