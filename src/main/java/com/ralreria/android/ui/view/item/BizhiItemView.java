/*
 * One grid cell that shows an app's image, loaded through the base class's setIcon. A single click
 * listener on the whole cell passes the currently bound App to an outside item-click listener.
 * Because each setData replaces that App, a recycled cell always reports the item it shows.
 * setImageSize gives the image view a fixed pixel size through LinearLayout params.
 */
package com.ralreria.android.ui.view.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqucn.adapter.BaseGridListAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;

public class BizhiItemView extends BaseIconItemView {

	private App mData;

	private ImageView mImageView;

	private BaseGridListAdapter.OnItemClickListener mOnItemClickListener;

	/**
	 * As a field initializer this runs before the constructor body, so it is already set when init
	 * registers it as the click listener.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks before any listener is set are ignored.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, mData);
			}
		}
	};

	public BizhiItemView(Context context) {
		super(context);
		init();
	}

	public BizhiItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public BizhiItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setOnItemClickListener(BaseGridListAdapter.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setImageSize(int width, int height) {
		// Replaces the image view's size from the layout XML with exact pixel values.
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.bizhi_item, this);
		mImageView = (ImageView) findViewById(R.id.image);
		setOnClickListener(mOnClickListener);
	}

	public void setData(App data, Drawable defaultIcon, ImageCache.OnIconLoadCompleteListener iconListener) {
		mData = data;
		// Uses the setIcon overload without a cached icon file, unlike the banner view.
		setIcon(mData.mIconUrl, mImageView, defaultIcon, iconListener);
	}
}
