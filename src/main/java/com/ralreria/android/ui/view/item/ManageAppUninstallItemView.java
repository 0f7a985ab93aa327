/*
 * Binds an installed App to a list row for removing it, with its name, size, version, icon and a
 * single uninstall button. setupViews() runs once from the constructor. setData() fills the row
 * and then labels the button from the package state in the provider. The click handler passes
 * mItem's package name to GlobalUtil, so setData() must come before any click.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.liqu.market.model.App;
import android.liqu.market.util.ApkUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralreria.android.R;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.util.GlobalUtil;

public class ManageAppUninstallItemView extends BaseManageItemView {

    private Button mOperateButton;
    private App mItem;

    public ManageAppUninstallItemView(Context context) {
        super(context);
        setupViews();
    }

    @Override
    protected void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.manage_app_uninstall_item, this);
        super.setupViews();

        mSizeTextView.setVisibility(View.VISIBLE);
        mVersionTextView.setVisibility(View.VISIBLE);

        mOperateButton = findViewById(R.id.operation_button);
        // The button gets no text here; its label is set only in setButton(), so it stays blank
        // until setData() runs.
        mOperateButton.setOnClickListener(mOnClickListener);
        changeButtonStyleToCancel(mOperateButton);
    }

    public void setData(App item) {
        mItem = item;

        mTitleTextView.setText(item.mName);

        mSizeTextView.setText(item.mSizeText);
        mVersionTextView.setText(Helper.formatVersion(item.mVersionName));

        // The icon is loaded lazily as in the APK row: the drawable read from mFilePath is kept on
        // the App, and a failed read falls back to the default icon.
        if (mItem.mIconDrawable == null) {
            mItem.mIconDrawable = ApkUtil.getApkFileIcon(getContext(), mItem.mFilePath);
        }
        if (mItem.mIconDrawable == null) {
            mIconImageView.setImageResource(R.drawable.ic_icon_default);
        } else {
            mIconImageView.setImageDrawable(item.mIconDrawable);
        }

        setButton(item);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GlobalUtil.startAppUninstall(v.getContext(), mItem.mPackageName);
        }
    };

    private void setButton(App item) {
        PackageState state = null;
        PackageInfos packageInfo = PackageInfos.getPackageInfo(getContext().getContentResolver(), item.mPackageName);
        if (packageInfo != null) {
            state = packageInfo.getState();
        }
        // A package with no provider record counts as UNKNOW. Only UNINSTALLING disables the
        // button, which stops a second request while one is in progress.
        if (state == null) {
            state = PackageState.UNKNOW;
        }
        if (state == PackageState.UNINSTALLING) {
            mOperateButton.setText(R.string.btn_uninstalling);
            mOperateButton.setEnabled(false);
        } else {
            mOperateButton.setText(R.string.btn_uninstall);
            mOperateButton.setEnabled(true);
        }
    }
}
