/*
 * Opens a category picker dialog activity for a fragment and passes the user's choice back to a
 * view. showDialog stores the type and launches the dialog, and the fragment must forward its
 * onActivityResult here so the stored type and chosen index reach the view.
 */
package com.ralreria.android.business;

import android.app.Activity;
import android.content.Intent;
import android.liqu.market.model.Category;
import androidx.fragment.app.Fragment;

import com.ralreria.android.ui.activity.ListCategoryDialogActivity;
import com.ralreria.android.ui.view.ListCategoryView;

import java.util.List;

/**
 * 分类
 */
public final class ListCategoryBusiness {
	private static final int REQUEST_CODE_LIST_CATEGORY_DIALOG = 1;
	private ListCategoryView mListCategoryView;
	private String mType;
	private Fragment mFragment;

	public ListCategoryBusiness(Fragment fragment, ListCategoryView listCategoryView) {
		mFragment = fragment;
		mListCategoryView = listCategoryView;
	}

	public void showDialog(List<Category> data, int checkedItem, String type) {
		// The type is kept in a field because onActivityResult does not receive it; a second
		// showDialog before the result overwrites it.
		mType = type;

		ListCategoryDialogActivity.launchForResult(mFragment,
			REQUEST_CODE_LIST_CATEGORY_DIALOG, data, checkedItem);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE_LIST_CATEGORY_DIALOG == requestCode) {
			if (Activity.RESULT_OK == resultCode && data != null) {
				// A result without the "checked_item" extra is read as index 0.
				int checkedItem = data.getIntExtra("checked_item", 0);
				if (mListCategoryView != null) {
					mListCategoryView.onCheckedChange(mType, checkedItem);
					mListCategoryView.onDialogDismiss();
				}
			} else {
				if (mListCategoryView != null) {
					mListCategoryView.onDialogDismiss();
				}
			}
		}
	}
}
