package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.SearchHistory;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.ui.view.item.SearchHistoryItemView;

import java.util.List;

/**
 * Rows of saved searches.
 */
public class SearchHistoryAdapter extends BaseAdapter<SearchHistory> {

    public SearchHistoryAdapter(Context context, List<SearchHistory> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The only view type is SearchHistoryItemView, so a recycled view is cast straight back; a
        // new one is built in code, not inflated.
        SearchHistoryItemView itemView = convertView == null
                ? new SearchHistoryItemView(getContext()) : (SearchHistoryItemView) convertView;
        itemView.setData(getItem(position));
        return itemView;
    }
}
