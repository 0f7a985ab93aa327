/*
 * Lists an app's historical versions. Each row reuses or creates a HisVersionItem. Before binding,
 * the row's version entry is given the name, icon URL and package name of the app set with setApp.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.ui.view.item.HisVersionItem;

import java.util.List;

public class HisVersionAdapter extends BaseAdapter<IItem> {

    private App app;

    public HisVersionAdapter(Context context, List<IItem> datas) {
        super(context, datas);
    }

    public void setApp(App app) {
        this.app = app;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HisVersionItem view;
        // The instanceof check allows a recycled view of another type to be replaced rather than
        // cast.
        if (convertView != null && convertView instanceof HisVersionItem) {
            view = (HisVersionItem)convertView;
        } else {
            view = new HisVersionItem(getContext(), this);
        }
        App item = (App) getItem(position);
        // These writes change the list's own App objects, so every entry carries the current app's
        // details. Entries get empty strings while no app is set.
        item.mName = app == null ? "" : app.mName;
        item.mIconUrl = app == null ? "" : app.mIconUrl;
        item.mHPackageName = app == null ? "" : app.mPackageName;
        view.setData(item, 0);
        return view;
    }
}
