/*
 * Loads a list of apps from the URL in the fragment arguments and shows it in a grid; tapping an
 * item opens the app detail screen. onActivityCreated reads the arguments, then setupData
 * registers request 256 with the cache manager. mOnCacheListener parses the response and appends
 * the apps to mAppList, which backs the adapter. mIsLoading and mCurrentRequestUrl are shared
 * between the request and the callback to block overlapping loads and to drop stale responses.
 * While resumed, the fragment listens for local install, uninstall and download broadcasts and
 * redraws the grid on each one.
 */
package com.ralreria.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqu.market.model.App;
import android.liqu.market.model.AppListWrapper;
import android.liqu.market.model.IItem;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.adapter.NecessaryAdapter;
import com.ralreria.android.ui.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 軟件推薦頁面
 */
@SuppressLint("InflateParams")
public class AppRecommFragment extends BaseListFragment {
	/** 跳转到详细页面 */
	public static final String EXTRA_JUMP_TYPE = "extra_jump_type";
	// normal, rank, checkbox
	public static final String EXTRA_VIEW_TYPE = "extra_view_type";
	public static final String EXTRA_VIEW_PADDING = "extra_view_padding";
	public static final String EXTRA_SHOW_HEADER_PADDING = "extra_show_header_padding";
	public static final String EXTRA_VIEW_TYPE_CHECKBOX_DEFAULT = "extra_view_type_checkbox_default";
	public static final String EXTRA_SHOW_SUMMARY = "extra_show_summary";
	public static final int VIEW_TYPE_NORMAL = 0;
	public static final int VIEW_TYPE_RANK = 1;
	public static final int VIEW_TYPE_CHECKBOX = 2;
	
	public static final int JUMP_TYPE_APP_DETAIL = 1;
	public static final int JUMP_TYPE_ZHUTI_DETAIL = 2;
	public static final int VIEW_PADDING_NOCHANGE = -1;
	
	/**
	 * 即將更新
	 */
	public static final String URL_DELAY = "http://delay.url";
	
	private String mUrl;
	/**
	 * A request supplied in place of one built from mUrl; setupData uses it once and then clears
	 * it.
	 */
	private RequestInfo mCustomeRequestInfo;
	private int mViewType;
	private GridView appgrid;// 要显示数据的GridView
	
	protected volatile boolean mIsLoading;
	/** 是否本次请求到了最底部 */
	protected volatile boolean mReachEnd;
	// save the more url
	protected String mMoreUrl;
	// temp hold the current request url 	
	protected String mCurrentRequestUrl;
	/**
	 * Suffix appended to mUrl for the rank view type.
	 */
	private String time = "day";
	
