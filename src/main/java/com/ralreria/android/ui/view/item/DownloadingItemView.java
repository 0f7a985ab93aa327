/*
 * Shows one unfinished download as a row with progress, and turns taps into pause, resume, restart
 * or cancel. setData stores the download id and the failure reason, draws the icon, sizes and
 * percentage, and setButton maps the status to a command tag on the operate button. A click
 * listener and a touch listener read that tag and mDownloadId when the event happens. Each looks
 * up the PackageInfos record for the download's content URI and acts through that record when it
 * exists, or through DownloadManager when it does not. Cancel is sent as a local broadcast
 * carrying the id.
 */
package com.ralreria.android.ui.view.item;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.liqucn.util.FileUtil;
import android.liqucn.util.LQLog;
import android.liqucn.util.NetworkUtil;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.R;
import com.ralreria.android.Settings;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.download.DownloadManager;
import com.ralreria.android.download.Downloads;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.ui.util.UIConstants;

public class DownloadingItemView extends BaseManageItemView {
	/**
	 * The id of the download currently bound. It is appended to Downloads.CONTENT_URI for record
	 * lookups and passed to every download command.
	 */
	private long mDownloadId;
	/**
	 * Stored by setData and read only by restartDownload, where one value turns a retry into a
	 * resume.
	 */
	private int mReason;
	private TextView mHeaderTextView;
	private TextView mProgressTextView;
	private ProgressBar mProgressBar;
	private Button mOperateButton;
	private Button mRemoveButton;
	private DownloadManager mDownloadManager;
	private ImageCache.OnIconLoadCompleteListener mIconListener;

