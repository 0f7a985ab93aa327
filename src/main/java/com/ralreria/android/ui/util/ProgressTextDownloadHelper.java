/*
 * Drives one app's download and install control, showing either a plain button or a text progress
 * bar depending on the package's recorded state and its installed version, and acts on taps.
 * setupButtonStatus reads the package record and sets visibility, label, style and an Integer
 * command tag on one of the two views. The shared click listener reads that tag back and runs the
 * matching command. While a download runs or is paused, updateProgress reads its byte counts and
 * keeps a content observer on that download row; the observer posts to mDownloadHandler, which
 * reruns updateProgress, while pause, resume and cancel post a refresh that reruns
 * setupButtonStatus.
 */
package com.ralreria.android.ui.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.liqu.market.model.App;
import android.liqu.market.model.App.DataPackage;
import android.liqu.market.model.Patch;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.download.Downloads;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.dialog.DataPackageDialog;
import com.ralreria.android.ui.util.Helper.OnDownloadFileListener;
import com.ralreria.android.ui.view.TextProgressBar;
import com.ralreria.android.util.GlobalUtil;

import java.io.File;

public final class ProgressTextDownloadHelper {

	/**
	 * Message codes for mDownloadHandler: progress changes come from the observer, and full status
	 * rebuilds follow a pause, resume or cancel.
	 */
	private static final int MSG_DOWNLOAD_PROGRESS = 0x01;
	private static final int MSG_REFRESH = 0x02;

	private Context mContext;
	private App mApp;
	/**
	 * Optional; it is told every command id before the command runs.
	 */
	private OnDownloadButtonClickListener mClickListener;
	private ContentResolver mContentResolver;

	/**
	 * Package record read by the pause, resume and cancel commands and by updateProgress;
	 * setupButtonStatus replaces it with a fresh lookup on each call.
	 */
	private PackageInfos mPackageInfos;
	private Button mDownloadButton;
	private TextProgressBar mTextProgressBar;
	/**
	 * At most one observer is held at a time; it is unregistered and replaced when the watched
	 * download row changes.
	 */
	private DownloadProgressObserver mDownloadObserver;

	public interface OnDownloadButtonClickListener {

		/**
		 * Receives the raw command id from the tapped view's tag, including ids the helper itself
		 * ignores.
		 */
		public void onClick(int commandId);

	}

	/**
	 * Both views share one listener, so whichever view is visible dispatches by its own tag.
	 */
	public ProgressTextDownloadHelper(Context context, App app, TextProgressBar textProgressBar, Button downloadButton,
			OnDownloadButtonClickListener onDownloadButtonClickListener) {
		mContext = context;
		mApp = app;
		mClickListener = onDownloadButtonClickListener;
		mContentResolver = context.getContentResolver();
		mTextProgressBar = textProgressBar;
		mTextProgressBar.setOnClickListener(mOnDownloadClickListener);
		mDownloadButton = downloadButton;
		mDownloadButton.setOnClickListener(mOnDownloadClickListener);
	}

	/**
	 * Only stores the record; the views do not change until setupButtonStatus or updateProgress
	 * runs.
	 */
	public void setPackageInfos(PackageInfos packageInfos) {
		mPackageInfos = packageInfos;
	}

