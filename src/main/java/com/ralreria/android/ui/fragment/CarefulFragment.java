/*
 * Home "featured" page with three sections: a games grid, an apps grid and a topic list. All three
 * are filled from one cached home-page request, registered under id 256. onCreateView calls
 * setupViews, which creates the empty lists and their adapters and sets the loading state. Later
 * onActivityCreated calls setupData, which registers the request with the cache manager. On
 * success the cache listener refills the three lists and then sizes each grid or list view to fit
 * its rows. Local install and download broadcasts refresh the apps grid, and finished icon loads
 * go through a handler that refreshes the topic list.
 */
package com.ralreria.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqu.market.model.HomePageWrapper;
import android.liqu.market.model.IItem;
import android.liqu.market.model.ZhuanTi;
import android.liqucn.util.LQLog;
import android.liqucn.util.SafeHandler;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.activity.ZhuanTiDetailActivity;
import com.ralreria.android.ui.adapter.NecessaryAdapter;
import com.ralreria.android.ui.adapter.ZhuanTiAdapter;
import com.ralreria.android.ui.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页精选
 */
@SuppressLint("InflateParams")
public class CarefulFragment extends BaseFragment {
	private GridView gamesgrid;
	private GridView appgrid;
	private TextView hot_games;
	private TextView hot_soft;
	private ListView special_topic;
	private NecessaryAdapter mGamesAdapter;
	private NecessaryAdapter mAdapter;
	private ZhuanTiAdapter zhuanTiAdapter;
	/**
	 * These lists are handed by reference to the adapters. Change them in place with clear and
	 * addAll; assigning a new list would leave the adapters showing the old one.
	 */
	protected List<IItem> mAppList;
	protected List<IItem> mZhuanTiList;
	protected List<IItem> mGamesList;
	/**
	 * URI of the latest home-page request. Success callbacks for any other URI are ignored.
	 */
	protected String mCurrentRequestUrl;
	
	
	// 文件下载的
		private BroadcastReceiver mBaseAppListReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};

		private OnCacheListener mOnCacheListener = new OnCacheListener() {
			public void onCacheSuccess(int id, RequestInfo info, Object data) {
				// 256 is the id that setupData uses to register the home-page request.
				if (id == 256) {
					if (StringUtil.equals(mCurrentRequestUrl, info.mUri)) {
						HomePageWrapper homeList = ApiResponse.getHomePage((String) data);
						// If parsing fails, the error view appears only when the games or apps
						// section is still empty. Data already on screen stays visible.
						if (homeList == null) {
							if (mGamesList.size() == 0 || mAppList.size() == 0) {
								changeDataErrorViewState(false);
							}
						} else {
							// All three lists are cleared first, so a repeated success replaces
							// the content instead of appending to it.
							mGamesList.clear();
							mAppList.clear();
							mZhuanTiList.clear();
							hot_games.setVisibility(View.VISIBLE);
							hot_soft.setVisibility(View.VISIBLE);

							mGamesList.addAll(homeList.mYxList);
							mGamesAdapter.notifyDataSetChanged();
							
							
							// Sizing comes after notifyDataSetChanged because it measures the
							// adapter's first item.
							setGridViewHeight(mGamesAdapter,gamesgrid);
							
							
							mAppList.addAll(homeList.mRjList);
							mAdapter.notifyDataSetChanged();
							setGridViewHeight(mAdapter,appgrid);
							
							
							mZhuanTiList.addAll(homeList.mZtList);
							zhuanTiAdapter.notifyDataSetChanged();
							 setListViewHeight(zhuanTiAdapter,special_topic);
							// The loading state, set to false in setupViews, is switched to true
							// only after all three sections are filled.
							changeLoadingViewState(true);

						}
					}
				} else {
					// Other ids go to the fragment's own handler.
					CarefulFragment.this.onCacheSuccess(id, info, data);
				}
			}

			public void onCacheFailed(int id, RequestInfo info, CacheException e) {
				if (id == 256) {

					// On failure only the apps list decides between the error view and the empty
					// view.
					if (mAppList.size() == 0) {
						changeErrorViewState(false);
					} else {
						getEmptyView();
					}

				} else {
					CarefulFragment.this.onCacheFailed(id, info, e);
				}
			}
		};

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setupData();
		}

		@SuppressLint("InflateParams")
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_careful, null);
			setupViews(inflater, rootView);
			return rootView;
		}

		/**
		 * Creates the lists and adapters before setupData runs from onActivityCreated, so the
		 * cache listener never sees null lists.
		 */
		protected void setupViews(LayoutInflater inflater, View rootView) {
			super.setupViews(inflater, rootView);
			
			gamesgrid = (GridView)rootView.findViewById(R.id.grid_necessary);
			gamesgrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
			mGamesList = new ArrayList<IItem>();
			mGamesAdapter = new NecessaryAdapter(getActivity(), mGamesList, true);
			gamesgrid.setAdapter(mGamesAdapter);
			
			gamesgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter items are assumed to be App instances. Their id and name open
					// the detail screen.
					App item = (App) parent.getAdapter().getItem(position);
					Helper.startAppDetailActivity(getActivity(), item.mId, item.mName);
					
				}
			});


			hot_games = (TextView) rootView.findViewById(R.id.hot_games);
			hot_soft = (TextView) rootView.findViewById(R.id.hot_soft);
			appgrid = (GridView)rootView.findViewById(R.id.apps_necessary);
			appgrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
			mAppList = new ArrayList<IItem>();
			mAdapter = new NecessaryAdapter(getActivity(), mAppList, true);
			appgrid.setAdapter(mAdapter);
			
			appgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					App item = (App) parent.getAdapter().getItem(position);
					Helper.startAppDetailActivity(getActivity(), item.mId, item.mName);
				}
			});
			
			special_topic = (ListView)rootView.findViewById(R.id.special_topic);
			special_topic.setOverScrollMode(View.OVER_SCROLL_NEVER);
			special_topic.setDivider(null);
			mZhuanTiList = new ArrayList<IItem>();
			zhuanTiAdapter = new ZhuanTiAdapter(getActivity(), mZhuanTiList,
					mIconLoadCompleteListener);
			special_topic.setAdapter(zhuanTiAdapter);
			special_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), ZhuanTiDetailActivity.class);
					// The topic id is sent as a String extra under "zhuanti_id".
					String  zhuanti_id = String.valueOf(((ZhuanTi) parent.getAdapter().getItem(position)).mId);
					intent.putExtra("zhuanti_id", zhuanti_id);
					startActivity(intent);
				}
			});

			changeLoadingViewState(false);
		}

		protected void setupData() {
			super.setupData();
			RequestInfo info = ApiRequest.getHomePageRequest();
			mCurrentRequestUrl = info.mUri;
			// Registration hands all results for id 256 to mOnCacheListener. Other ids fall
			// through to the fragment's own handlers.
			getCacheManager().register(256, info, mOnCacheListener);
		}

		@Override
		public void onResume() {
			super.onResume();
			// Redraws the apps grid on resume so install changes made while paused appear.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			registerIntentReceivers();
			MobclickAgent.onPageStart(this.getClass().getSimpleName());
		}

		public void onDestroy() {
			super.onDestroy();
			unregisterIntentReceivers();
		}

		private void registerIntentReceivers() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("liqu.intent.action.APK_INSTALLING");
			filter.addAction("liqu.intent.action.APK_UNINSTALLING");
			filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
			filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALL_FAIL");
			filter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
			filter.addAction("liqu.intent.action.DOWNLOAD_FINISH");

			// Uses the local broadcast manager, so only broadcasts sent inside this app reach the
			// receiver.
			getLocalBroadcastManager().registerReceiver(mBaseAppListReceiver, filter);
		}

		private void unregisterIntentReceivers() {
			getLocalBroadcastManager().unregisterReceiver(mBaseAppListReceiver);
		}
		
		@Override
		public View[] getContentViews() {
			// Only the apps grid is reported as a content view.
			return new View[]{appgrid};
		}
		

		/**
		 * Messages 512 and 513 both refresh the topic adapter. Icon callbacks post 512 here
		 * instead of touching the adapter directly.
		 */
		protected SafeHandler mBaseHandler = new SafeHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 512: {
					if (zhuanTiAdapter != null) {
						zhuanTiAdapter.notifyDataSetChanged();
					}
					
					break;
				}

				case 513: {
					if (zhuanTiAdapter != null) {
						zhuanTiAdapter.notifyDataSetChanged();
					}
					
					break;
				}

				default:
					break;
				}
			}
		};

		/**
		 * A successful icon load queues a topic-list refresh. A failure only logs the URL.
		 */
		protected final ImageCache.OnIconLoadCompleteListener mIconLoadCompleteListener = new ImageCache.OnIconLoadCompleteListener() {

			@Override
			public void onLoadComplete(String url, boolean success, Drawable drawable) {
				if (success) {

					mBaseHandler.sendEmptyMessage(512);

				} else {
					LQLog.logD("icon drawable load failure: " + url);
				}
			}
		};

		/**
		 * Height is twice the first item's measured height, so exactly two rows show. For example,
		 * a 120px item gives 240px. measure(0, 0) passes UNSPECIFIED specs, so the item takes its
		 * natural size. Width is forced to MATCH_PARENT.
		 */
		private void setGridViewHeight(ListAdapter listAdapter, GridView gridView) {
			View listItem = listAdapter.getView(0, null, gridView);
			listItem.measure(0, 0);
			int totalHeight = listItem.getMeasuredHeight()*2 ;
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = totalHeight;
			gridView.setLayoutParams(params);
		}
		
		/**
		 * Adds up the natural height of every row. For example, rows of 80, 90 and 80 give 250.
		 * The divider is set to null in setupViews, so no divider height is added.
		 */
		private void setListViewHeight(ListAdapter listAdapter, ListView listView) {
			int totalHeight = 0;
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = totalHeight;
			listView.setLayoutParams(params);
		}

		@Override
		public void onPause() {
			super.onPause();
			// Ends the analytics page started in onResume, using the same class-name key.
			MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		}
}
