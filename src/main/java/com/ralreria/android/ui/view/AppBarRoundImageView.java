package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round-cornered app icon of the detail title bar.
 */
public class AppBarRoundImageView extends RoundImageView {

	/**
	 * All drawing comes from RoundImageView; this type adds only its constructors.
	 */
	public AppBarRoundImageView(Context context) {
		super(context);
	}

	public AppBarRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
