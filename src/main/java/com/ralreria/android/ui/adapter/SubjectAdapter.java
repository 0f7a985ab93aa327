/*
 * Renders each entry as a SubjectItemView, reusing a recycled view when given and passing the
 * entry and the shared icon-load listener to setData.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.IItem;
import android.liqu.market.model.Subject;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.item.SubjectItemView;

import java.util.List;

public class SubjectAdapter extends BaseAdapter<IItem> {

	private ImageCache.OnIconLoadCompleteListener mIconListener;

	public SubjectAdapter(Context context, List<IItem> list,
			ImageCache.OnIconLoadCompleteListener iconListener) {
		super(context, list);
		this.mIconListener = iconListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectItemView itemView;
		if (convertView == null) {
			itemView = new SubjectItemView(getContext());
		} else {
			itemView = (SubjectItemView) convertView;
		}
		// Entries are cast to Subject, so the list may hold only Subject items; any other type
		// throws ClassCastException.
		Subject item = (Subject) getItem(position);
		itemView.setData(item, mIconListener);
		return itemView;
	}

}
