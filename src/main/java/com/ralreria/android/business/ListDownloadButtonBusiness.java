/*
 * Drives one list row's action button, progress bar and speed text from a package's stored state
 * and its download record. setViews must run before setData, because setData uses the button
 * without a null check. setData picks the label, style and command tag, and the click listener
 * then acts on that tag. While a download row exists, a content observer on it posts
 * MSG_DOWNLOAD_PROGRESS to mDownloadHandler, which calls updateProgress to re-read the row. The
 * observer is dropped when setData rebinds the row and when the button leaves the window, and it
 * is registered again when the button reattaches.
 */
package com.ralreria.android.business;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.liqu.market.model.App;
import android.liqu.market.model.App.DataPackage;
import android.liqu.market.model.IItem;
import android.liqu.market.model.Patch;
import android.liqu.market.model.Ring;
import android.liqu.market.util.ApkUtil;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.download.Downloads;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.dialog.DataPackageDialog;
import com.ralreria.android.ui.dialog.NormalDialog;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.util.Helper.OnDownloadFileListener;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.ui.util.UIConstants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class ListDownloadButtonBusiness {
	/**
	 * Message codes for mDownloadHandler: MSG_DOWNLOAD_PROGRESS re-reads the download row, and
	 * MSG_REFRESH asks the adapter to rebind, which runs setData again.
	 */
	private static final int MSG_DOWNLOAD_PROGRESS = 1;
	private static final int MSG_REFRESH = 2;
	
	/**
	 * updateProgress reads these columns by position (0, 1, 2), so the order here must match those
	 * reads.
	 */
	private static final String[] DOWNLOAD_PROJECTION = new String[] {
        "_id",
        "current_bytes",
        "total_bytes"
    };
	
	private Context mContext;
	private PackageInfos mPackageInfos;
	private IItem mItem;
	private ProgressBar mProgressBar;
	private TextView mSpeedTextView;
	private Button mDownloadButton;
	/**
	 * The signature check is off by default, while the patch and data package checks are on. All
	 * three are read only in the click listener.
	 */
	private boolean mCheckSignature = false;
	private boolean mCheckPatch = true;
	private boolean mCheckDataPackage = true;
	private DownloadProgressObserver mDownloadObserver;
	/**
	 * The last percentage from updateProgress, from 0 to 100 as a double, kept so that the
	 * displayed text and the bar share one value.
	 */
	private double progress;
	private BaseAdapter<IItem> mAdapter;
	/**
	 * When set, getPackageName appends "_" and the version code, and getDownloadUrl uses mFileUrl
	 * instead of mDownloadUrl.
	 */
	private boolean mIsHistory = false;
	private boolean mIsRing = false;
	
	public ListDownloadButtonBusiness(Context context) {
		mContext = context;
	}
	
	public void setCheckSignature(boolean flag) {
		this.mCheckSignature = flag;
	}
	
	public void setCheckPatch(boolean flag) {
		this.mCheckPatch = flag;
	}
	
	public void setCheckDataPackage(boolean flag) {
		this.mCheckDataPackage = flag;
	}
	
	public void setHistory(boolean flag) {
		mIsHistory = flag;
	}

	/** The row is a ringtone (Ring item), not an App. */
	public void setRingItem(boolean flag) {
		mIsRing = flag;
	}
	
	/**
	 * The attach listener is what lets the observer created later by updateProgress be released
	 * and re-registered as the row leaves and rejoins the window.
	 */
	public void setViews(ProgressBar progressBar, TextView speedTextView, Button button) {
		this.mProgressBar = progressBar;
		this.mSpeedTextView = speedTextView;
		this.mDownloadButton = button;
		if (mDownloadButton != null) {
			mDownloadButton.setOnClickListener(mOnDownloadClickListener);
			mDownloadButton.addOnAttachStateChangeListener(mOnAttachStateChangeListener);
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
	 * myVersionCode is the installed version: above zero it leads to update, launch or installed,
	 * and zero or below leads to download. Any earlier observer is dropped because a reused row
	 * may now show another download; updateProgress creates a fresh observer when needed.
	 */
	public void setData(BaseAdapter<IItem> adapter, PackageInfos packageInfos, IItem item, int myVersionCode) {
		mItem = item;
		mPackageInfos = packageInfos;
		mAdapter = adapter;
		if (mDownloadObserver != null) {
			mDownloadObserver.unregister();
			mDownloadObserver = null;
		}
		
		PackageState state = null;
		if (mPackageInfos != null) {
			state = mPackageInfos.getState();
		}
		if (state == null) {
			// Default
			state = PackageState.UNKNOW;
		}
		
		Button button = mDownloadButton;
		TextView textView = mSpeedTextView;
		ProgressBar progressBar = mProgressBar;
		
		// Set tag of button
		button.setTag(null);
		button.setEnabled(true);
		
		// Process download status: downloading or paused
		if (state == PackageState.INSTALL_DOWNLOADING || 
			state == PackageState.UPDATE_DOWNLOADING ||
			state == PackageState.INSTALL_DOWNLOADING_PAUSED ||
			state == PackageState.UPDATE_DOWNLOADING_PAUSED) {
			// A null download URI means no download task exists yet, so there is no row to read
			// progress from.
			if (mPackageInfos.getDownloadUri() != null) {
				// If download task has been created, then set speed informaiton
				updateProgress();
			} else {
				// Set text of speed to null string
				ViewUtil.setText(textView, "");
			}
			// Download task running
			if (state == PackageState.INSTALL_DOWNLOADING || 
				state == PackageState.UPDATE_DOWNLOADING) {
				changeButtonStyleToNormal(button);
				button.setText(R.string.btn_pause);
				button.setTag(UIConstants.CMD_DOWNLOAD_PAUSE);
			} else if (state == PackageState.INSTALL_DOWNLOADING_PAUSED || 
					state == PackageState.UPDATE_DOWNLOADING_PAUSED) {
				// Download has been paused
				changeButtonStyleToImport(button);
				button.setText(R.string.btn_continue);
				button.setTag(UIConstants.CMD_DOWNLOAD_CONTINUE);
			}
		} else {
			// Clear progress bar
			ViewUtil.setProgress(progressBar, 0);
			// A waiting state whose file is gone is reset to UNKNOW and its record deleted, so the
			// row falls through to the download, update or launch branch below.
			if (state == PackageState.UPDATE_WAIT || state == PackageState.INSTALL_WAIT) {
				// Check that the file waiting for install really exists.
				File file = mPackageInfos.getDownloadedFile(mContext.getContentResolver());
				if (file == null || !file.exists()) {
					// Should reset install status to UNKNOW
					state = PackageState.UNKNOW;
					mPackageInfos.deletePackageInfo(mContext.getContentResolver(), false);
				}
			}

			if (state == PackageState.UPDATE_WAIT || state == PackageState.INSTALL_WAIT) {
				// Waitting install status
				changeButtonStyleToNormal(button);
				button.setText(R.string.btn_install);
				button.setTag(UIConstants.CMD_INSTALL);
				// Set text of speed to null string
				ViewUtil.setText(textView, "");
			} else if (state == PackageState.INSTALLING || state == PackageState.UPDATING) {
				// Installing status
				changeButtonStyleToNormal(button);
				button.setText(R.string.btn_installing);
				button.setEnabled(false);
			} else if (state == PackageState.UNINSTALLING) {
				// Uninstalling status
				changeButtonStyleToCancel(button);
				button.setText(R.string.btn_uninstalling);
				button.setEnabled(false);
			} else {
				// Unknow or uninstalled status
				// Set text of speed to null string
				ViewUtil.setText(textView, "");
				// Example: with myVersionCode 5, an item version of 7 shows update, and an item
				// version of 5 shows launch, or a disabled installed label when the item is this
				// market's own package. History rows always show download.
				if (myVersionCode > 0) {
					if (mIsHistory) {
						ViewUtil.setText(button, R.string.download);
						changeButtonStyleToNormal(button);
						button.setTag(UIConstants.CMD_DOWNLOAD_START);
					} else if (getVersionCode() > myVersionCode) {
						// Show update button
						ViewUtil.setText(button, R.string.btn_update);
						// The patch only changes the style here; the tag stays CMD_UPDATE, and the
						// click listener decides whether to fetch the patch.
						if (getPatch() == null) {
							changeButtonStyleToImport(button);
						} else {
							changeButtonStyleToUpdatePatch(button);
						}
						button.setTag(UIConstants.CMD_UPDATE);
					} else {
						if (StringUtil.equals(getPackageName(), MarketConstants.PACKAGE_NAME)) {
							ViewUtil.setText(button, R.string.btn_installed);
							changeButtonStyleToCancel(button);
							mDownloadButton.setEnabled(false);
						} else {
							// Show launch button
							ViewUtil.setText(button, R.string.btn_launch);
							changeButtonStyleToLaunch(button);
							button.setTag(UIConstants.CMD_LAUNCH);
						}
					}
				} else {
					// Show download button
					ViewUtil.setText(button, R.string.download);
					changeButtonStyleToNormal(button);
					button.setTag(UIConstants.CMD_DOWNLOAD_START);
				}
				
				// This runs after the labels above and overrides them: an empty URL turns the
				// button into a disabled cancel-style button with a fixed label. Non-ring items
				// are cast to App here, so a Ring passed without setRingItem(true) would fail this
				// cast.
				if (mIsHistory) {
					if (StringUtil.isEmpty(((App)mItem).mFileUrl)) {
						mDownloadButton.setBackgroundResource(R.drawable.list_btn_cancel);
						mDownloadButton.setText("已下架");
						mDownloadButton.setTextColor(mContext.getResources().getColor(R.color.list_btn_cancel_text));
						mDownloadButton.setEnabled(false);
					}
				} else if (!mIsRing) {
					if (StringUtil.isEmpty(((App)mItem).mDownloadUrl)) {
						mDownloadButton.setBackgroundResource(R.drawable.list_btn_cancel);
						mDownloadButton.setText("已下架");
						mDownloadButton.setTextColor(mContext.getResources().getColor(R.color.list_btn_cancel_text));
						mDownloadButton.setEnabled(false);
					}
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
		// The lookup is keyed by getPackageName, so history rows search with the version-suffixed
		// name.
		return ((MarketApplication) mContext.getApplicationContext()).getPatch(getPackageName());
	}

	/**
	 * Reads the download row for the current state, updates the bar and text, then makes sure an
	 * observer is watching that row. Example: 3,000,000 of 12,000,000 bytes gives 25.0, the bar is
	 * set to 25 and the text to "25.0%". While running, the text shows only strictly between 0 and
	 * 100; while paused, it shows only on history rows.
	 */
	private void updateProgress() {
		PackageInfos packageInfos = mPackageInfos;
		ProgressBar progressBar = mProgressBar;
		TextView textView = mSpeedTextView;
		
		PackageState state = packageInfos == null ? PackageState.UNKNOW : packageInfos.getState();
		
		// Stays -1 when the state is not a download state or the query returns no row; no new
		// observer is then created.
		int id = -1;
		switch (state) {
			case INSTALL_DOWNLOADING:
			case UPDATE_DOWNLOADING: 
			case INSTALL_DOWNLOADING_PAUSED:
			case UPDATE_DOWNLOADING_PAUSED:
				Cursor cursor = mContext.getContentResolver().query(
						packageInfos.getDownloadUri(), DOWNLOAD_PROJECTION, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(0);
						long currentBytes = cursor.getLong(1);
						long totalBytes = cursor.getLong(2);
						
						// A total of zero or less is treated as 0% to avoid dividing by an unknown
						// size.
						if (totalBytes <= 0) {
							progress = 0;
						} else {
							// The multiply happens in long before the conversion to double, so
							// fractions are kept: 1 of 3 bytes gives 33.33…, which is shown as
							// "33.3".
							progress = (currentBytes * 100L) * 1.0 / totalBytes;
						}
						ViewUtil.setProgress(progressBar, (int)progress);
						
						if (state == PackageState.INSTALL_DOWNLOADING_PAUSED || 
							state == PackageState.UPDATE_DOWNLOADING_PAUSED) {
							if (mIsHistory) {
								ViewUtil.setText(textView, new DecimalFormat("0.0").format(progress) + "%");
							} else {
								ViewUtil.setText(textView, "");
							}
						} else {
							if (progress > 0 && progress < 100) {
								ViewUtil.setViewVisibility(textView, View.VISIBLE);
								ViewUtil.setText(textView, new DecimalFormat("0.0").format(progress) + "%");
							} else {
								ViewUtil.setText(textView, "");
							}
						}
					}
					cursor.close();
				}
				break;
		}
		
		// Built even when id is -1; it is compared with the existing observer's URI to decide
		// whether to replace it.
		Uri downloadUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		
		if (mDownloadObserver == null && id >= 0) {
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
	 * Watches one download URI, including its descendants, and turns each change into a message to
	 * the owner's handler, so the refresh runs on that handler's thread. mHasRegister keeps
	 * register from adding the same observer twice.
	 */
	private static class DownloadProgressObserver extends ContentObserver {
		private final Context mContext;
		private final Handler mHandler;
		private final Uri mDownloadUri;
		private boolean mHasRegister;
		
		/**
		 * Also clears the flag, so a later attach event can register the observer again.
		 */
		private void unregister() {
			mContext.getContentResolver().unregisterContentObserver(this);
			mHasRegister = false;
			LQLog.logD("unregister download uri " + mDownloadUri + " progress observer.");
		}
		
		private void register() {
			if (mHasRegister) {
				LQLog.logD("download uri " + mDownloadUri + " has register progress observer.");
			} else {
				mContext.getContentResolver().registerContentObserver(mDownloadUri, true, this);
				mHasRegister = true;
				LQLog.logD("register download uri " + mDownloadUri + " progress observer.");
			}
		}
		
		@Override
		public void onChange(boolean selfChange) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(ListDownloadButtonBusiness.MSG_DOWNLOAD_PROGRESS);
			}
		}
		
		public DownloadProgressObserver(Context context, Handler handler, Uri downloadUri) {
			// The no-argument Handler binds to the constructing thread's Looper, so the observer
			// must be created on a thread that has one, as the UI thread does.
			super(new Handler());
			mContext = context;
			mHandler = handler;
			mDownloadUri = downloadUri;
		}
	};
	
	/**
	 * Runs on the Looper of the thread that created this object. Every message first marks an App
	 * item with isUpdate = true, before it is dispatched.
	 */
	private Handler mDownloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (getItem() instanceof App) {
				((App)getItem()).isUpdate = true;
			}
			
			switch (msg.what) {
			case MSG_DOWNLOAD_PROGRESS:
				updateProgress();
				break;
			case MSG_REFRESH:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
				
		}
		
	};
	
	public IItem getItem() {
		return mItem;
	}
	
	private long getSize() {
		if (getItem() instanceof App) {
			return ((App) getItem()).mSize;
		} else if (getItem() instanceof Ring){
			return ((Ring) getItem()).mSize;
		}
		return 0;
	}
	
	private List<DataPackage> getDataPackageList() {
		if (getItem() instanceof App) {
			return ((App) getItem()).mDataPackageList;
		}
		return null;
	}

	public int getVersionCode() {
		if (getItem() instanceof App) {
			return ((App) getItem()).mVersionCode;
		}
		return -1;
	}
	
	/**
	 * Example: a history App with mHPackageName "x.y" and mVersionCode 12 gives "x.y_12". Items
	 * that are neither App nor Ring give null.
	 */
	public String getPackageName() {
		if (getItem() instanceof App) {
			if (mIsHistory) {
				return ((App) getItem()).mHPackageName + "_" +((App) getItem()).mVersionCode;
			} else {
				return ((App) getItem()).mPackageName;
			}
		} else if (getItem() instanceof Ring) {
			return ((Ring) getItem()).mPackageName;
		}
		return null;
	}

	private String getDownloadUrl() {
		if (getItem() instanceof App) {
			if (mIsHistory) {
				return ((App) getItem()).mFileUrl;
			} else {
				return ((App) getItem()).mDownloadUrl;
			}
		} else if (getItem() instanceof Ring) {
			return ((Ring) getItem()).mDownloadUrl;
		}
		return null;
	}
	
	private String getName() {
		if (getItem() instanceof App) {
			return ((App) getItem()).mName;
		} else if (getItem() instanceof Ring) {
			return ((Ring) getItem()).mName;
		}
		return null;
	}
	
	private String getIconUrl() {
		if (getItem() instanceof App) {
			return ((App) getItem()).mIconUrl;
		}
		return null;
	}
	
	private String getVersionName() {
		if (getItem() instanceof App) {
			return ((App) getItem()).mVersionName;
		}
		return null;
	}
	
	/**
	 * 
	 * @param context
	 * @param type	0: Client or Ring 1: Data 2: Patch
	 * @param downloadUrl
	 */
	protected void downloadFile(Context context, int type, String downloadUrl, long size) {
		// Package name, name, icon and version name are read from the current item when this call
		// is made, not when the callback later fires.
		Helper.downloadFile(context, type, downloadUrl, getPackageName(), getName(), size, getIconUrl(), getVersionName(), new OnDownloadFileListener() {
			
			@Override
			public void onDownload(long downloadId, int type) {
				if (type == 0) {
					if (downloadId >= 0) {
						if (getItem() instanceof App) {
							((App)getItem()).isUpdate = true;
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						GlobalUtil.shortToast(mContext, R.string.toast_apk_invalid);
					}
				} else {
					if (getItem() instanceof App) {
						((App)getItem()).isUpdate = true;
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	protected OnClickListener mOnDownloadClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (getItem() instanceof App) {
				((App)getItem()).isUpdate = true;
			}
			
			// The tag is whatever setData last set; null means the current state offers no action.
			Integer tag = (Integer) v.getTag();
			if (tag == null) {
				return;
			}
			
			// Download or update
			if (tag == UIConstants.CMD_DOWNLOAD_START ||
					tag == UIConstants.CMD_UPDATE) {
				MobclickAgent.onEvent(mContext, "install");
				
				// Data packages take priority over patches and signature checks when both could
				// apply.
				if (mCheckDataPackage && getDataPackageList() != null &&
						getDataPackageList().size() > 0) {
					// Show data package dialog
					final App app = (App) getItem();
					DataPackageDialog dataPackageDialog = new DataPackageDialog(mContext);
					dataPackageDialog.setApp(app);
					dataPackageDialog.setDataPackageList(getDataPackageList());
					dataPackageDialog.setPositiveButton(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Choice 0 is the main download; choice n is data package n-1, so
							// choice 2 downloads the package at index 1.
							if (which == 0) {
								downloadFile(mContext, 0, getDownloadUrl(), getSize());
							} else {
								DataPackage dataPackage = getDataPackageList().get(which - 1);
								downloadFile(mContext, 1, dataPackage.mDownloadUrl, dataPackage.mSize);
							}
						}
					});
					dataPackageDialog.show();
				} else if (mCheckPatch && tag == UIConstants.CMD_UPDATE && getPatch() != null) {
					Patch patch = getPatch();
					downloadFile(v.getContext(), 2, patch.mDownUrl, patch.mSize);
				} else {
					App app = getItem() instanceof App ? (App) getItem() : null;
					// The download starts at once and the signature check runs alongside it; the
					// check can only warn afterwards, not stop the download. A ring has no signature.
					if (mCheckSignature && app != null && StringUtil.isNotEmpty(app.mSignatures)) {
						downloadFile(v.getContext(), 0, getDownloadUrl(), getSize());
						// Check signatures
						CheckSignaturesTask checkSignaturesTask = new CheckSignaturesTask(mContext, app);
						checkSignaturesTask.execute();
					} else {
						downloadFile(v.getContext(), 0, getDownloadUrl(), getSize());
					}
				}
			} else if (tag == UIConstants.CMD_INSTALL) {
				// Install
				PackageInfos packageInfos = PackageInfos.
						getPackageInfo(v.getContext().getContentResolver(), getPackageName());
				if (packageInfos != null) {
					GlobalUtil.startAppInstall(v.getContext(), packageInfos);
				}
			} else if (tag == UIConstants.CMD_DOWNLOAD_PAUSE) {
				// Pause download
				if (mPackageInfos != null) {
					mPackageInfos.pauseDownload(v.getContext());
					// The refresh makes the adapter rebind, which runs setData again and swaps
					// pause for continue, and the reverse.
					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}
			} else if (tag == UIConstants.CMD_DOWNLOAD_CONTINUE) {
				// Resume download
				if (mPackageInfos != null) {
					mPackageInfos.resumeDownload(v.getContext());
					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}
			} else if (tag == UIConstants.CMD_DOWNLOAD_CANCEL) {
				// Delete download
				if (mPackageInfos != null) {
					mPackageInfos.deleteDownload(v.getContext());
					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}
			} else if (tag == UIConstants.CMD_LAUNCH) {
				// Launch app
				GlobalUtil.launchApp(v.getContext(), getPackageName(), getName());
			}
		}
	};
	
	/**
	 * Compares the signature of the installed copy of the app with the item's mSignatures off the
	 * UI thread. Results: 0 means not installed, unreadable or an empty signature; 1 means a
	 * match; 2 means a mismatch on a user app; 3 means a mismatch on a system app.
	 */
	private class CheckSignaturesTask extends AsyncTask<Void, Void, Integer> {
		private Context context;
		private App app;
		
		protected CheckSignaturesTask(Context context, App app) {
			this.context = context;
			this.app = app;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String signatures = null;
			String filePath = null;
			boolean isSystemApp = false;
			try {
				// Throws when the package is not installed; the path then stays null and the task
				// returns 0.
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(app.mPackageName, 0);
				filePath = info.sourceDir;
				// The system flag decides only which mismatch result is returned, and so which
				// dialog is shown.
				isSystemApp = ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
			} catch (Exception e) {
				LQLog.logW(e.getMessage(), e);
			}

			if (StringUtil.isNotEmpty(filePath)) {
				try {
					signatures = ApkUtil.getSignatures(filePath);
					if (StringUtil.isNotEmpty(signatures)) {
						if (StringUtil.equals(signatures, app.mSignatures)) {
							return 1;
						} else {
							if (isSystemApp) {
								return 3;
							} else {
								return 2;
							}
						}
					}
				} catch (Exception e) {
					LQLog.logW(e.getMessage(), e);
				}
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			NormalDialog normalDialog = null;
			if (result == 2) {
				normalDialog = new NormalDialog(context);
				normalDialog.setTitle(R.string.update_dialog_signatures_title);
				normalDialog.setMessage(context.getString(R.string.update_dialog_signatures_not_match, app.mName));
				normalDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent("liqu.intent.action.SIGNATURES_DOWNLOAD");
						intent.putExtra("extra_package_name", app.mPackageName);
						intent.putExtra("extra_data", app);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
				});
				normalDialog.setNegativeButton(R.string.btn_cancel, null);
			} else if (result == 3) {
				normalDialog = new NormalDialog(context);
				normalDialog.setTitle(R.string.update_dialog_signatures_title);
				normalDialog.setMessage(context.getString(R.string.update_dialog_signatures_not_match_system, app.mName));
				normalDialog.setPositiveButton(R.string.btn_ok, null);
				
			}
			if (normalDialog != null) {
				normalDialog.show();
			}
		}
	}
}
