package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.ralreria.android.listener.FlingAnimationListener;

/**
 * Image view that can be dragged, flung (FlingAnimation) and pinch-zoomed; the image starts fitted
 * to the centre.
 */
public class GestureImageView extends ImageView implements FlingAnimationListener {
	private final Matrix mMatrix = new Matrix();
	private final FlingAnimation mFling = new FlingAnimation();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private Animation mAnimation;
	private long mLastTime;

	/**
	 * Runs once per frame with the elapsed ms. It stops and clears mAnimation when update returns
	 * false or no animation is set.
	 */
	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			boolean more = mAnimation != null && mAnimation.update(GestureImageView.this, now - mLastTime);
			mLastTime = now;
			if (more) {
				postOnAnimation(this);
			} else {
				mAnimation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		// The fling moves the image through onMove and ends with onComplete.
		mFling.setListener(this);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales about the pinch focus, building on the current matrix.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling, because the animator sees null on its next
				// frame.
				mAnimation = null;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are the old position minus the new one, so they are negated to
				// move the image with the finger.
				onMove(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mFling.setVelocityX(velocityX);
				mFling.setVelocityY(velocityY);
				mAnimation = mFling;
				// The start time is set here so the first frame's delta is short.
				mLastTime = SystemClock.uptimeMillis();
				postOnAnimation(mAnimator);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Any new image or size change resets zoom and pan to the fitted view.
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	private void fitCenter() {
		Drawable d = getDrawable();
		// setImageDrawable also runs from the super constructor, before the matrix exists.
		if (mMatrix == null || d == null || getWidth() == 0) {
			return;
		}
		// Reached only after layout; until then onSizeChanged does the fit later.
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event. During a pinch the gesture detector is skipped, so
		// the focus movement is not also taken as a drag.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Always consumed, so this view keeps the whole gesture.
		return true;
	}

	@Override
	public void onMove(float x, float y) {
		mMatrix.postTranslate(x, y);
		setImageMatrix(mMatrix);
	}

	@Override
	public void onComplete() {
		mAnimation = null;
	}
}
