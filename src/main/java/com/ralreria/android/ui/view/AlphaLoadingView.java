package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Full-screen loading mark: three centred dots whose alpha pulses one after another.
 */
public class AlphaLoadingView extends View {
	private static final long PERIOD = 1200;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AlphaLoadingView(Context context) {
		super(context);
	}

	public AlphaLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = 4 * getResources().getDisplayMetrics().density;
		// Position in the 1200 ms cycle, from 0 up to just under 1.
		float phase = (SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD;
		mPaint.setColor(0xFF23C478);
		for (int i = 0; i < 3; i++) {
			// Dot i peaks when phase * 3 = i + 0.5 (at 200, 600 and 1000 ms). It then fades
			// linearly to a floor alpha of 63.
			float d = Math.abs(phase * 3 - i - 0.5f);
			mPaint.setAlpha((int) (255 * Math.max(0.25f, 1 - d / 1.5f)));
			canvas.drawCircle(getWidth() / 2f + (i - 1) * r * 4, getHeight() / 2f, r, mPaint);
		}
		// Keeps redrawing each frame only while shown.
		if (isShown()) {
			postInvalidateOnAnimation();
		}
	}
}
