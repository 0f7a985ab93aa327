/*
 * Feeds the small app grid inside a topic card, creating a ZhuanTiSubitemView per cell or reusing
 * the recycled one and binding it to the App at that position. GridViewAdapter passes it at most
 * three apps with isWhite set to true.
 */
package com.ralreria.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralreria.android.ui.view.item.ZhuanTiSubitemView;

import java.util.List;

@SuppressLint("InflateParams")
public class ZhuanTiSubAdapter extends BaseAdapter<IItem>  {
	private List<IItem> datas;
	private Context context;
	boolean isWhite = false;
	WindowManager  wm  ;
	int width  ; 
	int height  ;
	
	public ZhuanTiSubAdapter(Context context, List<IItem> datas,
			boolean isWhite) {
		super(context, datas);
		this.datas = datas;
		this.context = context;
		this.isWhite = isWhite;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public IItem getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Uses the app's own id as the item id, which requires every item to be an App.
		return ((App) datas.get(position)).mId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZhuanTiSubitemView iv;
		if (convertView == null) {

			// Unlike the games grid, the item view is built from the context alone, with no
			// reference back to this adapter.
			iv = new ZhuanTiSubitemView(getContext());
		} else {
			iv = (ZhuanTiSubitemView) convertView;
		}
		iv.setData(position, (App) getItem(position));
		return iv;
	}
}
