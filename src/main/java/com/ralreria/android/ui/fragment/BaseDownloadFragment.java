/*
 * Base for download screens: finds the EnhanceListView with id list in setupViews and reports it
 * as the only content view; subclasses supply mAdapter.
 */
package com.ralreria.android.ui.fragment;

import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseSectionAdapter;
import android.view.LayoutInflater;
import android.view.View;

import com.ralreria.android.R;
import com.ralreria.android.ui.view.EnhanceListView;

public class BaseDownloadFragment extends BaseFragment {
    
    protected BaseSectionAdapter<IItem> mAdapter;
    private EnhanceListView mListView;
    
    @Override
    protected void setupViews(LayoutInflater inflater, View root) {
        super.setupViews(inflater, root);
        mListView = (EnhanceListView) root.findViewById(R.id.list);
    }
    
    public EnhanceListView getListView() {
        return mListView;
    }

    @Override
    public View[] getContentViews() {
        return new View[]{mListView};
    }
    

}
