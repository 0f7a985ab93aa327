package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Stand-in for universal-image-loader's BitmapDisplayer in its pre-1.8 form, which no served
 * release has: puts a loaded bitmap into the view and returns what it shows.
 */
public interface BitmapDisplayer {
	Bitmap display(Bitmap bitmap, ImageView imageView);
}
