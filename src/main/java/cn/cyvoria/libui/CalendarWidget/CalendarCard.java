/*
 * Draws one month as a seven-column grid and turns taps on it into dates. The month on show is a
 * static shared by every card. Building a card resets it to the first of the current month,
 * leftSlide and rightSlide step it, and update redraws this card and reports the month to the
 * listener. onDraw and onTouchEvent both put day d at cell index first + d - 1, where first is the
 * weekday column of day 1, and both keep row 0 for weekday names, so the two must change together.
 * Each card keeps its own signed days and draws them only while the month on show is today's
 * month.
 */
package cn.cyvoria.libui.CalendarWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * One month drawn as a grid: a row of weekday names, then up to six weeks starting on Sunday.
 * Signed days of the current month carry the sign bitmap; today is ringed. All cards share the
 * month on show, so a pager that rotates a few cards turns them with leftSlide/rightSlide.
 */
public class CalendarCard extends View {

    /**
     * clickDate gets the year, month and day of the tapped cell; changeDate always gets the month
     * on show with day set to 1.
     */
    public interface OnCellClickListener {
        void clickDate(CustomDate date);

        /** The month on show changed (or was redrawn). */
        void changeDate(CustomDate date);
    }

    /** The month every card shows. */
    private static CustomDate sShowDate;

    /**
     * May be null; every call through it checks first.
     */
    private final OnCellClickListener mListener;
    private final Bitmap mSignBitmap;
    /**
     * Plain day numbers with no month attached; onDraw applies them only when the month on show is
     * today's month.
     */
    private final Set<Integer> mSignDays = new HashSet<Integer>();
    /**
     * getShortWeekdays is indexed by the Calendar constants SUNDAY (1) to SATURDAY (7), so onDraw
     * reads entries 1..7 and never entry 0.
     */
    private final String[] mWeekdays = new DateFormatSymbols().getShortWeekdays();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every cell so onDraw allocates nothing per day.
     */
    private final RectF mCell = new RectF();
    /**
     * Largest finger travel, in pixels, that still counts as a tap.
     */
    private final int mTouchSlop;
    /**
     * The down position is kept so the up event can test for a tap and locate the cell where the
     * finger went down.
     */
    private float mDownX, mDownY;

    public CalendarCard(Context context, OnCellClickListener listener, Bitmap signBitmap) {
        super(context);
        mListener = listener;
        mSignBitmap = signBitmap;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Every new card resets the month all cards share, so a card built later moves the others
        // back to the current month.
        sShowDate = DateUtil.getToday();
        sShowDate.day = 1;
        // Runs during construction, so the listener already gets changeDate before the card is
        // attached.
        update();
    }

    /** Marks a day of the current month as signed; shown after update(). */
    public void addSignDay(int day) {
        // A set ignores duplicates, and days past the month's length are simply never reached by
        // the drawing loop.
        mSignDays.add(day);
    }

    /** Redraws this card with the month on show and reports that month. */
    public void update() {
        // Only this card is invalidated; other cards pick up the shared month when they next draw.
        invalidate();
        if (mListener != null) {
            // A fresh CustomDate, so the listener cannot alter the shared month through its
            // argument.
            mListener.changeDate(new CustomDate(sShowDate.year, sShowDate.month, 1));
        }
    }

    /** Shows the next month. */
    public void rightSlide() {
        // Pre-increment, then wrap: month 12 of year y becomes 13, which turns into month 1 of
        // year y + 1.
        if (++sShowDate.month > 12) {
            sShowDate.month = 1;
            sShowDate.year++;
        }
        update();
    }

    /** Shows the previous month. */
    public void leftSlide() {
        // Month 1 of year y becomes 0, which turns into month 12 of year y - 1.
        if (--sShowDate.month < 1) {
            sShowDate.month = 12;
            sShowDate.year--;
        }
        update();
    }

    private float cellWidth() {
        return getWidth() / 7f;
    }

