package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll offset.
 */
public class MyScrollView extends ScrollView {
	private OnScrollListener mListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The super call runs first so the ScrollView state is updated before the listener is
		// told.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			// Only the vertical offset is reported; horizontal changes still call the listener
			// with the same t.
			mListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
