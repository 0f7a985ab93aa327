package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per search suggestion; getItem gives the keyword.
 */
public class SearchSuggestAdapter extends BaseAdapter<String> {

    public SearchSuggestAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is itself a TextView, which is why convertView is
            // cast to it directly.
            convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
