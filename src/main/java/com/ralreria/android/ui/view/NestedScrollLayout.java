package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical root of the nested-scroll detail pages; the scrolling itself is done by NScrollView.
 */
public class NestedScrollLayout extends LinearLayout {

	public NestedScrollLayout(Context context) {
		this(context, null);
	}

	public NestedScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
