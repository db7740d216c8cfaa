/*
 * Custom view that draws a filled box with a small triangular arrow on its top edge and two
 * strings side by side inside it, a big one then a small one on a shared baseline. Texts, sizes
 * and colors come from styled attributes with resource defaults. The text widths and the big
 * text's line height are cached in fields that the constructor, onMeasure and the text setters
 * refresh, because onDraw and getCustomWidth read only that cache. The arrow sits smallLength in
 * from the left edge, or in from the right edge when setRight(true) was called or the view would
 * pass the screen's right side.
 */
package cn.cyvoria.libui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import cn.cyvoria.libui.R;

public class SearchHintFrameView extends View {

    private Context mContext;

    private Paint mPaint;

    private Paint mTextPaintBig;

    private Paint mTextPaintSmall;

    private String textBig;

    private String textSmall;

    private int textColorBig;

    private int textColorSmall;

    private int solidColor;

    /**
     * Height of the arrow band above the box; the arrow's base is also this wide.
     */
    private float arrowHeight;

    /**
     * Distance from the box's near edge to the near corner of the arrow's base.
     */
    private float smallLength;

    /**
     * Drawing origin, reset to 0 on every draw.
     */
    private float x;

    private float y;

    private float textSizeBig;

    private float textSizeSmall;

    private float fontWidth1; //使用指定的画笔和文本测量出来的文字所占像素宽度

    private float fontWidth2; //使用指定的画笔和文本测量出来的文字所占像素宽度

    /**
     * Only the big paint's line height sets the text row height; the small paint's height is not
     * measured.
     */
    private float fontHeight1; //使用指定的画笔和文本测量出来的文字所占像素高度

    /**
     * Read once in the constructor, so a later change of display width leaves it as it was.
     */
    private int screenWidth; //屏幕宽度

    private boolean isRight; //控制箭头是否在左侧还是右侧

    public SearchHintFrameView(Context context) {
        this(context,null);
    }

    public SearchHintFrameView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SearchHintFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        // defStyleAttr is passed through; no default style resource is used.
        TypedArray typedArray = context.
                obtainStyledAttributes(attrs, R.styleable.SearchHintFrameView, defStyleAttr, 0);

        textBig = typedArray.getString(R.styleable.SearchHintFrameView_textBig);

        textSmall = typedArray.getString(R.styleable.SearchHintFrameView_textSmall);

        textSizeBig = typedArray
                .getDimension(R.styleable.SearchHintFrameView_textSizeBig,
                        context.getResources().getDimension(R.dimen.textSizeBig));

        textSizeSmall = typedArray
                .getDimension(R.styleable.SearchHintFrameView_textSizeSmall,
                        context.getResources().getDimension(R.dimen.textSizeSmall));

        textColorBig = typedArray.getColor(R.styleable.SearchHintFrameView_textColorBig, Color.BLACK);

        textColorSmall = typedArray.getColor(R.styleable.SearchHintFrameView_textColorSmall, Color.BLACK);

        solidColor = typedArray.getColor(R.styleable.SearchHintFrameView_solidColor, 0xffe5e5e5);

        arrowHeight = typedArray
                .getDimension(R.styleable.SearchHintFrameView_arrowHeight,
                        context.getResources().getDimension(R.dimen.arrowHeight));

        smallLength = typedArray
                .getDimension(R.styleable.SearchHintFrameView_smallLength,
                        context.getResources().getDimension(R.dimen.smallLength));

        // Recycled only after every attribute has been read, since a recycled TypedArray must not
        // be used again.
        typedArray.recycle();

        mPaint = new Paint();

        mPaint.setColor(solidColor);

        mPaint.setAntiAlias(true);

        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setStrokeWidth(5);

        mTextPaintBig = new Paint();

        mTextPaintBig.setColor(textColorBig);

        mTextPaintBig.setAntiAlias(true);

        mTextPaintBig.setTextSize(textSizeBig);

