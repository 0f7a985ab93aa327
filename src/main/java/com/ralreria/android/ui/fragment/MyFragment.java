/*
 * Shows the "My" section: a pager with a single MyManagerFragment page under a tab strip, and a
 * logout icon visible only while the "login" preference is true. Tapping the icon opens a dimming
 * popup whose quit entry clears the login flag and profile preferences, and rebuilds the pager
 * with a fresh MyManagerFragment. Half a second later it refreshes that fragment's state and the
 * icon. image_quit and setImage_quit are static, so other code can refresh the icon, which refers
 * to the view from the latest setupViews.
 */
package com.ralreria.android.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.liqucn.util.PreferenceManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.ui.adapter.BasePagerAdapter;
import com.ralreria.android.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的
 *
 */
@SuppressLint("InflateParams")
public class MyFragment extends BaseFragment {

	/**
	 * Holds the last count passed to setupdatenum, even when no manager fragment exists yet.
	 */
	public static int updateNum = 0;
	private MyManagerFragment mymanagerFragment;
    private FeedbackFragment feedbackFragment;
    private List<String> titles = new ArrayList<String>();
    private BasePagerAdapter adapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Assigned in setupViews; setImage_quit dereferences it, so that call needs setupViews to have
     * run first.
     */
    private static ImageView image_quit;

    public MyFragment() {
    	super();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my, null);
        setupViews(inflater, rootView);
        return rootView;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
		mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager_my);
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.viewpager_my_tab);
		image_quit = (ImageView) rootView.findViewById(R.id.imageview_exist_login);
		titles.add("我");
		mymanagerFragment = new MyManagerFragment();
		feedbackFragment = new FeedbackFragment();
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(mymanagerFragment);
		// Pages are managed by the activity's fragment manager with one fragment and the single
		// title "我".
		adapter = new BasePagerAdapter(getActivity().getSupportFragmentManager(), fragments, titles);
		mViewPager.setAdapter(adapter);
		tabStrip.setViewPager(mViewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Page 0 is the manager page; there the icon follows the login flag, and on any
				// other page it is hidden.
				if (arg0 == 0) {
					setImage_quit();
				} else {
					image_quit.setVisibility(View.GONE);
				}
			}

		});
		image_quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final PopupWindow popupWindow = new PopupWindow(getActivity());
				final View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_quit, null, true);
				popupWindow.setContentView(view);
				popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				// The activity window is dimmed to 0.7 while the popup is open; onDismiss restores
				// 1.0 on the same attributes object.
				lp.alpha = 0.7f;
				getActivity().getWindow().setAttributes(lp);
				// getWidth returns the WRAP_CONTENT value of -2 set above, so the x offset is 2 -
				// 250 = -248 pixels, placing the popup to the left of the icon.
				popupWindow.showAsDropDown(image_quit, -popupWindow.getWidth() - 250, 0);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						lp.alpha = 1.0f;
						getActivity().getWindow().setAttributes(lp);
					}
				});
				view.findViewById(R.id.textview_global_quit).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The login flag is cleared before the pager is rebuilt, so the new
						// manager fragment and setImage_quit both see the logged-out state.
						PreferenceManager.getInstance(getActivity()).putSharedBoolean("login", false);
						deleteUserInfo();
						mymanagerFragment = new MyManagerFragment();
						List<Fragment> fragments = new ArrayList<Fragment>();
						fragments.add(mymanagerFragment);
						adapter = new BasePagerAdapter(getActivity().getSupportFragmentManager(), fragments, titles);
						mViewPager.setAdapter(adapter);
						tabStrip.setViewPager(mViewPager);
						popupWindow.dismiss();
						// The delay lets the new pager attach its fragment before its state is
						// updated; posted on image_quit, since the dismissed popup's view runs no posts.
						image_quit.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (mymanagerFragment != null) {
									MyManagerFragment.setUserState();
									mymanagerFragment.setUnReadNum(0);
									setImage_quit();
								}
							}
						}, 500);

					}
				});
			}
		});

	}

    @Override
    public void onResume() {
    	super.onResume();
    	// Resyncs the icon with the login flag each time the fragment returns to the foreground.
    	setImage_quit();

    }

	public static void setImage_quit() {
		boolean get = PreferenceManager.getInstance(MarketApplication.getInstance()).getSharedBoolean("login", false);
		if (get) {
			image_quit.setVisibility(View.VISIBLE);
		} else {
			image_quit.setVisibility(View.GONE);
		}
	}

	public static void deleteUserInfo() {
		// Removes the profile keys, then sets user_id back to the stored user_temp_id, or to an
		// empty string if that key is absent.
		PreferenceManager.getInstance(MarketApplication.getInstance()).removeShare("user_id", "user_name", "head_url","model", "birthday", "sex", "phone");
		PreferenceManager.getInstance(MarketApplication.getInstance()).putSharedString("user_id",
				PreferenceManager.getInstance(MarketApplication.getInstance()).getSharedString("user_temp_id", ""));
	}

	/**
	 * The count is stored statically and also passed on to the manager fragment when one exists.
	 */
	public void setupdatenum(int num) {
		updateNum = num;
		if (mymanagerFragment != null) {
			mymanagerFragment.setUpdateNum(num);
		}
	}
}
