/*
 * Holds two BizhiItemView cells in one row and forwards the click listener and the image size to
 * both. setData always fills the first cell. It fills the second cell only when a second item
 * exists; otherwise that cell is made INVISIBLE, so it keeps its space and the row's layout stays
 * the same as a full row. The casts in init require the layout's two ids to be BizhiItemView
 * instances.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqucn.adapter.BaseGridListAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;

public class BizhiHorizontalItemView extends LinearLayout {

	private BizhiItemView mItemView1;

	private BizhiItemView mItemView2;

	private int mImageWidth;

	private int mImageHeight;

	public BizhiHorizontalItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.bizhi_horizontal_item, this);
		mItemView1 = (BizhiItemView) findViewById(R.id.bizhi_item1);
		mItemView2 = (BizhiItemView) findViewById(R.id.bizhi_item2);
	}

	public void setOnItemClickListener(BaseGridListAdapter.OnItemClickListener l) {
		mItemView1.setOnItemClickListener(l);
		mItemView2.setOnItemClickListener(l);
	}

	/**
	 * The size is stored and also pushed to both cells, so both images always share the same fixed
	 * dimensions.
	 */
	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
		mItemView1.setImageSize(mImageWidth, mImageHeight);
		mItemView2.setImageSize(mImageWidth, mImageHeight);
	}

	/**
	 * data1 is bound without a check, so every row needs a first item; only the second slot may be
	 * null, e.g. the last row of an odd-length list.
	 */
	public void setData(App data1, App data2, Drawable defaultIcon, ImageCache.OnIconLoadCompleteListener iconListener) {
		mItemView1.setData(data1, defaultIcon, iconListener);
		if (data2 != null) {
			mItemView2.setData(data2, defaultIcon, iconListener);
			mItemView2.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the empty slot's space, so the first cell keeps its width; GONE
			// would let the layout reflow.
			mItemView2.setVisibility(View.INVISIBLE);
		}
	}
}
