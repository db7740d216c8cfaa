/*
 * Moves the content by scrolling the parent view, not this layout, during a rightward drag;
 * getScrollTarget falls back to this layout when the parent is not a View. A negative scrollX
 * means the content sits to the right. Both touch methods share onDown and checkStart, so
 * whichever sees the gesture first decides whether it may slide, and once isSilding is set every
 * move goes to onTouchEvent. On release, startScroll animates to minus the width or back to 0,
 * driven by mScrollTask, which reports onSildingFinish when a finishing animation ends.
 */
package cn.cyvoria.libui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Swipe-right-to-finish container. A rightward drag that starts on the touch view moves the whole
 * content (this layout's parent is scrolled) to the right; released past half the width it slides
 * out and reports onSildingFinish, otherwise it slides back. Group views inside the touch view keep
 * their own gestures: vertical scrolling is never taken, and a pager or horizontal scroller that can
 * still go back claims the rightward drag.
 * The same parent scrolling is used by the screen underneath (scrollTo/scrollBy/scrollOrigin) for
 * its parallax offset. The window needs a translucent theme for the screen underneath to show.
 */
public class SildingFinishLayout extends RelativeLayout {

    /**
     * Call order: onStartSilding once, onSilding for each move, onStopSilding on release, then
     * onSildingFinish after a finishing animation.
     */
    public interface OnSildingFinishListener {
        void onStartSilding();

        /** @param delta finger movement since the last call: &gt; 0 leftward (closing), &lt; 0 rightward (opening) */
        void onSilding(int delta);

        void onStopSilding(boolean finish);

        void onSildingFinish();
    }

    private OnSildingFinishListener mListener;
    /**
     * null lets a slide start anywhere on the layout.
     */
    private View mTouchView;
    /**
     * May be null; null entries are skipped.
     */
    private View[] mGroupViews;
    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * Raw screen coordinates, because the parent scroll moves this view under the finger and local
     * coordinates would shift with it.
     */
    private int mDownX, mDownY, mLastX;
    /**
     * mCanSlide is settled at down, isSilding runs from the start of a slide to its release, and
     * isFinish runs from a finishing release until its animation ends, blocking new slides
     * meanwhile.
     */
    private boolean mCanSlide, isSilding, isFinish;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            View parent = getScrollTarget();
            if (mScroller.computeScrollOffset()) {
                // Each frame copies the Scroller position to the parent and reposts itself until
                // the Scroller is done.
                parent.scrollTo(mScroller.getCurrX(), 0);
                postOnAnimation(this);
            } else if (isFinish) {
                isFinish = false;
                if (mListener != null) {
                    mListener.onSildingFinish();
                }
            }
        }
    };

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        mListener = listener;
    }

    /** The view a slide must start on; the whole layout when null. */
    public void setTouchView(View touchView) {
        // The cast makes groupViews a null array rather than an array holding one null.
        setTouchView(touchView, (View[]) null);
    }

    /** @param groupViews scrolling views inside the touch view (lists, pagers, scroll views) */
    public void setTouchView(View touchView, View... groupViews) {
        mTouchView = touchView;
        mGroupViews = groupViews;
    }

    /** Jumps the content to x offset {@code target} (positive = shifted left). */
    public void scrollTo(int target) {
        // Aborting stops a running animation from overwriting this jump on its next frame.
        mScroller.abortAnimation();
        getScrollTarget().scrollTo(target, 0);
    }

    /** Moves the content {@code step} px toward x offset {@code target}, stopping there. */
    @Override
    public void scrollBy(int step, int target) {
        // Overrides View.scrollBy, so any scrollBy(x, y) call on this layout moves the parent
        // toward the target instead. Example: scrollX -100, step 30 and target -50 give -70, and
        // the next step stops at -50 rather than -40.
        View parent = getScrollTarget();
        int x = parent.getScrollX() + step;
        // The sign of step decides which side of target counts as past it.
        if (step > 0 ? x > target : x < target) {
            x = target;
        }
        parent.scrollTo(x, 0);
    }

    /** Slides the content back to x offset {@code origin}; the longer the way, the longer it takes. */
    public void scrollOrigin(int origin) {
        startScroll(origin, false);
    }

    private void startScroll(int toX, boolean finish) {
        int fromX = getScrollTarget().getScrollX();
        isFinish = finish;
        // The duration is the distance in milliseconds plus 1, so 360 px takes 361 ms and a zero
        // distance still gets a positive duration.
        mScroller.startScroll(fromX, 0, toX - fromX, 0, Math.abs(toX - fromX) + 1);
        // Removing the queued task first keeps a single frame loop running.
        removeCallbacks(mScrollTask);
        postOnAnimation(mScrollTask);
    }

    private View getScrollTarget() {
        return getParent() instanceof View ? (View) getParent() : this;
    }

    private static boolean isUnder(View v, MotionEvent ev) {
        // Hidden views never count as under the finger.
        if (v == null || !v.isShown()) {
            return false;
        }
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        float x = ev.getRawX(), y = ev.getRawY();
        // Screen coordinates, with the right and bottom edges exclusive.
        return x >= loc[0] && x < loc[0] + v.getWidth() && y >= loc[1] && y < loc[1] + v.getHeight();
    }

    /** True when a group view under the finger would use a rightward drag itself. */
    private static boolean canGoBack(View v) {
        if (v instanceof ViewPager) {
            // A pager with swiping turned off cannot use the drag, so it does not block the slide.
            if (v instanceof MyViewPager && !((MyViewPager) v).mScrollable) {
                return false;
            }
            // Any page after the first would go back a page on a rightward swipe.
            return ((ViewPager) v).getCurrentItem() > 0;
        }
        // -1 asks whether the view can still scroll toward its left edge, which a rightward drag
        // would do.
        return v.canScrollHorizontally(-1);
    }

    private void onDown(MotionEvent ev) {
        mDownX = mLastX = (int) ev.getRawX();
        mDownY = (int) ev.getRawY();
        isSilding = false;
        // No slide may start during a finish animation or outside the touch view.
        mCanSlide = !isFinish && (mTouchView == null || isUnder(mTouchView, ev));
        if (mCanSlide && mGroupViews != null) {
            for (View v : mGroupViews) {
                // Any one matching group view is enough to veto the slide.
                if (v != null && isUnder(v, ev) && canGoBack(v)) {
                    mCanSlide = false;
                }
            }
        }
    }

    /** Starts the slide once the finger has moved far enough to the right, more than up or down. */
    private boolean checkStart(MotionEvent ev) {
        int dx = (int) ev.getRawX() - mDownX;
        int dy = (int) ev.getRawY() - mDownY;
        // dx must be positive and exceed both the slop and |dy|: with a slop of 16, dx 20 and dy
        // 10 start a slide, while dx 20 and dy 25 do not.
        if (mCanSlide && dx > mTouchSlop && Math.abs(dy) < dx) {
            isSilding = true;
            // Resetting mLastX here means the slop travel is never added to the content offset.
            mLastX = (int) ev.getRawX();
            mScroller.abortAnimation();
            // Keeps ancestors from taking the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mListener != null) {
                mListener.onStartSilding();
            }
        }
        return isSilding;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture from the children: they get CANCEL and later
                // moves come to onTouchEvent.
                return isSilding || checkStart(ev);
        }
        // Down is never intercepted, so the children still get the touch until a move starts a
        // slide.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View parent = getScrollTarget();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Reached when no child took the down; returning mCanSlide keeps the move events
                // coming only if a slide could start.
                return mCanSlide;
            case MotionEvent.ACTION_MOVE:
                if (!isSilding && !checkStart(ev)) {
                    return mCanSlide;
                }
                int x = (int) ev.getRawX();
                // Positive for a leftward move and negative for a rightward one, as onSilding
                // documents.
                int delta = mLastX - x;
                mLastX = x;
                // The content never moves left of its resting place.
                parent.scrollTo(Math.min(parent.getScrollX() + delta, 0), 0);
                // Moves with no horizontal change are not reported.
                if (mListener != null && delta != 0) {
                    mListener.onSilding(delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isSilding) {
                    return mCanSlide;
                }
                isSilding = false;
                // CANCEL never finishes; on UP the content must be at least half the width to the
                // right, 540 px for a width of 1080.
                boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && -parent.getScrollX() >= getWidth() / 2;
                if (mListener != null) {
                    mListener.onStopSilding(finish);
                }
                // -getWidth() puts the content fully off to the right before onSildingFinish
                // fires.
                startScroll(finish ? -getWidth() : 0, finish);
                return true;
        }
        // Other actions, such as extra pointers, go to the default RelativeLayout handling.
        return super.onTouchEvent(ev);
    }
}
