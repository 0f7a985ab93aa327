/*
 * Shows a fixed array of hot search keywords as grid cells, one TextView per keyword, with a
 * holder kept in each cell's tag for reuse.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreria.android.R;

/**
 * 搜索页面热词gridview适配器
 */
public class SearchGridViewAdapter extends BaseAdapter {

	private Context gameContext;
	private String[] gameList = new String[0];

	public SearchGridViewAdapter(Context gameContext, String[] hotkey) {
		this.gameContext = gameContext;
		this.gameList = hotkey;
	}

	@Override
	public int getCount() {
		// The cell count is the array length, so it changes only if a new adapter is built with
		// another array.
		return gameList.length;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0, so click handling must read the keyword
		// from the array or from the cell text.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (null == convertView) {
			holder = new Holder();
			convertView = View.inflate(gameContext,
					R.layout.gridview_search_keyword_item, null);

			holder.tv_keyword = (TextView) convertView
					.findViewById(R.id.tv_keyword);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Log.e("TAG", "position = "+position);
		
		// A null entry skips setText, so the cell keeps whatever text it last held.
		if (gameList[position]!= null) {
			holder.tv_keyword.setText(gameList[position]);
		}

		return convertView;

	}

	private class Holder {

		TextView tv_keyword;

	}
}
