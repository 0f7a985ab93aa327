package com.ralreria.android.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A screen whose whole content is the fragment from onCreatePane; the fragment brings its own
 * title bar. A fragment without arguments gets the intent's extras.
 */
public abstract class BaseSingleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = onCreatePane();
            if (fragment.getArguments() == null) {
                fragment.setArguments(intentToFragmentArguments(getIntent()));
            }
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    protected abstract Fragment onCreatePane();
}