	public void setupButtonStatus() {
		// The old observer is dropped first so that updateProgress can register one for the
		// current download, if there is one.
		if (mDownloadObserver != null) {
			mDownloadObserver.unregister();
			mDownloadObserver = null;
		}
		PackageInfos packageInfos = PackageInfos.getPackageInfo(mContext.getContentResolver(), mApp.mPackageName);
		mPackageInfos = packageInfos;
		PackageState state = null;
		if (packageInfos != null) {
			state = packageInfos.getState();
		}
		// A missing record or state is treated as UNKNOW, which falls through to the
		// installed-version check below.
		if (state == null) {
			state = PackageState.UNKNOW;
		}
		// Starts from the text bar being visible with no command; the branches below swap in the
		// button when the button holds the action.
		mDownloadButton.setVisibility(View.GONE);
		mTextProgressBar.setVisibility(View.VISIBLE);
		mTextProgressBar.setTag(null);
		mTextProgressBar.setEnabled(true);
		if (state == PackageState.INSTALL_DOWNLOADING || state == PackageState.UPDATE_DOWNLOADING
				|| state == PackageState.INSTALL_DOWNLOADING_PAUSED || state == PackageState.UPDATE_DOWNLOADING_PAUSED) {
			// Progress is read only when a download row exists; the label follows running versus
			// paused, so a tap sends pause or continue.
			if (packageInfos.getDownloadUri() != null) {
				updateProgress();
			}
			if (state == PackageState.INSTALL_DOWNLOADING || state == PackageState.UPDATE_DOWNLOADING) {
				mTextProgressBar.setText(R.string.btn_pause);
				mTextProgressBar.setTag(UIConstants.CMD_DOWNLOAD_PAUSE);
			} else if (state == PackageState.INSTALL_DOWNLOADING_PAUSED
					|| state == PackageState.UPDATE_DOWNLOADING_PAUSED) {
				mTextProgressBar.setText(R.string.btn_continue);
				mTextProgressBar.setTag(UIConstants.CMD_DOWNLOAD_CONTINUE);
			}
		} else {
			mTextProgressBar.setProgress(0);
			if (state == PackageState.UPDATE_WAIT || state == PackageState.INSTALL_WAIT) {
				// A waiting install whose file is gone is reset: the record is deleted and the
				// state is downgraded, so the install button is not shown.
				File downloadedFile = packageInfos.getDownloadedFile(mContentResolver);
				if (downloadedFile == null || !downloadedFile.exists()) {
					state = PackageState.UNKNOW;
					packageInfos.deletePackageInfo(mContentResolver, false);
				}
			}
			if (state == PackageState.UPDATE_WAIT || state == PackageState.INSTALL_WAIT) {
				mDownloadButton.setVisibility(View.VISIBLE);
				mTextProgressBar.setVisibility(View.GONE);
				mDownloadButton.setText(R.string.btn_install);
				mDownloadButton.setTag(UIConstants.CMD_INSTALL);
				changeButtonStyleToNormal(mDownloadButton);
			} else if (state == PackageState.INSTALLING || state == PackageState.UPDATING) {
				mTextProgressBar.setText(R.string.btn_installing);
				mTextProgressBar.setEnabled(false);
			} else if (state == PackageState.UNINSTALLING) {
				mTextProgressBar.setText(R.string.btn_uninstalling);
				mTextProgressBar.setEnabled(false);
			} else {
				// A version code above zero means the app is installed. For example, installed 5
				// with 7 offered shows the update button, while installed 7 with 7 offered goes on
				// to the launch and data-package checks.
				int versionCode = ApkUtil.getVersionCode(mContext, mApp.mPackageName);
				if (versionCode > 0) {
					if (mApp.mVersionCode > versionCode) {
						Patch patch = Helper.getPatch(mContext, mApp.mPackageName);
						if (patch == null) {
							mDownloadButton.setText(R.string.btn_update);
						} else {
							mDownloadButton.setText(R.string.btn_update);
						}
						mDownloadButton.setVisibility(View.VISIBLE);
						mDownloadButton.setTag(UIConstants.CMD_UPDATE);
						changeButtonStyleToImport(mDownloadButton);
						mTextProgressBar.setVisibility(View.GONE);
					} else {
						// The market app itself shows an installed label with no tag, so tapping
						// it does nothing.
						if (StringUtil.equals(mApp.mPackageName, MarketConstants.PACKAGE_NAME)) {
							mTextProgressBar.setText(R.string.btn_installed);
							changeButtonStyleToCancel(mDownloadButton);
						} else {
							// For apps with data packages, launch is offered only if some
							// package's unzip path exists under external storage; the early return
							// also skips the URL check below.
							if (mApp.mDataPackageList != null && mApp.mDataPackageList.size() > 0) {
								for (DataPackage dp : mApp.mDataPackageList) {
									if (StringUtil.isNotEmpty(dp.mUnzipPath)) {
										File unzipFile = new File(Environment.getExternalStorageDirectory(),
												dp.mUnzipPath);
										if (unzipFile.exists()) {
											mTextProgressBar.setText(R.string.btn_launch);
											mTextProgressBar.setTag(UIConstants.CMD_LAUNCH);
											return;
										}
									}
								}
								mDownloadButton.setVisibility(View.VISIBLE);
								mDownloadButton.setTag(UIConstants.CMD_DOWNLOAD_START);
								mDownloadButton.setText(R.string.btn_download_data);
								changeButtonStyleToNormal(mDownloadButton);
								mTextProgressBar.setVisibility(View.GONE);
							} else {
								mDownloadButton.setVisibility(View.VISIBLE);
								mTextProgressBar.setVisibility(View.GONE);
								mDownloadButton.setText(R.string.btn_launch);
								mDownloadButton.setTag(UIConstants.CMD_LAUNCH);
								changeButtonStyleToLaunch(mDownloadButton);
							}
						}
					}
				} else {
					mDownloadButton.setVisibility(View.VISIBLE);
					mDownloadButton.setTag(UIConstants.CMD_DOWNLOAD_START);
					mDownloadButton.setText(R.string.download);
					changeButtonStyleToNormal(mDownloadButton);
					mTextProgressBar.setVisibility(View.GONE);
				}

				// With no download URL the button is greyed out, given a fixed label and disabled,
				// overriding whatever label the branches above chose.
				if (StringUtil.isEmpty(mApp.mDownloadUrl)) {
					mDownloadButton.setBackgroundResource(R.drawable.list_btn_cancel);
					mDownloadButton.setText("暂无下载");
					mDownloadButton.setTextColor(mContext.getResources().getColor(R.color.list_btn_cancel_text));
					mDownloadButton.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Each style helper sets a background drawable and a matching text colour; callers set the
	 * label and the tag separately.
	 */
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

	/**
	 * Views with no tag, such as a disabled installing bar, are ignored; taps always allow both
	 * the data and the patch dialog.
	 */
	protected OnClickListener mOnDownloadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer commandId = (Integer) v.getTag();
			if (commandId == null) {
				return;
			}
			handleCommand(v.getContext(), commandId, mApp, true, true);
		}

		// Only downloads for this helper's own package get a callback, which rebuilds the control
		// once the download is queued.
		private void downloadFile(Context context, int downloadType, String downUrl, long size, String packageName,
				String name, String iconUrl, String version) {
			OnDownloadFileListener downloadFileListener = null;
			if (packageName.equals(mApp.mPackageName)) {
				downloadFileListener = new OnDownloadFileListener() {

					@Override
					public void onDownload(long downloadId, int downloadType) {
						setupButtonStatus();
					}
				};
			}
			Helper.downloadFile(context, downloadType, downUrl, packageName, name, size, iconUrl, version,
					downloadFileListener);
		}

		private void handleCommand(Context context, int commandId, final App app, boolean isNeedDataDialog,
				boolean isNeedPatchDialog) {
			// The listener is notified first, for every id, even when the command below ends up
			// doing nothing.
			if (mClickListener != null) {
				mClickListener.onClick(commandId);
			}
			PackageInfos packageInfos;
			switch (commandId) {
			case UIConstants.CMD_LAUNCH:
				GlobalUtil.launchApp(context, app.mPackageName, app.mName);
				break;
			case UIConstants.CMD_INSTALL:
				packageInfos = PackageInfos.getPackageInfo(context.getContentResolver(), app.mPackageName);
				if (packageInfos != null) {
					GlobalUtil.startAppInstall(context, packageInfos);
				}
				break;
			// Pause, resume and cancel act on the stored record, then post MSG_REFRESH so the
			// control is rebuilt from the new state after this click returns.
			case UIConstants.CMD_DOWNLOAD_PAUSE:
				if (mPackageInfos != null) {
					mPackageInfos.pauseDownload(context);
					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}
				break;
			case UIConstants.CMD_DOWNLOAD_CONTINUE:
				if (mPackageInfos != null) {
					mPackageInfos.resumeDownload(context);
					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}
				break;
			case UIConstants.CMD_DOWNLOAD_CANCEL:
				if (mPackageInfos != null) {
					mPackageInfos.deleteDownload(context);
					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}
				break;
			case UIConstants.CMD_UPDATE:
			case UIConstants.CMD_DOWNLOAD_START:
				// When the app has data packages, a chooser is shown instead: row 0 downloads the
				// app itself as type 0, and row n downloads data package n-1 as type 1, so a
				// choice of 2 uses mDataPackageList.get(1).
				if (isNeedDataDialog && app.mDataPackageList != null && app.mDataPackageList.size() > 0) {
					// 显示数据包下载对话框
					DataPackageDialog builder = new DataPackageDialog(mContext);
					builder.setApp(app);
					builder.setDataPackageList(app.mDataPackageList);
					builder.setPositiveButton(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mDownloadButton.setVisibility(View.GONE);
							mTextProgressBar.setVisibility(View.VISIBLE);
							mTextProgressBar.setText(R.string.btn_pause);
							if (which == 0) {
								downloadFile(mContext, 0, app.mDownloadUrl, app.mSize,
										app.mPackageName, app.mName, app.mIconUrl, app.mVersionName);
							} else {
								DataPackage dataPackage = app.mDataPackageList.get(which - 1);
								downloadFile(mContext, 1, dataPackage.mDownloadUrl,
										dataPackage.mSize, app.mPackageName, app.mName, app.mIconUrl, app.mVersionName);
							}
						}

					});
					builder.show();
					return;
				}
				// Only updates try a patch first; when a patch is found it is downloaded as type 2
				// and the full package is skipped.
				if (isNeedPatchDialog && commandId == UIConstants.CMD_UPDATE) {
					Patch patch = Helper.getPatch(mContext, app.mPackageName);
					if (patch != null) {
						// 有补丁时下载补丁包
						mDownloadButton.setVisibility(View.GONE);
						mTextProgressBar.setVisibility(View.VISIBLE);
						mTextProgressBar.setText(R.string.btn_pause);
						downloadFile(mContext, 2, patch.mDownUrl, patch.mSize, app.mPackageName,
								app.mName, app.mIconUrl, app.mVersionName);
						break;
					}
				}
				// 否则下载完整程序包
				mDownloadButton.setVisibility(View.GONE);
				// The view switches to a pause label before the download is queued, so the
				// progress bar shows right away; the full package uses type 0.
				mTextProgressBar.setVisibility(View.VISIBLE);
				mTextProgressBar.setText(R.string.btn_pause);
				downloadFile(mContext, 0, app.mDownloadUrl, app.mSize, app.mPackageName,
						app.mName, app.mIconUrl, app.mVersionName);
				break;
			// 下列操作在类Button中无实现
			case UIConstants.CMD_DELETE:
			case UIConstants.CMD_DOWNLOAD_RESTART:
				break;
			}
		}

	};

