/*
 * Shows four app ranking lists as swipeable tabbed pages, and lets a day, week or month label
 * switch every page to that period. setupViews builds the four AppListFragment pages once, each
 * with its own ranking URL and display extras. It binds them to a ViewPager through a
 * BasePagerAdapter and a PagerSlidingTabStrip. The fragments and titles lists are fields kept
 * across view rebuilds, and their order matches index for index. onClick recolours the labels and
 * passes the chosen period string to every page.
 */
package com.ralreria.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralreria.android.R;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.adapter.BasePagerAdapter;
import com.ralreria.android.ui.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager mViewPager;
    PagerSlidingTabStrip tabStrip;
    BasePagerAdapter adapter;
    /**
     * Holds the four pages in tab order (index 0 to 3), matching titles; onClick casts each entry
     * to AppListFragment, so only AppListFragment instances may be added.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * 软件下载版
     */
    private AppListFragment downloadFragment;
    /**
     * 飙升版
     */
    private AppListFragment riseFragment;
    /**
     * 游戏飙升版
     */
    private AppListFragment yxDownloadFragment;
    /**
     * 游戏下载版
     */
    private AppListFragment yxRiseFragment;
    private List<String> titles = new ArrayList<String>();
    private TextView day, week, month;
    /**
     * The selected ranking period, starting at "day"; onClick overwrites it and hands it to every
     * page.
     */
    private String time = "day";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_rank, null);
        setupViews(inflater, view);
        return view;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        // titles and fragments are filled here only while empty, so a rebuilt view reuses the
        // kept pages.
        super.setupViews(inflater, view);
        if (titles.isEmpty()) {
            titles.add("软件下载榜");
            titles.add("软件飙升榜");
            titles.add("游戏下载榜");
            titles.add("游戏飙升榜");
        }
        day = (TextView) view.findViewById(R.id.txt_day);
        week = (TextView) view.findViewById(R.id.txt_week);
        month = (TextView) view.findViewById(R.id.txt_month);
        day.setOnClickListener(this);
        week.setOnClickListener(this);
        month.setOnClickListener(this);
        if (fragments.isEmpty()) {
         /*
         * 软件下载版
         */
        downloadFragment = new AppListFragment();
        // Each page gets its settings as Intent extras converted into fragment arguments: a
        // ranking URL that differs only in its orderby value, a view type, and a show-summary
        // flag.
        Intent intent = new Intent();
        intent.putExtra("extra_url",
                "https://api.appmarket.example/request_v10.php?op=bangdan_list&orderby=rj_download");
        // The two download pages use view type 3 and the two rise pages use view type 1.
        intent.putExtra("extra_view_type", 3);
        intent.putExtra("extra_show_summary", true);
        downloadFragment.setArguments(BaseActivity.intentToFragmentArguments(intent));
        fragments.add(downloadFragment);

        /*
		 * 软件飙升版
		 */
        riseFragment = new AppListFragment();
        Intent risedata = new Intent();
        risedata.putExtra("extra_url",
                "https://api.appmarket.example/request_v10.php?op=bangdan_list&orderby=rj_rise");
        risedata.putExtra("extra_view_type", 1);
        risedata.putExtra("extra_show_summary", true);
        riseFragment.setArguments(BaseActivity.intentToFragmentArguments(risedata));
        fragments.add(riseFragment);

        /*
		 * 游戏下载版
		 */
        yxRiseFragment = new AppListFragment();
        Intent yxRise = new Intent();
        yxRise.putExtra("extra_url",
                "https://api.appmarket.example/request_v10.php?op=bangdan_list&orderby=yx_download");
        yxRise.putExtra("extra_view_type", 3);
        yxRise.putExtra("extra_show_summary", true);
        yxRiseFragment.setArguments(BaseActivity.intentToFragmentArguments(yxRise));
        fragments.add(yxRiseFragment);

		/*
		 * 游戏飙升版
		 */
        yxDownloadFragment = new AppListFragment();
        Intent yxdata = new Intent();
        yxdata.putExtra("extra_url",
                "https://api.appmarket.example/request_v10.php?op=bangdan_list&orderby=yx_rise");
        yxdata.putExtra("extra_view_type", 1);
        yxdata.putExtra("extra_show_summary", true);
        yxDownloadFragment.setArguments(BaseActivity.intentToFragmentArguments(yxdata));
        fragments.add(yxDownloadFragment);
        }
        // A new adapter is built every time setupViews runs, wrapping the kept lists and using the
        // activity's fragment manager.
        adapter = new BasePagerAdapter(getActivity().getSupportFragmentManager(), fragments, titles);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // A limit of 4 exceeds the three other pages, so all four pages stay created while the
        // user swipes between tabs.
        mViewPager.setOffscreenPageLimit(4);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.viewpager_ranklist_tab);
        mViewPager.setAdapter(adapter);
        // The strip is bound after the adapter is set, so it can read the page count and titles
        // from the pager.
        tabStrip.setViewPager(mViewPager);

    }

    @Override
    public void onClick(View v) {
        // Exactly one label gets colorPrimary and the other two get text_primary. After the switch
        // the loop passes time to setUrl on all four pages, so tapping week sends "week" to each
        // page.
        switch (v.getId()) {
            case R.id.txt_day:
                time = "day";
                day.setTextColor(getResources().getColor(R.color.colorPrimary));
                week.setTextColor(getResources().getColor(R.color.text_primary));
                month.setTextColor(getResources().getColor(R.color.text_primary));
                break;
            case R.id.txt_week:
                time = "week";
                day.setTextColor(getResources().getColor(R.color.text_primary));
                week.setTextColor(getResources().getColor(R.color.colorPrimary));
                month.setTextColor(getResources().getColor(R.color.text_primary));
                break;
            case R.id.txt_month:
                time = "month";
                day.setTextColor(getResources().getColor(R.color.text_primary));
                week.setTextColor(getResources().getColor(R.color.text_primary));
                month.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            // An unknown id leaves time and colours unchanged, but the loop after the switch still
            // passes the current time to every page.
            default:
                break;
        }
        //更新列表
        for (int i = 0; i < fragments.size(); i++) {
            ((AppListFragment) fragments.get(i)).setUrl(time);
        }
    }
}