	/**
	 * Handles remove, retry, and any continue or pause click that the touch listener did not
	 * consume. A view with no tag does nothing.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer tag = (Integer) v.getTag();
			if (tag == null) {
				return;
			}
			// The record is queried on every tap, before the tag is checked, and it may be null.
			// Each helper below checks for null and falls back to mDownloadManager.
			PackageInfos packageInfos = PackageInfos.getPackageInfoByDownload(
					getContext().getContentResolver(),
					ContentUris.withAppendedId(
							Downloads.CONTENT_URI, mDownloadId));
			// Tags: 8196 continue, 8193 pause, 8195 retry, 8197 remove
			if (tag == UIConstants.CMD_DOWNLOAD_CONTINUE) {
				handlerResumeDownload(mDownloadId, packageInfos);
			} else if (tag == UIConstants.CMD_DOWNLOAD_PAUSE) {
				pauseDownload(mDownloadId, packageInfos);
			} else if (tag == UIConstants.CMD_DOWNLOAD_RESTART) {
				handleRestartDownload(mDownloadId, packageInfos);
			} else if (tag == UIConstants.CMD_DOWNLOAD_CANCEL) {
				// Cancelling is left to the receiver of this broadcast; only the download id is
				// sent.
				Intent intent = new Intent("liqu.intent.action.DOWNLOAD_CANCEL");
				intent.putExtra("extra_id", mDownloadId);
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
						intent);
			}
		}

		// Every branch ends by calling resumeDownload. The storage and network checks only choose
		// which warning toast appears, if any. For example, an "sdcard" download path with no
		// media mounted shows the no-sdcard toast and still resumes.
		private void handlerResumeDownload(long downloadID,
				PackageInfos packageInfos) {
			if (StringUtil.equals(
					Settings.getInstance(getContext()).getDownloadPath(),
					"sdcard")) {
				if (!GlobalUtil.isExternalMediaMounted()) {
					GlobalUtil.shortToast(getContext(),
							R.string.toast_download_no_sdcard);
					resumeDownload(downloadID, packageInfos);
				} else {
					if (!NetworkUtil.isNetworkAvailable(getContext())) {
						GlobalUtil.shortToast(getContext(),
								R.string.toast_download_no_network);
					}
					resumeDownload(downloadID, packageInfos);
				}
			} else {
				if (!NetworkUtil.isNetworkAvailable(getContext())) {
					GlobalUtil.shortToast(getContext(),
							R.string.toast_download_no_network);
				}
				resumeDownload(downloadID, packageInfos);
			}

		}

		// Commands go through the package record when the download has one, and straight to
		// DownloadManager otherwise.
		private void resumeDownload(long downloadID, PackageInfos packageInfos) {
			if (packageInfos == null) {
				mDownloadManager.resumeDownload(downloadID);
			} else {
				packageInfos.resumeDownload(getContext(), downloadID);
			}
		}

		private void pauseDownload(long downloadID, PackageInfos packageInfos) {
			if (packageInfos == null) {
				mDownloadManager.pauseDownload(downloadID);
			} else {
				packageInfos.pauseDownload(getContext(), downloadID);
			}
		}

		// When mReason is 1006, retry resumes the existing download instead of restarting it.
		private void restartDownload(long downloadID, PackageInfos packageInfos) {
			if (mReason == 1006) {
				resumeDownload(downloadID, packageInfos);
			} else {
				// Any exception from restarting is logged and swallowed, so a failed retry never
				// reaches the click handler.
				try {
					if (packageInfos == null) {
						mDownloadManager.restartDownload(downloadID);
					} else {
						packageInfos.restartDownload(getContext(), downloadID);
					}
				} catch (Exception e) {
					LQLog.logE(e.toString(), e);
				}
			}
		}

		// Uses the same toast-then-act pattern as handlerResumeDownload, but ends in
		// restartDownload, so the reason check applies after the warnings.
		private void handleRestartDownload(long downloadID,
				PackageInfos packageInfos) {
			if (StringUtil.equals(
					Settings.getInstance(getContext()).getDownloadPath(),
					"sdcard")) {
				if (!GlobalUtil.isExternalMediaMounted()) {
					GlobalUtil.shortToast(getContext(),
							R.string.toast_download_no_sdcard);
					restartDownload(downloadID, packageInfos);
				} else {
					if (!NetworkUtil.isNetworkAvailable(getContext())) {
						GlobalUtil.shortToast(getContext(),
								R.string.toast_download_no_network);
					}
					restartDownload(downloadID, packageInfos);
				}
			} else {
				if (!NetworkUtil.isNetworkAvailable(getContext())) {
					GlobalUtil.shortToast(getContext(),
							R.string.toast_download_no_network);
				}
				restartDownload(downloadID, packageInfos);
			}
		}
	};

	public DownloadingItemView(Context context,
			ImageCache.OnIconLoadCompleteListener iconListener) {
		super(context);
		// The icon listener and the download manager are assigned before setupViews. setData and
		// the button listeners use them later.
		this.mIconListener = iconListener;
		mDownloadManager = DownloadManager.getInstance(context);
		setupViews();
	}

	@Override
	protected void setupViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.downloading_item,
				this);
		super.setupViews();
		mHeaderTextView = (TextView) findViewById(R.id.download_header);
		mProgressTextView = (TextView) findViewById(R.id.progress_text);
		mProgressBar = (ProgressBar) findViewById(R.id.download_progressbar);
		mOperateButton = (Button) findViewById(R.id.operation_button);
		mOperateButton.setOnClickListener(mOnClickListener);
		// Pause and continue act on touch-down and consume the touch, so one tap takes only that
		// path. Other tags return false, which leaves the click event free to fire.
		mOperateButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is handled. The provider query runs on every press, even when
				// the tag turns out to be null.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Integer tag = (Integer) v.getTag();
					PackageInfos packageInfos = PackageInfos
							.getPackageInfoByDownload(getContext()
									.getContentResolver(), ContentUris
									.withAppendedId(
											Downloads.CONTENT_URI,
											mDownloadId));
					if (tag == null) {
						return false;
					}
					if (tag == UIConstants.CMD_DOWNLOAD_CONTINUE) {
						if (StringUtil.equals(Settings.getInstance(
								getContext()).getDownloadPath(),
								"sdcard")) {
							if (!GlobalUtil.isExternalMediaMounted()) {
								GlobalUtil
										.shortToast(getContext(),
												R.string.toast_download_no_sdcard);
								resumeDownload(mDownloadId, packageInfos);
							} else {
								if (!NetworkUtil.isNetworkAvailable(getContext())) {
									GlobalUtil.shortToast(getContext(),
											R.string.toast_download_no_network);
								}
								resumeDownload(mDownloadId, packageInfos);
							}
						} else {
							if (!NetworkUtil.isNetworkAvailable(getContext())) {
								GlobalUtil.shortToast(getContext(),
										R.string.toast_download_no_network);
							}
							resumeDownload(mDownloadId, packageInfos);
						}
					} else if (tag == UIConstants.CMD_DOWNLOAD_PAUSE) {
						pauseDownload(mDownloadId, packageInfos);
					}
					return tag == UIConstants.CMD_DOWNLOAD_CONTINUE || tag == UIConstants.CMD_DOWNLOAD_PAUSE;
				}
				return false;
			}

			// These helpers repeat the click listener's routing, because that listener's methods
			// are private to its anonymous class.
			private void resumeDownload(long downloadID,
					PackageInfos packageInfos) {
				if (packageInfos == null) {
					mDownloadManager.resumeDownload(downloadID);
				} else {
					packageInfos.resumeDownload(getContext(), downloadID);
				}
			}

			private void pauseDownload(long downloadID,
					PackageInfos packageInfos) {
				if (packageInfos == null) {
					mDownloadManager.pauseDownload(downloadID);
				} else {
					packageInfos.pauseDownload(getContext(), downloadID);
				}
			}

		});
		mRemoveButton = (Button) findViewById(R.id.remove_button);
		// The remove button's text is set once here. setButton only changes its tag on each bind.
		mRemoveButton.setText(R.string.btn_delete);
		mRemoveButton.setOnClickListener(mOnClickListener);
	}

	public void setData(int index, long id, String title, String iconUrl,
			Drawable defaultIcon, long totalBytes, long currentBytes,
			int status, int reason, boolean showHeaderText, String headerText) {
		mDownloadId = id;
		mReason = reason;
		// ImageCache is given mIconListener along with the URL. If it returns no drawable, the
		// default icon is shown in the meantime.
		Drawable iconDrawable = ImageCache
				.get(getContext(), iconUrl, mIconListener);
		if (iconDrawable == null) {
			iconDrawable = defaultIcon;
		}
		mIconImageView.setImageDrawable(iconDrawable);
		mTitleTextView.setText(title);
		// The size shows as "current/total", each part formatted by FileUtil.formatFileSize.
		mSizeTextView.setText(FileUtil.formatFileSize(currentBytes) + "/"
				+ FileUtil.formatFileSize(totalBytes));
		int progress = 0;
		// A total of zero or less, such as an unknown size, shows 0% and avoids dividing by zero.
		if (totalBytes <= 0) {
			progress = 0;
		} else {
			// The multiplication is done in long before the cast, and the division truncates. For
			// example, 524288 of 2097152 bytes gives 52428800 / 2097152 = 25, and 1999 of 2000
			// gives 99, not 100.
			progress = (int) ((currentBytes * 100) / totalBytes);
		}
		mProgressBar.setProgress(progress);
		mProgressTextView.setText(progress + "%");
		setButton(status);
		if (showHeaderText) {
			ViewUtil.setViewVisibility(mHeaderTextView, View.VISIBLE);
			mHeaderTextView.setText(headerText);
		} else {
			ViewUtil.setViewVisibility(mHeaderTextView, View.GONE);
		}
	}

	private void setButton(int status) {
		// Running and queued downloads both offer Pause, and errors offer Retry. Every other
		// status offers Continue, and only that branch switches the button to the import style.
		if (DownloadManager.isDownloadRunning(status)) {
			mOperateButton.setText(R.string.btn_pause);
			mOperateButton.setTag(UIConstants.CMD_DOWNLOAD_PAUSE);
		} else if (DownloadManager.isDownloadError(status)) {
			mOperateButton.setText(R.string.btn_retry);
			mOperateButton.setTag(UIConstants.CMD_DOWNLOAD_RESTART);
		} else if (DownloadManager.isDownloadQueue(status)) {
			mOperateButton.setText(R.string.btn_pause);
			mOperateButton.setTag(UIConstants.CMD_DOWNLOAD_PAUSE);
		} else {
			mOperateButton.setText(R.string.btn_continue);
			mOperateButton.setTag(UIConstants.CMD_DOWNLOAD_CONTINUE);
			changeButtonStyleToImport(mOperateButton);
		}
		// The remove button always cancels, whatever the status.
		mRemoveButton.setTag(UIConstants.CMD_DOWNLOAD_CANCEL);
	}

}
