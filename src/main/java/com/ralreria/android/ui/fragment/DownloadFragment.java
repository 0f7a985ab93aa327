/*
 * Shows a sectioned list of in-progress downloads and finished APK downloads, and acts on them
 * through long-press menus and local broadcasts. In-progress rows come from a download cursor
 * queried on the main thread. Finished rows are read by a background thread into
 * mDownloadedAppList, and writers lock on the adapter. Cursor changes, the loader, broadcasts and
 * menu actions end in sendLoadedMessage, which rebuilds the section headers and posts MSG_LOADED
 * so the handler redraws the list or shows the empty view. Receivers are registered in onCreate
 * and removed in onDestroy, while the cursor observer is attached only between onResume and
 * onPause.
 */
package com.ralreria.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.liqu.market.model.App;
import android.liqu.market.model.AppDetail;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.LQLog;
import android.liqucn.util.SafeHandler;
import android.liqucn.util.StringUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.Settings;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.download.DownloadManager;
import com.ralreria.android.download.Downloads;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.ui.adapter.DownloadAdapter;
import com.ralreria.android.ui.dialog.NormalDialog;
import com.ralreria.android.ui.dialog.SingleChoiceDialog;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadFragment extends BaseDownloadFragment {

	/**
	 * Passed to the cache manager in getAppInfo and matched in onCacheSuccess and onCacheFailed,
	 * so app-detail responses are told apart from those the base class handles.
	 */
	private static final int REQUEST_ID_APP_DETAIL = 2;

	/**
	 * In this message, arg1 is 1 when the downloading section has rows and arg2 is 1 when the
	 * downloaded section has rows.
	 */
	private static final int MSG_LOADED = 1;

	private MyDataSetObserver mDataSetObserver;

	private DownloadedAppLoader mDownloadedAppLoader;

	private DownloadAdapter mAdapter;

	private DownloadManager mDownloadManager;

	private Cursor mDownloadingCursor;

	private Cursor mDownloadedCursor;

	private AppDetail mAppDetail;

	/**
	 * Column indexes into mDownloadingCursor, resolved once in setupDownloadingData and read in
	 * onDownloadingItemLongClick after the adapter has moved the cursor to the pressed row.
	 */
	private int mIdColumnId;

	private int mTitleColumnId;

    private int mStatusColumnId;

	/**
	 * Parallel arrays handed to the adapter's section indexer; both have length 1 or 2, and when
	 * both sections exist index 0 is downloading and index 1 is downloaded.
	 */
	private String[] mSectionNames;

	private int[] mSectionCounts;

	/**
	 * Shared by the main thread and DownloadedAppLoader, with writers locking on mAdapter; the
	 * adapter is built around this same list, so in-place edits are what it shows.
	 */
	private List<App> mDownloadedAppList;

	/**
	 * Holds paths of APKs that finished while the downloaded list was still loading, instead of
	 * parsing them at once; created lazily as a synchronized set.
	 */
	private Set<String> mNeedLoadFileSet;

	private String downloadingSectionText;

	private String downloadedSectionText;

	/**
	 * Volatile because the loader thread sets it while main-thread code reads it to choose between
	 * starting a load and just rebuilding sections.
	 */
	private volatile boolean mDownloadedLoaded;

	private SafeHandler mDownloadHandler = new SafeHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADED:
				// Either flag set means at least one section has rows, so the list is redrawn;
				// both zero switches to the empty view.
				if (msg.arg1 == 1 || msg.arg2 == 1) {
					mAdapter.notifyDataSetChanged();
					changeLoadingViewState(true);
				} else {
					changeEmptyViewState(false);
				}
				break;
			}
		}

	};

	/**
	 * Registered with the local broadcast manager from onCreate to onDestroy, so it keeps reacting
	 * while the fragment is paused.
	 */
	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("liqu.intent.action.DOWNLOAD_SUCCESS")) {
				String file = intent.getStringExtra("extra_file");
				if (StringUtil.isNotEmpty(file)) {
					setupDownloadedData(file);
					if (Settings.getInstance(context).isRootAutoInstallUninstall()) {
						// APK_INSTALLING is also in this receiver's filter, so this broadcast
						// comes back through the final branch and redraws the adapter.
						Intent installIntent = new Intent("liqu.intent.action.APK_INSTALLING");
						LocalBroadcastManager.getInstance(context).sendBroadcast(installIntent);
					}
				}
			} else if (action.equals("liqu.intent.action.DELETE_FILE")) {
				String file = intent.getStringExtra("extra_file");
				String packageName = intent.getStringExtra("extra_package_name");
				// deleteRecord runs before the entry leaves mDownloadedAppList because it finds
				// the download row id in that list by package name.
				deleteRecord(file, packageName);
				for (int i = 0; i < mDownloadedAppList.size(); i++) {
					if (mDownloadedAppList.get(i).mFilePath.equals(file)) {
						mDownloadedAppList.remove(i);
						sendLoadedMessage();
						return;
					} else {
						sendLoadedMessage();
					}
				}
			} else if (action.equals("liqu.intent.action.DOWNLOAD_CANCEL")) {
				// A missing extra yields -1, which the negative check rejects.
				long id = intent.getLongExtra("extra_id", -1);
				if (id < 0) {
					return;
				}
				Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
				PackageInfos packageInfos = PackageInfos.getPackageInfoByDownload(context.getContentResolver(), uri);
				if (packageInfos == null) {
					return;
				}
				packageInfos.deleteDownload(context);
				sendLoadedMessage();
			} else if (action.equals("liqu.intent.action.DELETE_ALL_FILE")) {
				// Records are deleted for every entry while the list still holds their ids, and
				// only then is the list cleared.
				for (int i = 0; i < mDownloadedAppList.size(); i++) {
					deleteRecord(mDownloadedAppList.get(i).mFilePath, mDownloadedAppList.get(i).mPackageName);
				}
				mDownloadedAppList.clear();
				sendLoadedMessage();
			} else if (action.equals("liqu.intent.action.REDOWNLOAD")) {
				String packageName = intent.getStringExtra("packagename");
				// Starts the app-detail request; the new download and removal of the old entry
				// happen later in onCacheSuccess.
				getAppInfo(packageName);
			} else {
				if (null != mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	};

	/**
	 * Registers with this fragment as callback, so the result arrives asynchronously in
	 * onCacheSuccess or onCacheFailed under REQUEST_ID_APP_DETAIL.
	 */
	public void getAppInfo(String packageName) {
		RequestInfo request = ApiRequest.getAppDetailRequest(MarketApplication.getInstance(), packageName);
		getCacheManager().register(REQUEST_ID_APP_DETAIL, request, this);
	}

	/**
	 * Removes a finished download's file and rows. When the package's stored download file has
	 * exactly this path, deletePackageInfo with true handles it; otherwise the file at the path is
	 * deleted directly. Then the package-info row, if it has a URI, and the download row found
	 * through mDownloadedAppList are deleted. Needs an attached activity for its content resolver.
	 */
	public void deleteRecord(String file, String packageName) {

		boolean isDownload = false;
		ContentResolver contentResolver = getActivity().getContentResolver();

		PackageInfos packageInfos = PackageInfos.getPackageInfo(contentResolver, packageName);
		if (packageInfos != null) {
			File f = packageInfos.getDownloadedFile(contentResolver);
			if (f != null && TextUtils.equals(f.getAbsolutePath(), file)) {
				packageInfos.deletePackageInfo(contentResolver, true);
				isDownload = true;
			}
		}
		if (!isDownload) {
			File f = new File(file);
			f.delete();
		}

		if (packageInfos != null && packageInfos.getUri() != null) {
			contentResolver.delete(packageInfos.getUri(), null, null);
		}
		Uri uri = getUriByPackageName(packageName);
		contentResolver.delete(uri, null, null);

	}

	/**
	 * Uses the first entry with a matching package name; for example id 42 gives
	 * Downloads.CONTENT_URI with 42 appended, and no match gives null.
	 */
	public Uri getUriByPackageName(String packageName) {
		for (int i = 0; i < mDownloadedAppList.size(); i++) {
			if (mDownloadedAppList.get(i).mPackageName.equals(packageName)) {
				return ContentUris.withAppendedId(Downloads.CONTENT_URI, mDownloadedAppList.get(i).mId);
			}
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadManager = DownloadManager.getInstance(getActivity());
		mDownloadedAppList = new ArrayList<App>();
		mDataSetObserver = new MyDataSetObserver();
		mAdapter = new DownloadAdapter(getActivity(), mDownloadedAppList);
		downloadingSectionText = getString(R.string.download_section_downloding);
		downloadedSectionText = getString(R.string.download_section_downloded);
		// Registered here rather than in onResume so broadcasts are handled while paused; undone
		// by unregisterIntentReceivers in onDestroy.
		registerIntentReceivers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null);
		setupViews(inflater, view);
		return view;
	}

	@Override
	protected void setupViews(LayoutInflater inflater, View content) {
		super.setupViews(inflater, content);
		((TextView) getEmptyView()).setText(R.string.download_empty);
		getListView().setOnScrollListener(mAdapter);
		getListView().setAdapter(mAdapter);
		getListView().setItemsCanFocus(false);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is indexed one below the list position, so list row 1 maps to
				// adapter index 0.
				position--;
				int section = mAdapter.getSectionForPosition(position);
				// Section -1 or 0 counts as a downloading row only when that section exists;
				// otherwise section 0 is the downloaded section.
				if ((section == -1 || section == 0) && mAdapter.isHasDownloading()) {
					if (mAdapter.moveCursorToPosition(position)) {
						onDownloadingItemLongClick();
					}
				} else {
					App item = mAdapter.getDownloadedItem(position);
					onDownloadedItemLongClick(item);
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}

		});
		getListView().performLoadFinish(true);
		changeLoadingViewState(false);
	}

	@Override
	protected void setupData() {
		// The downloading cursor is set up first because sendLoadedMessage, which
		// setupDownloadedData may call at once, counts its rows.
		setupDownloadingData();
		setupDownloadedData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data setup waits for the activity because it uses getActivity() for the managed cursor
		// and for APK parsing.
		setupData();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (haveCursor()) {
			// While visible, cursor changes reach MyDataSetObserver; the requery in refresh is
			// what makes it fire and rebuild sections.
			mDownloadingCursor.registerDataSetObserver(mDataSetObserver);
			if (mAdapter != null) {
				mAdapter.registerContentObserver();
			}
			refresh();
		}
		if (mDownloadedAppList != null && mDownloadedAppList.size() > 0) {
			refreshDownloaded();
		}
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		if (haveCursor()) {
			mDownloadingCursor.unregisterDataSetObserver(mDataSetObserver);
			if (mAdapter != null) {
				mAdapter.unregisterContentObserver();
			}
		}
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterIntentReceivers();
		if (mDownloadedAppLoader != null) {
			// Interrupts the loader thread and drops the reference so no later call treats it as
			// running.
			mDownloadedAppLoader.interrupt();
			mDownloadedAppLoader = null;
		}
	}

	private void refresh() {
		mDownloadingCursor.requery();
	}

	private void refreshDownloaded() {
		// Same lock the loader thread and single-file insertion use for mDownloadedAppList.
		synchronized (mAdapter) {
			int size = mDownloadedAppList.size();
			for (App app : mDownloadedAppList) {
				if (!new File(app.mFilePath).exists()) {
				}
			}

			if (size != mDownloadedAppList.size()) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setupDownloadingData() {
		DownloadManager.Query query = new DownloadManager.Query();
		query = query.setOnlyIncludeVisibleInDownloadsUi(true);
		// running, pending, paused and interrupted downloads
		query = query.setFilterByStatus(55);
		query = query.orderBy("_id", 2);
		mDownloadingCursor = mDownloadManager.query(query,
				new String[] { "_id", "title", "description", "total_bytes", "current_bytes", "status" });
		if (haveCursor()) {
			// startManagingCursor hands this cursor's lifecycle to the hosting activity.
			getActivity().startManagingCursor(mDownloadingCursor);
			mIdColumnId = mDownloadingCursor.getColumnIndexOrThrow("_id");
			mTitleColumnId = mDownloadingCursor.getColumnIndexOrThrow("title");
			mStatusColumnId = mDownloadingCursor.getColumnIndexOrThrow("status");
			// Initial flag from the first count; sendLoadedMessage updates it on every rebuild.
			mAdapter.setHasDownloading(mDownloadingCursor.getCount() > 0);
			mAdapter.setDownloadingCursor(mDownloadingCursor);
		}
	}

	/**
	 * Either rebuilds sections from the already loaded list, or starts a loader thread when none
	 * is alive; the loader calls sendLoadedMessage itself when finished.
	 */
	private void setupDownloadedData() {
		if (mDownloadedLoaded) {
			sendLoadedMessage();
		} else {
			if (mDownloadedAppLoader == null || !mDownloadedAppLoader.isAlive()) {
				try {
					mDownloadedAppLoader = new DownloadedAppLoader();
					mDownloadedAppLoader.start();
				} catch (Exception e) {
					LQLog.logE(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Adds one newly downloaded APK. While the first load is pending or the loader runs, the path
	 * only goes into mNeedLoadFileSet, since the loader replaces the list contents. Otherwise the
	 * APK is parsed and inserted at index 0 under the adapter lock, so the newest download comes
	 * first; a file that yields no App is skipped.
	 */
	private void setupDownloadedData(String file) {
		if (!mDownloadedLoaded || (mDownloadedAppLoader != null && mDownloadedAppLoader.isAlive())) {
			if (mNeedLoadFileSet == null) {
				mNeedLoadFileSet = Collections.synchronizedSet(new HashSet<String>());
			}
			mNeedLoadFileSet.add(file);
		} else {
			App app = ApkUtil.getApkFileInfo(getActivity(), new File(file));
			if (app != null) {
				synchronized (mAdapter) {
					mDownloadedAppList.add(0, app);
					sendLoadedMessage();
				}
			}
		}
	}

	private boolean haveCursor() {
		return (mDownloadingCursor != null);
	}

	/**
	 * Rebuilds section names and counts from the current cursor and list and posts the result to
	 * the handler. Runs on the main thread only (the loader thread hands its call to
	 * mDownloadHandler), so the cursor is never read while onResume requeries it. Synchronized so
	 * two callers cannot interleave while replacing the section arrays.
	 */
	private synchronized void sendLoadedMessage() {
		// Example: 3 downloading rows and 5 downloaded apps give counts {3, 5}, names with "(3)"
		// and "(5)" appended to the section texts, and MSG_LOADED with arg1 1 and arg2 1; only 5
		// downloaded gives one-element arrays and arg1 0.
		boolean hasDownloading = haveCursor() && mDownloadingCursor.getCount() > 0;
		boolean hasDownloaded = mDownloadedAppList.size() > 0;

		if (!hasDownloaded && !hasDownloading) {
			// With nothing to show, section arrays and adapter flags keep their old values and
			// only the empty view is requested.
			mDownloadHandler.obtainMessage(MSG_LOADED, 0, 0).sendToTarget();
		} else {
			if (hasDownloading && hasDownloaded) {
				mSectionNames = new String[2];

				mSectionCounts = new int[2];
				mSectionCounts[0] = mDownloadingCursor.getCount();
				mSectionNames[0] = downloadingSectionText + "(" + mSectionCounts[0] + ")";
				mSectionCounts[1] = mDownloadedAppList.size();
				mSectionNames[1] = downloadedSectionText + "(" + mSectionCounts[1] + ")";
			} else {
				mSectionNames = new String[1];
				mSectionCounts = new int[1];
				if (hasDownloading) {
					mSectionCounts[0] = mDownloadingCursor.getCount();
					mSectionNames[0] = downloadingSectionText + "(" + mSectionCounts[0] + ")";
				} else {
					mSectionCounts[0] = mDownloadedAppList.size();
					mSectionNames[0] = downloadedSectionText + "(" + mSectionCounts[0] + ")";
				}
			}

			mAdapter.setHasDownloading(hasDownloading);
			mAdapter.setHasDownloaded(hasDownloaded);
			mAdapter.setSectionIndexer(mSectionNames, mSectionCounts);
			mDownloadHandler.obtainMessage(MSG_LOADED, hasDownloading ? 1 : 0, hasDownloaded ? 1 : 0).sendToTarget();
		}
	}

	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter();
		// Installed, installing and uninstalled actions fall through to the receiver's last branch
		// and only redraw the list.
		filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
		filter.addAction("liqu.intent.action.APK_INSTALLING");
		filter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
		filter.addAction("liqu.intent.action.DOWNLOAD_SUCCESS");
		filter.addAction("liqu.intent.action.DELETE_FILE");
		filter.addAction("liqu.intent.action.DELETE_ALL_FILE");
		filter.addAction("liqu.intent.action.DOWNLOAD_CANCEL");
		filter.addAction("liqu.intent.action.REDOWNLOAD");
		getLocalBroadcastManager().registerReceiver(mDownloadReceiver, filter);
	}

	private void unregisterIntentReceivers() {
		getLocalBroadcastManager().unregisterReceiver(mDownloadReceiver);
	}

	private void onDownloadingItemLongClick() {
		// Reads the row the long-click listener moved the adapter's cursor to, so it must run
		// right after moveCursorToPosition succeeds; values are kept as finals because the cursor
		// can move or requery before a choice is made.
		final long downloadId = mDownloadingCursor.getLong(mIdColumnId);
		final int status = mDownloadingCursor.getInt(mStatusColumnId);
		final String name = mDownloadingCursor.getString(mTitleColumnId);

		String[] nameRes;
		// Item 0 is pause for running or queued downloads and continue otherwise; the click
		// handler tests the same captured status to pick the matching action.
		if (DownloadManager.isDownloadRunning(status) || DownloadManager.isDownloadQueue(status)) {
			nameRes = new String[] { getString(R.string.download_operate_download_pause),
					getString(R.string.download_operate_download_cancel),
					getString(R.string.download_operate_detail), getString(R.string.download_operate_file_path), };
		} else {
			nameRes = new String[] { getString(R.string.download_operate_download_continue),
					getString(R.string.download_operate_download_cancel),
					getString(R.string.download_operate_detail), getString(R.string.download_operate_file_path), };
		}

		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(nameRes, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ContentResolver contentResolver = getActivity().getContentResolver();
				Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadId);
				PackageInfos packageInfos = PackageInfos.getPackageInfoByDownload(contentResolver, uri);
				// With no package info for this download id, the choice returns before the dialog
				// is dismissed.
				if (packageInfos == null) {
					return;
				}
				if (which == 0) {
					if (DownloadManager.isDownloadRunning(status) || DownloadManager.isDownloadQueue(status)) {
						packageInfos.pauseDownload(getActivity(), downloadId);
					} else {
						packageInfos.resumeDownload(getActivity(), downloadId);
					}
				} else if (which == 1) {
					packageInfos.deleteDownload(getActivity());
					// Sections are rebuilt right after deletion so the header counts drop.
					sendLoadedMessage();
				} else if (which == 2) {
					Helper.startAppDetailActivity(getActivity(), packageInfos.getPackageName(), name);
				} else if (which == 3) {
					File file = packageInfos.getDownloadedFile(contentResolver);

					NormalDialog pathDialog = new NormalDialog(getActivity());
					pathDialog.setTitle(R.string.download_dialog_path_title);
					// A null file shows an empty message.
					pathDialog.setMessage(file == null ? "" : file.toString());
					pathDialog.setPositiveButton(R.string.btn_close, null);
					pathDialog.show();
				}
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	private void onDownloadedItemLongClick(final App item) {
		boolean isInstalled = ApkUtil.isAppInstalled(getActivity(), item.mPackageName);
		String[] nameRes;
		// Installed apps get five items with launch at index 2; others get four with no launch,
		// shifting detail and path down by one.
		if (isInstalled) {
			nameRes = new String[] { getString(R.string.download_operate_uninstall),
					getString(R.string.download_operate_delete), getString(R.string.download_operate_launch),
					getString(R.string.download_operate_detail), getString(R.string.download_operate_file_path), };
		} else {
			nameRes = new String[] { getString(R.string.download_operate_install),
					getString(R.string.download_operate_delete), getString(R.string.download_operate_detail),
					getString(R.string.download_operate_file_path), };
		}

		SingleChoiceDialog dialog = new SingleChoiceDialog(getActivity());
		dialog.setItems(nameRes, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Installed state is checked again at click time, not taken from when the menu
					// was built.
					boolean isInstalled = ApkUtil.isAppInstalled(getActivity(), item.mPackageName);
					if (isInstalled) {
						GlobalUtil.startAppUninstall(getActivity(), item.mPackageName);
					} else {
						GlobalUtil.startAppInstall(getActivity(), new File(item.mFilePath));
					}
				} else if (which == 1) {
					NormalDialog deleteDialog = new NormalDialog(getActivity());
					deleteDialog.setTitle(R.string.dialog_delete_title);
					deleteDialog.setMessage(getString(R.string.dialog_delete_message, item.mName));
					deleteDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletion goes through a DELETE_FILE broadcast, which this fragment's
							// own receiver turns into deleteRecord and removal from the list.
							Intent intent = new Intent("liqu.intent.action.DELETE_FILE");
							intent.putExtra("extra_file", item.mFilePath);
							intent.putExtra("extra_package_name", item.mPackageName);
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						}

					});

					deleteDialog.setNegativeButton(R.string.btn_cancel, null);
					deleteDialog.show();
				} else {
					if (ApkUtil.isAppInstalled(getActivity(), item.mPackageName)) {
						// Maps installed-menu indexes onto the shorter menu: installed 2 (launch)
						// becomes 1, 3 (detail) becomes 2, 4 (path) becomes 3; uninstalled 2 and 3
						// are detail and path.
						which--;
					}
					if (which == 1) {
						GlobalUtil.launchApp(getActivity(), item.mPackageName, item.mName);
					} else if (which == 2) {
						Helper.startAppDetailActivity(getActivity(), item.mPackageName, item.mName);
					} else if (which == 3) {
						NormalDialog pathDialog = new NormalDialog(getActivity());
						pathDialog.setTitle(R.string.download_dialog_path_title);
						pathDialog.setMessage(item.mFilePath);
						pathDialog.setPositiveButton(R.string.btn_close, null);
						pathDialog.show();
					}
				}
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	@Override
	public void onCacheSuccess(int requestId, RequestInfo request, Object response) {
		switch (requestId) {
		case REQUEST_ID_APP_DETAIL:
			// The response is a JSON string; the result is kept in a field, and the download
			// listener reads that field when it fires.
			mAppDetail = ApiResponse.getAppDetail((String) response);

			Helper.downloadFile(getActivity(), 0, mAppDetail.mDownloadUrl, mAppDetail.mPackageName, mAppDetail.mName,
					mAppDetail.mSize, mAppDetail.mIconUrl, mAppDetail.mVersionName, new Helper.OnDownloadFileListener() {

						@Override
						public void onDownload(long uri, int code) {
							// Code 0 with a non-negative id redraws and drops the first downloaded
							// entry for this package; a negative id shows the invalid-APK toast;
							// any other code only redraws.
							if (code == 0) {
								if (uri >= 0) {
									mAdapter.notifyDataSetChanged();
									for (int i = 0; i < mDownloadedAppList.size(); i++) {
										if (mDownloadedAppList.get(i).mPackageName.equals(mAppDetail.mPackageName)) {
											mDownloadedAppList.remove(i);
											sendLoadedMessage();
											return;
										} else {
											sendLoadedMessage();
										}
									}
								} else {
									GlobalUtil.shortToast(getActivity(), R.string.toast_apk_invalid);
								}
							} else {
								mAdapter.notifyDataSetChanged();
							}
						}

					});
			break;
		default:
			super.onCacheSuccess(requestId, request, response);
			break;
		}
	}

	@Override
	public void onCacheFailed(int requestId, RequestInfo request, CacheException err) {
		switch (requestId) {
		case REQUEST_ID_APP_DETAIL:
			// Only error code 1010 is acted on, showing the not-exists toast and finishing the
			// host activity; other failures for this request are ignored.
			if (err.getErrorCode() == 1010) {
				GlobalUtil.shortToast(getActivity(), R.string.toast_app_not_exists);
				getActivity().finish();
			}
			break;
		default:
			super.onCacheFailed(requestId, request, err);
			break;
		}
	}

	/**
	 * Reads all downloads matching status filter 8 into a local list, then swaps it into
	 * mDownloadedAppList under the adapter lock, so the main thread never sees a half-filled list.
	 */
	private class DownloadedAppLoader extends Thread {

		@Override
		public void run() {
			// Background priority keeps the query from competing with UI thread scheduling.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			DownloadManager.Query query = new DownloadManager.Query();
			query = query.setOnlyIncludeVisibleInDownloadsUi(true);
			query = query.setFilterByStatus(8);
			mDownloadedCursor = mDownloadManager.query(query);
			int _idColumn = mDownloadedCursor.getColumnIndexOrThrow("_id");
			int titleColumn = mDownloadedCursor.getColumnIndexOrThrow("title");
			int downurlColumn = mDownloadedCursor.getColumnIndexOrThrow("uri");
			int sizeColumn = mDownloadedCursor.getColumnIndexOrThrow("total_size");
			int descriptionColumn = mDownloadedCursor.getColumnIndexOrThrow("description");
			int fileNameColumn = mDownloadedCursor.getColumnIndexOrThrow("local_uri");
			int packageNameColumn = mDownloadedCursor.getColumnIndexOrThrow("package_name");
			int versionNameColumn = mDownloadedCursor.getColumnIndexOrThrow("version_name");

			App item;
			List<App> appList = new ArrayList<App>();
			while (mDownloadedCursor.moveToNext()) {
				item = new App();
				item.mId = mDownloadedCursor.getLong(_idColumn);
				item.mIconUrl = mDownloadedCursor.getString(descriptionColumn);
				item.mDownloadUrl = mDownloadedCursor.getString(downurlColumn);
				item.mName = mDownloadedCursor.getString(titleColumn);
				item.mSize = mDownloadedCursor.getLong(sizeColumn);
				DecimalFormat df = new DecimalFormat("0.00");
				// Example: total_size 1572864 divided by 1048576 is 1.5, formatted as "1.50M".
				item.mSizeText = df.format((float) (item.mSize / BYTES_PER_MEBIBYTE)) + "M";
				item.mFilePath = mDownloadedCursor.getString(fileNameColumn).replace("file://", "");
				item.mPackageName = mDownloadedCursor.getString(packageNameColumn);
				item.mVersionName = mDownloadedCursor.getString(versionNameColumn);
				appList.add(item);
			}
			mDownloadedCursor.close();
			synchronized (mAdapter) {
				mDownloadedAppList.clear();
				mDownloadedAppList.addAll(appList);
			}
			// Clears its own reference and sets the flag before posting, so
			// setupDownloadedData(file) called after this inserts directly.
			mDownloadedAppLoader = null;
			mDownloadedLoaded = true;
			// The section rebuild is posted to the handler's thread instead of running on this
			// worker.
			mDownloadHandler.post(new Runnable() {
				@Override
				public void run() {
					sendLoadedMessage();
				}
			});
		}

	}

	/**
	 * A double so the division in the loader keeps fractions instead of truncating to whole
	 * mebibytes.
	 */
	private static final double BYTES_PER_MEBIBYTE = 1024 * 1024;

	/**
	 * Attached to the downloading cursor in onResume; each change rebuilds sections, but only
	 * after the first downloaded load so counts include that list.
	 */
	private class MyDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			if (haveCursor() && mDownloadedLoaded) {
				sendLoadedMessage();
			}
		}

	}

}
