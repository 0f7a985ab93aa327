/*
 * Shows ManageApkFragment in a single pane under a titled bar with a back button. The fragment can
 * put an item count in the title through changeTitleCount.
 */
package com.ralreria.android.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ralreria.android.R;
import com.ralreria.android.ui.fragment.ManageApkFragment;

public class ManageApkActivity extends BaseSinglePaneActivity {

    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivityHelper().setTitleBarTitle(getString(R.string.manage_title_apk));
        getActivityHelper().setTitleBarBackButton();

        // The floating home button appears only when the caller asks for it.
        boolean show = getIntent().getBooleanExtra("extra_show_go_home", false);
        if (show) {
            getActivityHelper().setFloatViewHomeButton();
        }
    }

    @Override
    protected Fragment onCreatePane() {
        return new ManageApkFragment();
    }

    public void changeTitleCount(int count) {// 修改标题
        // For a count of 3 the title becomes the APK title followed by "(3)".
        getActivityHelper().setTitleBarTitle(getString(R.string.manage_title_apk) + "(" + count + ")");
    }
}
