/*
 * Keeps two buttons and two progress bars in step with one app's install and download state, which
 * is read from a content provider. setupButtonStatus loads the PackageInfos row for the app's
 * package and gives each button its text, enabled flag and integer command tag. For download
 * states it calls updateProgress, which reads the download row, sets the percentage and watches
 * that row with a ContentObserver. Each change posts MSG_DOWNLOAD_PROGRESS to the handler, which
 * refreshes the progress and buttons again. Clicks read the button's tag and start, pause, resume,
 * cancel, install or launch; call release when the view goes away.
 */
package com.ralreria.android.ui.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.liqu.market.model.App;
import android.liqu.market.model.Patch;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.StringUtil;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.download.Downloads;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.view.TextProgressBar;
import com.ralreria.android.util.GlobalUtil;

import java.io.File;

public final class DProgressDownloadHelper {
	/**
	 * updateProgress reads these columns by position (0 id, 1 current bytes, 2 total bytes), so
	 * the order must not change.
	 */
	private static final String[] DOWNLOAD_PROJECTION = new String[3];
	static {
		DOWNLOAD_PROJECTION[0] = "_id";
		DOWNLOAD_PROJECTION[1] = "current_bytes";
		DOWNLOAD_PROJECTION[2] = "total_bytes";
	}

	private static final int MSG_DOWNLOAD_PROGRESS = 0x01;
	private static final int MSG_REFRESH = 0x02;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the helper, so every
	 * refresh it triggers runs there and may touch the views.
	 */
	private Handler mDownloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_PROGRESS:
				// Progress is read first because setupButtonStatus drops and rebuilds the
				// observer, and that rebuild happens through updateProgress.
				updateProgress();
				setupButtonStatus();
				break;

