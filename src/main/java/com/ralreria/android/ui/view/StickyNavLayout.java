package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Vertical layout of three children: a header (kept at its whole height), a nav strip and the
 * content (a pager, given the height below the strip). Dragging up scrolls the header away until
 * the strip sticks at the top; dragging down scrolls it back once the view under the finger is at
 * its top. Every scroll offset goes to the scroll listener. With fewer children it does not scroll.
 */
public class StickyNavLayout extends LinearLayout {
	private final OverScroller mScroller;
	private final Rect mRect = new Rect();
	private final int mTouchSlop, mMinFling, mMaxFling;
	private MyScrollView.OnScrollListener mScrollListener;
	private VelocityTracker mVelocityTracker;
	private float mLastX, mLastY;
	private boolean mDragging;

	public StickyNavLayout(Context context) {
		this(context, null);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFling = config.getScaledMinimumFlingVelocity();
		mMaxFling = config.getScaledMaximumFlingVelocity();
	}

	public void setScrollListener(MyScrollView.OnScrollListener listener) {
		mScrollListener = listener;
	}

	private int getTopHeight() {
		// The scroll limit is the header height; with fewer than three children it is 0, so
		// nothing scrolls.
		return getChildCount() >= 3 ? getChildAt(0).getMeasuredHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() < 3) {
			return;
		}
		// the header keeps its whole height, the content fills the height below the nav strip
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		View top = getChildAt(0);
		// An UNSPECIFIED parent size lets the header measure its full height, whatever this view's
		// height is.
		top.measure(width, getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, top.getLayoutParams().height));
		// The content gets the view height minus the strip (1000 - 120 = 880), so strip plus
		// content fill the view once the header is gone.
		int height = Math.max(0, getMeasuredHeight() - getChildAt(1).getMeasuredHeight());
		getChildAt(2).measure(width, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every drag, fling and scrollBy comes through here, so the offset and the listener value
		// stay within 0..header height.
		y = Math.max(0, Math.min(y, getTopHeight()));
		super.scrollTo(x, y);
		if (mScrollListener != null) {
			mScrollListener.onScroll(y);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			// Keeps computeScroll running until the fling ends.
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			mDragging = false;
			// A new touch stops a running fling.
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			// Take over only a mostly vertical move past the slop. Moving up, the header must not
			// be fully hidden. Moving down, part of it must be hidden and no view under the finger
			// may still scroll up.
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mLastX)
					&& ((dy < 0 && getScrollY() < getTopHeight())
					|| (dy > 0 && getScrollY() > 0 && !innerCanScrollUp(this, ev.getRawX(), ev.getRawY())))) {
				mDragging = true;
				// Starting from here avoids a jump by the slop distance.
				mLastY = ev.getY();
			}
			break;
		}
		return mDragging;
	}

	private boolean innerCanScrollUp(View view, float rawX, float rawY) {
		// Searches for a view under the raw touch point that can still scroll up.
		if (view != this && view.getGlobalVisibleRect(mRect) && mRect.contains((int) rawX, (int) rawY)
				&& view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (innerCanScrollUp(group.getChildAt(i), rawX, rawY)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// A finger moving down (dy > 0) scrolls the header back in.
				scrollBy(0, -(int) dy);
				// Only the applied whole pixels are consumed, so fractions carry into the next
				// move.
				mLastY += (int) dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second, capped at the system maximum fling speed.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
			int velocity = (int) mVelocityTracker.getYVelocity();
			if (mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFling) {
				// The velocity is negated because content scrolls against the finger, and the
				// fling is bounded to 0..header height.
				mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getTopHeight());
				postInvalidateOnAnimation();
			}
			mDragging = false;
			// The tracker is dropped after each gesture and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
