/*
 * A two-state view built on one boolean, mIsOn. performClick, which the framework calls on a tap
 * because the view is clickable, flips it, redraws and notifies the listener; setState writes it
 * and redraws without notifying. onDraw derives the track and knob from the current size.
 */
package cn.cyvoria.libui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob (right and green when on, left and
 * grey when off). A tap toggles it and tells the listener; setState changes it silently.
 */
public class SwitchButton extends View {

    public interface OnSwitchStateChangedListener {
        void onStateChanged(boolean isOn);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mIsOn;
    private OnSwitchStateChangedListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, taps would never reach performClick.
        setClickable(true);
    }

    public void setState(boolean isOn) {
        mIsOn = isOn;
        invalidate();
    }

    public void setOnSwitchStateChangedListener(OnSwitchStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        mIsOn = !mIsOn;
        invalidate();
        // The listener runs before super.performClick, so it sees the new state before any
        // OnClickListener does.
        if (mListener != null) {
            mListener.onStateChanged(mIsOn);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // The default size is 52 by 30 dp; resolveSize lets the layout override it.
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
                resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height makes both track ends semicircles.
        float h = getHeight(), w = getWidth(), r = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mIsOn ? 0xFF4CD964 : 0xFFBBBBBB);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        // The knob centre is r from the chosen end, and its radius leaves a margin of h / 10: with
        // h = 30, r is 15 and the knob radius 12.
        canvas.drawCircle(mIsOn ? w - r : r, r, r - h / 10, mPaint);
    }
}
