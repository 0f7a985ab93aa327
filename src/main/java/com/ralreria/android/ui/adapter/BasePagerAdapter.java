package com.ralreria.android.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments, with one title per page.
 */
public class BasePagerAdapter extends FragmentPagerAdapter {

    /**
     * Both lists are kept as passed, not copied, so changing them changes the pages; titles must
     * hold an entry for every fragment position.
     */
    private final List<Fragment> mFragments;
    private final List<String> mTitles;

    /**
     * Uses the user-visible-hint behaviour, which the pages rely on to know when they are shown.
     */
    public BasePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment is stored under the page's item
        // id; otherwise the stored instance is reattached.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    /**
     * Callers share the activity's fragment manager between pagers and replace adapters, so each
     * fragment gets its own id; a position-based one would bring back another pager's page.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mFragments.get(position));
    }
}
