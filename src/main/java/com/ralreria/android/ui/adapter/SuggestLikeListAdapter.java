/*
 * Shows a list of suggested apps, creating a SuggestLikeItemView per row or reusing the recycled
 * one. Each bind passes the App, a shared default icon and the caller's icon-load listener to the
 * row view.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.item.SuggestLikeItemView;

import java.util.List;

/*
 * 推荐应用列表
 */
public class SuggestLikeListAdapter extends BaseAdapter<IItem> {

    private Drawable mDefaultDrawable;

    private ImageCache.OnIconLoadCompleteListener mIconListener;

    public SuggestLikeListAdapter(Context context, List<IItem> data,
            ImageCache.OnIconLoadCompleteListener listener) {
        super(context, data);
        mIconListener = listener;
        // The default icon is loaded once here and shared by every row instead of being read on
        // each bind.
        mDefaultDrawable = context.getResources().getDrawable(R.drawable.ic_icon_default);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SuggestLikeItemView iv;
        if (convertView == null) {
            iv = new SuggestLikeItemView(getContext(), this);
        } else {
            iv = (SuggestLikeItemView) convertView;
        }
        // Each item is assumed to be an App; any other IItem would make this cast throw
        // ClassCastException.
        iv.setData(position, (App)getItem(position), mDefaultDrawable,mIconListener);

        return iv;
    }
}
