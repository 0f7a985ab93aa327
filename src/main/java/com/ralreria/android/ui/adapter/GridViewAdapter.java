/*
 * Builds one card per topic in a grid, each with a rounded background image, the topic name and an
 * inner grid of its first apps. The inner grid uses a ZhuanTiSubAdapter, and tapping one of its
 * apps opens that app's detail page.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.model.ZhuanTi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.RoundImageView;
import com.ralreria.android.util.ImageUtil;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	List<IItem> list;
	Context context;

	public GridViewAdapter(Context context, List<IItem> list) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Items have no stable id of their own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new card is inflated on every call, ignoring convertView, so each card gets its own
		// inner adapter and click listener.
		View view = LayoutInflater.from(context).inflate(R.layout.grid_view, parent, false);
		RoundImageView iv = (RoundImageView) view.findViewById(R.id.image1);
		TextView tv = (TextView) view.findViewById(R.id.textView1);
		GridView gv = (GridView) view.findViewById(R.id.sub_gridView);
		// Every item is assumed to be a ZhuanTi; the background is loaded with a radius value of
		// 30 and a blue fallback image.
		ZhuanTi zhuanti = (ZhuanTi) list.get(position);
		ImageUtil.setZhuanTiBc(context, zhuanti.mIconUrl, R.drawable.bg_blue, iv, 30);
		
		tv.setText(zhuanti.mName);
		
		// 最多显示前三个应用
		List list = null;
		// At most three apps are shown: a topic with five apps keeps the first three through
		// subList, a topic with two keeps both, and a null list leaves the inner grid empty.
		if (zhuanti.mReList != null && zhuanti.mReList.size() >= 3) {
			list = zhuanti.mReList.subList(0, 3);
		} else {
			list = zhuanti.mReList;
		}
		if (list != null) {
			ZhuanTiSubAdapter adapter = new ZhuanTiSubAdapter(context, list, true);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The inner grid's parameters shadow the outer position, so the App here comes
					// from the tapped cell of that topic's own grid.
					App app = (App) parent.getAdapter().getItem(position);
					Helper.startAppDetailActivity(context, app.mId, app.mName);
				}
			});
		}
		return view;
	}
}