        mTextPaintSmall = new Paint();

        mTextPaintSmall.setColor(textColorSmall);

        mTextPaintSmall.setAntiAlias(true);

        mTextPaintSmall.setTextSize(textSizeSmall);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        screenWidth = wm.getDefaultDisplay().getWidth();

        Paint.FontMetrics fontMetrics1 = mTextPaintBig.getFontMetrics();

        fontHeight1 = fontMetrics1.descent - fontMetrics1.ascent;

        // Concatenating with "" turns a null text into the string "null", which is then measured
        // and drawn as such.
        fontWidth1 = mTextPaintBig.measureText(""+textBig);

        fontWidth2 = mTextPaintSmall.measureText(""+textSmall);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The parent already applies the translation, so the content starts at the view's own
        // origin.
        x = 0;

        y = 0;

        Path path = new Path(); //绘制路径

        int pLeft = getPaddingLeft();

        int pTop = getPaddingTop();

        int pRight = getPaddingRight();

        int pBottom = getPaddingBottom();

        // Example: getX() 900 and content width 300 on a 1080-pixel screen give 1200 > 1080, so
        // the arrow moves to the right end.
        if (getX() + getCustomWidth() > screenWidth || isRight) { //右侧显示
            path.moveTo(x, y + arrowHeight);

            // With W = pLeft + pRight + fontWidth1 + fontWidth2, the full box width, the arrow's
            // base runs from W - smallLength - arrowHeight to W - smallLength, with its apex
            // halfway along at y.
            path.lineTo(x + pLeft + pRight + fontWidth1 + fontWidth2 - smallLength - arrowHeight
                    , y + arrowHeight);

            path.lineTo(x + pLeft + pRight + fontWidth1 + fontWidth2 - smallLength -
                    arrowHeight / 2
                    , y);

            path.lineTo(x + pLeft + pRight + fontWidth1 + fontWidth2 - smallLength,
                    y + arrowHeight);

            path.lineTo(x + pLeft + pRight + fontWidth1 + fontWidth2, y + arrowHeight);

            path.lineTo(x + pLeft + pRight + fontWidth1 + fontWidth2,
                    y + arrowHeight + fontHeight1 + pTop + pBottom);

            path.lineTo(x, y + arrowHeight + fontHeight1 + pTop + pBottom);

        } else { //左侧显示
            // With smallLength 20 and arrowHeight 10 the outline runs (0,10), (20,10), apex
            // (25,0), (30,10), then to the right edge, down to the bottom and back to the left;
            // close() joins it to the start.
            path.moveTo(x, y + arrowHeight);

            path.lineTo(x + smallLength, y + arrowHeight);

            path.lineTo(x + smallLength + arrowHeight / 2, y);

            path.lineTo(x + smallLength + arrowHeight, y + arrowHeight);

            path.lineTo(x + pLeft + pRight + fontWidth1 + fontWidth2, y + arrowHeight);

            path.lineTo(x + pLeft + pRight + fontWidth1 + fontWidth2,
                    y + arrowHeight + fontHeight1 + pTop + pBottom);

            path.lineTo(x, y + arrowHeight + fontHeight1 + pTop + pBottom);
        }

        path.close();

        // Set again on each draw, so a setSolidColor call takes effect at the next redraw.
        mPaint.setColor(solidColor);

        canvas.drawPath(path, mPaint);

        // The baseline sits a full line height below the top padding; the small text shares it and
        // starts right after the big text's width.
        canvas.drawText(""+textBig, x + pLeft, y + arrowHeight + fontHeight1 + pTop, mTextPaintBig);

        canvas.drawText(""+textSmall, x + pLeft + fontWidth1, y + arrowHeight + fontHeight1 + pTop,
                mTextPaintSmall);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widths are measured again so a measure pass uses the current texts and paints.
        fontWidth1 = mTextPaintBig.measureText(""+textBig);

