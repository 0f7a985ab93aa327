/*
 * Image view that clips its drawing so the two top corners are rounded with a 12 px curve while
 * the bottom corners stay square. onLayout caches the view's size, and onDraw reads it to build
 * the clip path before the image is drawn.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TopRoundImageView extends AppCompatImageView {

    float width, height;

    public TopRoundImageView(Context context) {
        this(context, null);
    }

    public TopRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopRoundImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        //clipPath()在Android API 18以下是不支持硬件加速的，所以需要关闭硬件加速。
        if(Build.VERSION.SDK_INT<18){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float round = 12.0f, startPointRound = 0.0f;
        // A view of 12 px or less in either direction skips clipping and draws unrounded, because
        // the corner curves would not fit.
        if (width > round && height > round) {
            Path path = new Path();
            // For a 100×50 view, the path runs from (12,0) to (88,0), curves through control point
            // (100,0) to (100,12), goes down to (100,50), across to (0,50), up to (0,12) and
            // curves back to (12,0).
            path.moveTo(round, startPointRound);
            path.lineTo(this.width - round, startPointRound);
            path.quadTo(this.width, startPointRound, this.width, round);
            path.lineTo(this.width, this.height);
            path.lineTo(startPointRound, this.height);
            path.lineTo(startPointRound, round);
            path.quadTo(startPointRound, startPointRound, round, startPointRound);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
