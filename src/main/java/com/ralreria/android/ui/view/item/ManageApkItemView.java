/*
 * Binds an APK file stored on the device, held as an App, to a list row with its name, size, date,
 * version, icon, an install button and a delete button. The constructor runs setupViews() once to
 * wire both buttons, and setData() then decides on each bind whether install is offered by
 * comparing the file's version code with the installed one. Both click handlers read mItem, so
 * setData() must run before any click.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.content.Intent;
import android.liqu.market.model.App;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.StringUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.R;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.util.GlobalUtil;

import java.io.File;

public class ManageApkItemView extends BaseManageItemView {

    private Button mOperateButton;
    private Button mInstallButton;

    private App mItem;

    public ManageApkItemView(Context context) {
        super(context);
        setupViews();
    }

    @Override
    protected void setupViews() {
        // The layout is inflated before super.setupViews(), so it is already attached when the
        // inherited setup runs and before the inherited text view fields below are used.
        LayoutInflater.from(getContext()).inflate(R.layout.manage_apk_item, this);
        super.setupViews();

        mSizeTextView.setVisibility(View.VISIBLE);
        mVersionTextView.setVisibility(View.VISIBLE);
        mDateTextView.setVisibility(View.VISIBLE);

        mInstallButton = findViewById(R.id.install_button);
        mInstallButton.setText(R.string.btn_install);
        mInstallButton.setOnClickListener(mOnInstallClickListener);

        mOperateButton = findViewById(R.id.operation_button);
        mOperateButton.setText(R.string.btn_delete);
        mOperateButton.setOnClickListener(mOnDeleteClickListener);
        changeButtonStyleToCancel(mOperateButton);
    }

    public void setData(App item, boolean downloading) {
        mItem = item;

        mTitleTextView.setText(item.mName);

        mSizeTextView.setText(item.mSizeText);
        mDateTextView.setText(Helper.formatDate(item.mDate));

        // An empty package name hides the version line here and the install button further down,
        // so both depend on the same field.
        if (StringUtil.isEmpty(item.mPackageName)) {
            mVersionTextView.setVisibility(GONE);
        } else {
            mVersionTextView.setText(Helper.formatVersion(item.mVersionName));
            mVersionTextView.setVisibility(VISIBLE);
        }

        // The icon is read from the APK file only once and stored on the App, so rebinding the
        // same item reuses it; if the read fails, the default icon is shown and the read is tried
        // again on the next bind.
        if (mItem.mIconDrawable == null) {
            mItem.mIconDrawable = ApkUtil.getApkFileIcon(getContext(), mItem.mFilePath);
        }
        if (mItem.mIconDrawable == null) {
            mIconImageView.setImageResource(R.drawable.ic_icon_default);
        } else {
            mIconImageView.setImageDrawable(item.mIconDrawable);
        }
        if (StringUtil.isEmpty(item.mPackageName)) {
            mInstallButton.setVisibility(GONE);
        } else {
            // A positive installed version code means the package is on the device, and the button
            // shows only for a newer file: installed 5 with file 7 shows it, while file 5 or lower
            // hides it. Zero or less counts as not installed, so the button shows.
            int versionCode = ApkUtil.getVersionCode(getContext(), item.mPackageName);
            if (versionCode > 0) {
                if (item.mVersionCode > versionCode) {
                    setButton(mItem);
                } else {
                    mInstallButton.setVisibility(GONE);
                }
            } else {
                setButton(mItem);
            }
        }
    }

    private View.OnClickListener mOnDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletion is not done here; only receivers registered with LocalBroadcastManager in
            // this process get this action, with the file path and package name as extras.
            Intent intent = new Intent("liqu.intent.action.DELETE_FILE");
            intent.putExtra("extra_file", mItem.mFilePath);
            intent.putExtra("extra_package_name", mItem.mPackageName);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    };

    private View.OnClickListener mOnInstallClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GlobalUtil.startAppInstall(v.getContext(), new File(mItem.mFilePath));
        }
    };

    /**
     * Labels and enables the install button from the package state kept by the provider. A missing
     * record or a null state falls back to UNKNOW, and only INSTALLING disables the button.
     */
    private void setButton(App item) {
        PackageState state = null;
        PackageInfos packageInfo = PackageInfos.getPackageInfo(getContext().getContentResolver(), item.mPackageName);
        if (packageInfo != null) {
            state = packageInfo.getState();
        }

        if (state == null) {
            state = PackageState.UNKNOW;
        }
        if (state == PackageState.INSTALLING) {
            mInstallButton.setText(R.string.btn_installing);
            mInstallButton.setEnabled(false);
        } else {
            mInstallButton.setText(R.string.btn_install);
            mInstallButton.setEnabled(true);
        }
        mInstallButton.setVisibility(VISIBLE);
        changeButtonStyleToNormal(mInstallButton);
    }

}
