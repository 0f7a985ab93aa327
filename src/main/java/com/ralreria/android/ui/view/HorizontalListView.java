package com.ralreria.android.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.LinkedList;

/**
 * List that lays its items out in a row and scrolls (and flings) sideways; only the visible items
 * exist as child views, the others are recycled. A tap on an item goes to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Child i shows adapter position mFirstPosition + i. mFirstOffset is the left edge of child 0
	 * and is at most 0 after fill.
	 */
	private int mFirstPosition;
	private int mFirstOffset;
	private boolean mDataChanged;
	private float mDownX;
	private int mLastFlingX;
	private final int mTouchSlop;
	private final OverScroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Pooled views carry no view type, so any of them may be handed to getView for any position;
	 * the adapter must cope with that.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Rect mRect = new Rect();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Children are rebuilt from the adapter on the next layout.
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Scrolling goes back to the start.
			mFirstPosition = 0;
			mFirstOffset = 0;
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new OverScroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollByDx((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling runs on a scratch axis starting at 0, and computeScroll passes each
				// frame's change. It stops early at either end of the list.
				mLastFlingX = 0;
				// Velocity is negated so currX grows in the scroll direction. Half-range bounds
				// leave the fling unbounded in practice without overflowing.
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Hit-tests children in this view's coordinates; a tap on a gap clicks nothing.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(mRect);
					if (mRect.contains((int) e.getX(), (int) e.getY())) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Pooled views of the old adapter are dropped so they are never passed to the new one.
		mRecycled.clear();
		removeAllViewsInLayout();
		mObserver.onInvalidated();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// The item is placed at the left edge; a position past the end falls back to 0 on the next
		// layout.
		mFirstPosition = position;
		mFirstOffset = 0;
		mObserver.onChanged();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// Without an exact height, the row takes the first item's unspecified height plus padding.
		// An empty adapter gives 0.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View first = mAdapter.getView(0, mRecycled.poll(), this);
			first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			// The measured view goes back to the pool for fill to reuse.
			mRecycled.offer(first);
		}
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// A data or size change rebuilds all children from mFirstPosition and pools the old ones.
		if (mDataChanged || changed) {
			mDataChanged = false;
			while (getChildCount() > 0) {
				recycle(0);
			}
			// The data shrank below the first visible position.
			if (mFirstPosition >= mAdapter.getCount()) {
				mFirstPosition = 0;
				mFirstOffset = 0;
			}
		}
		fill();
	}

	private void fill() {
		int width = getWidth();
		int count = mAdapter.getCount();
		// right is the x where the next appended child would start.
		int right = mFirstOffset;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		// Appends after the last child (index -1) until the view is covered or the items run out.
		while (right < width && mFirstPosition + getChildCount() < count) {
			right += obtain(mFirstPosition + getChildCount(), -1).getMeasuredWidth();
		}
		// Example: width 500, offset -50 and children 350 wide give right = 300, so the offset
		// moves to 150. A running fling stops here.
		if (right < width && mFirstPosition + getChildCount() == count) {
			// no gap after the last item
			mFirstOffset += width - right;
			mScroller.forceFinished(true);
		}
		// Prepends at index 0 while a gap shows on the left: offset 30 and a 100-wide item give
		// -70.
		while (mFirstOffset > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			mFirstOffset -= obtain(mFirstPosition, 0).getMeasuredWidth();
		}
		// All items together are narrower than the view, so they start at the left edge.
		if (mFirstOffset > 0) {
			mFirstOffset = 0;
			mScroller.forceFinished(true);
		}
		// Children whose right edge is at or left of 0 are pooled.
		while (getChildCount() > 0 && mFirstOffset + getChildAt(0).getMeasuredWidth() <= 0) {
			mFirstOffset += getChildAt(0).getMeasuredWidth();
			recycle(0);
			mFirstPosition++;
		}
		int x = mFirstOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children pushed past the right edge are pooled. recycle(i--) stays on the next
			// child, and because x no longer grows, all the following ones go too.
			if (x >= width) {
				recycle(i--);
				continue;
			}
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private View obtain(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			// Default size is natural width and full height.
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Adding a child during layout must not request another layout.
		addViewInLayout(child, index, lp, true);
		// Height comes from this view's height less vertical padding, following the child's
		// lp.height.
		int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
				getPaddingTop() + getPaddingBottom(), lp.height);
		// Only a fixed pixel width is exact. MATCH_PARENT and WRAP_CONTENT are measured
		// unspecified, so those children take their natural width.
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED;
		child.measure(widthSpec, heightSpec);
		return child;
	}

	private void recycle(int index) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		mRecycled.offer(child);
	}

	private void scrollByDx(int dx) {
		if (mAdapter == null) {
			return;
		}
		// A positive dx moves the content left.
		mFirstOffset -= dx;
		// Rearranges the children directly, without a layout pass.
		fill();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			scrollByDx(x - mLastFlingX);
			mLastFlingX = x;
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			// The down event goes to the detector here so it stops a fling and keeps the start
			// point in case this view takes over later.
			mGesture.onTouchEvent(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			// Takes over only after sideways movement beyond touch slop, and keeps the parent from
			// intercepting; other moves stay with the children.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		// Consumed even over gaps, so the rest of the gesture comes here.
		return true;
	}
}
