/*
 * Builds one grid cell for a game: a background picked by position, plus the app icon, name and
 * size text, with the images loaded by Picasso. The child views are inflated and looked up once in
 * the constructor. setData may then be called repeatedly to rebind the cell to another item.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreria.android.R;
import com.squareup.picasso.Picasso;

/**
 * 统一的游戏列表项。
 * 
 */
public class GamesGriditemView extends LinearLayout {

	private Context mContext;
	/**
	 * 适配器
	 */
	private BaseAdapter<IItem> mAdapter;
	/**
	 * 布局
	 */
	protected View mRootView;
	/**
	 * 背景
	 */
	ImageView bg;
	/**
	 * icon
	 */
	ImageView icon;
	/**
	 * 标题
	 */
	TextView title;
	/**
	 * 大小
	 */
	TextView size;

	public GamesGriditemView(Context context, BaseAdapter<IItem> adapter) {
		super(context);
		mAdapter = adapter;
		mContext = context;
		initAppItemView();
	}

	private void initAppItemView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.games_gridview_item, this);
		bg = (ImageView) findViewById(R.id.image_bg);
		icon = (ImageView) findViewById(R.id.image_necessary);
		title = (TextView) findViewById(R.id.txt_necessary_name);
		size = (TextView) findViewById(R.id.size);
	}

	public void setData(int position, App item) {
		// Positions 0 and 1 each get their own fixed background image, and every other position
		// shares a third one; position 5, for example, uses the same background as position 2.
		if (position == 0) {
			// The same default drawable serves both as the placeholder while loading and as the
			// fallback on error.
			Picasso.with(mContext)
					.load("http://images.market.example/tupian/app/bg_Violet.png")
					.placeholder(R.drawable.bizhi_default)
					.error(R.drawable.bizhi_default).into(bg);
		} else if (position == 1) {
			Picasso.with(mContext)
					.load("http://images.market.example/tupian/app/bg_golden.png")
					.placeholder(R.drawable.bizhi_default)
					.error(R.drawable.bizhi_default).into(bg);
		} else {
			Picasso.with(mContext)
					.load("http://images.market.example/tupian/app/bg_red.png")
					.placeholder(R.drawable.bizhi_default)
					.error(R.drawable.bizhi_default).into(bg);
		}

		// A missing or failed icon falls back to the default icon drawable.
		Picasso.with(mContext).load(item.mIconUrl)
				.placeholder(R.drawable.ic_icon_default)
				.error(R.drawable.ic_icon_default).into(icon);
		title.setText(item.mName);
		size.setText( item.mAppSizeText);
	}

}
