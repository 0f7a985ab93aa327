package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin busy bar: a light track with a bright band that sweeps across while the view is shown.
 */
public class FlikerProgressBar extends View {
	private static final long PERIOD = 1500;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlikerProgressBar(Context context) {
		super(context);
	}

	public FlikerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is whatever the parent offers; height defaults to 3 dp unless the spec fixes it.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				resolveSize((int) (3 * getResources().getDisplayMetrics().density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		mPaint.setColor(0x5523C478);
		canvas.drawRect(0, 0, w, getHeight(), mPaint);
		float band = w / 3f;
		// x runs from -band to w over 1500 ms, so the band enters and then fully leaves. With w =
		// 300 and band = 100, at 750 ms x = 750 * 400 / 1500 - 100 = 100.
		float x = (SystemClock.uptimeMillis() % PERIOD) * (w + band) / PERIOD - band;
		mPaint.setColor(0xFF23C478);
		canvas.drawRect(x, 0, x + band, getHeight(), mPaint);
		// Redraws only while shown.
		if (isShown()) {
			postInvalidateOnAnimation();
		}
	}
}
