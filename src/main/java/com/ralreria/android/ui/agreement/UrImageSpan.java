/*
 * Image span that sizes and draws its drawable so that it sits vertically centered in a line of
 * text. getSize reports the drawable's right bound as the width and, when font metrics are
 * requested, rewrites them so the line's height follows the image. draw then moves the canvas so
 * the drawable is centered between the line's top and bottom.
 */
package com.ralreria.android.ui.agreement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class UrImageSpan extends ImageSpan {

    public UrImageSpan(Context context, Bitmap bitmap) {

        super(context, bitmap);
    }

    public UrImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {

        super(context, bitmap, verticalAlignment);
    }

    public UrImageSpan(Drawable b) {

        super(b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        try {
            Drawable drawable = getDrawable();
            Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                int centerY = drHeight / 2;
                // A quarter of the font height. For a 40px font and a
                // 30px image, top = 15 + 10 = 25 and bottom = 15 - 10 = 5.
                int quarterFontHeight = fontHeight / 4;
                int top = centerY + quarterFontHeight;
                int bottom = centerY - quarterFontHeight;
                // With the figures above, ascent and top become -25 and descent and bottom become
                // 5, so the line spans 30 px, the image height. For an odd height it spans one
                // pixel less, because centerY is rounded down.
                fm.ascent = -top;
                fm.top = -top;
                fm.bottom = bottom;
                fm.descent = bottom;
            }
            // The width is the right bound, which equals the image width only while the bounds
            // start at x = 0.
            return rect.right;
        } catch (Exception e) {

        }
        // Reached only when measuring throws, and the span then takes 20 px.
        return 20;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        try {
            Drawable drawable = getDrawable();
            canvas.save();
            Rect rect = drawable.getBounds();
            // Centers the image between the line's top and bottom. For top 0, bottom 40 and a 30
            // px image, transY is 5.
            int transY = (bottom - top - rect.bottom) / 2 + top;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        } catch (Exception e) {

        }
    }


}
