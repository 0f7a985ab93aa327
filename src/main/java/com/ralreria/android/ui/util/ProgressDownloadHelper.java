/*
 * Drives one app's download button and progress bar from the package state stored in PackageInfos
 * and from the download rows behind Downloads.CONTENT_URI. setupButtonStatus reads the current
 * state and sets the button's label, enabled flag and Integer command tag; for downloading or
 * paused states it calls updateProgress. updateProgress reads current and total bytes and keeps a
 * DownloadProgressObserver registered on the active download row. The observer posts
 * MSG_DOWNLOAD_PROGRESS to mDownloadHandler, which redraws progress and button on each change, so
 * the UI follows the download without polling. Clicks read the tag and dispatch it through
 * handleCommand, and release drops queued messages and the observer when the views go away.
 */
package com.ralreria.android.ui.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.liqu.market.model.App;
import android.liqu.market.model.Patch;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.StringUtil;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.download.Downloads;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.dialog.DataPackageDialog;
import com.ralreria.android.ui.view.TextProgressBar;
import com.ralreria.android.util.GlobalUtil;

import java.io.File;

/**
 * 下载过程辅助类
 */
@SuppressLint("HandlerLeak")
public final class ProgressDownloadHelper {
    /**
     * Handler message codes: MSG_DOWNLOAD_PROGRESS comes from the observer and redraws progress
     * plus button, while MSG_REFRESH follows a pause, resume or cancel and redraws the button
     * only.
     */
    private static final int MSG_DOWNLOAD_PROGRESS = 1, MSG_REFRESH = 2;
    private Context mContext;
    private ContentResolver mContentResolver;
    private TextProgressBar mTextProgressBar;
    private Button mDownloadButton;
    private App mApp;
    private OnDownloadButtonClickListener mClickListener;

    /**
     * Latest package record for mApp; setupButtonStatus re-queries and replaces it on every call,
     * so a value passed to setPackageInfos lasts only until the next refresh.
     */
    private PackageInfos mPackageInfos;

