/*
 * Clips an image view's drawing to a rectangle with 12-pixel rounded corners before the image is
 * drawn. The size is cached at layout and the clip path is rebuilt on every draw.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Below API 18, hardware-accelerated canvases do not support clipPath, so this view draws
        // in software there.
        if(Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null) ;
        }
    }

    float width, height;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = 12;
        // Before the first layout, or when either side is 12 px or less, no clip is applied and
        // the image draws with square corners.
        if(width > r && height > r) {
            // Each corner is a quadratic curve whose control point is the rectangle's own corner,
            // so it meets the straight edges 12 px away.
            Path path = new Path(); path.moveTo(r, 0);
            path.lineTo(width - r, 0);
            path.quadTo(width, 0, width, r);
            path.lineTo(width, height - r);
            path.quadTo(width, height, width - r, height);
            path.lineTo(r, height);
            path.quadTo(0, height, 0, height - r);
            path.lineTo(0, r); path.quadTo(0, 0, r, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
    
}
