/*
 * Shows one app screenshot. The constructor inflates the screenshot item layout into this
 * RelativeLayout and keeps its image view. setData then hands the URL to Glide, which loads the
 * picture asynchronously into that view.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;

import java.util.HashSet;

public class AppDetailScreenshotItemView extends RelativeLayout {

	private Context mContext;
	
	public AppDetailScreenshotItemView(Context context) {
		super(context);
		mContext = context;
		initAppDetailScreenshotItemView();
	}
	
	private void initAppDetailScreenshotItemView() {
		LayoutInflater.from(getContext()).inflate(R.layout.app_detail_screenshot_item, this);
		mScreenshotImageView = (ImageView)findViewById(R.id.screenshot_image);
		mDefaultImageView = findViewById(R.id.default_image);
	}

	private ImageView mScreenshotImageView;
	private View mDefaultImageView;
	private View mClickToShowView;

	public void setData(String url, HashSet<String> set, ImageCache.OnIconLoadCompleteListener listener) {
		// FIT_XY stretches the picture to fill the view on both axes, so the layout's size decides
		// the shape, not the image's aspect ratio.
		this.mScreenshotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(mContext).load(url).into(this.mScreenshotImageView);
	}
}