    private float cellHeight() {
        // Seven equal rows, one for weekday names and six for weeks, even when the month fills
        // only four or five weeks.
        return getHeight() / 7f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height resolves against the width, so the card is square unless the parent forces
        // another height.
        setMeasuredDimension(w, resolveSize(w, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = cellWidth(), ch = cellHeight();
        // Text is 40% of the smaller cell side, so it fits both narrow and flat cells.
        mPaint.setTextSize(Math.min(cw, ch) * 0.4f);
        // ascent is negative and descent positive, so this offset moves the baseline until the
        // glyphs are centred on the y passed in; with ascent -30 and descent 8 it is 11.
        float textOffset = -(mPaint.descent() + mPaint.ascent()) / 2;
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(mWeekdays[Calendar.SUNDAY + i], cw * (i + 0.5f), ch / 2 + textOffset, mPaint);
        }
        CustomDate today = DateUtil.getToday();
        // Today is read at every draw, so the ring and the signs follow the clock without any call
        // from outside.
        boolean thisMonth = today.year == sShowDate.year && today.month == sShowDate.month;
        // Column 0..6 of day 1, which is also the number of blank cells before it.
        int first = DateUtil.getWeekDayFromDate(sShowDate.year, sShowDate.month);
        int days = DateUtil.getMonthDays(sShowDate.year, sShowDate.month);
        for (int day = 1; day <= days; day++) {
            int index = first + day - 1;
            // Example: if day 1 falls in column 3, day 10 has index 12, which is column 5 and
            // drawn row 2 (row 0 holds the weekday names).
            float left = cw * (index % 7), top = ch * (index / 7 + 1);
            // Inset by 10% on every side, which leaves a gap between neighbouring cells.
            mCell.set(left + cw * 0.1f, top + ch * 0.1f, left + cw * 0.9f, top + ch * 0.9f);
            boolean signed = thisMonth && mSignDays.contains(day);
            if (signed && mSignBitmap != null) {
                // A null source rectangle scales the whole bitmap into the cell.
                canvas.drawBitmap(mSignBitmap, null, mCell, mPaint);
            }
            if (thisMonth && day == today.day) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2);
                mPaint.setColor(0xFFFF9800);
                canvas.drawCircle(mCell.centerX(), mCell.centerY(), Math.min(mCell.width(), mCell.height()) / 2, mPaint);
                // The style goes back to FILL so the day number drawn next is filled, not
                // outlined.
                mPaint.setStyle(Paint.Style.FILL);
            }
            // White text stands out over the sign bitmap; unsigned days are dark grey.
            mPaint.setColor(signed ? Color.WHITE : Color.DKGRAY);
            canvas.drawText(String.valueOf(day), mCell.centerX(), mCell.centerY() + textOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Returning true on down keeps the move and up events of this gesture coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
                // A finger that moved at least the slop on either axis, for example a swipe the
                // pager is handling, selects nothing.
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // Minus 1 for the weekday row, so a tap on the weekday names gives -1 and is
                    // rejected below.
                    int row = (int) (mDownY / cellHeight()) - 1;
                    int col = (int) (mDownX / cellWidth());
                    // Inverse of the onDraw layout: with day 1 in column 3, row 1 column 5 gives 7
                    // + 5 - 3 + 1 = 10, the same cell as the drawing example.
                    int day = row * 7 + col - DateUtil.getWeekDayFromDate(sShowDate.year, sShowDate.month) + 1;
                    // Blank cells before day 1 or after the last day give numbers out of range and
                    // are ignored.
                    if (row >= 0 && day >= 1 && day <= DateUtil.getMonthDays(sShowDate.year, sShowDate.month)
                            && mListener != null) {
                        mListener.clickDate(new CustomDate(sShowDate.year, sShowDate.month, day));
                    }
                }
                return true;
        }
        // Move and other actions fall through to the default View handling.
        return super.onTouchEvent(event);
    }
}
