package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.ralreria.android.listener.SetStateBarAlpha;

/**
 * Scroll view of the detail header; its scroll offset, or that of the NestedScrollLayout around
 * it, goes to the bar alpha listener.
 */
public class NScrollView extends NestedScrollView {
	private SetStateBarAlpha mBarAlphaListener;

	public NScrollView(Context context) {
		super(context);
	}

	public NScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBarAlphaListener(SetStateBarAlpha listener) {
		mBarAlphaListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The view's own scroll goes out through the same path as the offset passed in by
		// NestedScrollLayout.
		dispatchScrollY(t);
	}

	/**
	 * Package-private so NestedScrollLayout can push its offset into this header's listener.
	 */
	void dispatchScrollY(int scrollY) {
		if (mBarAlphaListener != null) {
			mBarAlphaListener.setScrollY(scrollY);
		}
	}
}
