/*
 * Keeps an in-memory copy of the app's user preferences, backed by the default SharedPreferences,
 * and hands it out as one process-wide instance. The constructor registers the instance as a
 * change listener and then loads every key through sync(). From then on onSharedPreferenceChanged
 * re-reads only the key that was written, whether the write came from these setters or from any
 * other editor of the same preferences. Getters return only the cached fields, while setters write
 * straight to storage with commit() and leave the fields alone, so a getter shows a new value only
 * after the listener has run. A key that is missing falls back to its DEFAULT_ constant.
 */
package com.ralreria.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

/**
 * Suppresses lint's check on SharedPreferences editors; each setter below ends its edit chain with
 * commit().
 */
@SuppressLint("CommitPrefEdits")
public class Settings implements OnSharedPreferenceChangeListener {

    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it,
     * another thread could see a non-null reference to an object whose constructor has not
     * finished.
     */
    private static volatile Settings sInstance;

    /**
     * These are the names under which the values are actually stored, and some differ from their
     * constant names (KEY_UPDATE_ING is "update_all", KEY_ROOT_AUTO_INSTALL_UNINSTALL is
     * "install_auto"); changing a value here orphans the stored entry, and the setting falls back
     * to its default.
     */
    private static final String KEY_SHOW_IMAGE = "show_image";
    private static final String KEY_DOWNLOAD_PATH = "download_path";
    private static final String KEY_DOWNLOAD_COMPLETE_PLAY_SOUND = "download_complete_play_sound";
    private static final String KEY_DOWNLOAD_COMPLETE_START_INSTALL = "download_complete_start_install";
    private static final String KEY_DOWNLOAD_IN_WIFI = "download_in_wifi";
    private static final String KEY_AUTO_UPDATE = "auto_update";
    private static final String KEY_INSTALL_COMPLETE_DELETE_APK = "install_complete_delete_apk";
    private static final String KEY_AUTO_INSTALL = "auto_install";
    private static final String KEY_ROOT_AUTO_INSTALL_UNINSTALL = "install_auto";
    private static final String KEY_DOWNLOAD_CONCURRENT_NUM = "concurrent_download_num";
    private static final String KEY_NIGHT_MODE = "night_mode";
    private static final String KEY_NIGHT_MODE_CHANGED = "night_mode_changed";
    private static final String KEY_UPDATE_ING = "update_all";
    private static final String KEY_SHORTCUT = "shortcut";
    private static final String KEY_NOTIFICATION_VERSION_UPDATE = "version_update_notify";
    private static final String KEY_DATA_DOWNLOAD = "data_download";

    /**
     * 是否在流量下下载
     */
    private static final boolean DEFAULT_DATA_DOWNLOAD = false;

    /**
     * 是否预览图片
     */
    private static final boolean DEFAULT_SHOW_IMAGE = true;

    /**
     * 下载完成是否播放提示音
     */
    private static final boolean DEFAULT_DOWNLOAD_COMPLETE_PLAY_SOUND = true;

    /**
     * 下载完成是否自动安装
     */
    private static final boolean DEFAULT_DOWNLOAD_COMPLETE_START_INSTALL = true;

    /**
     * 是否在wifi下下载
     */
    private static final boolean DEFAULT_DOWNLOAD_IN_WIFI = true;

    /**
     * 是否自动升级
     */
    private static final boolean DEFAULT_AUTO_UPDATE = false;

    /**
     * Equal to VALUE_DOWNLOAD_PATH_SDCARD, so a user who never picked a path is treated as having
     * chosen sdcard.
     */
    public static final String DEFAULT_DOWNLOAD_PATH = "sdcard";

    /**
     * 是否安装完成删除安装包
     */
    private static final boolean DEFAULT_INSTALL_COMPLETE_DELETE_APK = true;

    /**
     * 是否自动安装
     */
    private static final boolean DEFAULT_AUTO_INSTALL = false;

    /**
     * 是否自动安装 （仅适用于root手机）
     */
    private static final boolean DEFAULT_ROOT_AUTO_INSTALL_UNINSTALL = false;

    /**
     * 下载并发数量
     */
    private static final int DEFAULT_DOWNLOAD_CONCURRENT_NUM = 3;

    private static final boolean DEFAULT_NIGHT_MODE = false;

    private static final boolean DEFAULT_NIGHT_MODE_CHANGED = false;

    private static final boolean DEFAULT_UPDATE_All = false;

    private static final boolean DEFAULT_SHORTCUT = true;

    private static final boolean DEFAULT_NOTIFICATION_VERSION_UPDATE = true;

