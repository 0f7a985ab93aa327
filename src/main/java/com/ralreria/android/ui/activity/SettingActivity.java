/*
 * Hosts SettingFragment under a title bar with back and search buttons, and optionally a floating
 * home button. When the fragment reports a theme change, the activity restarts itself with a
 * custom transition.
 */
package com.ralreria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ralreria.android.R;
import com.ralreria.android.listener.ThemeChange;
import com.ralreria.android.ui.fragment.SettingFragment;

public class SettingActivity extends BaseSinglePaneActivity implements ThemeChange {

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityHelper().setTitleBarTitle(getString(R.string.setting_title));
        getActivityHelper().setTitleBarBackButton();
        getActivityHelper().setTitleBarSearchButton();
        // The floating home button appears only when the caller sets "extra_show_go_home"; it
        // defaults to false.
        if (getIntent().getBooleanExtra("extra_show_go_home", false)) {
            getActivityHelper().setFloatViewHomeButton();
        }
    }

    @Override
    protected Fragment onCreatePane() {
        return new SettingFragment();
    }

    @Override
    public void isChange(boolean theme) {
        // The theme flag is not read: any change starts a fresh SettingActivity, sets the
        // transition for that start, and finishes this one so only the new instance remains.
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(R.anim.start_anim, R.anim.out_anim);
        finish();
    }

}
