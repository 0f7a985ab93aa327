/*
 * Shows one category as a tab strip whose first tab lists every app under the parent id and whose
 * other tabs list each sub-tag's apps, all inside a single content container. The fragment
 * arguments supply the parent id, the sub-tag list and the tab to open first. onCreateView reads
 * them, adds the full-list fragment at once, and then setupViews calls initFragment to build the
 * rest. Tab changes go through the child fragment manager, hiding the fragment held in
 * lastFragment and showing or adding the one at the checked position.
 */
package com.ralreria.android.ui.fragment;

import android.content.Intent;
import android.liqu.market.model.CategoryEntry;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralreria.android.R;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.adapter.BasePagerAdapter;
import com.ralreria.android.ui.view.item.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryFragment extends BaseFragment {
    /**
     * Inflated layout; initFragment looks up the tab strip inside it.
     */
    private View mRootView;
    private String mParentId;
    /**
     * Must be non-null when initFragment runs, because its size is read without a check.
     */
    private List<CategoryEntry.CategorySubTag> mSubList;
    /**
     * Tab position to select after setup; 0 keeps the full list that onCreateView already shows.
     */
    private int subIndex;


    private FragmentManager fragmentManager;
    private AppListFragment listFragment;
    private FragmentTransaction transaction;
    /**
     * The fragment now visible in content_layout; each tab change hides it before showing the next
     * one.
     */
    private Fragment lastFragment;
    /**
     * Index 0 is the full-list fragment and index i+1 belongs to mSubList.get(i), so a list
     * position matches a tab position.
     */
    List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    BasePagerAdapter adapter;
    SlidingTabStrip tabStrip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because the full-list URL below is built from mParentId.
        loadFromArguments();
        mRootView = inflater.inflate(R.layout.fragment_subcategory, null);
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // After recreation the child manager has restored its old fragments; they are removed in
        // this same transaction so the new ones are not stacked over them in content_layout.
        if (savedInstanceState != null) {
            for (Fragment restored : fragmentManager.getFragments()) {
                transaction.remove(restored);
            }
        }
        listFragment = new AppListFragment();
        Intent intent = new Intent();
        intent.putExtra("extra_url", "https://appserver-android.market.example/request_v10.php?op=app_list&nodeid=" + mParentId);
        intent.putExtra("extra_show_summary", false);
        listFragment.setArguments(BaseActivity.intentToFragmentArguments(intent));
        if (!listFragment.isAdded()) {
            transaction.add(R.id.content_layout, listFragment).commit();
        } else {
            transaction.show(listFragment).commit();
        }
        // Records the full list as visible so the first tab change hides it.
        lastFragment = listFragment;
        setupViews(inflater, mRootView);
        return mRootView;
    }

    private void loadFromArguments() {
        Intent intent = BaseActivity.fragmentArgumentsToIntent(getArguments());
        mParentId = intent.getStringExtra("extra_category_parentid");
        mSubList = (List<CategoryEntry.CategorySubTag>) intent.getSerializableExtra("extra_category_sublist");
        subIndex = intent.getIntExtra("extra_category_subindex", 0);
    }

    @Override
    protected void setupViews(LayoutInflater mInflater, View mRootView) {
        super.setupViews(mInflater, mRootView);
        initFragment();
    }

    /**
     * Rebuilds titles and fragments from scratch, so repeated calls do not add duplicate tabs.
     */
    private void initFragment() {
        titles.clear();
        fragments.clear();
        titles.add("全部");
        fragments.add(listFragment);
        for (int i = 0; i < mSubList.size(); i++) {
            titles.add(mSubList.get(i).mName);
            // Sub-tag fragments are only built here; each is added to the manager the first time
            // its tab is checked.
            AppListFragment fragment = new AppListFragment();
            Intent intent = new Intent();
            intent.putExtra("extra_title", mSubList.get(i).mName);
            intent.putExtra("extra_url", "https://appserver-android.market.example/request_v10.php?op=tag_list&tag_id=" + mSubList.get(i).mId);
            intent.putExtra("extra_show_summary", false);
            intent.putExtra("extra_show_go_home", true);
            fragment.setArguments(BaseActivity.intentToFragmentArguments(intent));
            fragments.add(fragment);
        }
        tabStrip = (SlidingTabStrip)mRootView.findViewById(R.id.viewpager_subcategory_tab);
        tabStrip.setTitles(titles);
        RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A committed transaction cannot be reused, so each tab change opens a new one.
                transaction = fragmentManager.beginTransaction();
                // checkedId is used directly as an index into fragments, so the tab strip has to
                // report the tab's position. For example, 0 selects the full list and 2 selects
                // mSubList.get(1).
                if (!fragments.get(checkedId).isAdded()) {
                    // First visit adds the fragment; later visits only show it, so each tab keeps
                    // its loaded list while hidden.
                    transaction.hide(lastFragment).add(R.id.content_layout, fragments.get(checkedId)).commit();
                } else {
                    transaction.hide(lastFragment).show(fragments.get(checkedId)).commit();
                }
                lastFragment = fragments.get(checkedId);
            }
        };
        tabStrip.setCheckedChangeListener(checkedChangeListener);
        // Checking the button fires the listener above, which switches fragments. For example,
        // subIndex 1 opens the first sub-tag.
        if(subIndex>0){
            RadioButton child = (RadioButton)tabStrip.getRadioGroup().getChildAt(subIndex);
            child.setChecked(true);
        }
    }
}