	public AppRecommFragment() {
		super();
	}
	
	
	private BroadcastReceiver mBaseAppListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// load all data from arguments here...
		loadFromArguments(getArguments());
		// Runs after loadFromArguments because setupData builds its request from mUrl.
		setupData();
		changeLoadingViewState(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_homepage, null);
		setupViews(inflater, rootView);
		return rootView;
	}
	
	@Override
	protected void setupViews(LayoutInflater inflater, View rootView) {
		super.setupViews(inflater, rootView);
		
		appgrid = (GridView) rootView.findViewById(R.id.grid_necessary);
		// The list and the adapter are created here, before setupData, because the cache callback
		// appends to mAppList and notifies mAdapter.
		mAppList = new ArrayList<>();
		mAdapter = new NecessaryAdapter(getActivity(), mAppList, true);

		appgrid.setAdapter(mAdapter);// 为grid绑定显示的数据
		appgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item is cast to App, so any entry that gets clicked must be an
				// App, even though the list is typed as IItem.
				App item = (App) parent.getAdapter().getItem(position);//获得当前点击的item
				Helper.startAppDetailActivity(getActivity(), item.mId,
						item.mName);
			}
		});
	}
	
	@Override
	protected void setupData() {
		super.setupData();
		// Skips a new request while one is in flight or after the end has been reached, so
		// repeated calls, such as those from scrolling, do not stack requests.
		if (mReachEnd || mIsLoading) {
			return;
		}
		
		// URL_DELAY marks a page with nothing to load yet, so no request is made.
		if (StringUtil.equals(URL_DELAY, mUrl)) {
			return;
		}
		
		mIsLoading = true;
		RequestInfo requestInfo = null;
		// A custom request takes priority and is consumed, so the next call falls back to mUrl
		// with mMoreUrl.
		if (mCustomeRequestInfo != null) {
			requestInfo = mCustomeRequestInfo;
			mCustomeRequestInfo = null;
			changeLoadingViewState(false);
		} else {
			requestInfo = ApiRequest.getAppListRequest(mUrl, mMoreUrl);
		}
		// Stored so the callback can ignore any response whose URI differs from the latest
		// request.
		mCurrentRequestUrl = requestInfo.mUri;
		if (requestInfo != null) {
			getCacheManager().register(256,
					requestInfo, mOnCacheListener);
		}
		changeLoadingViewState(false);
	}

	private void loadFromArguments(Bundle arguments) {
		Intent intent = BaseActivity.fragmentArgumentsToIntent(getArguments());
		mUrl = intent.getStringExtra("extra_url");
		// if url and customerequeinfo are all null, then stop.
		if (StringUtil.isEmpty(mUrl) && mCustomeRequestInfo == null) {
			getActivity().finish();
			return;
		}
		intent.getBooleanExtra(EXTRA_SHOW_SUMMARY, true);
		intent.getBooleanExtra(EXTRA_SHOW_HEADER_PADDING, true);
		mViewType = intent.getIntExtra(EXTRA_VIEW_TYPE, VIEW_TYPE_NORMAL);
		intent.getParcelableExtra(EXTRA_VIEW_PADDING);
		
	
		if (mViewType == VIEW_TYPE_CHECKBOX) {
			new HashMap<String, Boolean>();
			intent.getBooleanExtra(EXTRA_VIEW_TYPE_CHECKBOX_DEFAULT, false);
		}
		// For ranked lists the period is appended to the URL; for example, a URL ending in "rank/"
		// becomes one ending in "rank/day".
		if (mViewType == VIEW_TYPE_RANK) {
			
			mUrl = mUrl+time;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// The receiver is registered in onResume and removed in onPause, so it is active only
		// while the fragment is resumed and each register is paired with an unregister.
		registerIntentReceivers();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterIntentReceivers();
	}
	
	private void registerIntentReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction("liqu.intent.action.APK_INSTALLING");
		intentFilter.addAction("liqu.intent.action.APK_UNINSTALLING");
		intentFilter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
		intentFilter.addAction("liqu.intent.action.APK_PACKAGE_INSTALL_FAIL");
		intentFilter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
		
		intentFilter.addAction("liqu.intent.action.DOWNLOAD_FINISH");
		
		getLocalBroadcastManager().registerReceiver(mBaseAppListReceiver,
				intentFilter);
	}
	
	private void unregisterIntentReceivers() {
		getLocalBroadcastManager().unregisterReceiver(mBaseAppListReceiver);
	}
	
	@Override
	public View[] getContentViews() {
		return new View[]{appgrid};
	}
	
	@Override
	public ArrayAdapter getAdapter() {
		return mAdapter;
	}

	
	private NecessaryAdapter mAdapter;
	protected List<IItem> mAppList;
	
	
	/**
	 * Handles only request id 256; other ids are forwarded to the fragment's own onCacheSuccess
	 * and onCacheFailed.
	 */
	private OnCacheListener mOnCacheListener = new OnCacheListener() {
		@Override
		public void onCacheSuccess(int requestId, RequestInfo requestInfo,
				Object response) {
			if (requestId == 256) {
				// Cleared before the URI check, so even a stale response lets the next setupData
				// call proceed.
				mIsLoading = false;
				if (StringUtil.equals(mCurrentRequestUrl, requestInfo.mUri)) {
					AppListWrapper appList = ApiResponse
							.getAppList((String) response);
					// A response that parses to null shows the error view only when nothing has
					// been loaded yet; a grid that already has items keeps them.
					if (appList == null) {
						if (mAppList.size() == 0) {
							changeErrorViewState(false);
						}
						return;
					}

					// On the first load, any result ends the loading state, even an empty one; on
					// later loads, only a non-empty page is appended.
					if (mAppList.size() == 0) {
						// if first load
						if (appList.mAppList != null) {
							mAppList.addAll(appList.mAppList);
							mAdapter.notifyDataSetChanged();
						}
						changeLoadingViewState(true);
					} else {
						// already has load more data
						if (appList.mAppList != null
								&& appList.mAppList.size() > 0) {
							mAppList.addAll(appList.mAppList);
							mAdapter.notifyDataSetChanged();
						}
					}
					changeLoadingViewState(true);
				}
			} else {
				// Other request ids go to the fragment's own handler.
				AppRecommFragment.this.onCacheSuccess(requestId, requestInfo, response);
			}
		}

		@Override
		public void onCacheFailed(int requestId, RequestInfo requestInfo,
				CacheException exception) {
			if (requestId == 256) {
				mIsLoading = false;
				// A failure with no items shown switches to the error view; any items already
				// shown stay in place.
				if (mAppList.size() == 0) {
					changeErrorViewState(false);
				} else {
					getEmptyView();
				}
			} else {
				AppRecommFragment.this.onCacheFailed(requestId, requestInfo, exception);
			}
		}
	};
}