    /**
     * Holds one observer, bound to the download row currently shown; null when no download row is
     * being watched.
     */
    private DownloadProgressObserver mDownloadObserver;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this helper, so
     * redraws triggered by the observer run on that thread.
     */
    private Handler mDownloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_PROGRESS: {
                    updateProgress();
                    setupButtonStatus();
                    break;
                }
                case MSG_REFRESH: {
                    setupButtonStatus();
                    break;
                }
            }
        }
    };
    /**
     * Column order matters: updateProgress reads index 0 as the download id, 1 as bytes so far and
     * 2 as total bytes.
     */
    private static final String[] DOWNLOAD_PROJECTION = new String[3];

    static {
        DOWNLOAD_PROJECTION[0] = "_id";
        DOWNLOAD_PROJECTION[1] = "current_bytes";
        DOWNLOAD_PROJECTION[2] = "total_bytes";
    }

    /**
     * Wires the same click listener to both the progress bar and the button, so a tap on either
     * dispatches the command stored in that view's tag. Nothing is read or drawn here; call
     * setupButtonStatus to show the initial state.
     */
    public ProgressDownloadHelper(final Context context,
                                  final App app, TextProgressBar textProgressBar,
                                  Button downloadButton,
                                  OnDownloadButtonClickListener clickListener) {
        mContext = context;
        mApp = app;
        mClickListener = clickListener;
        mContentResolver = mContext.getContentResolver();
        mTextProgressBar = textProgressBar;
        mTextProgressBar.setOnClickListener(mOnDownloadClickListener);
        mDownloadButton = downloadButton;
        mDownloadButton.setOnClickListener(mOnDownloadClickListener);
    }

    public void setPackageInfos(PackageInfos packageInfos) {
        mPackageInfos = packageInfos;
    }

    /**
     * Rebuilds the button from scratch: drops the current observer, re-queries the package record
     * by package name and maps its state to label, tag and enabled flag. A missing record or a
     * null state counts as UNKNOW.
     */
    public void setupButtonStatus() {
        // The observer is dropped first; updateProgress creates a new one only if the state still
        // has an active download row.
        if (mDownloadObserver != null) {
            mDownloadObserver.unregister();
            mDownloadObserver = null;
        }

        mPackageInfos = PackageInfos.getPackageInfo(mContext.getContentResolver(),
                mApp.mPackageName);
        Log.e("setupButtonStatus", "mPackageInfos = " + mPackageInfos);
        if (mPackageInfos != null) {
            Log.e("setupButtonStatus", mApp.mPackageName + "[" + mPackageInfos.getDownloadState(mContext) + "," + mPackageInfos.getState() + "]");
        }
        PackageState state = (mPackageInfos != null) ?
                mPackageInfos.getState() : null;
        if (state == null) {
            state = PackageState.UNKNOW;
        }
        // Resets tag and enabled flag so nothing from a previous state survives; states below that
        // set no tag leave the button doing nothing on click.
        mDownloadButton.setTag(null);
        mDownloadButton.setEnabled(true);
        switch (state) {
            case UPDATE_DOWNLOADING:
            case INSTALL_DOWNLOADING:
            case INSTALL_DOWNLOADING_PAUSED:
            case UPDATE_DOWNLOADING_PAUSED: {
                // Progress is read only when a download URI exists; without one the bar keeps its
                // last value and no observer is attached.
                if (mPackageInfos.getDownloadUri() != null) {
                    updateProgress();
                }
                switch (state) {
                    case INSTALL_DOWNLOADING:
                    case UPDATE_DOWNLOADING:
                        // The tag is what a click will execute: a running download maps to pause,
                        // a paused one to continue.
                        mDownloadButton.setText(R.string.btn_pause);
                        mDownloadButton.setTag(UIConstants.CMD_DOWNLOAD_PAUSE);
                        break;
                    case INSTALL_DOWNLOADING_PAUSED:
                    case UPDATE_DOWNLOADING_PAUSED:
                        mDownloadButton.setText(R.string.btn_continue);
                        mDownloadButton.setTag(UIConstants.CMD_DOWNLOAD_CONTINUE);
                        break;
                }
                break;
            }
            default: {
                // Non-downloading states reset the bar to zero so a finished or cancelled download
                // does not leave a stale percentage.
                mTextProgressBar.setProgress(0);
                switch (state) {
                    case UPDATE_WAIT:
                    case INSTALL_WAIT:
                        // A wait state means a finished file should be on disk; if the file is
                        // missing or cannot be resolved, the record is deleted and the state falls
                        // back to UNKNOW, so the version check below decides the label.
                        File downloadedFile = mPackageInfos
                                .getDownloadedFile(mContentResolver);
                        if (downloadedFile == null ||
                                !downloadedFile.exists()) {
                            state = PackageState.UNKNOW;
                            mPackageInfos.deletePackageInfo(mContentResolver,
                                    false);
                        }
                }
                switch (state) {
                    case UPDATE_WAIT:
                    case INSTALL_WAIT:
                        mDownloadButton.setVisibility(View.VISIBLE);
                        mDownloadButton.setText(R.string.btn_install);
                        mDownloadButton.setTag(UIConstants.CMD_INSTALL);
                        break;
                    case UNINSTALLING:
                        mDownloadButton.setText(R.string.btn_uninstalling);
                        mDownloadButton.setEnabled(false);
                        break;
                    case INSTALLING:
                    case UPDATING:
                        mDownloadButton.setText(R.string.btn_installing);
                        mDownloadButton.setEnabled(false);
                        break;
                    case UNKNOW:
                    default:
                        // The installed version decides the label: a positive code means
                        // installed, while 0 or less means the app is offered for download.
                        // Example: remote mVersionCode 12 against local 10 gives Update; local 12
                        // or higher goes on to the Installed or Launch branches.
                        int localVersionCode = ApkUtil.getVersionCode(mContext,
                                mApp.mPackageName);
                        Log.e("setupButtonStatus", "localVersionCode = " + localVersionCode);
                        if (localVersionCode > 0) {
                            if (mApp.mVersionCode > localVersionCode) {
                                // The tag is CMD_UPDATE whether or not a patch exists;
                                // handleCommand looks the patch up again when the button is
                                // clicked.
                                Patch patch = Helper.getPatch(mContext,mApp.mPackageName);
                                if (patch == null) {
                                    mDownloadButton.setText(R.string.btn_update);
                                } else {
                                    mDownloadButton.setText(R.string.btn_update);
                                }
                                mDownloadButton
                                        .setTag(UIConstants.CMD_UPDATE);
                            } else if (StringUtil.equals(mApp.mPackageName, MarketConstants.PACKAGE_NAME)) {
                                // The market app itself, when up to date, shows Installed with no
                                // tag, so tapping it does nothing.
                                mDownloadButton.setText(R.string.btn_installed);
                            } else {
                                // An app with data packages counts as ready to launch once any
                                // package's unzip directory exists under external storage; the
                                // first match returns early and skips the download-URL check
                                // below. If none exists, the user is offered the data download.
                                if (mApp.mDataPackageList != null
                                        && mApp.mDataPackageList.size() > 0) {
                                    for (App.DataPackage dp : mApp.mDataPackageList) {
                                        if (StringUtil.isNotEmpty(dp.mUnzipPath)) {
                                            if (new File(Environment.getExternalStorageDirectory(), dp.mUnzipPath).exists()) {
                                                mDownloadButton.setText(R.string.btn_launch);
                                                mDownloadButton.setTag(UIConstants.CMD_LAUNCH);
                                                return;
                                            }
                                        }
                                    }
                                    mDownloadButton.setVisibility(View.VISIBLE);
                                    mDownloadButton.setTag(UIConstants.CMD_DOWNLOAD_START);
                                    mDownloadButton.setText(R.string.btn_download_data);
                                    changeButtonStyleToNormal(mDownloadButton);
                                } else {
                                    // Installed, not newer remotely and without data packages:
                                    // offer launch.
                                    mDownloadButton.setVisibility(View.VISIBLE);
                                    mDownloadButton.setText(R.string.btn_launch);
                                    mDownloadButton.setTag(UIConstants.CMD_LAUNCH);
                                }
                            }
                        } else {
                            // Not installed: offer a fresh download; the empty-URL check below may
                            // still disable it.
                            mDownloadButton.setVisibility(View.VISIBLE);
                            mDownloadButton.setTag(UIConstants.CMD_DOWNLOAD_START);
                            mDownloadButton.setText(R.string.download);
                        }
                        // Reached by every outcome of this branch except the early launch return:
                        // an empty download URL replaces the label with a fixed no-download text,
                        // greys it and disables the button, even for installed apps.
                        if (StringUtil.isEmpty(mApp.mDownloadUrl)) {
                            mDownloadButton.setText("暂无下载");
                            mDownloadButton.setTextColor(mContext.getResources().getColor(R.color.list_btn_cancel_text));
                            mDownloadButton.setEnabled(false);
                        }
                        break;
                }
                break;
            }
        }
    }

    /**
     * Shared by both views; a view without a tag is ignored, and a direct click always allows both
     * the data-package choice and patching.
     */
    protected View.OnClickListener mOnDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are set by setupButtonStatus as Integer command constants; the cast relies on
            // no other kind of tag being stored on these views.
            Integer command = (Integer) v.getTag();
            if (command == null)
                return;
            handleCommand(v.getContext(), command, mApp, true, true);
        }

        // Notifies the outer listener before acting, so it sees every command, including ones that
        // end in a dialog or do nothing.
        private void handleCommand(Context context, int command, final App app,
                                   boolean allowDataPackage, boolean allowPatch) {
            if (mClickListener != null) {
                mClickListener.onClick(command);
            }
            switch (command) {
                // 更新 / 下载
                case UIConstants.CMD_UPDATE:
                // Download and update share one path with three outcomes: a data-package dialog
                // when allowed and the app has packages, a patch download for updates when a patch
                // exists, and otherwise a full download of type 0.
                case UIConstants.CMD_DOWNLOAD_START: {
                    //如果按钮状态传入不允许下载数据包，则直接当做普通模式下载
                    if (allowDataPackage
                            && app.mDataPackageList != null
                            && app.mDataPackageList.size() > 0) {
                        // The download starts only from the dialog's positive button; the return
                        // after show keeps the direct download below from also running.
                        DataPackageDialog dataPackageDialog = new DataPackageDialog(
                                mContext);
                        dataPackageDialog.setApp(app);
                        dataPackageDialog.setDataPackageList(app
                                .mDataPackageList);
                        dataPackageDialog
                                .setPositiveButton(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        mTextProgressBar
                                                .setText(R.string.btn_pause);
                                        // Dialog choice 0 is the app itself (type 0); choice n
                                        // maps to mDataPackageList index n-1 (type 1). Example:
                                        // which = 2 downloads the second data package.
                                        if (which == 0) {
                                            downloadFile(mContext,
                                                    0,
                                                    app.mDownloadUrl,
                                                    app.mSize,
                                                    app.mPackageName,
                                                    app.mName,
                                                    app.mIconUrl,
                                                    app.mVersionName);
                                        } else {
                                            App.DataPackage dataPackage = app
                                                    .mDataPackageList.get(
                                                            which - 1);
                                            downloadFile(
                                                    mContext,
                                                    1,
                                                    dataPackage.mDownloadUrl,
                                                    dataPackage.mSize,
                                                    app.mPackageName,
                                                    app.mName,
                                                    app.mIconUrl,
                                                    app.mVersionName);
                                        }
                                    }
                                });
                        dataPackageDialog.show();
                        return;
                    } else if (allowPatch && UIConstants.CMD_UPDATE == command) {
                        // A patch download uses type 2 and the patch's own URL and size instead of
                        // the full package.
                        Patch patch = Helper.getPatch(mContext,app.mPackageName);
                        if (patch != null) {
                            mTextProgressBar
                                    .setText(R.string.btn_pause);
                            downloadFile(mContext,
                                    2,
                                    patch.mDownUrl, patch.mSize, app.mPackageName,
                                    app.mName,
                                    app.mIconUrl, app.mVersionName);
                            return;
                        }
                    }
                    // Fallback full download, also reached for updates without a patch and for
                    // downloads when the app has no data packages.
                    mTextProgressBar.setText(R.string.btn_pause);
                    downloadFile(mContext, 0,
                            app.mDownloadUrl, app.mSize, app.mPackageName,
                            app.mName, app.mIconUrl, app.mVersionName);
                    break;
                }
                // 暂停
                case UIConstants.CMD_DOWNLOAD_PAUSE: {
                    // Pause, continue and cancel need a known record; MSG_REFRESH is posted rather
                    // than refreshing inline, so the button redraws after this click handler
                    // returns.
                    if (mPackageInfos != null) {
                        mPackageInfos.pauseDownload(context);
                        mDownloadHandler
                                .sendEmptyMessage(MSG_REFRESH);
                    }
                    break;
                }
                // 继续
                case UIConstants.CMD_DOWNLOAD_CONTINUE: {
                    if (mPackageInfos != null) {
                        mPackageInfos.resumeDownload(context);
                        mDownloadHandler
                                .sendEmptyMessage(MSG_REFRESH);
                    }
                    break;
                }
                // 删除下载
                case UIConstants.CMD_DOWNLOAD_CANCEL: {
                    if (mPackageInfos != null) {
                        mPackageInfos.deleteDownload(context);
                        mDownloadHandler
                                .sendEmptyMessage(MSG_REFRESH);
                    }
                    break;
                }
                // 安装
                case UIConstants.CMD_INSTALL: {
                    // The record is re-read here instead of using mPackageInfos, so install acts
                    // on the state currently stored.
                    PackageInfos p = PackageInfos.getPackageInfo(context
                            .getContentResolver(), app.mPackageName);
                    if (p != null) {
                        GlobalUtil.startAppInstall(context, p);
                    }
                    break;
                }
                // 启动
                case UIConstants.CMD_LAUNCH: {
                    GlobalUtil.launchApp(context, app.mPackageName, app.mName);
                    break;
                }
            }
        }

        // Only downloads for this helper's own app get a callback, which refreshes the button once
        // the download id exists; downloads for other packages pass null and leave this UI alone.
        private void downloadFile(Context context, int dataPackageType,
                                  String downloadUrl, long totalBytes, String targetPackageName,
                                  String title, String icon, String versionName) {
            Helper.downloadFile(
                    context,
                    dataPackageType,
                    downloadUrl,
                    targetPackageName,
                    title,
                    totalBytes,
                    icon,
                    versionName,
                    (targetPackageName.equals(mApp.mPackageName)) ? new Helper.OnDownloadFileListener() {

                        @Override
                        public void onDownload(long downloadId,
                                               int dataPackageType) {
                            setupButtonStatus();
                        }
                    } : null);
        }
    };

    /**
     * Receives every command before it is executed, as the raw command constant taken from the
     * view tag.
     */
    public interface OnDownloadButtonClickListener {
        void onClick(int command);
    }


    private void changeButtonStyleToImport(Button btn) {
    }

    private void changeButtonStyleToCancel(Button btn) {
    }

    private void changeButtonStyleToUpdatePatch(Button btn) {
    }

    private void changeButtonStyleToNormal(Button btn) {
    }

    private void changeButtonStyleToLaunch(Button btn) {
    }

    /**
     * Drops pending handler messages and the observer so nothing redraws the views after teardown.
     */
    public void release() {
        mDownloadHandler.removeCallbacksAndMessages(null);
        if (mDownloadObserver != null) {
            mDownloadObserver.unregister();
            mDownloadObserver = null;
        }
        mTextProgressBar.setOnClickListener(null);
    }

    /**
     * 刷新下载进度显示
     */
    private void updateProgress() {
        // Works from mPackageInfos as last set; it does not re-query the record.
        PackageInfos packageInfos = mPackageInfos;
        if (mTextProgressBar == null)
            return;
        PackageState packageState = (packageInfos == null) ? PackageState.UNKNOW
                : packageInfos.getState();
        // downId stays -1 for non-downloading states or an empty cursor, and a value below 0 keeps
        // a new observer from being created.
        int downId = -1;
        switch (packageState) {
            case INSTALL_DOWNLOADING:
            case UPDATE_DOWNLOADING:
            case INSTALL_DOWNLOADING_PAUSED:
            case UPDATE_DOWNLOADING_PAUSED: {
                Cursor c = mContext.getContentResolver().query(
                        packageInfos.getDownloadUri(), DOWNLOAD_PROJECTION,
                        null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        downId = c.getInt(0);
                        long progress = c.getLong(1);
                        long total = c.getLong(2);
                        // The percentage is computed in long before the int cast, so large byte
                        // counts do not overflow; example: 30,000,000 of 120,000,000 bytes gives
                        // 25. A total of 0 or less shows 0.
                        mTextProgressBar.setProgress((total > 0) ? (int) (progress * 100 / total)
                                : 0);
                    }
                    c.close();
                }
                break;
            }
        }

        // The observer watches Downloads.CONTENT_URI plus the row id read from the cursor.
        Uri downUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downId);
        if (mDownloadObserver == null && downId >= 0) {
            mDownloadObserver = new DownloadProgressObserver(mContext,
                    mDownloadHandler, downUri);
            mDownloadObserver.register();
        } else if (mDownloadObserver != null) {
            if (!mDownloadObserver.mDownloadUri.equals(downUri)) {
                mDownloadObserver.unregister();
                mDownloadObserver = null;
                mDownloadObserver = new DownloadProgressObserver(mContext,
                        mDownloadHandler, downUri);
                mDownloadObserver.register();
            }
        }
    }

    /**
     * Re-registers a kept observer; does nothing when none exists, since
     * unregisterDownloadObserver discards it and only updateProgress creates a new one.
     */
    public void registerDownloadObserver() {
        if (mDownloadObserver != null) {
            mDownloadObserver.register();
        }
    }

    /**
     * Discards the observer rather than only detaching it, so progress updates return only after
     * the next setupButtonStatus call reaches updateProgress.
     */
    public void unregisterDownloadObserver() {
        if (mDownloadObserver != null) {
            mDownloadObserver.unregister();
            mDownloadObserver = null;
        }
    }

    /**
     * 下载观察
     */
    private static class DownloadProgressObserver extends ContentObserver {
        private final Context mContext;
        private final Handler mHandler;
        private final Uri mDownloadUri;
        /**
         * Guards register so the same observer is not added to the resolver twice.
         */
        private boolean mHasRegister;

        private void unregister() {
            mContext.getContentResolver().unregisterContentObserver(this);
            mHasRegister = false;
        }

        private void register() {
            if (!mHasRegister) {
                mContext.getContentResolver().registerContentObserver(
                        mDownloadUri, true, this);
                mHasRegister = true;
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
            }
        }

        public DownloadProgressObserver(Context context, Handler handler,
                                        Uri downloadUri) {
            // Change notifications are delivered through a Handler on the Looper of the thread
            // that creates the observer.
            super(new Handler());
            mContext = context;
            mHandler = handler;
            mDownloadUri = downloadUri;
        }
    }
}