    /**
     * These two are the values the code defines for KEY_DOWNLOAD_PATH; setDownloadPath itself
     * stores whatever string it is given.
     */
    public static final String VALUE_DOWNLOAD_PATH_SDCARD = "sdcard";
    public static final String VALUE_DOWNLOAD_PATH_PHONE = "phone";

    /**
     * Cached copies of the stored values, written only by sync() and onSharedPreferenceChanged and
     * read by the getters.
     */
    private boolean mShowImage;
    private boolean mDownloadCompletePlaySound;
    private boolean mDownloadCompleteStartInstall;
    private boolean mDownloadInWifi;
    private boolean mAutoUpdate;
    private boolean mInstallCompleteDeleteApk;
    private boolean mAutoInstall;
    private boolean mRootAutoInstallUninstall;
    private String mDownloadPath;
    private int mDownloadConcurrentNum;
    private boolean mNightMode;
    private boolean mNightModeChanged;
    private boolean mUpdateAllIng;
    private boolean mShortcut;
    private boolean mNotificationVersionUpdate;
    private boolean mDataDownload;

    private final SharedPreferences mPreferences;

    /**
     * The listener is registered before sync() runs, so a write that lands while the fields are
     * loading still triggers a re-read. Because SharedPreferences holds listeners only weakly, the
     * static sInstance is what keeps this listener alive.
     */
    private Settings(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        sync();
    }

