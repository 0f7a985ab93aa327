/*
 * Renders each list entry as a ManageAppMoveItemView, reusing the recycled view when one is given
 * and handing the entry to setData.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.ui.view.item.ManageAppMoveItemView;

import java.util.List;

public class ManageAppMoveAdapter extends BaseAdapter<IItem> {

	public ManageAppMoveAdapter(Context context, List<IItem> list) {
		super(context, list);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ManageAppMoveItemView itemView;
		if (convertView == null) {
			itemView = new ManageAppMoveItemView(getContext());

		} else {
			itemView = (ManageAppMoveItemView) convertView;
		}
		// Entries are cast to App, so the list may hold only App items; any other IItem type
		// throws ClassCastException here.
		App item = (App) getItem(position);
		itemView.setData(item);
		return itemView;
	}
}
