/*
 * Shows a pull-to-refresh list of articles, paged the same way as the app list and registered
 * under action 1. Pulling down resets paging and sets isPullDown, so the old rows are cleared only
 * when the new first page arrives; pulling up asks for the next page unless the end was reached.
 * When a reply has no next-page URL, onCacheSuccess adds the finished footer and limits the list
 * to pull-down only; otherwise both directions stay enabled.
 */
package com.ralreria.android.ui.fragment;

import android.content.Intent;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.liqu.market.model.Article;
import android.liqucn.market.model.ArticleListWrapper;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.activity.ArticleDetailActivity;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.adapter.ArticleListAdapter;
import com.ralreria.android.ui.view.LoadingMoreView;
import com.ralreria.android.ui.view.PullToRefreshBase;
import com.ralreria.android.ui.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ArticleListFragment extends BaseListFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * While mUrl equals this placeholder, setupData sends no request.
	 */
	public static final String URL_DELAY = "http://delay.url";

	public String mUrl;
	protected volatile boolean mReachEnd;
	protected volatile boolean mIsLoading;
	protected List<IItem> mArticleList;
	protected BaseAdapter mAdapter;

	protected String mMoreUrl;
	protected String mCurrentRequestUrl;
	private RequestInfo mCustomeRequestInfo;
	/**
	 * Page-name suffix for analytics, chosen in onResume from the URL.
	 */
	String event;
	// 下拉刷新列表
	private PullToRefreshListView list_article;
	LoadingMoreView moreView = null;

	/**
	 * Set by a pull-down; onCacheSuccess clears the old rows on the next article reply, so they
	 * stay visible until then.
	 */
	private boolean isPullDown = false;

	/**
	 * Action id that marks this fragment's own article requests in the cache callbacks.
	 */
	public static final int REQUST_ID_ARTICLE_LIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadFromArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_article_list, null);
		setupViews(inflater, v);
		return v;
	}

	private void loadFromArguments() {
		// Only the URL is read from the arguments here.
		Intent dummy = BaseActivity.fragmentArgumentsToIntent(getArguments());
		mUrl = dummy.getStringExtra("extra_url");
		if (StringUtil.isEmpty(mUrl)) {
			if (mCustomeRequestInfo == null) {
			}
		}
	}

	@Override
	protected void setupViews(LayoutInflater inflater, View root) {
		super.setupViews(inflater, root);
		// Footer shown only once the last page is reached; its image is hidden.
		moreView = new LoadingMoreView(getActivity());
		moreView.mLoadViewImage.setVisibility(View.GONE);
		list_article = (PullToRefreshListView) root
				.findViewById(R.id.listView_article_list);
		// Both modes: pulling down reloads from page one, pulling up loads the next page.
		list_article.setMode(PullToRefreshBase.Mode.BOTH);
		list_article.setOnRefreshListener(this);
		mArticleList = new ArrayList<IItem>();
		mAdapter = new ArticleListAdapter(getActivity(),
				mArticleList, mIconLoadCompleteListener);
		list_article.setAdapter((ArticleListAdapter) mAdapter);
		list_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MobclickAgent.onEvent(getActivity(), "articleInfo");
				Article item = (Article) parent.getAdapter().getItem(position);
				if (item != null) {
					// A t parameter of twice the current time in milliseconds is appended, so the
					// opened URL differs on each click.
					ArticleDetailActivity.launch(getActivity(),
							item.mArticleId, item.mURL+"&t="+System.currentTimeMillis()*2,
							item.mArticleTitle);
				}
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if ("https://appserver.example/request_v10.php?op=app_search".equals(mUrl)) {
			return;
		}
		// An empty next-page URL makes the first request fetch page one.
		mReachEnd = false;
		mMoreUrl = "";
		setupData();
		changeLoadingViewState(false);
	}

	@Override
	protected void setupData() {
		// The base class's setupData runs first, whatever the paging state.
		super.setupData();
		if (!mReachEnd && !mIsLoading) {
			if (StringUtil.equals(URL_DELAY, mUrl)) {
				return;
			}
			mIsLoading = true;
			RequestInfo request = null;
			if (mCustomeRequestInfo != null) {
				request = mCustomeRequestInfo;
				mCustomeRequestInfo = null;
			} else {
				request = ApiRequest.getArticleListRequest(mUrl, mMoreUrl);
			}
			// Recorded so replies for an older request URI are dropped in onCacheSuccess.
			mCurrentRequestUrl = request.mUri;
			if (request != null) {
				getCacheManager().register(
						REQUST_ID_ARTICLE_LIST, request,
						ArticleListFragment.this);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 主要为了区分哪页APpListFragment
		if (mUrl != null) {
			// Only tag_id or a search op set the suffix; the last matching part wins, and with
			// none it stays null.
			String[] useTag = this.mUrl.split("&");
			for (int i = 0; i < useTag.length; i++) {

				if (useTag[i].contains("tag_id")) {
					this.event = useTag[i];

				} else if (useTag[i].contains("op=app_search")) {
					this.event = "Search";
				}
			}
		}
		MobclickAgent
				.onPageStart(getClass().getSimpleName() + "_" + this.event); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName() + "_" + this.event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCacheSuccess(int action, RequestInfo request, Object data) {
		// The base class sees every reply here, whichever the action.
		super.onCacheSuccess(action, request, data);
		if (action != REQUST_ID_ARTICLE_LIST
				&& action != SearchResultFragment.REQUEST_ARTICLES) {
			super.onCacheSuccess(action, request, data);
			return;
		}
		// Only this fragment's own requests carry mCurrentRequestUrl; action 2 is the search reply
		// that SearchResultFragment hands on.
		if (action == REQUST_ID_ARTICLE_LIST && !StringUtil.equals(mCurrentRequestUrl, request.mUri)) {
			return;
		}
		// Rows are cleared before parsing, so if a pull-down reply fails to parse the list is
		// empty and the whole-screen data error shows.
		if (isPullDown) {
			mArticleList.clear();
			isPullDown = false;
		}
		ArticleListWrapper articlelist = ApiResponse.getArticleList((String)data);
		if (articlelist == null) {
			if (mArticleList.size() == 0) {
				changeDataErrorViewState(false);
			} else {
				moreView.performLoadError();
			}
			mIsLoading = false;
			return;
		}

		// First page: rows are added and the list scrolls to the top.
		if (mArticleList.size() == 0) {
			if (articlelist.mArticleList != null) {

				mArticleList.addAll(articlelist.mArticleList);
				for (int i = 0; i < articlelist.mArticleList.size(); i++) {
				}
				mAdapter.notifyDataSetChanged();
				list_article.getRefreshableView().setSelection(0);
			}
			changeLoadingViewState(true);
			list_article.onRefreshComplete();
		} else {
			if (articlelist.mArticleList != null
					&& articlelist.mArticleList.size() > 0) {
				mArticleList.addAll(articlelist.mArticleList);

				mAdapter.notifyDataSetChanged();

			}
		}
		mIsLoading = false;
		mMoreUrl = articlelist.mMoreUrl;
		// The footer is removed on every reply and re-added only at the end, so it is never
		// attached twice.
		list_article.getRefreshableView().removeFooterView(moreView);
		if (StringUtil.isEmpty(mMoreUrl)) {
			mReachEnd = true;
			list_article.onRefreshComplete();
			list_article.getRefreshableView().addFooterView(moreView, null,
					false);
			// At the end only pull-down refresh remains; a later reply with a next-page URL
			// restores both modes.
			list_article.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			moreView.performLoadFinish();

		} else {
			list_article.setMode(PullToRefreshBase.Mode.BOTH);
		}
		changeLoadingViewState(true);
		list_article.onRefreshComplete();

	}

	@Override
	public void onCacheFailed(int action, RequestInfo request,
			CacheException exception) {
		// Error code -1 shows the data error for any action, but the loading flag and refresh
		// indicator are reset only for the two article actions.
		if (exception.getErrorCode() == -1) {
			changeDataErrorViewState(false);
			if (action == REQUST_ID_ARTICLE_LIST || action == SearchResultFragment.REQUEST_ARTICLES) {
				mIsLoading = false;
				list_article.onRefreshComplete();
			}
			return;
		}
		if (action != REQUST_ID_ARTICLE_LIST
				&& action != SearchResultFragment.REQUEST_ARTICLES) {
			super.onCacheFailed(action, request, exception);
			return;
		}

		// With rows already shown they stay, and only the refresh indicator stops.
		if (mArticleList.size() == 0) {
			changeErrorViewState(false);
		}
		mIsLoading = false;
		list_article.onRefreshComplete();
	}

	public void setRequestInfo(RequestInfo request) {
		mCustomeRequestInfo = request;
	}

	@Override
	public ArrayAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// mIsLoading is cleared so the refresh request goes out even while a page load is pending,
		// and an empty next-page URL makes it fetch page one.
		isPullDown = true;
		mReachEnd = false;
		mIsLoading = false;
		mMoreUrl = "";
		setupData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// At the end no request is sent; the indicator is stopped so the pull gesture does not
		// hang.
		if (mReachEnd) {
			list_article.onRefreshComplete();
			return;
		}
		setupData();
	}
}
