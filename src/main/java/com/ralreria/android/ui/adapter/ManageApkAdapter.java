/*
 * Lists APK entries as ManageApkItemView rows. A single delete-mode flag is shared by every row
 * and passed to each row when it is bound. Toggling the flag redraws the whole list.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.ui.view.item.ManageApkItemView;

import java.util.List;

public class ManageApkAdapter extends BaseAdapter<IItem> {

    protected boolean mIsDeleteMode;
    public ManageApkAdapter(Context context, List<IItem> datas) {
        super(context, datas);
        setNotifyOnChange(true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ManageApkItemView view;
        if (convertView == null) {
            view = new ManageApkItemView(getContext());
        } else {
            // Recycled views are cast directly, so the list must only ever hold views created
            // here.
            view = (ManageApkItemView) convertView;
        }

        // Every item in the data list must be an App, or this cast throws.
        App item = (App) getItem(position);
        view.setData(item, mIsDeleteMode);

        return view;
    }

    public void setDeleteMode(boolean isDeleteMode) {
        mIsDeleteMode = isDeleteMode;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return mIsDeleteMode;
    }
}