	/**
	 * Created with the no-argument constructor, so it runs on the creating thread's looper;
	 * observer notices and command refreshes both pass through it.
	 */
	private Handler mDownloadHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_PROGRESS:
				updateProgress();
				break;
			case MSG_REFRESH:
				setupButtonStatus();
				break;
			}
		}

	};

	/**
	 * Drops pending messages and the observer so that no later callback touches the views.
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
	 * Percent progress is (current*100)/total, so 512 of 2048 bytes gives 25; a total of zero or
	 * less leaves it at 0.
	 */
	private void updateProgress() {
		PackageInfos packageInfos = mPackageInfos;
		TextProgressBar textProgressBar = mTextProgressBar;
		if (textProgressBar == null) {
			return;
		}
		PackageState state;
		if (packageInfos == null) {
			state = PackageState.UNKNOW;
		} else {
			state = packageInfos.getState();
		}
		// Stays -1 when no download is running or paused, or when the query returns no row; in
		// that case no new observer is created.
		long downloadId = -1;

		switch (state) {
		case INSTALL_DOWNLOADING:
		case UPDATE_DOWNLOADING:
		case INSTALL_DOWNLOADING_PAUSED:
		case UPDATE_DOWNLOADING_PAUSED:
			// packageInfos is non-null here, because a null record maps to UNKNOW and takes the
			// default branch.
			Cursor cursor = mContext.getContentResolver().query(packageInfos.getDownloadUri(), DOWNLOAD_PROJECTION,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					downloadId = cursor.getInt(0);
					long currentBytes = cursor.getLong(1);
					long totalBytes = cursor.getLong(2);
					int progress = 0;
					if (totalBytes > 0) {
						progress = (int) ((currentBytes * 100) / totalBytes);
					}
					textProgressBar.setProgress(progress);
				}
				cursor.close();
			}
			break;
		default:
			break;
		}
		// The row URI is rebuilt from the queried id; an observer already held for a different URI
		// is swapped for one on this URI.
		Uri downloadUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadId);
		if (mDownloadObserver == null && downloadId >= 0) {
			mDownloadObserver = new DownloadProgressObserver(mContext, mDownloadHandler, downloadUri);
			mDownloadObserver.register();
		} else if (mDownloadObserver != null && !mDownloadObserver.mDownloadUri.equals(downloadUri)) {
			mDownloadObserver.unregister();
			mDownloadObserver = null;
			mDownloadObserver = new DownloadProgressObserver(mContext, mDownloadHandler, downloadUri);
			mDownloadObserver.register();
		}
	}

	/**
	 * Re-attaches the observer already held, if any; its own flag makes a repeated call do
	 * nothing.
	 */
	public void registerDownloadObserver() {
		if (mDownloadObserver != null) {
			mDownloadObserver.register();
		}
	}

	/**
	 * Unlike release, pending handler messages stay queued and the click listeners are kept.
	 */
	public void unregisterDownloadObserver() {
		if (mDownloadObserver != null) {
			mDownloadObserver.unregister();
			mDownloadObserver = null;
		}
	}

	/**
	 * Read by index in updateProgress: 0 is the row id, 1 the bytes so far, 2 the total bytes.
	 */
	private static final String[] DOWNLOAD_PROJECTION = { "_id", "current_bytes", "total_bytes" };

	/**
	 * Forwards every change on one download URI to the helper's handler as a progress message; it
	 * keeps no progress itself.
	 */
	private static class DownloadProgressObserver extends ContentObserver {

		private Handler mHandler;
		private Context mContext;
		private Uri mDownloadUri;
		/**
		 * Guards against registering twice; unregister clears it.
		 */
		private boolean mHasRegister;

		public DownloadProgressObserver(Context context, Handler handler, Uri downloadUri) {
			// The base class gets its own handler on the constructing thread, so onChange runs
			// there before it posts to the helper's handler.
			super(new Handler());
			mContext = context;
			mHandler = handler;
			mDownloadUri = downloadUri;
		}

		private void register() {
			if (mHasRegister) {
				LQLog.logD("download uri " + mDownloadUri + " has register progress observer.");
				return;
			}
			// notifyForDescendants is true, so changes to URIs beneath the row also trigger
			// onChange.
			mContext.getContentResolver().registerContentObserver(mDownloadUri, true, this);
			mHasRegister = true;
			LQLog.logD("register download uri " + mDownloadUri + " progress observer.");
		}

		private void unregister() {
			mContext.getContentResolver().unregisterContentObserver(this);
			mHasRegister = false;
			LQLog.logD("unregister download uri " + mDownloadUri + " progress observer.");
		}

		@Override
		public void onChange(boolean selfChange) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
			}
		}

	}
}
