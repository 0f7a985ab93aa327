/*
 * Shows a list of app categories loaded through the cache manager. onCreate creates the backing
 * list, onCreateView inflates the layout and binds an AppCategoryAdapter to that same list, and
 * onActivityCreated calls setupData, which registers the category request with this fragment as
 * the callback. onCacheSuccess parses the returned string and appends the parsed categories to the
 * shared list before refreshing the adapter. The list must exist before setupViews runs, and the
 * adapter must exist before a response arrives.
 */
package com.ralreria.android.ui.fragment;

import android.liqu.market.model.CategoryList;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.adapter.AppCategoryAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppCategoryFragment extends BaseFragment {

	private final static int REQUEST_ID_CATEGORY = 1;

	private ListView listView;
	private List<IItem> categorys;
    private CategoryList categoryList;

    private BaseAdapter<IItem> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onCreateView, because setupViews hands this exact list to the adapter and
		// later additions reach the screen only through it.
		categorys = new ArrayList<>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_app_category_list, null);
		setupViews(inflater, contentView);
		return contentView;
	}
	
	@Override
	protected void setupViews(LayoutInflater inflater, View contentView) {
		super.setupViews(inflater, contentView);
		listView = (ListView) contentView.findViewById(R.id.listview);
		listView.setDivider(null);
		mAdapter = new AppCategoryAdapter(getActivity(), categorys);
		listView.setAdapter(mAdapter);
	}

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until setupViews has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

	@Override
	protected void setupData() {
		super.setupData();

		// Clearing first means a repeated call starts from an empty list rather than appending a
		// second copy of every category.
		categorys.clear();
        getCacheManager().register(REQUEST_ID_CATEGORY, ApiRequest.getCategoryRequest(), this);

		changeLoadingViewState(false);
	}
	
	@Override
	public void onCacheSuccess(int responseCode, RequestInfo request, Object data) {
		super.onCacheSuccess(responseCode, request, data);
		if (responseCode == REQUEST_ID_CATEGORY) {   //获取到了分类
            // The cached data is expected to be the raw response string. A null parse result shows
            // the data-error view. A parsed list whose mRj is null still ends the loading state,
            // but with no rows.
            categoryList = ApiResponse.getCategoryEntyList((String) data);
            if (categoryList != null) {
                if (null!=categoryList.mRj){
                    categorys.addAll(categoryList.mRj);
                    mAdapter.notifyDataSetChanged();
                }
                changeLoadingViewState(true);
            } else {
                changeDataErrorViewState(false);
            }
        } else {
			super.onCacheSuccess(responseCode, request, data);
		}
	}
	
	@Override
	public void onCacheFailed(int responseCode, RequestInfo request,
			CacheException e) {
		// Only the category request shows the error view here; any other id goes to the base
		// class.
		if (responseCode == REQUEST_ID_CATEGORY) {
            changeErrorViewState(false);
		} else {
            super.onCacheFailed(responseCode, request, e);
		}
	}

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
