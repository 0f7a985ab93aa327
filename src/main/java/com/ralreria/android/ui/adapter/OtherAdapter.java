package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqucn.market.model.ChannelItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;

import java.util.List;

/**
 * Grid of channels the user can still pick (the "other" channels), in the same cells as the
 * user's own channel grid; the delete badge shows only when deleteVisible is true.
 */
public class OtherAdapter extends BaseAdapter {

    private final Context mContext;
    private List<ChannelItem> mChannelList;
    private final boolean mDeleteVisible;

    public OtherAdapter(Context context, List<ChannelItem> channelList, boolean deleteVisible) {
        mContext = context;
        mChannelList = channelList;
        mDeleteVisible = deleteVisible;
    }

    /**
     * Replaces the shown list; the caller then calls notifyDataSetChanged.
     */
    public void setData(List<ChannelItem> channelList) {
        // A null list is allowed and shows an empty grid.
        mChannelList = channelList;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so the grid never reaches getItem, which has no null
        // check.
        return mChannelList == null ? 0 : mChannelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return mChannelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when setData swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mygridview_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.other);
        ((TextView) convertView.findViewById(R.id.text_item)).setText(getItem(position).getName());
        // Set on every bind; the flag is fixed when the adapter is created, so every cell shows or
        // hides the badge alike.
        convertView.findViewById(R.id.imageView_delete_catecory).setVisibility(mDeleteVisible ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
