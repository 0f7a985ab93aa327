/*
 * Lists articles related to one app, fetched once through the cache manager. onCreateView reads
 * the app id from the arguments and binds an empty list to a RelateArticleListAdapter.
 * onActivityCreated starts the load only for a positive id. The result arrives in onCacheSuccess
 * under request code 256, is parsed, and replaces the list contents in place. Two volatile flags
 * stop a load from starting while one is running or after the list is marked finished.
 */
package com.ralreria.android.ui.fragment;

import android.content.Intent;
import android.liqu.market.model.RelateArticleWrapper;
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
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.adapter.RelateArticleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RelateArticleListFragment extends BaseFragment {

	private ListView relate_list;

	/**
	 * The same list instance is given to the adapter, so it is only cleared and refilled, never
	 * reassigned after setViews.
	 */
	public List mArticleList;
	protected RelateArticleListAdapter mAdapter;
	private long mAppId;
	
	/**
	 * mIsLoading is set when a request is registered and cleared on success, empty parse or
	 * failure; mReachEnd is set only when there is no valid app id and then blocks every load.
	 */
	private volatile boolean mIsLoading;
	private volatile boolean mReachEnd;
	
	public RelateArticleListFragment() {
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View mRootView = inflater.inflate(R.layout.fragment_relate_article_list, null);
    	loadFromArguments();
    	setViews(mRootView);
    	return mRootView;
    }
    
    private void loadFromArguments() {
    	Intent intent = BaseActivity.fragmentArgumentsToIntent(this.getArguments());
    	// A missing app_id yields 0, which onActivityCreated treats as no app to load for.
    	mAppId = intent.getLongExtra("app_id", 0);
    }
    
	protected void setViews(View view) {
    	relate_list = (ListView)view.findViewById(R.id.relate_list);
    	mArticleList = new ArrayList();
    	mAdapter = new RelateArticleListAdapter(getActivity(),mArticleList);
    	relate_list.setAdapter(mAdapter);
    	
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Ids of 0 or below skip the request and set mReachEnd, so any later setupData call
        // returns at once.
        if(mAppId > 0){
        	setupData();
        }else{
        	mReachEnd = true;
        }
    }
    
    @Override
    public void setupData() {
    	
    	if(mReachEnd || mIsLoading){
    		return;
    	}
    	mIsLoading = true;
    	
    	RequestInfo request = ApiRequest.getRelateArticle(String.valueOf(mAppId));
		// Request code 256 is how onCacheSuccess and onCacheFailed recognise this request; other
		// codes go to the base class.
		getCacheManager().register(256, request, this);
		
	}
    
    @Override
	public void onCacheSuccess(int requestCode, RequestInfo request,
			Object result) {
    	
    	switch (requestCode) {
    	case 256:
    		// The cached result is expected to be a String, which is parsed into a wrapper of
    		// related articles.
    		RelateArticleWrapper resultArray = ApiResponse.getRelateArticleList((String)result);
			if (resultArray == null) {
				
				mIsLoading = false;
				break;
			}
			// A null or empty article list keeps whatever rows were already shown instead of
			// blanking the list.
			if (resultArray.mRelateArticles != null && resultArray.mRelateArticles.size() > 0) {
				mArticleList.clear();
				mArticleList.addAll(resultArray.mRelateArticles);
				mAdapter.notifyDataSetChanged();
			}
			mIsLoading = false;
			break;
			
    	default:
			super.onCacheSuccess(requestCode, request, result);
			break;
            
    	}

	}
    
    @Override
	public void onCacheFailed(int requestCode, RequestInfo request,
			CacheException exception) {
		switch (requestCode) {
    	case 256:
			// Clearing the flag on failure lets a later setupData call try again.
			mIsLoading = false;
			break;
            
    	default:
			super.onCacheFailed(requestCode, request, exception);
			break;
		}
		
	}
}
