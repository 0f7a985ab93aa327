/*
 * Shows two category pages, an app category fragment and a games category fragment, in a ViewPager
 * with a tab strip above it. onCreateView inflates the layout and runs setupViews, which adds the
 * two titles and builds the pager adapter from the page list and the titles. onResume and onPause
 * report the page start and end to the analytics agent. The data and cache hooks only forward to
 * the base class.
 */
package com.ralreria.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralreria.android.R;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.adapter.BasePagerAdapter;
import com.ralreria.android.ui.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment {
	private View rootView;
    private ViewPager mViewPager;
	BasePagerAdapter adapter;
	PagerSlidingTabStrip tabStrip;
	List<Fragment> fragments=new ArrayList<Fragment>();
    private List<String> titles=new ArrayList<String>();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// Inflated without a parent, so the root's layout params come from whatever container
    	// later adds it.
    	rootView = inflater.inflate(R.layout.fragment_category, null);    	
    	setupViews(inflater, rootView);    	
    	return rootView;
    }
    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
    	super.setupViews(inflater, rootView);
        // Titles are added in the same order as the fragments in initFragment, so tab i names page
        // i.
        titles.add("软件");
        titles.add("游戏");
        initFragment();
    }
    private void initFragment(){
        // Cleared before refilling so that a second call keeps exactly the two page fragments.
        fragments.clear();
        AppCategoryFragment appfragment = new AppCategoryFragment();
        fragments.add(appfragment);
        GamesCategoryFragment gamesfragment = new GamesCategoryFragment();
        fragments.add(gamesfragment);
        // The adapter is given the child fragment manager, so the pages are held by this
        // fragment.
        adapter=new BasePagerAdapter(getChildFragmentManager(),fragments,titles);
        mViewPager=(ViewPager) rootView.findViewById(R.id.category_view_pager);
        tabStrip=(PagerSlidingTabStrip) rootView.findViewById(R.id.viewpager_category_tab);
        mViewPager.setAdapter(adapter);
        tabStrip.setViewPager(mViewPager);
    }
    
	protected void setupData() {
		super.setupData();
	}

	public void onCacheSuccess(int actionId, RequestInfo info, Object response) {
		super.onCacheSuccess(actionId, info, response);
	}

	public void onCacheFailed(int actionId, RequestInfo info, CacheException e) {
		super.onCacheFailed(actionId, info, e);
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Uses the class's simple name as the page name; the matching end call in onPause closes
    	// the same page.
    	MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
