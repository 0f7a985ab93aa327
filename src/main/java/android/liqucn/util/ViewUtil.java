package android.liqucn.util;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Setters that do nothing when the view is null. */
public class ViewUtil {

	public static void setText(TextView view, CharSequence text) {
		if (view != null) view.setText(text);
	}

	public static void setText(TextView view, int resId) {
		if (view != null) view.setText(resId);
	}

	/**
	 * Visibility is passed straight to the view, so it must be View.VISIBLE, View.INVISIBLE or
	 * View.GONE.
	 */
	public static void setViewVisibility(View view, int visibility) {
		if (view != null) view.setVisibility(visibility);
	}

	public static void setProgress(ProgressBar view, int progress) {
		if (view != null) view.setProgress(progress);
	}
}
