/*
 * Hosts NewUpdateFragment under the update title and clears the update notification when the
 * screen opens. setupData turns off the fragment's loading view, then fetches the update
 * parameters on a background thread. If that fetch returns an empty result, it switches the
 * fragment's empty view state. The protectApp hook simply closes the screen.
 */
package com.ralreria.android.ui.activity;

import android.liqucn.util.StringUtil;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ralreria.android.R;
import com.ralreria.android.ui.fragment.NewUpdateFragment;
import com.ralreria.android.ui.util.Helper;

/**
 * 更新管理页面
 */
public class UpdateActivity extends BaseSinglePaneActivity {

    private NewUpdateFragment mUpdateFragment;

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityHelper().setTitleBarTitle(getString(R.string.title_update));
        getActivityHelper().setTitleBarBackButton();
        if (getIntent().getBooleanExtra("extra_show_go_home", false)) {
            getActivityHelper().setFloatViewHomeButton();
        }
        // 清除通知栏更新通知
        Helper.cancelUpdateNotification(this);
    }

    @Override
    protected Fragment onCreatePane() {
        mUpdateFragment = new NewUpdateFragment();
        return mUpdateFragment;
    }

    /**
     * Overrides the base class hook by closing this screen.
     */
    @Override
    protected void protectApp() {
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupData() {
        // mUpdateFragment is only assigned in onCreatePane, so it may still be null when setupData
        // is called.
        if (mUpdateFragment != null) {
            mUpdateFragment.changeLoadingViewState(false);
        }

        // doInBackground runs off the main thread; onPostExecute runs back on the main thread,
        // where the fragment's views can be changed.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return Helper.getUpdateParams(UpdateActivity.this);
            }

            @Override
            protected void onPostExecute(String result) {
                // Both null and "" count as empty here, and either one triggers the empty view
                // state change.
                if (StringUtil.isEmpty(result)) {
                    mUpdateFragment.changeEmptyViewState(false);
                }
            }
        }.execute();
    }

    /**
     * The num argument is not used; the title is reset to the fixed update title whatever count is
     * passed.
     */
    public void changeTitleCount (int num) {
        getActivityHelper().setTitleBarTitle(getString(R.string.title_update));
        ;
    }
}
