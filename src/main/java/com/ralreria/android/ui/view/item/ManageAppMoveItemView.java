/*
 * A manage-list row for an installed app, showing its name, size, icon and one operation button.
 * setButton chooses the button's label, style and tag from the app's type. In-phone apps get the
 * move-to-SD label with normal style; SD-card apps get the move-to-phone label with the other
 * style. Other type values leave the button as it was. Clicking a tagged button calls
 * GlobalUtil.startAppManagerActivity with the bound app's package name.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.util.ApkUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralreria.android.R;
import com.ralreria.android.util.GlobalUtil;

public class ManageAppMoveItemView extends BaseManageItemView {

	/**
	 * Values compared with App.mType in setButton.
	 */
	public static final int TYPE_INSTALL_IN_PHONE = 1;

	public static final int TYPE_INSTALL_IN_SDCARD = 2;

	public static final int TYPE_NOT_MOVE = 3;

	private Button mOperateButton;

	private App mItem;

	public ManageAppMoveItemView(Context context) {
		super(context);
		setupViews();
	}

	@Override
	protected void setupViews() {
		// Inflates before the base setup, because mSizeTextView is used straight after
		// super.setupViews and must be found in this layout.
		LayoutInflater.from(getContext()).inflate(R.layout.manage_app_move_item, this);
		super.setupViews();
		mSizeTextView.setVisibility(View.VISIBLE);
		mOperateButton = (Button) findViewById(R.id.operation_button);
		mOperateButton.setOnClickListener(mOnClickListener);
	}

	/**
	 * Field initializers run before the constructor body, so this is set by the time setupViews
	 * registers it.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer command = (Integer) v.getTag();
			// Only a non-null tag counts; the tag's value itself does not change what the click
			// does.
			if (command != null) {
				App item = mItem;
				GlobalUtil.startAppManagerActivity(v.getContext(), item.mPackageName);
			}
		}
	};

	public void setData(App app) {
		mItem = app;
		mTitleTextView.setText(app.mName);
		mSizeTextView.setText(app.mSizeText);

		// The icon is read from the APK file once and stored on the App, so later binds of the
		// same App reuse it.
		if (app.mIconDrawable == null) {
			app.mIconDrawable = ApkUtil.getApkFileIcon(getContext(), mItem.mFilePath);
		}
		// Checked again because reading the APK icon can still yield null; the default icon fills
		// in.
		if (app.mIconDrawable == null) {
			mIconImageView.setImageResource(R.drawable.ic_icon_default);
		} else {
			mIconImageView.setImageDrawable(app.mIconDrawable);
		}

		setButton(app);
	}

	private void setButton(App app) {
		if (app.mType == TYPE_INSTALL_IN_PHONE) {
			mOperateButton.setText(R.string.btn_manage_move_to_sd);
			mOperateButton.setTag(Integer.valueOf(12288));
			changeButtonStyleToNormal(mOperateButton);
		} else if (app.mType == TYPE_INSTALL_IN_SDCARD) {
			mOperateButton.setText(R.string.btn_manage_move_to_phone);
			mOperateButton.setTag(Integer.valueOf(12289));
			changeButtonStyleToImport(mOperateButton);
		}
	}
}
