package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Root of the nested-scroll detail pages: header (an NScrollView), tabs and pager, scrolled as in
 * StickyNavLayout; the scroll offset also goes to the header's bar alpha listener.
 */
public class NestedScrollLayout extends StickyNavLayout {

	public NestedScrollLayout(Context context) {
		super(context);
	}

	public NestedScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Sends getScrollY() rather than y, because StickyNavLayout.scrollTo clamps y to the
		// header height.
		if (getChildAt(0) instanceof NScrollView) {
			((NScrollView) getChildAt(0)).dispatchScrollY(getScrollY());
		}
	}
}
