/*
 * Adds pull gestures to ListView by resizing two extra rows in onTouchEvent. A pull down grows the
 * layout height of the header's inner row; a pull up grows the footer's bottom padding. Each move
 * is divided by OFFSET_RADIO. On release, a header taller than one row starts a refresh and
 * settles at one row height, otherwise it animates shut; a footer stretched more than one row
 * starts a load. mPullRefreshing and mPullLoading stay set until stopRefresh or stopLoadMore, and
 * block new pulls of their kind meanwhile.
 */
package cn.cyvoria.libui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cyvoria.libui.R;

/**
 * ListView with a pull-down-to-refresh header (always the one header row, position 0) and a
 * load-more footer (the last footer row; shown only while pull-load is enabled, loads on a pull
 * up past its height or on a tap). The listener is told when a refresh or a load starts; the
 * caller ends them with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Finger travel per pixel of header/footer stretch. */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private final LinearLayout mHeaderContent;
    private final TextView mHeaderHint, mHeaderTime;
    private final ProgressBar mHeaderProgress;
    private final LinearLayout mFooterView;
    private final TextView mFooterHint;
    private final ProgressBar mFooterProgress;
    /**
     * 60dp: the pull that arms a release, the header height while refreshing, and the footer
     * content height.
     */
    private final int mRowHeight;
    /**
     * Pull-refresh starts on, and pull-load stays off until setPullLoadEnable(true).
     */
    private boolean mEnablePullRefresh = true, mEnablePullLoad, mPullRefreshing, mPullLoading;
    /**
     * mFooterAdded makes the footer row go in once; mPulled marks a gesture that has become a
     * stretch.
     */
    private boolean mFooterAdded, mPulled;
    /**
     * -1 means no previous Y; it is reset on every release so the next gesture starts fresh.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowHeight = (int) (60 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeaderContent = makeRow(context, mHeaderProgress, mHeaderHint, mHeaderTime);
        // The inner row starts at height 0, so the header is closed; only the inner row's height
        // changes later.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header);
        setHeaderState();

        mFooterView = new LinearLayout(context);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterHint = new TextView(context);
        View footerContent = makeRow(context, mFooterProgress, mFooterHint);
        mFooterView.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight));
        // A tap on the footer content also loads, through the same guarded path as a pull.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Hides the footer content, so the list starts with pull-load off.
        setPullLoadEnable(false);
    }

    /** A centred row: the progress spinner, then the texts stacked. */
    private static LinearLayout makeRow(Context context, ProgressBar progress, TextView... texts) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.addView(progress);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(20, 0, 20, 0);
        for (TextView t : texts) {
            column.addView(t);
        }
        row.addView(column);
        return row;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Added here so the load-more footer comes after any footer the caller added first.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE hides the hint row, while its height still sets how much of the header shows.
        mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Turning loading off also drops a running load's state, so a later stopLoadMore does
            // nothing.
            mPullLoading = false;
        }
        // GONE collapses the footer content; the footer row itself stays in the list.
        mFooterView.getChildAt(0).setVisibility(enable ? VISIBLE : GONE);
        setFooterState(false);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState();
            // The state is updated before the header animates shut, so the hint no longer shows
            // loading.
            animateHeader(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(false);
        }
    }

    public void setRefreshTime(String time) {
        // time fills the format argument of the string resource.
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Clamped at 0, so pushing an open header upward leaves it closed rather than negative.
        mHeaderContent.getLayoutParams().height = Math.max(height, 0);
        mHeaderContent.requestLayout();
        // The hint is recomputed on every height change, dragged or animated.
        setHeaderState();
    }

    private void setHeaderState() {
        // Loading wins, then ready once the header is taller than one row (150 against 120),
        // otherwise the normal hint.
        int hint = mPullRefreshing ? R.string.xlistview_header_hint_loading
                : getHeaderHeight() > mRowHeight ? R.string.xlistview_header_hint_ready
                : R.string.xlistview_header_hint_normal;
        mHeaderHint.setText(hint);
        mHeaderProgress.setVisibility(mPullRefreshing ? VISIBLE : GONE);
    }

    private void setFooterState(boolean ready) {
        // While loading, the footer shows the header's loading text.
        mFooterHint.setText(mPullLoading ? R.string.xlistview_header_hint_loading
                : ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
        mFooterProgress.setVisibility(mPullLoading ? VISIBLE : GONE);
    }

    private void animateHeader(int to) {
        ValueAnimator animator = ValueAnimator.ofInt(getHeaderHeight(), to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame goes through setHeaderHeight, so the hint follows as well.
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.setDuration(250).start();
    }

    private void startLoadMore() {
        // The guard stops a tap and a pull from starting two loads at once.
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            setFooterState(false);
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    /** The stretch owns the gesture from here: the list drops its press, tap and long press. */
    private void startPull(MotionEvent ev) {
        if (!mPulled) {
            mPulled = true;
            // A copy of the event is sent to ListView as CANCEL, once per gesture, so it drops its
            // pressed row and pending tap or long press.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded Y takes the current one as its base, so its dy is 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float dy = (ev.getRawY() - mLastY) / OFFSET_RADIO;
                mLastY = ev.getRawY();
                // The header changes only with the list at its top, and only when it is already
                // open or the finger moves down, so a push up shrinks an open header.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || dy > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + dy));
                    // Keeps the list pinned to its top while the header height changes.
                    setSelection(0);
                    startPull(ev);
                    // Returning without calling super keeps ListView from scrolling on this move.
                    return true;
                }
                int bottom = mFooterView.getPaddingBottom();
                // getCount includes the header and footer rows, so this checks that the footer row
                // is visible.
                if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (bottom > 0 || dy < 0)) {
                    // A pull up makes dy negative, so the padding grows: bottom 0 with dy -40
                    // gives 40.
                    bottom = Math.max((int) (bottom - dy), 0);
                    mFooterView.setPadding(0, 0, 0, bottom);
                    // The footer shows ready once its padding passes one row height.
                    setFooterState(bottom > mRowHeight);
                    setSelection(getCount() - 1);
                    startPull(ev);
                    return true;
                }
                break;
            default:
                // Every other action, not only UP and CANCEL, ends the stretch here.
                mLastY = -1;
                if (getHeaderHeight() > 0 && !mPullRefreshing) {
                    // Only UP starts a refresh; CANCEL just closes the header.
                    if (mEnablePullRefresh && getHeaderHeight() > mRowHeight
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mPullRefreshing = true;
                        setHeaderState();
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // Example: released at 150 with a 120 row, the header settles at 120 while
                    // refreshing; released at 100, it closes to 0.
                    animateHeader(mPullRefreshing ? mRowHeight : 0);
                }
                if (mFooterView.getPaddingBottom() > 0) {
                    // Whether to load is decided before the padding is reset.
                    boolean load = mFooterView.getPaddingBottom() > mRowHeight
                            && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    mFooterView.setPadding(0, 0, 0, 0);
                    setFooterState(false);
                    if (load) {
                        startLoadMore();
                    }
                }
                // The release of a stretched gesture is consumed, because ListView was already
                // sent CANCEL for it.
                if (mPulled) {
                    mPulled = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
