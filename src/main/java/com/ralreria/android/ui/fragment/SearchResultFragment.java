/*
 * Runs a keyword search as two requests through the cache manager, one for apps and one for
 * articles, and routes each reply into the matching child list fragment of a tabbed ViewPager.
 * performSearch stores the keyword and calls setupData, which registers both requests and tags
 * each with that keyword through rinfo.mObject, so replies for an older keyword are never
 * forwarded to the children. If an apps reply carries a web URL, that page loads in the WebView
 * instead, and a JavaScript bridge hands its body back. A search key parsed from that body sends
 * both requests again with the key.
 */
package com.ralreria.android.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.liqu.market.model.AppListWrapper;
import android.liqu.market.model.WebViewSK;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.DeviceUtil;
import android.liqucn.util.StringUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.adapter.BasePagerAdapter;
import com.ralreria.android.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchResultFragment extends BaseFragment {

	public static final String SEARCH_APPS = "apps";
	public static final String SEARCH_ARTICLES = "articles";
	private ViewPager mViewPager;
	private PagerSlidingTabStrip tabStrip;
	List<Fragment> fragments;
	BasePagerAdapter adapter;
	private String mKeyword;
	private View mRootView;
	private WebView mWebView;
	/**
	 * Host of the URL last given to loadWebView. It is volatile because isWebHost reads it both
	 * from WebViewClient callbacks and from the JavaScript bridge, which calls in on a background
	 * thread.
	 */
	private volatile String mWebHost;
	/**
	 * URL last reported by onPageStarted or onPageFinished. loadWebView resets it to null, so
	 * showSource ignores input until a page of the new load has started.
	 */
	private volatile String mPageUrl;
	private List<String> titles = new ArrayList<String>();
	AppListFragment appListFragment = null;
	ArticleListFragment newfragment = null;
	/**
	 * The requests that found nothing (1010) for the current keyword; the empty view shows only
	 * when both did.
	 */
	private final Set<Integer> mNotFound = new HashSet<Integer>();

	/**
	 * Request ids for the cache manager. The callbacks branch on them, and mNotFound holds them,
	 * so its size reaching 2 means both ids are present.
	 */
	public static final int REQUEST_APPS = 1;
	public static final int REQUEST_ARTICLES = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_search, null);
		// setupViews must run before initFragment, which uses mViewPager and tabStrip. hide keeps
		// the root gone until show is called.
		setupViews(inflater, mRootView);
		initFragment();
		hide();
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void setupViews(LayoutInflater inflater, View view) {
		super.setupViews(inflater, view);
		// Titles are added in the same order as the fragments in initFragment, so tab 0 is apps
		// and tab 1 is articles.
		titles.add("应用");
		titles.add("文章");

		mViewPager = (ViewPager) view.findViewById(R.id.viewpager_search);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.viewpager_search_tab);
		mWebView = (WebView) view.findViewById(R.id.webview);
	}

	public void performSearch(String query) {
		mKeyword = query;
		// An empty keyword is stored but registers no request.
		setupData();

	}

	private void initFragment() {
		fragments = new ArrayList<>();
		appListFragment = new AppListFragment();
		Intent intent = new Intent();
		intent.putExtra("extra_url", "https://appserver.example/request_v10.php?op=app_search");
		intent.putExtra("extra_show_summary", true);
		appListFragment.setArguments(BaseActivity.intentToFragmentArguments(intent));

		newfragment = new ArticleListFragment();
		Intent intent2 = new Intent();
		intent2.putExtra("extra_url", "https://appserver.example/request_v10.php?op=app_search");
		newfragment.setArguments(BaseActivity.intentToFragmentArguments(intent2));


		fragments.add(appListFragment);
		fragments.add(newfragment);

		// The adapter uses the activity's fragment manager, not this fragment's child manager.
		adapter = new BasePagerAdapter(getActivity().getSupportFragmentManager(), fragments, titles);
		mViewPager.setAdapter(adapter);
		tabStrip.setViewPager(mViewPager);
	}

	public void show() {
		changeViewState(View.VISIBLE, mRootView);
	}

	public void hide() {
		changeViewState(View.GONE, mRootView);
	}

	@Override
	protected void setupData() {
		if (StringUtil.isNotEmpty(mKeyword)) {
			// Cleared so that 1010 failures left by a previous keyword do not count toward the
			// empty view.
			mNotFound.clear();

			// The last argument is the search key. It is empty here, and showSource passes the key
			// parsed from the web page.
			RequestInfo rinfo = ApiRequest.getSearchRequest(mKeyword, null, SEARCH_APPS, "");
			rinfo.mObject = mKeyword;
			this.getCacheManager().register(REQUEST_APPS, rinfo, this);

			RequestInfo rinfo2 = ApiRequest.getSearchRequest(mKeyword, null, SEARCH_ARTICLES, "");
			rinfo2.mObject = mKeyword;
			this.getCacheManager().register(REQUEST_ARTICLES, rinfo2, this);
		}
	}

	@Override
	public void onCacheSuccess(int requestId, RequestInfo rinfo, Object data) {
		this.changeLoadingViewState(true);
		if (StringUtil.equals((String) rinfo.mObject, mKeyword)) {
			// A success clears an earlier 1010 for the same id. For example, apps fails with 1010,
			// giving {1}, then a resend from showSource succeeds and removes 1.
			mNotFound.remove(requestId);
		}
		if (requestId == REQUEST_APPS) {
			AppListWrapper appList = ApiResponse.getAppList((String) data);
			// A reply with a web URL takes priority: it returns before forwarding and before
			// notifyDataSetChanged.
			if (appList != null && !StringUtil.isEmpty(appList.mWebUrl)) {
				loadWebView(appList.mWebUrl);
				return;
			}

			if (StringUtil.equals((String) rinfo.mObject, mKeyword)) {
				// For keyword "chat" this becomes the request URI followed by
				// "&keywords=chat&table_flag=apps", which the child uses as its own URL.
				appListFragment.mUrl = rinfo.mUri + "&keywords=" + mKeyword + "&table_flag=apps";
				// The child's list is emptied first so rows from the previous keyword are not kept
				// next to the new ones.
				appListFragment.mAppList.clear();
				// A reply with results clears the error view an earlier keyword left.
				appListFragment.changeLoadingViewState(true);
				appListFragment.onCacheSuccess(requestId, rinfo, data);
			}
		}
		if (requestId == REQUEST_ARTICLES && StringUtil.equals((String) rinfo.mObject, mKeyword)) {
			newfragment.mUrl = rinfo.mUri + "&keywords=" + mKeyword + "&table_flag=articles";
			newfragment.mArticleList.clear();
			newfragment.onCacheSuccess(requestId, rinfo, data);
		}
		// Runs for every success that did not load a web page, stale ones included.
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onCacheFailed(int requestId, RequestInfo rinfo, CacheException ex) {
		this.changeLoadingViewState(true);
		if (requestId == REQUEST_APPS && StringUtil.equals((String) rinfo.mObject, mKeyword)) {
			appListFragment.mUrl = rinfo.mUri + "&keywords=" + mKeyword + "&table_flag=apps";
			appListFragment.mAppList.clear();
			appListFragment.onCacheFailed(requestId, rinfo, ex);
		}

		if (requestId == REQUEST_ARTICLES && StringUtil.equals((String) rinfo.mObject, mKeyword)) {
			newfragment.mUrl = rinfo.mUri + "&keywords=" + mKeyword + "&table_flag=articles";
			newfragment.mArticleList.clear();
			newfragment.onCacheFailed(requestId, rinfo, ex);
		}

		// Failures tagged with an older keyword fall through every branch and change nothing.
		if (StringUtil.equals((String) rinfo.mObject, mKeyword)) {
			// Error code 1010 for the current keyword changes the empty view state here instead of
			// using the base failure handling, once neither apps nor articles were found.
			if (ex.getErrorCode() == 1010) {
				mNotFound.add(requestId);
				// Size 2 means both ids are present. For example, apps fails with 1010, giving
				// {1}, then articles fails with 1010, giving {1,2}, and only then is the empty
				// view state changed.
				if (mNotFound.size() == 2) {
					getEmptyView();
					this.changeEmptyViewState(false);
				}
			} else {
				// Any other error code for the current keyword goes to the base failure handling.
				super.onCacheFailed(requestId, rinfo, ex);
			}

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public String getQuery() {
		return mKeyword;
	}

	private void loadWebView(String url) {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUserAgentString("Liqumarket(" + ApkUtil.getVersionName(MarketApplication.getInstance()) + ")WebView" + DeviceUtil.getDeviceModel());

		// The host is recorded before loading, because isWebHost compares every later page against
		// it.
		mWebHost = Uri.parse(url).getHost();
		mPageUrl = null;

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				Uri uri = request.getUrl();
				// Links with the http or https scheme load in this same WebView, and other schemes
				// get the default handling.
				if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
					view.loadUrl(uri.toString());
					return true;
				}
				return super.shouldOverrideUrlLoading(view, request);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mPageUrl = url;
				// hand the page body back to showSource to read the search key
				if (isWebHost(url)) {
					// The script runs only on pages of the recorded host and passes the body's
					// innerHTML to the bridge object named AndroidWebView.
					view.loadUrl("javascript:window.AndroidWebView.showSource(document.getElementsByTagName('body')[0].innerHTML);");
				}
				super.onPageFinished(view, url);
			}
		});

		mWebView.loadUrl(url);
		// Registers the bridge under the name the injected script calls.
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "AndroidWebView");
	}

	private boolean isWebHost(String pageUrl) {
		String host = mWebHost;
		if (pageUrl == null || host == null) {
			return false;
		}
		Uri uri = Uri.parse(pageUrl);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && host.equalsIgnoreCase(uri.getHost());
	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String data) {
			// Checked again here because the page may have moved to another host after the script
			// was injected.
			if (!isWebHost(mPageUrl)) {
				return;
			}
			WebViewSK wsk = ApiResponse.getSk(data);
			if (wsk != null && !StringUtil.isEmpty(wsk.sk)) {
				if (StringUtil.isNotEmpty(mKeyword)) {

					// Registers both requests again under the same ids and keyword tag, now
					// carrying the key, so their replies come back through onCacheSuccess and
					// onCacheFailed. mNotFound is not cleared here.
					RequestInfo rinfo = ApiRequest.getSearchRequest(mKeyword, null, SEARCH_APPS, wsk.sk);
					rinfo.mObject = mKeyword;
					getCacheManager().register(REQUEST_APPS, rinfo, SearchResultFragment.this);
					RequestInfo rinfo2 = ApiRequest.getSearchRequest(mKeyword, null, SEARCH_ARTICLES, wsk.sk);
					rinfo2.mObject = mKeyword;
					getCacheManager().register(REQUEST_ARTICLES, rinfo2, SearchResultFragment.this);
				}
			}
		}
	}
}
