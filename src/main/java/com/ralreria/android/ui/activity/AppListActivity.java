/*
 * Shows a list of apps, or the category list, in a single pane under a title bar with back, search
 * and download buttons. The static launchers put the title, url and flags into the intent.
 * onCreatePane picks the fragment from extra_applist_type and builds the list fragment's arguments
 * from the intent. While the activity lives it is registered with the application as a
 * download-count listener, and onChange shows the progress bar while the count is above zero and
 * hides it otherwise. The registration in onCreate and the removal in onDestroy must stay paired.
 */
package com.ralreria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.liqu.market.model.AppTag;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.business.DownloadCountBusiness;
import com.ralreria.android.ui.fragment.AppListFragment;
import com.ralreria.android.ui.fragment.CategoryFragment;
import com.ralreria.android.ui.view.FlikerProgressBar;

public class AppListActivity extends BaseSinglePaneActivity implements DownloadCountBusiness.OnDownloadCountChangeListener {

    /**
     * May be null if the layout has no progress_bar view; onChange checks it before use.
     */
    private FlikerProgressBar progress_bar;

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    public static void launch(Context context, String title, String url) {
        // Plain launcher: no list type, so the app list, and no go-home button.
        Intent intent = new Intent(context, AppListActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_show_summary", false);
        context.startActivity(intent);
    }

    public static void launchType(Context context, String title, int type, String url) {
        // type selects the pane: 3 gives the category list, any other value the app list.
        Intent intent = new Intent(context, AppListActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_applist_type", type);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_show_summary", false);
        intent.putExtra("extra_show_go_home", true);
        context.startActivity(intent);
    }

    public static void launchForTag(Context context, AppTag tag) {
        Intent intent = new Intent(context, AppListActivity.class);
        intent.putExtra("extra_title", tag.mName);
        // The list url is a fixed tag_list query with the tag's id appended, so tag id 7 ends in
        // tag_id=7.
        intent.putExtra("extra_url", "https://appserver-android.market.example/request_v10.php?op=tag_list&tag_id=" + tag.mId);
        intent.putExtra("extra_show_summary", false);
        intent.putExtra("extra_show_go_home", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title comes from extra_title, which every launcher sets.
        getActivityHelper().setTitleBarTitle(getIntent().getStringExtra("extra_title"));
        getActivityHelper().setTitleBarBackButton();
        getActivityHelper().setTitleBarSearchButton();
        getActivityHelper().setDownLoadButton();

        progress_bar = findViewById(R.id.progress_bar);
        ((MarketApplication) getApplication()).registerDownloadingCountChangeListener(this);
        // The floating home button appears only when the flag is set; launch leaves it unset,
        // while launchType and launchForTag set it.
        if (getIntent().getBooleanExtra("extra_show_go_home", false)) {
            getActivityHelper().setFloatViewHomeButton();
        }
    }

    @Override
    protected void onDestroy() {
        ((MarketApplication) getApplication()).unregisterDownloadingCountChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected Fragment onCreatePane() {
        // A missing extra reads as 0, so screens from launch and launchForTag always get the app
        // list.
        int appListType = getIntent().getIntExtra("extra_applist_type", 0);
        // type 3 shows the category list
        if (appListType == 3) {
            return new CategoryFragment();
        } else {
            AppListFragment fragment = new AppListFragment();
            // Only the list fragment gets arguments built from this activity's intent; the
            // category fragment gets none.
            fragment.setArguments(intentToFragmentArguments(getIntent()));
            return fragment;
        }
    }

    @Override
    public void onChange(int count) {

        // Example: a count of 2 shows the bar and 0 hides it; INVISIBLE keeps the bar's space in
        // the layout.
        if (count > 0) {
            if( progress_bar != null) {
                progress_bar.setVisibility(View.VISIBLE);
            }
        } else {
            if( progress_bar != null) {
                progress_bar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
