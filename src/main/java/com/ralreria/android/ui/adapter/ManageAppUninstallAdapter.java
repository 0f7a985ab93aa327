/*
 * Binds each App in the list to a ManageAppUninstallItemView, reusing recycled rows when the list
 * offers them.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.ui.view.item.ManageAppUninstallItemView;

import java.util.List;

public class ManageAppUninstallAdapter extends BaseAdapter<IItem> {

    public ManageAppUninstallAdapter(Context context, List<IItem> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ManageAppUninstallItemView view;
        if (convertView == null) {
            view = new ManageAppUninstallItemView(getContext());
        } else {
            // Recycled views are cast without a check, so the list must only hold rows created by
            // this adapter.
            view = (ManageAppUninstallItemView) convertView;
        }

        App item = (App) getItem(position);
        view.setData(item);

        return view;
    }
}
