package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round-cornered app icon of list items and the detail header.
 */
public class AppItemRoundImageView extends RoundImageView {

	/**
	 * All drawing comes from RoundImageView; this type adds only its constructors.
	 */
	public AppItemRoundImageView(Context context) {
		super(context);
	}

	public AppItemRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
