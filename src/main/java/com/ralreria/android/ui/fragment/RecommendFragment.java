/*
 * Shows a paged list of recommended apps and opens an app's detail screen when an item is tapped.
 * setupData registers request id 256 with the CacheManager, using the stored next-page URL, and
 * onCacheSuccess or onCacheFailed handles the result for that id and passes other ids to the base
 * class. A successful page is appended, its next-page URL is kept for the next call, and an empty
 * one marks the end. mIsLoading and mReachEnd gate setupData so one page loads at a time and none
 * after the last.
 */
package com.ralreria.android.ui.fragment;

import android.annotation.SuppressLint;
import android.liqu.market.model.App;
import android.liqu.market.model.AppListWrapper;
import android.liqu.market.model.IItem;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.adapter.AppListAdapter;
import com.ralreria.android.ui.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class RecommendFragment extends BaseAppListFragment {

    private List<IItem> mAppList;
    /**
     * True from setupData until a callback for id 256 clears it.
     */
    private volatile boolean mIsLoading;
    /**
     * Once true, setupData never requests again for this instance.
     */
    private volatile boolean mReachEnd;
    private String mMoreUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null next-page URL asks for the first page.
        mMoreUrl = null;
        mAppList = new ArrayList<IItem>();
        // The adapter is created in onCreate, before the views exist, so setupViews can attach it
        // to the list.
        mAdapter = new AppListAdapter(getActivity(), mAppList, mIconLoadCompleteListener);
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
        getListView().setAdapter(mAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                App app = (App) parent.getAdapter().getItem(position);
                Helper.startAppDetailActivity(v.getContext(), app.mId, app.mName);
            }
        });
        changeLoadingViewState(false);
    }

    @Override
    protected void setupData() {
        // Skips the request when a page is in flight or the last page has arrived.
        if (mReachEnd || mIsLoading) {
            return;
        }
        mIsLoading = true;
        // Shows the footer loading state before the request is registered.
        getListView().performLoading();
        RequestInfo requestInfo = ApiRequest.getAppRecommendRequest(mMoreUrl);
        // Id 256 routes the result back to this class's callbacks; results with other ids go to
        // the superclass.
        getCacheManager().register(256, requestInfo, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupData();
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
        if (requestId == 256) {
            AppListWrapper appList = ApiResponse.getAppList((String) response);
            // Parse failure: an empty list gets the full error view, otherwise only the footer
            // reports the error.
            if (appList == null) {
                if (mAppList.size() == 0) {
                    changeErrorViewState(false);
                } else {
                    getListView().performLoadError();
                }
                mIsLoading = false;
            } else {
                if (mAppList.size() == 0) {
                    if (appList.mAppList != null) {
                        mAppList.addAll(appList.mAppList);
                        mAdapter.notifyDataSetChanged();
                    }
                    changeLoadingViewState(true);
                } else {
                    if (appList.mAppList != null && appList.mAppList.size() > 0) {
                        mAppList.addAll(appList.mAppList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // E.g. a response with an empty next-page URL sets mReachEnd and shows the
                // finished footer, so later setupData calls return at once.
                mMoreUrl = appList.mMoreUrl;
                if (StringUtil.isEmpty(mMoreUrl)) {
                    mReachEnd = true;
                    getListView().performLoadFinish();
                }
                mIsLoading = false;
            }
        } else {
            super.onCacheSuccess(requestId, requestInfo, response);
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
        // Same error display as a parse failure: full view when empty, footer error otherwise,
        // then loading is unblocked.
        if (requestId == 256) {
            if (mAppList.size() == 0) {
                changeErrorViewState(false);
            } else {
                getListView().performLoadError();
            }
            mIsLoading = false;
        } else {
            super.onCacheFailed(requestId, requestInfo, error);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking keyed by the class's simple name; onPause ends the same page name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
