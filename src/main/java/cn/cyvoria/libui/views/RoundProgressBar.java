/*
 * Draws a ring gauge from three values set by the caller: max, progress and a centre string. Each
 * setter stores its value and calls postInvalidate, which also works from threads other than the
 * UI thread. onDraw recomputes all geometry from the current size every time. The progress colour
 * is read once, in the constructor.
 */
package cn.cyvoria.libui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a grey ring, an arc for progress/max drawn clockwise from the top, and a count
 * text in the centre. The arc colour comes from the layout's {@code android:color} attribute.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mProgressColor;
    private int mMax = 100;
    private int mProgress;
    private String mInnerCount = "";

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An array with one attribute, so index 0 below is android:color; the TypedArray is
        // recycled right after use.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.color});
        // Used when the layout sets no android:color.
        mProgressColor = a.getColor(0, 0xFF2A9DF4);
        a.recycle();
    }

    public void setMax(int max) {
        mMax = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    /** Text shown in the centre, for example "12.50" or "--". */
    public void setInnerCount(String count) {
        // null becomes an empty string, so drawText never receives null.
        mInnerCount = count == null ? "" : count;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 100dp (200 px at density 2); resolveSize keeps an exact size and caps the
        // default at an AT_MOST limit.
        int def = (int) (100 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        // The radius leaves half the stroke inside the bounds: with size 240, the stroke is 20, r
        // is 110 and the outer edge falls at 120.
        float r = (size - stroke) / 2;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, mPaint);
        // mMax > 0 prevents division by zero, and zero or negative progress draws no arc at all.
        if (mMax > 0 && mProgress > 0) {
            mOval.set(cx - r, cy - r, cx + r, cy + r);
            mPaint.setColor(mProgressColor);
            // -90 starts the arc at the top; progress above max is clamped to a full circle, and
            // 25 of 100 gives a 90-degree sweep.
            canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(size / 5);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mInnerCount, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
