/*
 * Shows Ask entries in QuestionItemView rows, giving every row the same default icon and icon-load
 * listener. setPadding can replace the padding of a row's root view side by side.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.market.model.Ask;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.item.QuestionItemView;

import java.util.List;

public class QuestionlistAdapter extends BaseAdapter<IItem> {
	private Drawable mDefaultDrawable;
	private ImageCache.OnIconLoadCompleteListener mIconListener;
	private boolean mChangePadding = false;
	/**
	 * For each side, -1 means keep the padding the view already has.
	 */
	private int mLeftPadding = -1;
	private int mTopPadding = -1;
	private int mRightPadding = -1;
	private int mBottomPadding = -1;

	public QuestionlistAdapter(Context context, List<IItem> list,
			ImageCache.OnIconLoadCompleteListener iconListener) {
		super(context, list);
		this.mIconListener = iconListener;
		this.mDefaultDrawable = context.getResources().getDrawable(
				R.drawable.ic_icon_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionItemView itemView;
		if (convertView == null) {
			itemView = new QuestionItemView(getContext());
			// Padding is applied only when a row view is first created. setPadding must be called
			// before rows are built, and recycled rows keep the padding they were created with.
			if (mChangePadding) {
				int left = (mLeftPadding == -1 ? itemView.getRootView()
						.getPaddingLeft() : mLeftPadding);
				int top = (mTopPadding == -1 ? itemView.getRootView()
						.getPaddingTop() : mTopPadding);
				int right = (mRightPadding == -1 ? itemView.getRootView()
						.getPaddingRight() : mRightPadding);
				int bottom = (mBottomPadding == -1 ? itemView.getRootView()
						.getPaddingBottom() : mBottomPadding);
				itemView.getRootView().setPadding(left, top, right, bottom);
			}
		} else {
			itemView = (QuestionItemView) convertView;
		}
		Ask item = (Ask) getItem(position);
		itemView.setData(position, item, mDefaultDrawable, mIconListener);
		return itemView;
	}

	/**
	 * Sets all four sides at once. For example, setPadding(-1, 10, -1, 0) keeps the view's left
	 * and right padding and sets top to 10 and bottom to 0.
	 */
	public void setPadding(int left, int top, int right, int bottom) {
		mChangePadding = true;
		mLeftPadding = left;
		mTopPadding = top;
		mRightPadding = right;
		mBottomPadding = bottom;
	}
}
