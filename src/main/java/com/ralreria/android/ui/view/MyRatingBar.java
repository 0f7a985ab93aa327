package com.ralreria.android.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars filled up to the rating (0..5, fractions allowed); the star size follows the height.
 */
public class MyRatingBar extends View {
	private static final int STARS = 5;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mStar = new Path();
	private float mRating;

	public MyRatingBar(Context context) {
		super(context);
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRating(float rating) {
		// Clamped to 0..5, so onDraw never fills more than five stars.
		mRating = Math.max(0, Math.min(STARS, rating));
		invalidate();
	}

	/**
	 * Moves the stars to the rating over duration milliseconds (0: at once).
	 */
	public void setRating(float rating, int duration) {
		if (duration <= 0) {
			setRating(rating);
		} else {
			// ObjectAnimator finds setRating(float) through the property name "rating", so that
			// setter must keep its name and signature.
			ObjectAnimator.ofFloat(this, "rating", mRating, rating).setDuration(duration).start();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = resolveSize((int) (12 * getResources().getDisplayMetrics().density), heightMeasureSpec);
		// Width is five stars of height h plus four quarter-h gaps. For h = 48 px that is 5*48 +
		// 4*12 = 288.
		setMeasuredDimension(resolveSize(h * STARS + h / 4 * (STARS - 1), widthMeasureSpec), h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = getHeight();
		float step = size + size / 4;
		for (int i = 0; i < STARS; i++) {
			buildStar(i * step, size);
			mPaint.setColor(0xFFDDDDDD);
			canvas.drawPath(mStar, mPaint);
			// fill is the share of star i to colour. A rating of 3.5 gives 1 for stars 0-2, 0.5
			// for star 3, and zero or less for the rest.
			float fill = Math.min(1f, mRating - i);
			if (fill > 0) {
				canvas.save();
				// The clip reveals only the left fill share of the gold star over the grey one.
				canvas.clipRect(i * step, 0, i * step + size * fill, size);
				mPaint.setColor(0xFFFFB300);
				canvas.drawPath(mStar, mPaint);
				canvas.restore();
			}
		}
	}

	private void buildStar(float left, float size) {
		float cx = left + size / 2, cy = size / 2, r = size / 2;
		mStar.reset();
		// The ten points alternate between outer radius r and inner radius 0.4r, starting straight
		// up at -90 degrees.
		for (int k = 0; k < 10; k++) {
			double a = Math.PI * k / 5 - Math.PI / 2;
			float radius = k % 2 == 0 ? r : r * 0.4f;
			float x = cx + (float) (radius * Math.cos(a)), y = cy + (float) (radius * Math.sin(a));
			if (k == 0) {
				mStar.moveTo(x, y);
			} else {
				mStar.lineTo(x, y);
			}
		}
		mStar.close();
	}
}
