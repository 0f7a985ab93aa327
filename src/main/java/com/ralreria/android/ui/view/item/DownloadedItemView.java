/*
 * Binds one downloaded package to a list row and turns taps on its operate, remove and remove-all
 * buttons into install, launch or delete actions. setData stores the App in mData, fills the icon,
 * title, size and version, and calls setButton. setButton decides between launch and install and
 * stores a command tag on each button. One shared click listener reads the tag and the current
 * mData when the tap happens. Deletions are not done here: they go out as local broadcasts, with a
 * confirmation dialog for a single item and none for remove-all.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.R;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.ui.dialog.NormalDialog;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.util.ImageLoaderHelper;
import com.ralreria.android.ui.util.UIConstants;

import java.io.File;

public class DownloadedItemView extends BaseManageItemView {
	/**
	 * The App from the most recent setData call. The listener reads it when the tap happens, not
	 * when the listener was built, so each command acts on the item currently shown in the row.
	 */
	private App mData;
	private TextView mHeaderTextView;
	private TextView mRemoveAllButton;
	private Button mOperateButton;
	private Button mRemoveButton;
	/**
	 * One listener serves all three buttons. The Integer tag that setButton stores on each button
	 * picks the command, and a view with no tag is ignored.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer tag = (Integer) v.getTag();
			if (tag == null) {
				return;
			}
			// Tags: 4099 install, 4098 launch, 4097 delete, 16386 delete all
			if (tag == UIConstants.CMD_INSTALL) {
				// Install first looks for the provider record stored under this package name. If
				// there is none, it installs the APK at mData.mFilePath.
				PackageInfos packageInfos = PackageInfos.getPackageInfo(
						v.getContext().getContentResolver(), mData.mPackageName);
				if (packageInfos != null) {
					GlobalUtil.startAppInstall(v.getContext(), packageInfos);
				} else {
					GlobalUtil.startAppInstall(v.getContext(), new File(
							mData.mFilePath));
				}
			} else if (tag == UIConstants.CMD_LAUNCH) {
				GlobalUtil.launchApp(v.getContext(), mData.mPackageName,
						mData.mName);
			} else if (tag == UIConstants.CMD_DELETE) {
				NormalDialog normalDialog = new NormalDialog(v.getContext());
				normalDialog.setTitle(R.string.dialog_delete_title);
				normalDialog.setMessage(v.getContext().getString(
						R.string.dialog_delete_message, mData.mName));
				// Only a positive answer sends anything. It broadcasts the file path and the
				// package name, and whichever receiver handles that action does the actual
				// removal.
				normalDialog.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										"liqu.intent.action.DELETE_FILE");
								intent.putExtra("extra_file",
										mData.mFilePath);
								intent.putExtra("extra_package_name",
										mData.mPackageName);
								LocalBroadcastManager.getInstance(
										getContext()).sendBroadcast(intent);
							}
						});
				normalDialog.show();
			} else if (tag == UIConstants.CMD_DOENLOAD_REMOVEALL) {
				// Remove-all shows no confirmation and sends the action with no extras.
				Intent intent = new Intent("liqu.intent.action.DELETE_ALL_FILE");
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
						intent);
			}
		}
	};

	public DownloadedItemView(Context context) {
		super(context);
		setupViews();
	}

	@Override
	protected void setupViews() {
		// The layout is inflated into this view before super.setupViews() and before each
		// findViewById below, because those lookups search this view's children.
		LayoutInflater.from(getContext())
				.inflate(R.layout.downloaded_item, this);
		super.setupViews();
		mHeaderTextView = (TextView) findViewById(R.id.download_header);
		mRemoveAllButton = (TextView) findViewById(R.id.removeall);
		mRemoveAllButton.setOnClickListener(mOnClickListener);
		mSizeTextView.setVisibility(View.VISIBLE);
		mVersionTextView.setVisibility(View.VISIBLE);
		mOperateButton = (Button) findViewById(R.id.operation_button);
		mOperateButton.setOnClickListener(mOnClickListener);
		mRemoveButton = (Button) findViewById(R.id.remove_button);
		mRemoveButton.setOnClickListener(mOnClickListener);
	}

	public void setData(int index, App data, Drawable defaultIcon,
			boolean showHeaderText, String headerText) {
		mData = data;
		// An icon already held on the App wins. Otherwise the default icon shows first, and when
		// an icon URL exists it is handed to ImageLoaderHelper for the same ImageView.
		if (mData.mIconDrawable == null) {
			mIconImageView.setImageDrawable(defaultIcon);
			if (mData.mIconUrl != null) {
				ImageLoaderHelper.displaySingleImage(mData.mIconUrl,
						mIconImageView);
			}
		} else {
			mIconImageView.setImageDrawable(mData.mIconDrawable);
		}
		mTitleTextView.setText(mData.mName);
		mSizeTextView.setText(mData.mSizeText);
		// An empty package name hides the version line completely instead of showing a blank
		// version.
		if (StringUtil.isEmpty(mData.mPackageName)) {
			mVersionTextView.setVisibility(View.GONE);
		} else {
			mVersionTextView.setText(Helper.formatVersion(mData.mVersionName));
			mVersionTextView.setVisibility(View.VISIBLE);
		}
		setButton();
		// The header text and the remove-all button are shown or hidden together, so remove-all
		// appears only on rows marked as headers.
		if (showHeaderText) {
			ViewUtil.setViewVisibility(mHeaderTextView, View.VISIBLE);
			ViewUtil.setViewVisibility(mRemoveAllButton, View.VISIBLE);
			mHeaderTextView.setText(headerText);
		} else {
			ViewUtil.setViewVisibility(mHeaderTextView, View.GONE);
			ViewUtil.setViewVisibility(mRemoveAllButton, View.GONE);
		}
	}

	private void setButton() {
		// Launch needs all three conditions: the package is installed, the App has a version name,
		// and that name equals the installed one. For example, installed 1.2 against a downloaded
		// 1.3 shows Install.
		if (ApkUtil.isAppInstalled(getContext(), mData.mPackageName)
				&& mData.mVersionName != null
				&& mData.mVersionName.equals(ApkUtil.getVersionName(
						getContext(), mData.mPackageName))) {
			mOperateButton.setText(R.string.btn_launch);
			mOperateButton.setTag(UIConstants.CMD_LAUNCH);
			changeButtonStyleToLaunch(mOperateButton);
		} else {
			mOperateButton.setText(R.string.btn_install);
			mOperateButton.setTag(UIConstants.CMD_INSTALL);
			changeButtonStyleToNormal(mOperateButton);
		}
		// The tags are set again on every bind, so the shared listener always reads the command
		// that matches the current mData.
		mRemoveButton.setText(R.string.btn_delete);
		mRemoveButton.setTag(UIConstants.CMD_DELETE);
		mRemoveAllButton.setTag(UIConstants.CMD_DOENLOAD_REMOVEALL);
	}

}
