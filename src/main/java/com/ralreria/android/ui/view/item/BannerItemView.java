/*
 * Shows a banner as one image stretched over the whole view, using the shared icon-loading base
 * class. setData hands the banner's image URL and cached file to setIcon. When that call reports a
 * fresh load, it starts a GetImageFileTask for the banner.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.Banner;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralreria.android.cache.ImageCache;

public class BannerItemView extends BaseIconItemView {

	private ImageView mImageView;

	public BannerItemView(Context context) {
		super(context);
		initBannerItemView();
	}

	private void initBannerItemView() {
		mImageView = new ImageView(getContext());
		// FIT_XY stretches the image to both dimensions without keeping its aspect ratio.
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mImageView);
	}

	public void setData(Banner banner, Drawable defaultIcon, ImageCache.OnIconLoadCompleteListener iconListener) {
		boolean newLoaded = setIcon(banner.mImageUrl, mImageView, defaultIcon, banner.mIconFile, iconListener);
		// The task runs only when setIcon reports a newly loaded image, not when the icon was
		// already set.
		if (newLoaded) {
			new BaseIconItemView.GetImageFileTask(getContext(), banner).start();
		}
	}
}