        fontWidth2 = mTextPaintSmall.measureText(""+textSmall);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;

        int height;

        // An EXACTLY size is kept; AT_MOST and UNSPECIFIED both take the content size, with no
        // clamp to the AT_MOST limit.
        if(widthMode == MeasureSpec.EXACTLY){
            width = widthSize;

        }else {
            width = (int) (getPaddingLeft() + fontWidth1 + fontWidth2 + getPaddingRight());
        }

        if(heightMode == MeasureSpec.EXACTLY){
            height = heightSize;

        }else {
            height = (int) (getPaddingTop() + arrowHeight + fontHeight1 + getPaddingBottom());
        }

        setMeasuredDimension(width, height);
    }

    /**
     * 动态设置箭头的位置
     */
    public synchronized void setRight(boolean isRight) {
        // Synchronized, and redraws with postInvalidate, which unlike invalidate may be called
        // from any thread.
        this.isRight = isRight;

        fontWidth1 = mTextPaintBig.measureText(""+textBig);

        fontWidth2 = mTextPaintSmall.measureText(""+textSmall);

        postInvalidate();
    }

    public float getArrowHeight(){
        return arrowHeight;
    }

    public float getSmallLength(){
        return smallLength;
    }
    /**
     * 获得该view的宽度
     */
    public float getCustomWidth(){
        // Sums the cached widths the same way onMeasure does for a non-exact width, so it ignores
        // any exact width the layout gave.
        return getPaddingLeft() + fontWidth1 + fontWidth2 + getPaddingRight();
    }

    public void setTextBig(String textBig) {
        this.textBig = textBig;

        // The new width also asks for a new measure, so a wrap-content view grows with the text.
        this.fontWidth1 = mTextPaintBig.measureText(""+textBig);

        requestLayout();
        postInvalidate();
    }

    public String getTextBig() {

        return textBig;
    }

    public void setTextSmall(String textSmall) {
        this.textSmall = textSmall;

        // As in setTextBig, the new width triggers a relayout so a wrap-content view follows the
        // text.
        this.fontWidth2 = mTextPaintSmall.measureText(""+textSmall);

        requestLayout();
        postInvalidate();
    }

    public String getTextSmall() {
        return textSmall;
    }

    public void setArrowHeight(float arrowHeight) {
        // No relayout or redraw is requested here, so the new height shows only after a measure or
        // draw started elsewhere; setSolidColor and setSmallLength behave the same.
        this.arrowHeight = arrowHeight;
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
    }

    public void setTextColorBig(int textColorBig) {
        this.textColorBig = textColorBig;

        // The paint is updated too, since onDraw draws with the paint, not the field.
        mTextPaintBig.setColor(textColorBig);

        postInvalidate();
    }

    public void setTextColorSmall(int textColorSmall) {
        this.textColorSmall = textColorSmall;

        mTextPaintSmall.setColor(textColorSmall);

        postInvalidate();
    }

    /**
     * The big text's line height sets the box height, so it is measured again here.
     */
    public void setTextSizeBig(float textSizeBig) {
        this.textSizeBig = textSizeBig;

        mTextPaintBig.setTextSize(textSizeBig);

        Paint.FontMetrics fontMetrics1 = mTextPaintBig.getFontMetrics();

        fontHeight1 = fontMetrics1.descent - fontMetrics1.ascent;

        fontWidth1 = mTextPaintBig.measureText(""+textBig);

        requestLayout();
        postInvalidate();
    }

    public void setTextSizeSmall(float textSizeSmall) {
        this.textSizeSmall = textSizeSmall;

        mTextPaintSmall.setTextSize(textSizeSmall);

        // Only the width changes, because the row height comes from the big paint alone.
        fontWidth2 = mTextPaintSmall.measureText(""+textSmall);

        requestLayout();
        postInvalidate();
    }

    public void setSmallLength(float smallLength) {
        this.smallLength = smallLength;
    }
}
