package com.ralreria.android.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralreria.android.R;
import com.ralreria.android.Settings;
import com.ralreria.android.service.AutoUpdateService;
import com.ralreria.android.ui.dialog.SingleChoiceDialog;

/**
 * The app settings: one check box per on/off setting, and single-choice dialogs for the download
 * folder and the number of concurrent downloads. Every change is stored at once.
 */
public class SettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Paired by index with PATH_NAMES; pathIndex gives the index into both.
     */
    private static final String[] PATH_VALUES = { Settings.VALUE_DOWNLOAD_PATH_SDCARD, Settings.VALUE_DOWNLOAD_PATH_PHONE };
    private static final String[] PATH_NAMES = { "SD卡", "手机存储" };
    /**
     * Entry i stands for i + 1 downloads: a stored count of 3 preselects index 2, and picking
     * index 4 stores 5.
     */
    private static final String[] CONCURRENT_NAMES = { "1", "2", "3", "4", "5" };

    private Settings mSettings;
    private TextView mPathText;
    private TextView mConcurrentText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        mSettings = Settings.getInstance(getActivity());
        bind(root, R.id.setting_show_image, mSettings.isShowImage());
        bind(root, R.id.setting_play_sound, mSettings.isDownloadCompletePlaySound());
        bind(root, R.id.setting_start_install, mSettings.isDownloadCompleteStartInstall());
        bind(root, R.id.setting_wifi_only, mSettings.isDownloadInWifi());
        bind(root, R.id.setting_data_download, mSettings.isDataDownload());
        bind(root, R.id.setting_auto_update, mSettings.isAutoUpdate());
        bind(root, R.id.setting_update_notify, mSettings.isNotificationVersionUpdate());
        bind(root, R.id.setting_delete_apk, mSettings.isInstallCompleteDeleteApk());
        bind(root, R.id.setting_auto_install, mSettings.isAutoInstall());
        bind(root, R.id.setting_root_install, mSettings.isRootAutoInstallUninstall());
        root.findViewById(R.id.setting_download_path_root).setOnClickListener(this);
        root.findViewById(R.id.setting_concurrent_root).setOnClickListener(this);
        mPathText = (TextView) root.findViewById(R.id.setting_download_path_value);
        mConcurrentText = (TextView) root.findViewById(R.id.setting_concurrent_value);
        // Runs after both value views are found, since it writes into them.
        showChoices();
        return root;
    }

    private void bind(View root, int id, boolean checked) {
        CheckBox checkBox = (CheckBox) root.findViewById(id);
        // Checked before the listener is attached, so the initial state is not written back and
        // does not start or stop the update service.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(this);
    }

    private void showChoices() {
        mPathText.setText(PATH_NAMES[pathIndex()]);
        // Shows the stored number itself; only counts 1 to 5 match a dialog entry, since the
        // preselected index is count - 1.
        mConcurrentText.setText(String.valueOf(mSettings.getDownloadConcurrentNum()));
    }

    private int pathIndex() {
        // Any stored path other than the phone value, null included, counts as the SD card.
        return Settings.VALUE_DOWNLOAD_PATH_PHONE.equals(mSettings.getDownloadPath()) ? 1 : 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_show_image:
                mSettings.setShowImage(isChecked);
                break;
            case R.id.setting_play_sound:
                mSettings.setDownloadCompletePlaySound(isChecked);
                break;
            case R.id.setting_start_install:
                mSettings.setDownloadCompleteStartInstall(isChecked);
                break;
            case R.id.setting_wifi_only:
                mSettings.setDownloadInWifi(isChecked);
                break;
            case R.id.setting_data_download:
                mSettings.setDataDownload(isChecked);
                break;
            case R.id.setting_auto_update:
                // The service runs while the setting is on, as in the update list.
                mSettings.setAutoUpdate(isChecked);
                // Started or stopped only when this box changes, not when the screen opens.
                Intent intent = new Intent(getActivity(), AutoUpdateService.class);
                if (isChecked) {
                    getActivity().startService(intent);
                } else {
                    getActivity().stopService(intent);
                }
                break;
            case R.id.setting_update_notify:
                mSettings.setNotificationVersionUpdate(isChecked);
                break;
            case R.id.setting_delete_apk:
                mSettings.setInstallCompleteDeleteApk(isChecked);
                break;
            case R.id.setting_auto_install:
                mSettings.setAutoInstall(isChecked);
                break;
            case R.id.setting_root_install:
                mSettings.setRootAutoInstallUninstall(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two choice rows use this listener, so anything other than the path row is the
        // concurrency row.
        final boolean isPath = v.getId() == R.id.setting_download_path_root;
        SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
        dialog.setTitle(isPath ? "下载位置" : "同时下载数量");
        dialog.setItems(isPath ? PATH_NAMES : CONCURRENT_NAMES,
                isPath ? pathIndex() : mSettings.getDownloadConcurrentNum() - 1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isPath) {
                            mSettings.setDownloadPath(PATH_VALUES[which]);
                        } else {
                            mSettings.setDownloadConcurrentNum(which + 1);
                        }
                        // Refreshes both labels from the stored values so the row shows the new
                        // choice.
                        showChoices();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
