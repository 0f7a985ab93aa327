package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Round progress bar: a ring filled by progress/max with a text (or the percentage) in the middle.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private String mText;

	public RoundProgressBarWidthNumber(Context context) {
		this(context, null);
	}

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
		// The horizontal style makes the bar determinate, so getProgress/getMax hold values.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public void setText(String text) {
		mText = text;
		invalidate();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int def = (int) (80 * getResources().getDisplayMetrics().density);
		// The view is always square, at the smaller of the two resolved sizes (80dp by default).
		int size = Math.min(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float stroke = 4 * density;
		int size = Math.min(getWidth(), getHeight());
		// Inset by half the stroke so the ring is not cut off at the edges.
		mOval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawOval(mOval, mPaint);
		mPaint.setColor(0xFF23C478);
		// The sweep starts at 12 o'clock. Progress 30 of 120 sweeps 90 degrees.
		canvas.drawArc(mOval, -90, 360f * getProgress() / getMax(), false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(14 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		String text = mText != null ? mText : getProgress() * 100 / getMax() + "%";
		// Shifts the baseline by half of ascent plus descent so the text is centred vertically.
		canvas.drawText(text, size / 2f, size / 2f - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