    /**
     * Double-checked locking builds at most one instance. It uses the application context, so the
     * singleton holds no Activity, and the context passed on any later call is ignored.
     */
    public static Settings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (Settings.class) {
                if (sInstance == null) {
                    sInstance = new Settings(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Loads all sixteen cached fields in one pass, using the same key and default pairs as the
     * listener below; it is called only from the constructor.
     */
    private void sync() {
        mShowImage = mPreferences.getBoolean(KEY_SHOW_IMAGE, DEFAULT_SHOW_IMAGE);
        mDownloadPath = mPreferences.getString(KEY_DOWNLOAD_PATH, DEFAULT_DOWNLOAD_PATH);
        mDownloadCompletePlaySound = mPreferences.getBoolean(KEY_DOWNLOAD_COMPLETE_PLAY_SOUND, DEFAULT_DOWNLOAD_COMPLETE_PLAY_SOUND);
        mDownloadCompleteStartInstall = mPreferences.getBoolean(KEY_DOWNLOAD_COMPLETE_START_INSTALL, DEFAULT_DOWNLOAD_COMPLETE_START_INSTALL);
        mDownloadInWifi = mPreferences.getBoolean(KEY_DOWNLOAD_IN_WIFI, DEFAULT_DOWNLOAD_IN_WIFI);
        mAutoUpdate = mPreferences.getBoolean(KEY_AUTO_UPDATE, DEFAULT_AUTO_UPDATE);
        mInstallCompleteDeleteApk = mPreferences.getBoolean(KEY_INSTALL_COMPLETE_DELETE_APK, DEFAULT_INSTALL_COMPLETE_DELETE_APK);
        mAutoInstall = mPreferences.getBoolean(KEY_AUTO_INSTALL, DEFAULT_AUTO_INSTALL);
        mRootAutoInstallUninstall = mPreferences.getBoolean(KEY_ROOT_AUTO_INSTALL_UNINSTALL, DEFAULT_ROOT_AUTO_INSTALL_UNINSTALL);
        // getInt throws ClassCastException if some other code stored a value of another type under
        // this key.
        mDownloadConcurrentNum = mPreferences.getInt(KEY_DOWNLOAD_CONCURRENT_NUM, DEFAULT_DOWNLOAD_CONCURRENT_NUM);
        mNightMode = mPreferences.getBoolean(KEY_NIGHT_MODE, DEFAULT_NIGHT_MODE);
        mNightModeChanged = mPreferences.getBoolean(KEY_NIGHT_MODE_CHANGED, DEFAULT_NIGHT_MODE_CHANGED);
        mUpdateAllIng = mPreferences.getBoolean(KEY_UPDATE_ING, DEFAULT_UPDATE_All);
        mShortcut = mPreferences.getBoolean(KEY_SHORTCUT, DEFAULT_SHORTCUT);
        mNotificationVersionUpdate = mPreferences.getBoolean(KEY_NOTIFICATION_VERSION_UPDATE, DEFAULT_NOTIFICATION_VERSION_UPDATE);
        mDataDownload = mPreferences.getBoolean(KEY_DATA_DOWNLOAD, DEFAULT_DATA_DOWNLOAD);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (KEY_DOWNLOAD_PATH.equals(key)) {
            mDownloadPath = mPreferences.getString(KEY_DOWNLOAD_PATH, DEFAULT_DOWNLOAD_PATH);
        } else if (KEY_DOWNLOAD_COMPLETE_PLAY_SOUND.equals(key)) {
            mDownloadCompletePlaySound = mPreferences.getBoolean(KEY_DOWNLOAD_COMPLETE_PLAY_SOUND, DEFAULT_DOWNLOAD_COMPLETE_PLAY_SOUND);
        } else if (KEY_DOWNLOAD_COMPLETE_START_INSTALL.equals(key)) {
            mDownloadCompleteStartInstall = mPreferences.getBoolean(KEY_DOWNLOAD_COMPLETE_START_INSTALL, DEFAULT_DOWNLOAD_COMPLETE_START_INSTALL);
        } else if (KEY_DOWNLOAD_IN_WIFI.equals(key)) {
            mDownloadInWifi = mPreferences.getBoolean(KEY_DOWNLOAD_IN_WIFI, DEFAULT_DOWNLOAD_IN_WIFI);
        } else if (KEY_AUTO_UPDATE.equals(key)) {
            mAutoUpdate = mPreferences.getBoolean(KEY_AUTO_UPDATE, DEFAULT_AUTO_UPDATE);
        } else if (KEY_INSTALL_COMPLETE_DELETE_APK.equals(key)) {
            mInstallCompleteDeleteApk = mPreferences.getBoolean(KEY_INSTALL_COMPLETE_DELETE_APK, DEFAULT_INSTALL_COMPLETE_DELETE_APK);
        } else if (KEY_ROOT_AUTO_INSTALL_UNINSTALL.equals(key)) {
            mRootAutoInstallUninstall = mPreferences.getBoolean(KEY_ROOT_AUTO_INSTALL_UNINSTALL, DEFAULT_ROOT_AUTO_INSTALL_UNINSTALL);
        } else if (KEY_DOWNLOAD_CONCURRENT_NUM.equals(key)) {
            mDownloadConcurrentNum = mPreferences.getInt(KEY_DOWNLOAD_CONCURRENT_NUM, DEFAULT_DOWNLOAD_CONCURRENT_NUM);
        } else if (KEY_SHOW_IMAGE.equals(key)) {
            mShowImage = mPreferences.getBoolean(KEY_SHOW_IMAGE, DEFAULT_SHOW_IMAGE);
        } else if (KEY_NIGHT_MODE.equals(key)) {
            mNightMode = mPreferences.getBoolean(KEY_NIGHT_MODE, DEFAULT_NIGHT_MODE);
        } else if (KEY_NIGHT_MODE_CHANGED.equals(key)) {
            mNightModeChanged = mPreferences.getBoolean(KEY_NIGHT_MODE_CHANGED, DEFAULT_NIGHT_MODE_CHANGED);
        } else if (KEY_SHORTCUT.equals(key)) {
            mShortcut = mPreferences.getBoolean(KEY_SHORTCUT, DEFAULT_SHORTCUT);
        } else if (KEY_NOTIFICATION_VERSION_UPDATE.equals(key)) {
            mNotificationVersionUpdate = mPreferences.getBoolean(KEY_NOTIFICATION_VERSION_UPDATE, DEFAULT_NOTIFICATION_VERSION_UPDATE);
        } else if (KEY_AUTO_INSTALL.equals(key)) {
            mAutoInstall = mPreferences.getBoolean(KEY_AUTO_INSTALL, DEFAULT_AUTO_INSTALL);
        } else if (KEY_DATA_DOWNLOAD.equals(key)) {
            mDataDownload = mPreferences.getBoolean(KEY_DATA_DOWNLOAD, DEFAULT_DATA_DOWNLOAD);
        } else if (KEY_UPDATE_ING.equals(key)) {
            mUpdateAllIng = mPreferences.getBoolean(KEY_UPDATE_ING, DEFAULT_UPDATE_All);
        }
    }

    /**
     * Returns the cached field with no storage read; the same holds for every getter below.
     */
    public boolean isDownloadCompletePlaySound() {
        return mDownloadCompletePlaySound;
    }

    /**
     * commit() writes to disk synchronously on the calling thread and returns a success flag that
     * is discarded here. The cached field changes only when the listener callback runs, not in
     * this method; the other setters work the same way.
     */
    public void setDownloadCompletePlaySound(boolean downloadCompletePlaySound) {
        mPreferences.edit().putBoolean(KEY_DOWNLOAD_COMPLETE_PLAY_SOUND, downloadCompletePlaySound).commit();
    }

    public boolean isDownloadCompleteStartInstall() {
        return mDownloadCompleteStartInstall;
    }

    public void setDownloadCompleteStartInstall(boolean downloadCompleteStartInstall) {
        mPreferences.edit().putBoolean(KEY_DOWNLOAD_COMPLETE_START_INSTALL, downloadCompleteStartInstall).commit();
    }

    public boolean isDownloadInWifi() {
        return mDownloadInWifi;
    }

    public void setDownloadInWifi(boolean downloadInWifi) {
        mPreferences.edit().putBoolean(KEY_DOWNLOAD_IN_WIFI, downloadInWifi).commit();
    }

    public boolean isDataDownload() {
        return mDataDownload;
    }

    /**
     * Although the parameter is named downloadInNetwork, the value goes under KEY_DATA_DOWNLOAD
     * and is read back by isDataDownload.
     */
    public void setDataDownload(boolean downloadInNetwork) {
        mPreferences.edit().putBoolean(KEY_DATA_DOWNLOAD, downloadInNetwork).commit();
    }


    public boolean isAutoUpdate() {
        return mAutoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        mPreferences.edit().putBoolean(KEY_AUTO_UPDATE, autoUpdate).commit();
    }

    public boolean isInstallCompleteDeleteApk() {
        return mInstallCompleteDeleteApk;
    }

    public void setInstallCompleteDeleteApk(boolean installCompleteDeleteApk) {
        mPreferences.edit().putBoolean(KEY_INSTALL_COMPLETE_DELETE_APK, installCompleteDeleteApk).commit();
    }

    public boolean isAutoInstall() {
        return mAutoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        mPreferences.edit().putBoolean(KEY_AUTO_INSTALL, autoInstall).commit();
    }

    public boolean isRootAutoInstallUninstall() {
        return mRootAutoInstallUninstall;
    }

    public void setRootAutoInstallUninstall(boolean rootAutoInstallUninstall) {
        mPreferences.edit().putBoolean(KEY_ROOT_AUTO_INSTALL_UNINSTALL, rootAutoInstallUninstall).commit();
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    /**
     * The string is stored as given and not checked against the two VALUE_ constants. Passing null
     * removes the key, so the listener then reloads DEFAULT_DOWNLOAD_PATH, and getDownloadPath
     * returns "sdcard".
     */
    public void setDownloadPath(String downloadPath) {
        mPreferences.edit().putString(KEY_DOWNLOAD_PATH, downloadPath).commit();
    }

    public int getDownloadConcurrentNum() {
        return mDownloadConcurrentNum;
    }

    /**
     * No range is enforced here, so 0 or a negative count is stored and returned by
     * getDownloadConcurrentNum as is; with the key absent the value is 3.
     */
    public void setDownloadConcurrentNum(int num) {
        mPreferences.edit().putInt(KEY_DOWNLOAD_CONCURRENT_NUM, num).commit();
    }

    public boolean isShowImage() {
        return mShowImage;
    }

    public void setShowImage(boolean showImage) {
        mPreferences.edit().putBoolean(KEY_SHOW_IMAGE, showImage).commit();
    }

    public boolean isNightMode() {
        return mNightMode;
    }

    public void setNightMode(boolean nightMode) {
        mPreferences.edit().putBoolean(KEY_NIGHT_MODE, nightMode).commit();
    }

    /**
     * Kept apart from the night mode value itself, so callers can tell that a switch happened, not
     * only which mode is on.
     */
    public boolean isNightModeChanged() {
        return mNightModeChanged;
    }

    public void setNightModeChanged(boolean nightModeChanged) {
        mPreferences.edit().putBoolean(KEY_NIGHT_MODE_CHANGED, nightModeChanged).commit();
    }

    /**
     * Backed by the key "update_all" through the field mUpdateAllIng, and defaults to false.
     */
    public boolean isUpdateAll() {
        return mUpdateAllIng;
    }

    public void setUpdateAll(boolean updateIng) {
        mPreferences.edit().putBoolean(KEY_UPDATE_ING, updateIng).commit();
    }

    public boolean isShortcut() {
        return mShortcut;
    }

    public void setShortcut(boolean shortcut) {
        mPreferences.edit().putBoolean(KEY_SHORTCUT, shortcut).commit();
    }

    public boolean isNotificationVersionUpdate() {
        return mNotificationVersionUpdate;
    }

    /**
     * Like the other setters, this writes and commits at once; isNotificationVersionUpdate changes
     * only after the listener re-reads the key.
     */
    public void setNotificationVersionUpdate(boolean notificationVersionUpdate) {
        mPreferences.edit().putBoolean(KEY_NOTIFICATION_VERSION_UPDATE, notificationVersionUpdate).commit();
    }
}
