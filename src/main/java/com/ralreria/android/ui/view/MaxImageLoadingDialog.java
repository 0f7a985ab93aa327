package com.ralreria.android.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.ralreria.android.R;

/**
 * Spinner shown while the large image loads.
 */
public class MaxImageLoadingDialog extends Dialog {

	/**
	 * The theme is applied before the content is set, and the bare ProgressBar is the whole
	 * content.
	 */
	public MaxImageLoadingDialog(Context context) {
		super(context, R.style.Theme_Dialog);
		setContentView(new ProgressBar(context));
	}
}
