/*
 * Shows the game categories in a plain list. onCreate creates the categorys list, setupViews hands
 * that same list object to an AppCategoryAdapter, and setupData, run from onActivityCreated,
 * clears it and registers the category request. onCacheSuccess adds the reply's mDj entries to the
 * shared list and notifies the adapter, so the rows update without a new adapter. Page analytics
 * start in onResume and end in onPause.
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

public class GamesCategoryFragment extends BaseFragment {

	private CategoryList categoryList;
	/**
	 * Created in onCreate before setupViews needs it. The adapter holds this same instance, so
	 * every change here must be followed by notifyDataSetChanged.
	 */
	private List<IItem> categorys;
	private ListView listView;
	private BaseAdapter<IItem> mAdapter;

	private static final int REQUEST_ID_CATEGORY = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categorys = new ArrayList<IItem>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered after onCreateView, so mAdapter exists when onCacheSuccess notifies it.
		setupData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_app_category_list, null);
		setupViews(inflater, view);
		return view;
	}

	@Override
	protected void setupViews(LayoutInflater inflater, View view) {
		super.setupViews(inflater, view);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setDivider(null);

		mAdapter = new AppCategoryAdapter(getActivity(), categorys);
		listView.setAdapter((AppCategoryAdapter) mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void setupData() {
		super.setupData();
		// Cleared before the request, so the reply replaces the old rows instead of adding to
		// them.
		categorys.clear();
		getCacheManager().register(REQUEST_ID_CATEGORY,
				ApiRequest.getCategoryRequest(), this); // 获取分类
		// Sets the loading view state while the request is pending; onCacheSuccess sets it back
		// with true.
		changeLoadingViewState(false);

	}

	@Override
	public void onCacheSuccess(int reqId, RequestInfo reqInfo, Object data) {
		super.onCacheSuccess(reqId, reqInfo, data);
		if (REQUEST_ID_CATEGORY == reqId) {
			categoryList = ApiResponse.getCategoryEntyList((String) data);
			if (categoryList != null) {
				if (categoryList.mDj != null) {
					// A null mDj still reaches changeLoadingViewState(true), leaving an empty list
					// with no error view.
					categorys.addAll(categoryList.mDj);
					mAdapter.notifyDataSetChanged();
				}
				changeLoadingViewState(true);
			} else {
				// A reply that cannot be parsed shows the data error view, while a failed request
				// uses changeErrorViewState in onCacheFailed.
				changeDataErrorViewState(false);
			}
		} else {
			super.onCacheSuccess(reqId, reqInfo, data);
		}
	}

	@Override
	public void onCacheFailed(int reqId, RequestInfo reqInfo, CacheException ce) {
		if (REQUEST_ID_CATEGORY == reqId) {
			changeErrorViewState(false);
		} else {
			super.onCacheFailed(reqId, reqInfo, ce);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
