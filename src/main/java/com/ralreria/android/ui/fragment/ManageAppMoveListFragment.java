/*
 * Shows a list of items through ManageAppMoveAdapter, which is bound to mData. Callers push new
 * contents with setData, which copies them into that same list and notifies the adapter. Data set
 * before the view exists is kept in mData and appears once setupViews creates the adapter.
 */
package com.ralreria.android.ui.fragment;

import android.annotation.SuppressLint;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralreria.android.R;
import com.ralreria.android.ui.adapter.ManageAppMoveAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ManageAppMoveListFragment extends BaseListFragment {

    /**
     * One list instance for the fragment's lifetime; the adapter holds this reference, so setData
     * changes the list's contents rather than replacing it.
     */
    private List<IItem> mData = new ArrayList<IItem>();
    private BaseAdapter<IItem> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, null);
        setupViews(inflater, rootView);
        return rootView;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        mAdapter = new ManageAppMoveAdapter(getActivity(), mData);
        getListView().setDivider(getResources().getDrawable(R.drawable.list_line));
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_line_width));
        getListView().setAdapter(mAdapter);
        getListView().performLoadFinish(true);
    }

    public void setData(List<IItem> data) {
        mData.clear();
        mData.addAll(data);
        refresh();
    }

    public void refresh() {
        // Before setupViews the adapter is null and only mData is updated; the adapter shows that
        // data once it is created.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ArrayAdapter getAdapter() {
        return mAdapter;
    }

}
