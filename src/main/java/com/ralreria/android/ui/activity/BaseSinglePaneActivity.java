package com.ralreria.android.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ralreria.android.R;

/**
 * A screen made of a title bar (ViewStub filled by ActivityHelper), a download progress bar and
 * one fragment from onCreatePane. A fragment without arguments gets the intent's extras.
 */
public abstract class BaseSinglePaneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane);
        // After a restore the fragment manager brings the old pane back itself.
        if (savedInstanceState == null) {
            Fragment fragment = onCreatePane();
            if (fragment.getArguments() == null) {
                fragment.setArguments(intentToFragmentArguments(getIntent()));
            }
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
        }
        setupData();
    }

    protected abstract Fragment onCreatePane();
}
