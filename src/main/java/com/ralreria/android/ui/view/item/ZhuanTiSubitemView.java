/*
 * Shows a single rounded image for an app. The view is inflated once in the constructor, and
 * setData loads the app's icon URL into it with Picasso, using the default icon as the placeholder
 * and as the error fallback.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.liqu.market.model.App;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralreria.android.R;
import com.ralreria.android.ui.view.AppItemRoundImageView;
import com.squareup.picasso.Picasso;

/**
 * 图片
 * 
 */
public class ZhuanTiSubitemView extends LinearLayout {
	private Context mContext;

	/**
	 * icon
	 */
	AppItemRoundImageView icon;
	/**
	 * 布局
	 */
	protected View mRootView;

	public ZhuanTiSubitemView(Context context) {
		super(context);
		mContext = context;
		initAppItemView();
	}

	private void initAppItemView() {
		LayoutInflater.from(getContext()).inflate(R.layout.zhuanti_sub_item,
				this);
		icon = (AppItemRoundImageView) findViewById(R.id.image_necessary);
	}

	public void setData(int position, App item) {
		// Only mIconUrl is read from the item; a pending or failed load shows ic_icon_default.
		Picasso.with(mContext).load(item.mIconUrl)
				.placeholder(R.drawable.ic_icon_default)
				.error(R.drawable.ic_icon_default).into(icon);
	}

}
