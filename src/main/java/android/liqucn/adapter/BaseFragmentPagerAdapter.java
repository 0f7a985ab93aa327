package android.liqucn.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Pager adapter over a fixed list of page fragments. */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

	protected List<Fragment> mFragments;

	public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// Kept by reference; changing the list needs notifyDataSetChanged.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// position runs from 0 to getCount() - 1.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments == null ? 0 : mFragments.size();
	}
}
