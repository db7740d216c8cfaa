/*
 * Two separate tools for round images. The view clips its own drawing to the largest circle
 * centred in its bounds, so whatever drawable the ImageView shows is cut round at draw time. The
 * static helpers draw into a new square ARGB_8888 bitmap of side 2 * radius: first a solid circle,
 * then the source with SRC_IN, which keeps source pixels only where the circle is.
 * getTextRoundBitmap instead fills the circle with a palette colour and centres text on it.
 */
package cn.cyvoria.libui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image inside a circle, plus static helpers that make round bitmaps.
 */
public class RoundImageView extends ImageView {

    /** Fill colours for text icons, picked by index. */
    private static final int[] COLORS = {0xFF2A9DF4, 0xFF4CAF50, 0xFFFF9800, 0xFFE91E63, 0xFF9C27B0, 0xFF009688};

    /**
     * Reused and rebuilt at every draw, so the clip follows size changes.
     */
    private final Path mClip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        // The diameter is the smaller side: a 200x100 view gets a circle of radius 50 centred at
        // (100, 50).
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The save and restore pair keeps the clip limited to the image drawn by super.onDraw.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }

    /** The centre square of {@code bmp}, scaled to a circle of diameter 2 * radius. */
    public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
        int side = Math.min(bmp.getWidth(), bmp.getHeight());
        // Example: a 300x200 source gives side 200, left 50 and top 0.
        int left = (bmp.getWidth() - side) / 2, top = (bmp.getHeight() - side) / 2;
        return round(bmp, new Rect(left, top, left + side, top + side), radius);
    }

    /**
     * A circle of diameter 2 * radius cut from {@code bmp}: the square window starts at
     * {@code xOffset} from the left and is centred on {@code yOffset} vertically. A source lower
     * than the window is first scaled up to its height; parts outside the source stay clear.
     */
    public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius, int xOffset, int yOffset) {
        // scale is never below 1, so sources are only ever scaled up: with radius 100 and a source
        // 50 high, scale is 4 and the window is 50 source pixels wide; with a source 400 high,
        // scale is 1 and the window is 200.
        float scale = Math.max(1f, 2f * radius / bmp.getHeight());
        int side = (int) (2 * radius / scale);
        // The offsets are in output pixels and are divided by scale to land in source pixels; with
        // scale 1, yOffset 150 and radius 100, the window covers rows 50 to 250.
        int left = (int) (xOffset / scale), top = (int) ((yOffset - radius) / scale);
        return round(bmp, new Rect(left, top, left + side, top + side), radius);
    }

    private static Bitmap round(Bitmap bmp, Rect src, int radius) {
        Bitmap out = Bitmap.createBitmap(2 * radius, 2 * radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The circle is drawn first and serves as the mask for the SRC_IN draw that follows.
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source window is stretched onto the whole output square; FILTER_BITMAP_FLAG smooths
        // that scaling.
        canvas.drawBitmap(bmp, src, new Rect(0, 0, 2 * radius, 2 * radius), paint);
        return out;
    }

    /** Number of colours getTextRoundBitmap can fill with. */
    public static int getRandColorSize() {
        return COLORS.length;
    }

    /** A filled circle of diameter 2 * radius in colour {@code colorIndex} with {@code text} centred in white. */
    public static Bitmap getTextRoundBitmap(String text, int textSize, int radius, int colorIndex) {
        Bitmap out = Bitmap.createBitmap(2 * radius, 2 * radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Math.abs, then modulo, so any index, negative ones included, wraps into the palette; -7
        // gives 7 % 6 = 1.
        paint.setColor(COLORS[Math.abs(colorIndex) % COLORS.length]);
        canvas.drawCircle(radius, radius, radius, paint);
        if (text != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Shifting the baseline by -(descent + ascent) / 2 centres the glyphs vertically on
            // the circle.
            canvas.drawText(text, radius, radius - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return out;
    }
}
