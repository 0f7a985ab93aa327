/*
 * Shows a horizontal strip of category tabs above an embedded app list, all inside a
 * pull-to-refresh layout. onCreateView attaches a child AppListFragment and then calls setupViews,
 * and onActivityCreated then calls setupData, which clears the category list and registers a
 * category request with the cache manager. onCacheSuccess fills the shared categorys list from the
 * reply's mRj entries and rebuilds the tabs through initTabColumn. A pull-to-refresh repeats
 * setupData after a short delay, and the child list switches the refresh gesture on and off
 * through setScroll.
 */
package com.ralreria.android.ui.fragment;

import android.content.Intent;
import android.liqu.market.model.CategoryEntry;
import android.liqu.market.model.CategoryList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.listener.CanScroll;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.activity.SubCategoryActivity;
import com.ralreria.android.ui.adapter.BasePagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FindAppFragment extends BaseFragment implements CanScroll {



	private View rootView;

	private LinearLayout mRadioGroup_content;
	/**
	 * Parsed category reply, replaced on each successful category response.
	 */
	private CategoryList categoryList;
	
	public static final int REFRESH_COMPLETE = 10;
	private static final int REQUEST_ID_CATEGORY = 1;
	private AppListFragment appListFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Backing list for the tabs; tab i (i ≥ 1) shows entry i − 1. setupData empties it and
	 * onCacheSuccess refills it.
	 */
	private List<CategoryEntry> categorys = new ArrayList<CategoryEntry>();

	
	/**
	 * Never changed here, so the tab at position 0 ("全部") is the one drawn as selected.
	 */
	private int columnSelectIndex = 0;
	/**
	 * Guards the analytics calls in setUserVisibleHint, which can run before onCreate.
	 */
	protected boolean isCreated = false;
	
	BasePagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreated = true;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//onCreate之前不统计页面
		if(!isCreated){return;}
		if (isVisibleToUser) {
			MobclickAgent.onPageStart(getClass().getSimpleName());
		} else {
			MobclickAgent.onPageEnd(getClass().getSimpleName());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the tab container already exists when the category reply
		// arrives.
		setupData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_findapp, null);

		fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // Child fragments restored after a recreate make way for the fresh list.
        if (savedInstanceState != null) {
            // These removals share the transaction that adds the new list, so a recreate ends with
            // a single child list.
            for (Fragment restored : fragmentManager.getFragments()) {
                transaction.remove(restored);
            }
        }
        appListFragment = new AppListFragment();
        // Lets the child list call setScroll to turn pull-to-refresh on or off.
        appListFragment.setScrollListener(FindAppFragment.this);
        Intent localIntent = new Intent();
        // The child list reads its source URL and summary flag from these extras.
        localIntent.putExtra("extra_url", "https://appserver.example/request_v10.php?op=app_list&nodeid=rj");
        localIntent.putExtra("extra_show_summary", true);
		appListFragment.setArguments(BaseActivity.intentToFragmentArguments(localIntent));
		if (!appListFragment.isAdded()) {
            // The instance was just created, so the add branch places it in content_layout within
            // this same transaction.
            transaction.add(R.id.content_layout, appListFragment).commit();
        } else {        	
            transaction.show(appListFragment).commit();
        }
		setupViews(inflater, rootView);
		return rootView;
	}

	@Override
	protected void setupViews(LayoutInflater inflater, View rootView) {
		super.setupViews(inflater, rootView);
		mRadioGroup_content = (LinearLayout) rootView
				.findViewById(R.id.mRadioGroup_content);
		swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload runs 100 ms later on the handler rather than inside the refresh
				// callback.
				handler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 100);
			}
		});
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REFRESH_COMPLETE) {
				setupData();
				// The spinner stops once the request has been registered, not when its reply
				// arrives.
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	private void initTabColumn() {
		// Clearing first makes each reply rebuild the strip instead of appending a second set of
		// tabs.
		mRadioGroup_content.removeAllViews();
		// One extra leading tab for "all"; with 3 categories this makes 4 tabs, at positions 0 to
		// 3.
		int count = categorys.size() + 1; // 加一个全部应用
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(getActivity());
			columnTextView.setTextAppearance(getActivity(),
					R.style.top_category_scroll_view_item_text);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(35, 20, 35, 20);
			// The view id equals the tab position.
			columnTextView.setId(i);
			if (i == 0) {
				columnTextView.setText("全部");
			} else {
				columnTextView.setText(categorys.get(i - 1).mName);
			}

			columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int len = mRadioGroup_content.getChildCount();

					// Finds the clicked tab's position. Position 0 ("全部") opens nothing, and
					// position i opens entry i − 1; for example, tapping position 2 opens
					// categorys.get(1).
					for (int i = 0; i < len; i++) {
						if (mRadioGroup_content.getChildAt(i) == v) {
							if(i>0 && i<=categorys.size()){
								SubCategoryActivity.launch(getActivity(), categorys.get(i - 1).mName, categorys.get(i - 1).mId, categorys.get(i - 1).mArrTag, 0);
							}
						}
					}
				}
			});
			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}

	@Override
	protected void setupData() {
		super.setupData();
		// Emptied before the request, so the reply's entries replace the old ones rather than
		// adding to them.
		categorys.clear();
		getCacheManager().register(REQUEST_ID_CATEGORY,
				ApiRequest.getCategoryRequest(), this); // 获取分类
	}
	
	@Override
	public void onCacheSuccess(int reqId, RequestInfo reqInfo, Object data) {
		super.onCacheSuccess(reqId, reqInfo, data);
		if (REQUEST_ID_CATEGORY == reqId) {
			categoryList = ApiResponse.getCategoryEntyList((String)data);
			if (categoryList != null) {
				if (categoryList.mRj != null) {
					categorys.addAll(categoryList.mRj);
				}
			}
			// Runs even when parsing failed or mRj is null, which leaves only the "全部" tab.
			initTabColumn();
		}else{
			super.onCacheSuccess(reqId, reqInfo, data);
		}
	}

	@Override
	public void onCacheFailed(int reqId, RequestInfo reqInfo, CacheException ce) {
		if (REQUEST_ID_CATEGORY == reqId) {
			// The category list stays empty after setupData cleared it, but the tab strip keeps
			// its old views because initTabColumn is not called.
			changeDataErrorViewState(false);
		}else{
			super.onCacheFailed(reqId, reqInfo, ce);
		}
	}

	@Override
	public void setScroll(boolean scroll) {
		// swipeRefreshLayout is assigned only in setupViews, so a call that comes before then is
		// ignored.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(scroll);
		}
	}
}
