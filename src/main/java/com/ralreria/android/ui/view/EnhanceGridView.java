package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ScrollView;

/**
 * Scroll view holding a full-height GridView and reporting its scroll changes.
 */
public class EnhanceGridView extends ScrollView {
	private final GridView mGridView;
	private OnScrollListener mScrollListener;

	public EnhanceGridView(Context context) {
		this(context, null);
	}

	public EnhanceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGridView = new GridView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// AT_MOST with a huge size lets the grid take the full height of all its rows, so
				// this ScrollView does the scrolling. The shift keeps the size within
				// MeasureSpec's size bits.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			}
		};
		// ScrollView takes a single child, so nothing else can be added here; reach the grid
		// through getGridView.
		addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public GridView getGridView() {
		return mGridView;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Called after super, with the new offsets first and then the old.
		if (mScrollListener != null) {
			mScrollListener.onScroll(l, t, oldl, oldt);
		}
	}

	public interface OnScrollListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}
}
