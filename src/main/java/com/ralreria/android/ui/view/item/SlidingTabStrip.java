package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Scrollable row of text tabs in a RadioGroup; each tab's id is its index and the first one
 * starts checked.
 */
public class SlidingTabStrip extends HorizontalScrollView {
	private final RadioGroup mRadioGroup;

	public SlidingTabStrip(Context context) {
		this(context, null);
	}

	public SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mRadioGroup = new RadioGroup(context);
		mRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
		addView(mRadioGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitles(List<String> titles) {
		mRadioGroup.removeAllViews();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		// The checked state comes first because the first matching state set picks the colour.
		ColorStateList colors = new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
				new int[] { 0xFF23C478, 0xFF666666 });
		for (int i = 0; i < titles.size(); i++) {
			RadioButton tab = new RadioButton(getContext());
			// Id equals index, so checkedId in the listener is the tab position.
			tab.setId(i);
			tab.setText(titles.get(i));
			// Removes the radio circle and background, so only the coloured text shows.
			tab.setButtonDrawable(null);
			tab.setBackground(null);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setTextColor(colors);
			mRadioGroup.addView(tab, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		// An empty list leaves nothing checked. check(0) calls a listener that is already set.
		if (titles.size() > 0) {
			mRadioGroup.check(0);
		}
	}

	public RadioGroup getRadioGroup() {
		return mRadioGroup;
	}

	public void setCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		mRadioGroup.setOnCheckedChangeListener(listener);
	}
}