			case MSG_REFRESH:
				setupButtonStatus();
				break;
			}
		}
	};

	public static interface OnDownloadButtonClickListener {
		/**
		 * 点击回调
		 * 
		 * @param command
		 *            命令
		 */
		public void onClick(int command);
	}

	private Context mContext;
	private App mApp;

	/** 点击回调 */
	private OnDownloadButtonClickListener mClickListener;

	/** 显示下载进度的TextProgressBar */
	private TextProgressBar mTextProgressBar;
	/** 显示下载进度的ProgressBar */
	private TextProgressBar mProgressBar;

	/** 下载进度观察者(监听下载进程信息) */
	private DownloadProgressObserver mDownloadObserver;

	/** 显示操作类型的Button */
	private Button mDownloadButton;

	/** 显示操作类型的第二个Button */
	private Button mDownloadBtn;

	private ContentResolver mContentResolver;

	/** 下载信息 */
	private PackageInfos mPackageInfos;

	/**
	 * Both buttons share one click listener. No state is loaded here: until setupButtonStatus
	 * runs, the buttons carry no tag, so clicks do nothing.
	 */
	public DProgressDownloadHelper(Context context, App app, TextProgressBar textProgressBar, Button downloadButton,
			TextProgressBar progressBar, Button downloadButton2, OnDownloadButtonClickListener clickListener) {
		mContext = context;
		mApp = app;
		mClickListener = clickListener;
		mContentResolver = mContext.getContentResolver();

		mTextProgressBar = textProgressBar;
		mProgressBar = progressBar;
		mDownloadButton = downloadButton;
		mDownloadBtn = downloadButton2;

		mDownloadButton.setOnClickListener(mOnDownloadClickListener);
		mDownloadBtn.setOnClickListener(mOnDownloadClickListener);
	}

	public void setPackageInfos(PackageInfos packageInfos) {
		// The value is replaced by the next setupButtonStatus, which reads the row again.
		mPackageInfos = packageInfos;
	}

	/**
	 * 设置操作Button类型
	 */
	public void setupButtonStatus() {
		// 解除数据变化监听
		if (mDownloadObserver != null) {
			// Each refresh starts without an observer. updateProgress registers a new one only
			// while a download row exists.
			mDownloadObserver.unregister();
			mDownloadObserver = null;
		}

		// 获取下载信息
		PackageInfos pi = PackageInfos.getPackageInfo(mContext.getContentResolver(), mApp.mPackageName);

		// Cached for updateProgress and for the pause, continue and cancel commands.
		mPackageInfos = pi;

		PackageState state = null;

		if (pi != null) {
			state = pi.getState();
		}

		if (state == null) {
			// A missing row or state falls through to the installed-version check below, which
			// offers download, update or launch.
			state = PackageState.UNKNOW;
		}

		// 重置操作类型的Button
		mDownloadButton.setTag(null);
		// Tags and enabled flags are reset so a state change never leaves a stale command or a
		// disabled button behind.
		mDownloadButton.setEnabled(true);
		mDownloadBtn.setTag(null);
		mDownloadBtn.setEnabled(true);

		// 正在下载中
		if (state == PackageState.INSTALL_DOWNLOADING || state == PackageState.UPDATE_DOWNLOADING
				|| state == PackageState.INSTALL_DOWNLOADING_PAUSED || state == PackageState.UPDATE_DOWNLOADING_PAUSED) {
			// pi cannot be null here, because a download state only comes from a non-null row.
			if (pi.getDownloadUri() != null) {
				updateProgress();
			}

			if (state == PackageState.INSTALL_DOWNLOADING || state == PackageState.UPDATE_DOWNLOADING) {
				mDownloadButton.setText(R.string.btn_pause);
				mDownloadButton.setTag(UIConstants.CMD_DOWNLOAD_PAUSE);
				mDownloadBtn.setText(R.string.btn_pause);
				mDownloadBtn.setTag(UIConstants.CMD_DOWNLOAD_PAUSE);
			} else if (state == PackageState.INSTALL_DOWNLOADING_PAUSED || state == PackageState.UPDATE_DOWNLOADING_PAUSED) {
				mDownloadButton.setText(R.string.btn_continue);
				mDownloadButton.setTag(UIConstants.CMD_DOWNLOAD_CONTINUE);
				mDownloadBtn.setText(R.string.btn_continue);
				mDownloadBtn.setTag(UIConstants.CMD_DOWNLOAD_CONTINUE);
			}
		} else {
			/** 清除进度条 */
			mTextProgressBar.setProgress(0);
			mProgressBar.setProgress(0);

			/** 已下载的包文件不存在时设置为未下载 */
			if (state == PackageState.UPDATE_WAIT || state == PackageState.INSTALL_WAIT) {
				// A row that waits for install but whose file is gone is deleted and treated as
				// unknown, so the button offers download or update again.
				File pkgFile = pi.getDownloadedFile(mContentResolver);

				/** 文件不存在 */
				if (pkgFile == null || !pkgFile.exists()) {
					state = PackageState.UNKNOW;

					// 删除无效的下载信息
					pi.deletePackageInfo(mContentResolver, false);
				}
			}

			if (state == PackageState.UPDATE_WAIT || state == PackageState.INSTALL_WAIT) {
				mDownloadButton.setText(R.string.btn_install);
				mDownloadButton.setTag(UIConstants.CMD_INSTALL);
				mDownloadBtn.setText(R.string.btn_install);
				mDownloadBtn.setTag(UIConstants.CMD_INSTALL);
			} else if (state == PackageState.INSTALLING || state == PackageState.UPDATING) {
				mDownloadButton.setText(R.string.btn_installing);
				mDownloadButton.setEnabled(false);
				mDownloadBtn.setText(R.string.btn_installing);
				mDownloadBtn.setEnabled(false);
			} else if (state == PackageState.UNINSTALLING) {
				mDownloadButton.setText(R.string.btn_uninstalling);
				mDownloadButton.setEnabled(false);
				mDownloadBtn.setText(R.string.btn_uninstalling);
				mDownloadBtn.setEnabled(false);
			} else {
				// A positive version code counts as installed. For example, installed 5 and
				// offered 7 gives update; installed 7 and offered 7 gives launch.
				int versionCode = ApkUtil.getVersionCode(mContext, mApp.mPackageName);

				if (versionCode > 0) {
					if (mApp.mVersionCode > versionCode) {
						mDownloadButton.setText(R.string.btn_update);
						mDownloadBtn.setText(R.string.btn_update);

						// Both buttons get the update command.
						mDownloadButton.setTag(UIConstants.CMD_UPDATE);
						mDownloadBtn.setTag(UIConstants.CMD_UPDATE);
					} else {
						// For the market's own package the button says installed but has no tag,
						// so a click does nothing.
						if (StringUtil.equals(mApp.mPackageName, MarketConstants.PACKAGE_NAME)) {
							mDownloadButton.setText(R.string.btn_installed);

							mDownloadBtn.setText(R.string.btn_installed);
						} else {
							mDownloadButton.setText(R.string.btn_launch);
							mDownloadButton.setTag(UIConstants.CMD_LAUNCH);

							mDownloadBtn.setText(R.string.btn_launch);
							mDownloadBtn.setTag(UIConstants.CMD_LAUNCH);
						}
					}
				} else {
					mDownloadButton.setTag(UIConstants.CMD_DOWNLOAD_START);
					mDownloadButton.setText(R.string.download);

					mDownloadBtn.setTag(UIConstants.CMD_DOWNLOAD_START);
					mDownloadBtn.setText(R.string.download);
				}

				// An empty download URL overrides the text chosen above and disables both buttons,
				// even when the app is installed.
				if (StringUtil.isEmpty(mApp.mDownloadUrl)) {
					mDownloadButton.setText("暂无下载");
					mDownloadButton.setEnabled(false);
					mDownloadBtn.setText("暂无下载");
					mDownloadBtn.setEnabled(false);
				}
			}

		}
	}

	public void release() {
		// Drops pending progress and refresh messages so no refresh runs after the owner is gone.
		mDownloadHandler.removeCallbacksAndMessages(null);
		if (mDownloadObserver != null) {
			mDownloadObserver.unregister();
			mDownloadObserver = null;
		}
	}

	/**
	 * 下载信息变化回调
	 */
	private static class DownloadProgressObserver extends ContentObserver {
		private final Context mContext;
		private final Handler mHandler;
		private final Uri mDownloadUri;
		/**
		 * Guards register so repeated calls add only one registration.
		 */
		private boolean mHasRegister;

		private void unregister() {
			mContext.getContentResolver().unregisterContentObserver(this);
			// The flag is cleared so a later register call can add the observer again.
			mHasRegister = false;
		}

		private void register() {
			if (!mHasRegister) {
				// With notifyForDescendants set to true, changes under the row URI also trigger
				// onChange.
				mContext.getContentResolver().registerContentObserver(mDownloadUri, true, this);
				mHasRegister = true;
			}
		}

		@Override
		public void onChange(boolean selfChange) {
			if (mHandler != null) {
				// onChange only posts a message, and the handler does the cursor query and view
				// updates on its own looper.
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
			}
		}

		public DownloadProgressObserver(Context context, Handler handler, Uri downloadUri) {
			// This Handler is only where the resolver delivers onChange, which differs from
			// mHandler, the one that receives the messages.
			super(new Handler());

			this.mContext = context;
			this.mHandler = handler;
			this.mDownloadUri = downloadUri;
		}
	}

	/**
	 * 更新下载进度信息
	 */
	private void updateProgress() {
		PackageInfos pi = mPackageInfos;

		TextProgressBar p1 = mTextProgressBar;

		TextProgressBar p2 = mProgressBar;

		// Without both bars there is nothing to draw, and no observer is set up either.
		if ((p1 == null) || (p2 == null)) {
			return;
		}

		PackageState state = pi == null ? PackageState.UNKNOW : pi.getState();

		int id = -1;

		Uri uri;

		switch (state) {
		case INSTALL_DOWNLOADING:
		case UPDATE_DOWNLOADING:
		case INSTALL_DOWNLOADING_PAUSED:
		case UPDATE_DOWNLOADING_PAUSED:
			// In these cases pi is non-null, since the state came from it.
			final Cursor dcursor = mContext.getContentResolver().query(pi.getDownloadUri(), DOWNLOAD_PROJECTION,
					null, null, null);

			if (dcursor != null) {
				if (dcursor.moveToFirst()) {
					id = dcursor.getInt(0);

					long current = dcursor.getLong(1);

					long total = dcursor.getLong(2);

					int progress = 0;

					if (total > 0) {
						// Multiplying before dividing keeps the precision, e.g. 512000 of 2048000
						// bytes gives 25. A total of 0 or less leaves progress at 0.
						progress = (int) (current * 100 / total);
					}

					p1.setProgress(progress);

					p2.setProgress(progress);
				}

				dcursor.close();
			}

		default:
			// The download cases fall through to here, so uri ends with the queried row id. Other
			// states keep id at -1.
			uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		}

		// 注册监听
		if (mDownloadObserver == null && id >= 0) {
			// An observer is created only for a real row id, which is zero or more.
			mDownloadObserver = new DownloadProgressObserver(mContext, mDownloadHandler, uri);

			mDownloadObserver.register();
		} else if (mDownloadObserver != null && !mDownloadObserver.mDownloadUri.equals(uri)) {
			// When the download row changes, the old observer is removed before a new one watches
			// the new URI.
			mDownloadObserver.unregister();

			mDownloadObserver = null;

			mDownloadObserver = new DownloadProgressObserver(mContext, mDownloadHandler, uri);

			mDownloadObserver.register();
		}
	}

	/**
	 * 注册下载观察者
	 */
	public void registerDownloadObserver() {
		if (mDownloadObserver != null) {
			// This only re-registers an existing observer. After unregisterDownloadObserver it is
			// null, so nothing is watched until the next setupButtonStatus.
			mDownloadObserver.register();
		}
	}

	/**
	 * 反注册下载观察者
	 */
	public void unregisterDownloadObserver() {
		if (mDownloadObserver != null) {
			mDownloadObserver.unregister();

			mDownloadObserver = null;
		}
	}

	/**
	 * 下载事件监听器
	 */
	protected View.OnClickListener mOnDownloadClickListener = new View.OnClickListener() {
		/**
		 * 下载事件监听器
		 * 
		 * @param v
		 *            View
		 */
		@Override
		public void onClick(View v) {
			// The tag is the command set by setupButtonStatus. States without a command leave it
			// null and the click is ignored.
			Integer command = (Integer) v.getTag();

			if (command == null) {
				return;
			}

			handleCommand(v.getContext(), command, mApp, true, true);
		}

		/**
		 * 操作类型处理
		 * 
		 * @param c
		 *            Context
		 * @param cmd
		 *            命令
		 * @param app
		 *            应用程序
		 * @param canShowMsgBox
		 *            未使用
		 * @param usePatch
		 *            升级时允许下载补丁
		 */
		private void handleCommand(Context c, int cmd, App app, boolean canShowMsgBox, boolean usePatch) {
			if (mClickListener != null) {
				// The listener hears every command before it runs, including ones that then do
				// nothing because no row is cached.
				mClickListener.onClick(cmd);
			}

			switch (cmd) {
			case UIConstants.CMD_DOWNLOAD_START:
			case UIConstants.CMD_UPDATE:
				// An update with a known patch downloads the patch URL and size as type 2.
				// Otherwise the full package is downloaded as type 0.
				if (usePatch && cmd == UIConstants.CMD_UPDATE
						&& Helper.getPatch(mContext, app.mPackageName) != null) {
					Patch pi = Helper.getPatch(mContext, app.mPackageName);

					downloadFile(mContext, 2, pi.mDownUrl, pi.mSize, app.mPackageName, app.mName,
							app.mIconUrl, app.mVersionName);
				} else {
					downloadFile(mContext, 0, app.mDownloadUrl, app.mSize, app.mPackageName,
							app.mName, app.mIconUrl, app.mVersionName);
				}
				break;

			case UIConstants.CMD_DOWNLOAD_PAUSE:
				if (mPackageInfos != null) {
					mPackageInfos.pauseDownload(c);

					// The refresh is posted, so the buttons are rebuilt from the row after this
					// click returns.
					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}

				break;

			case UIConstants.CMD_DOWNLOAD_CONTINUE:
				if (mPackageInfos != null) {
					mPackageInfos.resumeDownload(c);

					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}

				break;

			case UIConstants.CMD_DOWNLOAD_CANCEL:
				if (mPackageInfos != null) {
					mPackageInfos.deleteDownload(c);

					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}

				break;

			case UIConstants.CMD_INSTALL:
				// The row is read fresh here rather than from the cached mPackageInfos.
				final PackageInfos pid2 = PackageInfos.getPackageInfo(c.getContentResolver(), app.mPackageName);

				if (pid2 != null) {
					GlobalUtil.startAppInstall(c, pid2);
				}

				break;

			case UIConstants.CMD_LAUNCH:
				GlobalUtil.launchApp(c, app.mPackageName, app.mName);

				break;
			}
		}

		/**
		 * 从net下载下载文件
		 * 
		 * @param context
		 *            Activity/Context
		 * @param downloadType
		 *            下载类型
		 * @param downloadURI
		 *            下载地址
		 * @param packageSize
		 *            下载包大小
		 * @param packageName
		 *            下载包名称
		 * @param title
		 *            标题
		 * @param iconURI
		 *            图标地址
		 */
		private void downloadFile(Context context, int downloadType, String downloadURI, long packageSize,
				String packageName, String title, String iconURI, String versionName) {
			// A callback is passed only when the package is this helper's app, so the buttons
			// refresh once the download request returns.
			Helper.downloadFile(context, downloadType, downloadURI, packageName, title, packageSize, iconURI, versionName,
					packageName.equals(mApp.mPackageName) ? new Helper.OnDownloadFileListener() {
						@Override
						public void onDownload(long result, int downloadType) {
							setupButtonStatus();
						}
					} : null);
		}
	};

	private void changeButtonStyleToNormal(Button button) {

	}

	private void changeButtonStyleToUpdatePatch(Button button) {

	}

	private void changeButtonStyleToCancel(Button button) {
	}

	private void changeButtonStyleToImport(Button button) {
	}

}
