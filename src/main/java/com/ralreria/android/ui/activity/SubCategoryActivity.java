/*
 * Sub-category screen that hosts a SubCategoryFragment and passes it all of its intent extras.
 * launch is the entry point that fills those extras. While the activity is alive, it is registered
 * with the application as a listener on the downloading count, and onChange uses that count to
 * show or hide the progress bar. The listener is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.ralreria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.liqu.market.model.CategoryEntry;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.business.DownloadCountBusiness;
import com.ralreria.android.ui.fragment.SubCategoryFragment;
import com.ralreria.android.ui.view.FlikerProgressBar;

import java.io.Serializable;
import java.util.List;

public class SubCategoryActivity extends BaseSinglePaneActivity implements DownloadCountBusiness.OnDownloadCountChangeListener {

    private FlikerProgressBar progress_bar;

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    public static void launch(Context context, String title, String parentId,
                              List<CategoryEntry.CategorySubTag> subTagList, int index) {
        Intent intent = new Intent(context, SubCategoryActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_category_parentid", parentId);
        // The cast requires the list passed in to be Serializable at runtime, for example an
        // ArrayList; a list type that is not Serializable throws ClassCastException here.
        intent.putExtra("extra_category_sublist", (Serializable) subTagList);
        intent.putExtra("extra_category_subindex", index);
        intent.putExtra("extra_show_summary", false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityHelper().setTitleBarTitle(getIntent().getStringExtra("extra_title"));
        getActivityHelper().setTitleBarBackButton();
        getActivityHelper().setTitleBarSearchButton();
        getActivityHelper().setDownLoadButton();
        // findViewById returns null if the inflated layout has no progress_bar view, which is why
        // onChange checks it before use.
        progress_bar = (FlikerProgressBar) findViewById(R.id.progress_bar);
        ((MarketApplication) getApplication()).registerDownloadingCountChangeListener(this);
        if (getIntent().getBooleanExtra("extra_show_go_home", false)) {
            getActivityHelper().setFloatViewHomeButton();
        }

    }

    /**
     * Unregisters the listener added in onCreate, so the application stops calling onChange on
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        ((MarketApplication) getApplication()).unregisterDownloadingCountChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected Fragment onCreatePane() {
        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
        subCategoryFragment.setArguments(intentToFragmentArguments(getIntent()));
        return subCategoryFragment;
    }

    @Override
    public void onChange(int num) {
        // A count of 3 makes the bar visible; a count of 0 or less sets it INVISIBLE, which keeps
        // its space in the layout, unlike GONE.
        if (num > 0) {
            if (progress_bar != null) {
                progress_bar.setVisibility(View.VISIBLE);
            }
        } else {
            if (progress_bar != null) {
                progress_bar.setVisibility(View.INVISIBLE);
            }
        }
    }

}
