/*
 * Shows ManageAppUninstallFragment in a single pane and adds a "more" button that opens a
 * single-choice dialog of operations. The chosen index is remembered and passed to the fragment.
 * The fragment can put an item count in the title through changeTitleCount.
 */
package com.ralreria.android.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralreria.android.R;
import com.ralreria.android.ui.dialog.MoreOperateDialog;
import com.ralreria.android.ui.fragment.ManageAppUninstallFragment;

public class ManageAppUninstallActivity extends BaseSinglePaneActivity {

	private ManageAppUninstallFragment mFragment;
    /**
     * Starts at 1 and keeps the last choice, so the dialog reopens with it checked.
     */
    private int mCheckedItem = 1;//当前更多操作选择的项

	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivityHelper().setTitleBarTitle(getString(R.string.title_app_uninstall));
		getActivityHelper().setTitleBarBackButton();
		getActivityHelper().setTitleBarMoreButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoreOperateDialog dialog = new MoreOperateDialog(v.getContext());
				dialog.setItems(R.array.manage_uninstall_more_operate, mCheckedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        mCheckedItem = which;
						// mFragment is set in onCreatePane, so the click handler depends on the
						// pane having been created first.
						mFragment.onMoreOperateClick(which);
						dialog.dismiss();
					}
				});
				dialog.show();
			}

		});

		boolean show = getIntent().getBooleanExtra("extra_show_go_home", false);
		if (show) {
			getActivityHelper().setFloatViewHomeButton();
		}
	}

	@Override
	protected Fragment onCreatePane() {
		mFragment = new ManageAppUninstallFragment();
		return mFragment;
	}

    public void changeTitleCount(int count) {//修改标题
        // For a count of 5 the title becomes the uninstall title followed by "(5)".
        getActivityHelper().setTitleBarTitle(getString(R.string.title_app_uninstall)
                + "(" + count + ")");
    }
}
