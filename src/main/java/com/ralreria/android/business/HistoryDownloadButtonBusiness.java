/*
 * Drives one download or install button in a list row, together with its progress bar and
 * percentage text, from the stored package state of one app item. setViews wires the click and
 * attach listeners once, and setData is then called for each bind: it drops any old observer and
 * runs initViews, which chooses the button's text, style, enabled flag and an Integer command tag.
 * The click listener reads that tag to start, pause, resume, cancel, install or launch. While a
 * download is running or paused, updateProgress reads byte counts from the download provider and
 * registers a content observer, whose change events return through the handler to refresh the
 * progress or the whole adapter.
 */
package com.ralreria.android.business;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.model.Patch;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.download.Downloads;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.ui.util.UIConstants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class HistoryDownloadButtonBusiness {
    private static final int MSG_DOWNLOAD_PROGRESS = 1;
    private static final int MSG_REFRESH = 2;
    /**
     * Column order matters: updateProgress reads the id, current bytes and total bytes by index 0,
     * 1 and 2.
     */
    private static final String[] DOWNLOAD_PROJECTION = {"_id", "current_bytes", "total_bytes"};
    private Context mContext;
    private RecyclerView.Adapter mAdapter;
    private IItem mItem;
    private PackageInfos mPackageInfos;
    private ProgressBar mProgressBar;
    private TextView mSpeedTextView;
    private Button mDownloadButton;
    /**
     * Watches the current download row; updateProgress creates it once a download id is known, and
     * setData drops it so a rebound row stops watching the previous item's download.
     */
    private DownloadProgressObserver mDownloadObserver;
    /**
     * Last computed percentage, from 0 to 100 while current bytes do not exceed total bytes.
     */
    private double progress;
    /**
     * 是否要检查签名
     */
    private boolean mCheckSignature = false;
    /**
     * 是否使用增量更新
     */
    private boolean mCheckPatch = true;
    /**
     * 是否是历史版本
     */
    private boolean mIsHistory = false;

    public void setCheckSignature(boolean checkSignature) {
        mCheckSignature = checkSignature;
    }

    public void setHistory(boolean isHistory) {
        this.mIsHistory = isHistory;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created this object and view updates happen there; each message first sets isUpdate on the
     * item cast to App.
     */
    private Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ((App) getItem()).isUpdate = true;
            switch (msg.what) {
                case MSG_DOWNLOAD_PROGRESS:
                    // Sent by DownloadProgressObserver.onChange each time the watched download row
                    // changes.
                    updateProgress();
                    break;
                case MSG_REFRESH:
                    if (mAdapter != null) {
                        // Sent after pause, resume or cancel so every row rebinds and picks up the
                        // new state.
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    // 什么都不做
                    break;
            }
        }
    };

    public HistoryDownloadButtonBusiness(Context context) {
        mContext = context;
    }

    /**
     * Must be called before setData, because initViews uses the button without a null check; the
     * attach listener ties the observer's registration to the button's window lifetime.
     */
    public void setViews(ProgressBar progressBar, TextView speedTextView, Button downloadButton) {
        this.mProgressBar = progressBar;
        this.mSpeedTextView = speedTextView;
        this.mDownloadButton = downloadButton;
        if (downloadButton != null) {
            downloadButton.setOnClickListener(mOnDownloadClickListener);
            downloadButton.addOnAttachStateChangeListener(mOnAttachStateChangeListener);
        }
    }

    /**
     * The content resolver holds the observer, and through it this object and the screen, so it is
     * let go while the button is off the window (its screen closed) and taken up again when the
     * button comes back.
     */
    private final View.OnAttachStateChangeListener mOnAttachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (mDownloadObserver != null) {
                // register does nothing when already registered, so repeated attaches never
                // register twice.
                mDownloadObserver.register();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (mDownloadObserver != null) {
                mDownloadObserver.unregister();
            }
        }
    };

    /**
     * versionCode is compared with the item's version code: 0 or less shows Download, a lower
     * value shows Update, otherwise Launch (or Installed for the market itself). A null
     * packageInfos or a null state falls back to UNKNOW.
     */
    public void setData(RecyclerView.Adapter adapter, PackageInfos packageInfos, IItem item, int versionCode) {
        mItem = item;
        mPackageInfos = packageInfos;
        mAdapter = adapter;
        // The old observer is unregistered before rebinding so a recycled row does not keep
        // receiving the previous download's changes.
        if (mDownloadObserver != null) {
            mDownloadObserver.unregister();
            mDownloadObserver = null;
        }

        PackageState packageState = null;
        if (packageInfos != null) {
            packageState = packageInfos.getState();
        }
        if (packageState == null) {
            packageState = PackageState.UNKNOW;
        }
        initViews(packageState, versionCode);
    }

    private void initViews(PackageState packageState, int versionCode) {
        Button button = mDownloadButton;
        TextView speedTextView = mSpeedTextView;
        ProgressBar progressBar = mProgressBar;

        // Reset first because recycled buttons keep the tag and enabled flag from the previous
        // bind; a null tag makes a click do nothing.
        button.setTag(null);
        button.setEnabled(true);
        if (packageState == PackageState.INSTALL_DOWNLOADING
                || packageState == PackageState.UPDATE_DOWNLOADING
                || packageState == PackageState.INSTALL_DOWNLOADING_PAUSED
                || packageState == PackageState.UPDATE_DOWNLOADING_PAUSED) {
            // Progress is read only when a download URI is recorded; otherwise the percentage text
            // is cleared.
            if (mPackageInfos.getDownloadUri() != null) {
                updateProgress();
            } else {
                ViewUtil.setText(speedTextView, "");
            }

            if (packageState == PackageState.INSTALL_DOWNLOADING || packageState == PackageState.UPDATE_DOWNLOADING) {
                changeButtonStyleToNormal(button);
                button.setText(R.string.btn_pause);
                button.setTag(UIConstants.CMD_DOWNLOAD_PAUSE);
            } else if (packageState == PackageState.INSTALL_DOWNLOADING_PAUSED || packageState == PackageState.UPDATE_DOWNLOADING_PAUSED) {
                changeButtonStyleToImport(button);
                button.setText(R.string.btn_continue);
                button.setTag(UIConstants.CMD_DOWNLOAD_CONTINUE);
            }
        } else {
            // States outside downloading or paused show an empty bar.
            ViewUtil.setProgress(progressBar, 0);
            if (packageState == PackageState.UPDATE_WAIT || packageState == PackageState.INSTALL_WAIT) {
                // A waiting-to-install record whose file is gone is downgraded to UNKNOW and its
                // record deleted, so the row falls through to Download, Update or Launch instead
                // of offering Install.
                File file = mPackageInfos.getDownloadedFile(mContext.getContentResolver());
                if (file == null || !file.exists()) {
                    packageState = PackageState.UNKNOW;
                    // 删掉这个不存在的记录
                    mPackageInfos.deletePackageInfo(mContext.getContentResolver(), false);
                }
            }

            if (packageState == PackageState.UPDATE_WAIT || packageState == PackageState.INSTALL_WAIT) {
                changeButtonStyleToNormal(button);
                button.setText(R.string.btn_install);
                button.setTag(UIConstants.CMD_INSTALL);
                ViewUtil.setText(speedTextView, "");
            } else if (packageState == PackageState.INSTALLING
                    || packageState == PackageState.UPDATING) {
                changeButtonStyleToNormal(button);
                button.setText(R.string.btn_installing);
                // Installing and uninstalling leave the tag null and the button disabled.
                button.setEnabled(false);
            } else if (packageState == PackageState.UNINSTALLING) {
                changeButtonStyleToCancel(button);
                button.setText(R.string.btn_uninstalling);
                button.setEnabled(false);
            } else {
                ViewUtil.setText(speedTextView, "");
                // Example: versionCode 0 gives Download; item version 12 with 10 passed in gives
                // Update; 12 passed in gives Launch.
                if (versionCode <= 0) {
                    ViewUtil.setText(button, R.string.download);
                    changeButtonStyleToNormal(button);

                    button.setTag(UIConstants.CMD_DOWNLOAD_START);
                } else {
                    // History rows offer Download whatever version is passed in.
                    if (mIsHistory) {
                        ViewUtil.setText(button, R.string.download);
                        changeButtonStyleToNormal(button);

                        button.setTag(UIConstants.CMD_DOWNLOAD_START);
                    } else {
                        if (getVersionCode() > versionCode) {
                            ViewUtil.setText(button, R.string.btn_update);
                            // Update gets a separate style when the application holds a patch for
                            // this package name.
                            if (getPatch() == null) {
                                changeButtonStyleToImport(button);
                            } else {
                                changeButtonStyleToUpdatePatch(button);
                            }
                            button.setTag(UIConstants.CMD_UPDATE);
                        } else {
                            // 市场自身只显示已安装
                            if (StringUtil.equals(getPackageName(), MarketConstants.PACKAGE_NAME)) {
                                ViewUtil.setText(button, R.string.btn_installed);
                                changeButtonStyleToCancel(button);
                                mDownloadButton.setEnabled(false);
                            } else {
                                ViewUtil.setText(button, R.string.btn_launch);
                                changeButtonStyleToLaunch(button);
                                button.setTag(UIConstants.CMD_LAUNCH);
                            }
                        }
                    }
                }

                // Runs last so it overrides any label chosen above: a history version with an
                // empty file URL gets a disabled button with the delisted label.
                if (mIsHistory && StringUtil.isEmpty(((App) mItem).mFileUrl)) {//下架的历史版本
                    mDownloadButton.setBackgroundResource(R.drawable.list_btn_cancel);
                    mDownloadButton.setText("已下架");
                    mDownloadButton.setTextColor(mContext.getResources().getColor(R.color.list_btn_cancel_text));
                    mDownloadButton.setEnabled(false);
                }
            }
        }
    }

    private void changeButtonStyleToCancel(Button button) {
        button.setBackgroundResource(R.drawable.list_btn_cancel);
        button.setTextColor(mContext.getResources().getColor(R.color.list_btn_cancel_text));
    }

    private void changeButtonStyleToNormal(Button button) {
        button.setBackgroundResource(R.drawable.list_btn_normal);
        button.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
    }

    private void changeButtonStyleToImport(Button button) {
        button.setBackgroundResource(R.drawable.list_btn_import);
        button.setTextColor(mContext.getResources().getColor(R.color.colorImport));
    }

    private void changeButtonStyleToUpdatePatch(Button button) {
        button.setBackgroundResource(R.drawable.list_btn_update_patch);
        button.setTextColor(mContext.getResources().getColor(R.color.list_btn_import_text));
    }

    private void changeButtonStyleToLaunch(Button button) {
        button.setBackgroundResource(R.drawable.list_btn_launch);
        button.setTextColor(mContext.getResources().getColor(R.color.colorLaunch));
    }

    public Patch getPatch() {
        // The key comes from getPackageName, so history rows look up patches under their suffixed
        // name.
        return ((MarketApplication) mContext.getApplicationContext()).getPatch(getPackageName());
    }

    /**
     * Reads the download row, sets the bar and the percentage text, then makes sure the observer
     * watches that row. In states other than downloading or paused no query runs and downloadId
     * stays -1.
     */
    private void updateProgress() {
        PackageInfos packageInfos = mPackageInfos;
        ProgressBar progressBar = mProgressBar;
        TextView speedTextView = mSpeedTextView;
        PackageState packageState = packageInfos == null ? PackageState.UNKNOW : packageInfos.getState();

        int downloadId = -1;
        switch (packageState) {
            case INSTALL_DOWNLOADING:
            case UPDATE_DOWNLOADING:
            case INSTALL_DOWNLOADING_PAUSED:
            case UPDATE_DOWNLOADING_PAUSED: {
                final Cursor cursor = mContext.getContentResolver().query(packageInfos.getDownloadUri(), DOWNLOAD_PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        downloadId = cursor.getInt(0);
                        long curSize = cursor.getLong(1);
                        long totalSize = cursor.getLong(2);
                        // A total of 0 or less shows 0 instead of dividing by it.
                        if (totalSize <= 0) {
                            progress = 0;
                        } else {
                            // Example: 2,500,000 of 10,000,000 bytes gives 25.0, so the bar is set
                            // to 25 and the text reads 25.0%.
                            progress = (100L * curSize * 1.0d) / totalSize;
                        }
                        ViewUtil.setProgress(progressBar, (int) progress);
                        if (packageState == PackageState.INSTALL_DOWNLOADING_PAUSED
                                || packageState == PackageState.UPDATE_DOWNLOADING_PAUSED) {
                            // Paused downloads show their percentage only on history rows.
                            if (mIsHistory) {
                                ViewUtil.setText(speedTextView, new DecimalFormat("0.0").format(progress) + "%");
                            } else {
                                ViewUtil.setText(speedTextView, "");
                            }
                        } else {
                            // Running downloads show text only strictly between 0 and 100, so a
                            // download that has not started or has finished shows none.
                            if (progress > 0 && progress < 100) {
                                ViewUtil.setViewVisibility(speedTextView, View.VISIBLE);
                                ViewUtil.setText(speedTextView, new DecimalFormat("0.0").format(progress) + "%");
                            } else {
                                ViewUtil.setText(speedTextView, "");
                            }
                        }
                    }
                    // The cursor is closed whether or not it had a row.
                    cursor.close();
                }
                break;
            }
            default:
                break;
        }
        // The observed URI is the download provider's content URI with the row id appended.
        final Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadId);
        // Creates the first observer once a real id (0 or more) is known, or replaces the existing
        // one when the URI differs, so this object holds at most one observer.
        if (mDownloadObserver == null && downloadId >= 0) {
            mDownloadObserver = new DownloadProgressObserver(mContext, mDownloadHandler, uri);
            mDownloadObserver.register();
        } else if (mDownloadObserver != null && !mDownloadObserver.mDownloadUri.equals(uri)) {
            mDownloadObserver.unregister();
            mDownloadObserver = null;
            mDownloadObserver = new DownloadProgressObserver(mContext, mDownloadHandler, uri);
            mDownloadObserver.register();
        }
    }

    public IItem getItem() {
        return mItem;
    }

    private long getSize() {
        return getItem() instanceof App ? ((App) getItem()).mSize : 0;
    }

    private List<App.DataPackage> getDataPackageList() {
        return getItem() instanceof App ? ((App) getItem()).mDataPackageList : null;
    }

    public int getVersionCode() {
        return getItem() instanceof App ? ((App) getItem()).mVersionCode : -1;
    }

    public String getPackageName() {
        // History rows use the history package name plus an underscore plus the version code (a
        // name p at version 7 gives p_7), so each history version keeps its own package record;
        // non-App items give null.
        return getItem() instanceof App ? mIsHistory ? ((App) getItem()).mHPackageName + "_" + ((App) getItem()).mVersionCode : ((App) getItem()).mPackageName : null;
    }

    private String getDownloadUrl() {
        // History rows download from mFileUrl, other rows from mDownloadUrl.
        return getItem() instanceof App ? mIsHistory ? ((App) getItem()).mFileUrl : ((App) getItem()).mDownloadUrl : null;
    }

    private String getName() {
        return getItem() instanceof App ? ((App) getItem()).mName : null;
    }

    private String getIconUrl() {
        return getItem() instanceof App ? ((App) getItem()).mIconUrl : null;
    }

    private String getVersionName() {
        return getItem() instanceof App ? ((App) getItem()).mVersionName : null;
    }

    /**
     * Forwards each change to the watched download row to the handler as a progress message;
     * mHasRegister makes register idempotent and unregister clears it.
     */
    private static class DownloadProgressObserver extends ContentObserver {
        private final Context mContext;
        private final Handler mHandler;
        private final Uri mDownloadUri;
        private boolean mHasRegister;

        private void unregister() {
            mContext.getContentResolver().unregisterContentObserver(this);
            mHasRegister = false;
        }

        private void register() {
            if (!mHasRegister) {
                // Passing true for notifyForDescendants also reports changes to URIs below the
                // download URI.
                mContext.getContentResolver().registerContentObserver(mDownloadUri, true, this);
                mHasRegister = true;
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
            }
        }

        public DownloadProgressObserver(Context context, Handler handler, Uri downloadUri) {
            // The observer's own Handler delivers onChange on the looper of the thread that
            // constructs it.
            super(new Handler());
            mContext = context;
            mHandler = handler;
            this.mDownloadUri = downloadUri;
        }
    }

    protected View.OnClickListener mOnDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((App) getItem()).isUpdate = true;
            // The tag was set by initViews; null means the current state offers no action.
            final Integer tag = (Integer) v.getTag();
            if (tag == null) {
                return;
            }
            // Start and update both log an install analytics event; an update downloads the patch
            // with type 2 when patching is on and a patch exists, otherwise the full file with
            // type 0.
            if (tag == UIConstants.CMD_DOWNLOAD_START || tag == UIConstants.CMD_UPDATE) {
                MobclickAgent.onEvent(mContext, "install");
                if (mCheckPatch && tag == UIConstants.CMD_UPDATE && getPatch() != null) {
                    final Patch patch = getPatch();
                    downloadFile(v.getContext(), 2, patch.mDownUrl, patch.mSize);
                } else {
                    downloadFile(v.getContext(), 0, getDownloadUrl(), getSize());
                }
            } else if (tag == UIConstants.CMD_DOWNLOAD_PAUSE) {
                // 暂停
                if (mPackageInfos != null) {
                    mPackageInfos.pauseDownload(v.getContext());
                    mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
                }
            } else if (tag == UIConstants.CMD_DOWNLOAD_CONTINUE) {
                // 继续
                if (mPackageInfos != null) {
                    mPackageInfos.resumeDownload(v.getContext());
                    mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
                }
            } else if (tag == UIConstants.CMD_DOWNLOAD_CANCEL) {
                if (mPackageInfos != null) {
                    mPackageInfos.deleteDownload(v.getContext());
                    mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
                }
            } else if (tag == UIConstants.CMD_INSTALL) {
                // The record is looked up by package name at click time rather than taken from
                // mPackageInfos.
                final PackageInfos packageInfos = PackageInfos.getPackageInfo(v.getContext().getContentResolver(), getPackageName());
                if (packageInfos != null) {
                    GlobalUtil.startAppInstall(v.getContext(), packageInfos);
                }
            } else if (tag == UIConstants.CMD_LAUNCH) {
                // 启动应用
                GlobalUtil.launchApp(v.getContext(), getPackageName(), getName());
            }
        }
    };

    /**
     * Hands the item's metadata to Helper.downloadFile and refreshes the list in its callback; for
     * type 0 a negative download id shows the invalid-package toast instead, while other types
     * always refresh.
     */
    protected void downloadFile(Context context, int type, String downloadUrl, long size) {
        Helper.downloadFile(context, type, downloadUrl, getPackageName(), getName(), size, getIconUrl(), getVersionName(), new Helper.OnDownloadFileListener() {
            @Override
            public void onDownload(long downloadId, int type) {
                if (type == 0) {
                    if (downloadId >= 0) {
                        // 更新一下列表
                        ((App) getItem()).isUpdate = true;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        GlobalUtil.shortToast(mContext, R.string.toast_apk_invalid);
                    }
                } else {
                    ((App) getItem()).isUpdate = true;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
