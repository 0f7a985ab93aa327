/*
 * Lets a loading header or footer have its pull, release and refreshing labels, last-update label,
 * typeface and loading drawable set from outside.
 */
package com.ralreria.android.ui.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setTextTypeface(Typeface tf);

	void setLastUpdatedLabel(CharSequence label);


	void setLoadingDrawable(Drawable drawable);
	
}
