/*
 * Shows one past search query as a row's title text and keeps the bound item in mItem.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.liqu.market.model.SearchHistory;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralreria.android.R;

public class SearchHistoryItemView extends BaseIconItemView {

    private SearchHistory mItem;
    private TextView mTitleTextView;

    public SearchHistoryItemView(Context context) {
        super(context);
        initSearchHistoryItemView();
    }

    private void initSearchHistoryItemView() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_history_item, this);

        mTitleTextView = findViewById(R.id.title);
    }

    /**
     * Each call replaces the stored item and the shown text, so a recycled row can be rebound to
     * another history entry.
     */
    public void setData(SearchHistory item) {
        mItem = item;
        mTitleTextView.setText(item.mText);
    }

}
