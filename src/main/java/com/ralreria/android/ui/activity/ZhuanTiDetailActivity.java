/*
 * Shows one topic's detail page. launch puts the topic id and name in the Intent, and onCreate
 * reads the id. setupViews wires the views, the list adapter and the download-count listener, then
 * setupData asks CacheManager for the topic under REQUEST_ID_ZHUANTI. The reply reaches
 * mOnCacheListener, which fills the header, refills mAppList in place, sizes the list to its rows
 * and scrolls back to the top. mIsLoading keeps a single request in flight, mTag limits the
 * blurred background to the first reply, and local install or download broadcasts and
 * download-count changes only refresh rows or toggle the progress bar.
 */
package com.ralreria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.model.ZhuanTiDetail;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.business.DownloadCountBusiness;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.adapter.AppListAdapter;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.FlikerProgressBar;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ZhuanTiDetailActivity extends BaseActivity implements View.OnClickListener,
		DownloadCountBusiness.OnDownloadCountChangeListener {
	
	/**
	 * The only request id the cache callbacks act on; replies carrying any other id fall through
	 * their switch untouched.
	 */
	private static final int REQUEST_ID_ZHUANTI = 1;
	private ImageView back_left;
	private String mId = "";
	private ImageView zhuanti_bg;
	private TextView zhuanti_title;
	private TextView zhuanti_time;
	private TextView zhuanti_content;
	private ListView zhuanti_list;
	/**
	 * The adapter is built on this same list instance, so replies clear and refill it rather than
	 * assigning a new list, which the adapter would never see.
	 */
	private List<IItem> mAppList = new ArrayList<IItem>();
	private AppListAdapter mAdapter;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Fires for the six install, uninstall and download actions added in registerIntentReceivers,
	 * and only redraws rows so each app's state follows those events.
	 */
	private BroadcastReceiver mBaseAppListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Set before a request is registered and cleared in both the success and failure callbacks;
	 * while it is true, setupData returns without sending another request.
	 */
	private volatile boolean mIsLoading;
	/**
	 * Becomes 1 after the first reply even when that reply cannot be parsed, so the blur is
	 * attempted at most once per activity instance.
	 */
	private int mTag = 0;// 第一次加载模糊处理
	private ScrollView scrollview;
	private ImageView download_btn;
	private ImageView search_btn;
	private FlikerProgressBar progress_bar;

	/**
	 * 状态栏透明
	 */
	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.transparent);
	}

	/**
	 * 
	 * @param context
	 * @param id
	 *            专题代码
	 * @param name
	 *            专题名称
	 */
	public static void launch(Context context, String id, String name) {

		Intent intent = new Intent(context, ZhuanTiDetailActivity.class);
		intent.putExtra("zhuanti_id", id);
		intent.putExtra("zhuanti_name", name);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id must be read before setupData runs, because the request is built from it.
		mId = getIntent().getStringExtra("zhuanti_id");
		setContentView(R.layout.activity_zhuanti_detail);
		setupViews();
		setupData();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		mTag = 0;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		search_btn = (ImageView) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		download_btn = (ImageView) findViewById(R.id.download_btn);
		download_btn.setOnClickListener(this);
		back_left = (ImageView) findViewById(R.id.title_back_button);
		back_left.setOnClickListener(this);
		progress_bar = (FlikerProgressBar) findViewById(R.id.progress_bar);
		zhuanti_bg = (ImageView) findViewById(R.id.zhuanti_bg);
		StringUtil.isEmpty(getIntent().getStringExtra("zhuanti_name"));
		zhuanti_title = (TextView) findViewById(R.id.zhuanti_title);
		zhuanti_time = (TextView) findViewById(R.id.zhuanti_time);
		zhuanti_content = (TextView) findViewById(R.id.zhuanti_content);
		zhuanti_content.setMovementMethod(LinkMovementMethod.getInstance());
		zhuanti_list = (ListView) findViewById(R.id.zhuanti_list);
		zhuanti_list.setDivider(null);
		zhuanti_list.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		// Each row's item is an App, and tapping a row opens that app's detail page with its id
		// and name.
		zhuanti_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				App app = (App) parent.getAdapter().getItem(position);
				Helper.startAppDetailActivity(ZhuanTiDetailActivity.this, app.mId, app.mName);
			}
		});
		mAdapter = new AppListAdapter(this, mAppList, null, 0);
		zhuanti_list.setAdapter(mAdapter);
		((MarketApplication) getApplication()).registerDownloadingCountChangeListener(this);
		
	}

	/**
	 * 获取数据、默认第一次进入专题
	 */
	@Override
	protected void setupData() {
		super.setupData();
		// Drops a repeat call while a request is pending, so two replies cannot race to refill the
		// list.
		if (mIsLoading) {
			return;
		}
		mIsLoading = true;
		RequestInfo requestInfo = ApiRequest.getSubjectDetailRequest(mId);
		// CacheManager later calls mOnCacheListener with REQUEST_ID_ZHUANTI on success or failure,
		// and both paths clear mIsLoading.
		CacheManager.getInstance(this).register(REQUEST_ID_ZHUANTI, requestInfo, mOnCacheListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rows are redrawn on return because install or download state may have changed while
		// another screen was in front.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		registerIntentReceivers();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		unregisterIntentReceivers();
		((MarketApplication) getApplication()).unregisterDownloadingCountChangeListener(this);
	}

	/**
	 * Builds a new filter on every call; only broadcasts sent through the local manager with one
	 * of these actions reach mBaseAppListReceiver.
	 */
	private void registerIntentReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("liqu.intent.action.APK_INSTALLING");
		intentFilter.addAction("liqu.intent.action.APK_UNINSTALLING");
		intentFilter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
		intentFilter.addAction("liqu.intent.action.APK_PACKAGE_INSTALL_FAIL");
		intentFilter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
		intentFilter.addAction("liqu.intent.action.DOWNLOAD_FINISH");
		mLocalBroadcastManager.registerReceiver(mBaseAppListReceiver, intentFilter);
	}

	private void unregisterIntentReceivers() {
		mLocalBroadcastManager.unregisterReceiver(mBaseAppListReceiver);
	}

	/**
	 * 动态设置 listview 的高度
	 */
	private void setListViewHeight(ListAdapter adapter, ListView listView) {
		int totalHeight = 0;
		int count = adapter.getCount();
		// Inflates every row up front through the adapter, so the cost grows with the number of
		// apps in the topic.
		for (int i = 0; i < count; i++) {
			View mView = adapter.getView(i, null, listView);
			// measure(0, 0) passes MeasureSpec.UNSPECIFIED on both axes, so each row reports its
			// natural height; for example, four rows of 90 px give totalHeight 360.
			mView.measure(0, 0);
			totalHeight += mView.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// A fixed height equal to the sum lays out every row without the list scrolling on its
		// own; dividers were set to null in setupViews, so no divider height needs adding.
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * 处理请求的回调
	 */
	OnCacheListener mOnCacheListener = new OnCacheListener() {
		@Override
		public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object result) {
			switch (requestId) {
			case REQUEST_ID_ZHUANTI:
				mIsLoading = false;
				// The reply is a raw string; if parsing yields null, nothing on screen changes but
				// loading still ends.
				ZhuanTiDetail zhuanTiDetail = ApiResponse.getZhuanTiDetail((String) result);
				if (zhuanTiDetail != null) {
					if (mTag == 0) {
						//加载图片
						ImageUtil.setViewBlur(ZhuanTiDetailActivity.this, zhuanTiDetail.zhuantiinfo.mIconUrl,
								R.drawable.ic_screenshot_default, zhuanti_bg);						
					}	
					zhuanti_title.setText(zhuanTiDetail.zhuantiinfo.mName);
					// The date is in seconds and is turned into milliseconds; the 1000L keeps the
					// product a long, so 1,500,000,000 s becomes 1,500,000,000,000 ms instead of
					// overflowing int.
					zhuanti_time.setText(Helper.formatDateY(zhuanTiDetail.zhuantiinfo.mDate * 1000L));
					// Two ideographic spaces act as a first-line indent before the HTML intro,
					// whose links stay tappable through the LinkMovementMethod set in setupViews.
					zhuanti_content.setText(TextUtils.concat("　　", Html.fromHtml(zhuanTiDetail.zhuantiinfo.Intro)));
					mAppList.clear();
					mAppList.addAll(zhuanTiDetail.mAppList);
					// The adapter must see the new list before setListViewHeight, which reads
					// getCount and row views from it.
					mAdapter.notifyDataSetChanged();
					setListViewHeight(mAdapter, zhuanti_list);
					// 滚动到顶部
					scrollview.post(new Runnable() {

						@Override
						public void run() {
							// Posted rather than called directly so the scroll runs after the new
							// list height is laid out; scrolling at once would use the old content
							// height.
							scrollview.fullScroll(ScrollView.FOCUS_UP);

						}
					});
				}
				mTag = 1;
				break;

			}
		}

		@Override
		public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException cacheException) {
			switch (requestId) {
			case REQUEST_ID_ZHUANTI:
				// A failure only ends loading and leaves whatever was shown before.
				mIsLoading = false;
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_button:
			onBackPressed();
			break;
		case R.id.search_btn:
			GlobalUtil.startActivity(this, SearchActivity.class);
			break;
		case R.id.download_btn:
			GlobalUtil.startActivity(this, DownloadActivity.class);
			break;
		}
	}
	
	@Override
    public void onChange(final int downloadingCount) {
	    // The bar shows while at least one download is running and is hidden, keeping its space,
	    // at zero; the null checks guard a callback arriving before the view is found.
	    if (downloadingCount > 0 && progress_bar != null) {
	        progress_bar.setVisibility(View.VISIBLE);
        } else if (progress_bar != null) {
	        progress_bar.setVisibility(View.INVISIBLE);
        }
    }
}
