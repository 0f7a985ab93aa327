/*
 * Shows one ad as a clickable row: a close button hides the row, and a click anywhere else opens
 * the detail screen for the ad's id. setData stores the ad for that click handler and starts
 * loading its image. Once the bitmap arrives, the image view is resized to span the shorter screen
 * side minus padding, keeping the bitmap's aspect ratio. setData must run before the row can be
 * clicked, because the row click reads the stored ad.
 */
package com.ralreria.android.ui.view.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.liqu.market.model.Ad;
import android.liqucn.util.DeviceUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralreria.android.R;
import com.ralreria.android.ui.activity.AppDetailActivity;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class AdItemView extends LinearLayout {

	private Ad mData;

	/**
	 * GONE rather than INVISIBLE, so a closed ad stops taking layout space.
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	public AdItemView(Context context) {
		super(context);
		init();
	}

	public AdItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public AdItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Shared by all three constructors; inflating with this as root attaches the ad layout's views
	 * to this row.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.ad_item, this);
		findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the ad stored by the most recent setData, so a recycled row opens
				// whichever ad it currently shows.
				AppDetailActivity.launch(v.getContext(), mData.mId, null);
			}
		});
	}

	public void setData(Ad data) {
		mData = data;

		ImageView imageView = (ImageView) findViewById(R.id.ad_image);
		ImageLoaderHelper.displaySingleImage(data.mImageUrl, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A null bitmap leaves the view at its layout size.
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					int imageWidth;
					int imageHeight;
					int screenWidth = DeviceUtil.getScreenWidth(getContext());
					int screenHeight = DeviceUtil.getScreenHeight(getContext());
					// The shorter screen side is used so the width fits in either orientation;
					// e.g. a 1080x1920 screen with 16px padding gives 1080 - 32 = 1048.
					imageWidth = Math.min(screenWidth, screenHeight) - getResources().getDimensionPixelSize(R.dimen.list_padding) * 2;
					// The height scales by the same factor as the width: a 600x300 bitmap at width
					// 1048 gives 300 * (1048 / 600) = 524.
					imageHeight = (int) (loadedImage.getHeight() * ((float) imageWidth / (float) loadedImage.getWidth()));
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
				}
			}
		}, false);
	}
}
