/*
 * Hosts a two-tab pager with a tab strip. The first tab is an article list whose request URL is
 * passed as an argument; the second is a question fragment. setupViews adds the tab titles and
 * wires the two toolbar icons, then initFragment builds the pages. Selecting a tab switches which
 * icon shows: search on the first tab, add-question on the others. The order of titles must match
 * the order of fragments.
 */
package com.ralreria.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.liqucn.util.PreferenceManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralreria.android.R;
import com.ralreria.android.ui.activity.AddQuestionActivity;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.activity.MainActivity;
import com.ralreria.android.ui.activity.SearchActivity;
import com.ralreria.android.ui.adapter.BasePagerAdapter;
import com.ralreria.android.ui.view.PagerSlidingTabStrip;
import com.ralreria.android.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class DynamicFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Kept so initFragment can find the pager and tab strip after setupViews.
	 */
	private View mRootView;

	private ImageView seach;
	private ImageView addmore;
	private ViewPager mViewPager;
	PagerSlidingTabStrip tabStrip;
	/**
	 * 单个fragment视图集合
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * 标题数组
	 */
	private List<String> titles = new ArrayList<String>();
	BasePagerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_dynamic, null);
		setupViews(inflater, mRootView);

		return mRootView;
	}

	@Override
	protected void setupViews(LayoutInflater inflater, View rootView) {
		super.setupViews(inflater, rootView);
		// Title index matches fragment index: title 0 labels the article list and title 1 the
		// question tab.
		titles.add("我的APP");
		titles.add("问答");
		seach = (ImageView) rootView.findViewById(R.id.imageView_seach_news);
		addmore = (ImageView) rootView.findViewById(R.id.imageView_add_dynamic);
		seach.setOnClickListener(this);
		addmore.setOnClickListener(this);
		initFragment();
	}

	/**
	 * 创建fragment视图
	 */
	private void initFragment() {
		// Cleared so a repeated call does not stack extra pages.
		fragments.clear();
		ArticleListFragment mynewsfragment = new ArticleListFragment();
		Intent mynewsIntent = new Intent();
		mynewsIntent.putExtra("extra_url",
				"http://api.example/request_v8.php?op=my_article_list");
		// The URL goes into an Intent extra, which is then turned into fragment arguments for the
		// article list.
		mynewsfragment.setArguments(BaseActivity
				.intentToFragmentArguments(mynewsIntent));
		fragments.add(mynewsfragment);

		QuestionFragment newfragment = new QuestionFragment();
		fragments.add(newfragment);

		// Built with the activity's fragment manager, using the lists filled above.
		adapter = new BasePagerAdapter(getActivity().getSupportFragmentManager(), fragments, titles);
		mViewPager = (ViewPager) mRootView.findViewById(R.id.dynamic_view_pager);
		tabStrip = (PagerSlidingTabStrip) mRootView.findViewById(R.id.viewpager_dynamic_tab);
		mViewPager.setAdapter(adapter);
		tabStrip.setViewPager(mViewPager);
		// The listener goes on the tab strip, which is where this code receives page changes.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Page 0 shows search and hides add; any other page does the reverse.
				switch (arg0) {
				case 0:
					MobclickAgent.onEvent(getActivity(), "myApp");
					seach.setVisibility(View.VISIBLE);
					addmore.setVisibility(View.GONE);
					break;
				default:
					MobclickAgent.onEvent(getActivity(), "question");
					seach.setVisibility(View.GONE);
					addmore.setVisibility(View.VISIBLE);
					// 是否是第一次启动启动此模块
					if (PreferenceManager.getBoolean(getActivity(),
							"first_boot_screen", true)) {
						MainActivity.mScreen.setVisibility(View.VISIBLE);
					}
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Other ids do nothing.
		switch (v.getId()) {
		case R.id.imageView_seach_news:
			MobclickAgent.onEvent(getActivity(), "search");
			GlobalUtil.startActivity(getActivity(), SearchActivity.class);
			break;
		case R.id.imageView_add_dynamic:
			startActivity(new Intent(getActivity(), AddQuestionActivity.class));
			break;
		default:
			break;
		}
	}
}
