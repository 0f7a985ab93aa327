/*
 * Shows App items either as a tag-title row or as a full app row, chosen by each item's mType. App
 * rows are AppItemView instances that receive the adapter, the summary flag, the checked-item map
 * and the context tag when created, and the position, app, default icon, icon listener and view
 * type on each bind.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.item.AppItemView;

import java.util.List;
import java.util.Map;

public class AppListAdapter extends BaseAdapter<IItem> {
    private boolean mShowSummary = false;

    /**
     * The constructor's context, handed to item views as their image tag.
     */
    private Context imageTag;
    private int mViewType;
    private Drawable mDefaultDrawable;
    private Map<String, IItem> mCheckedItem;

    private ImageCache.OnIconLoadCompleteListener mIconListener;

    public AppListAdapter(Context context, List<IItem> items,
                          ImageCache.OnIconLoadCompleteListener listener) {
        this(context, items, listener, 0);
    }

    public AppListAdapter(Context context, List<IItem> items,
                          ImageCache.OnIconLoadCompleteListener listener, int viewType) {
        super(context, items);

        imageTag = context;
        mViewType = viewType;
        mIconListener = listener;

        // Loaded once and shared by all rows as the placeholder icon.
        mDefaultDrawable = context.getResources().getDrawable(R.drawable.ic_icon_default);
    }


    @Override
    public int getItemViewType(int position) {
        // mType values other than 0 or 1 return 0 and show as normal app rows, within getViewTypeCount() == 2;
        // ListView only accepts view types in the range 0 to count-1.
        if (((App) mItems.get(position)).mType == 0) {
            return 0;
        } else if (((App) mItems.get(position)).mType == 1) {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        int type = getItemViewType(position);
        final App app = (App) getItem(position);
        // Title rows are inflated anew on each call and never reuse convertView; ListView offers
        // convertView only from the same view type, so the AppItemView cast below stays valid.
        if (type == 1) {
            v = View.inflate(getContext(), R.layout.home_tagtitle_item, null);
            TextView tv = (TextView) v.findViewById(R.id.tag_title);
            tv.setText(app.mName);
        } else {
            AppItemView itemView;
            // These settings are applied only when a view is created, so calling setShowSummary
            // affects only rows built after it.
            if (convertView == null) {
                itemView = new AppItemView(getContext(), this);
                itemView.setShowSummary(mShowSummary);
                itemView.setCheckedItem(mCheckedItem);
                itemView.setImageTag(imageTag);

            } else {
                itemView = (AppItemView) convertView;
            }
            itemView.setData(position, app,
                    mDefaultDrawable,
                    mIconListener, mViewType);
            v = itemView;
        }


        return v;
    }

    public void setShowSummary(boolean showSummary) {
        mShowSummary = showSummary;
    }

}
