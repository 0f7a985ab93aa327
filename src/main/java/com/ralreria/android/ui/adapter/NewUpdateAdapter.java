/*
 * Lists apps that have updates as UpdateItemView rows. For each row it looks up whether the app's
 * package is in the ignore map and passes that to the row. It also passes the row's position, a
 * shared default icon and the icon-load listener supplied by the caller.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.model.IgnoreUpdate;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.item.UpdateItemView;

import java.util.List;
import java.util.Map;

public class NewUpdateAdapter extends BaseAdapter<IItem> {

    /**
     * Passed unchanged to every row, so the caller is told when any row's icon finishes loading.
     */
    private ImageCache.OnIconLoadCompleteListener mIconListener;
    private Drawable mDefaultDrawable;
    private Map<String, IgnoreUpdate> mIgnoreMap;

    public NewUpdateAdapter(Context context, List<IItem> datas, ImageCache.OnIconLoadCompleteListener listener, Map<String, IgnoreUpdate> ignoreMap) {
        super(context, datas);
        mIconListener = listener;
        mIgnoreMap = ignoreMap;
        // Loaded once here and shared by every row, rather than loaded per bind.
        mDefaultDrawable = getContext().getResources().getDrawable(R.drawable.ic_icon_default);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UpdateItemView view;
        // The instanceof check lets a foreign recycled view be replaced rather than cast.
        if (convertView != null && convertView instanceof UpdateItemView) {
            view = (UpdateItemView) convertView;
        } else {
            view = new UpdateItemView(getContext(), this);
        }

        App item = (App) getItem(position);
        // A row is marked ignored only when the map exists and holds the app's package name as a
        // key. A null map therefore marks nothing as ignored.
        boolean isIgnore = mIgnoreMap != null && mIgnoreMap.containsKey(item.mPackageName);
        view.setData(item, position, mDefaultDrawable, mIconListener, isIgnore);
        return view;
    }
}
