/*
 * Hosts NewUpdateFastFragment as a single pane for app updates. On opening it cancels the update
 * notification and sets the static isFast flag, which onDestroy clears again. setupData puts the
 * fragment into its loading state and computes the update parameters in the background. An empty
 * result switches the fragment to its empty view.
 */
package com.ralreria.android.ui.activity;

import android.liqucn.util.StringUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.ralreria.android.R;
import com.ralreria.android.ui.fragment.NewUpdateFastFragment;
import com.ralreria.android.ui.util.Helper;

/**
 * filename : UpdateFastActivity
 * desc ：应用更新页面 、更新警报将直接显示的 activity
 */

public class UpdateFastActivity extends BaseSinglePaneActivity {

	private NewUpdateFastFragment mUpdateFragment;

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivityHelper().setTitleBarTitle(
				getString(R.string.manage_title_update_fast));
		getActivityHelper().setTitleBarBackButton();

		// The home float button is shown only when the caller sets "extra_show_go_home".
		boolean isShowGoHome = getIntent().getBooleanExtra(
				"extra_show_go_home", false);
		if (isShowGoHome) {
			getActivityHelper().setFloatViewHomeButton();
		}

		Helper.cancelUpdateNotification(this);

		isFast = true;
	}

	/**
	 * Static, so other classes can read it; it is true from onCreate until onDestroy.
	 */
	public static boolean isFast = false;

	@Override
	protected Fragment onCreatePane() {
		mUpdateFragment = new NewUpdateFastFragment();
		return mUpdateFragment;
	}

	@Override
	protected void protectApp() {
		// For this screen, protectApp simply closes the activity.
		finish();
	}

	@Override
	public void onDestroy() {
		isFast = false;
		super.onDestroy();
	}

	@Override
	protected void setupData() {
		// The fragment may not have been created yet; the loading state is set only if it exists.
		if (null != mUpdateFragment) {
			mUpdateFragment.changeLoadingViewState(false);
		}
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return Helper.getUpdateParams(UpdateFastActivity.this);
			}

			@Override
			protected void onPostExecute(String param) {
				// Only an empty result is handled here; a non-empty result leaves the fragment's
				// view as it is.
				if (StringUtil.isEmpty(param)) {
					mUpdateFragment.changeEmptyViewState(false);
				}
			}

		}.execute();
	}

	/**
	 * Resets the title; the count is not shown.
	 * 
	 * @param n
	 */
	public void changeTitleCount(int n) {
		getActivityHelper().setTitleBarTitle(getString(R.string.manage_title_update_fast));
	}
}
