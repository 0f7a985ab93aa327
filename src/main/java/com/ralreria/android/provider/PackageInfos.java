/*
 * Keeps one row per application package in a content-provider table and wraps each row in a
 * PackageInfos object that tracks the package's download, install and update progress. Static
 * helpers query the provider through a ContentResolver and turn each cursor row into an object
 * whose values sit in a Bundle. Setters change that Bundle and also record each changed column in
 * a pending ContentValues, which commitChange writes back to the row's own Uri. State changes
 * stamp or add up download timings as a side effect, and the pause, resume, restart and delete
 * methods drive the separate DownloadManager before they persist the new state.
 */
package com.ralreria.android.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.liqucn.util.LQLog;
import android.liqucn.util.SQLUtil;
import android.liqucn.util.StringUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ralreria.android.MarketConstants;
import com.ralreria.android.download.DownloadManager;
import com.ralreria.android.util.GlobalUtil;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.HashSet;

/**
 * 应用程序包信息管理类，处理过程中需要的一些数据都通过这个类来在数据库中管理。
 */
public class PackageInfos implements BaseColumns {

	/**
	 * Path segment appended to the provider's base Uri to form CONTENT_URI; the SQLite table is
	 * named separately by DB_TABLE.
	 */
	static final String CONTENT_NAME = "packages";
	static final String DB_TABLE = "packages";

	/** 应用程序ID字段 */
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	/** 应用程序名称字段 */
	public static final String COLUMN_APP_NAME = "app_name";
	/** 应用程序版本号字段 */
	public static final String COLUMN_VERSION_CODE = "version_code";
	/** 应用程序下载地址字段 */
	public static final String COLUMN_DOWNLOAD_URI = "download_uri";
	/** 应用程序状态字段 */
	public static final String COLUMN_STATE = "state";
	/** 应用程序下载开始时间 */
	public static final String COLUMN_DOWNLOAD_START_TIME = "download_start_time";
	/** 应用程序总下载时间 */
	public static final String COLUMN_DOWNLOAD_TIME = "download_time";
	/** 应用程序等待下载时间 */
	public static final String COLUMN_DOWNLOAD_PENDING_TIME = "download_pending_time";
	/**
	 * 应用程序下载类型 <br/>
	 * 0.正常应用下载<br/>
	 * 1.数据包下载<br/>
	 * 2.数据更新包下载<br/>
	 * 3.铃声下载
	 */
	public static final String COLUMN_DOWNLOAD_TYPE = "download_type";

	/**
	 * Values stored in COLUMN_DOWNLOAD_TYPE; the class only stores and returns them and never
	 * branches on them.
	 */
	public static final int TYPE_DOWNLOAD_NORMAL = 0;
	public static final int TYPE_DOWNLOAD_DATA_PACKAGE = 1;
	public static final int TYPE_DOWNLOAD_PATCH = 2;
	public static final int TYPE_DOWNLOAD_RING = 3;

	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri.withAppendedPath(
			PackageInfoProvider.CONTENT_URI, CONTENT_NAME);

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a directory of Packages.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/com.ralreria.android.packages";

	/**
	 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single Package.
	 */
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/com.ralreria.android.packages";

	/**
	 * Selection built by SQLUtil for the package-name column; every caller passes exactly one
	 * selection argument with it.
	 */
	public static final String WHERE_PACKAGE_NAME = SQLUtil
			.getSelection(COLUMN_PACKAGE_NAME);
	public static final String WHERE_DOWNLOAD_URI = SQLUtil
			.getSelection(COLUMN_DOWNLOAD_URI);

	/**
	 * Columns each generic accessor accepts: strings, longs and ints. State and download Uri are
	 * in none of these sets, so they can only be changed through setState and setDownloadUri.
	 */
	private static final HashSet<String> sStringKeys;
	private static final HashSet<String> sLongKeys;
	private static final HashSet<String> sIntKeys;

	static {
		sStringKeys = new HashSet<String>();
		sStringKeys.add(COLUMN_PACKAGE_NAME);
		sStringKeys.add(COLUMN_APP_NAME);

		sLongKeys = new HashSet<String>();
		sLongKeys.add(_ID);
		sLongKeys.add(COLUMN_DOWNLOAD_START_TIME);
		sLongKeys.add(COLUMN_DOWNLOAD_TIME);
		sLongKeys.add(COLUMN_DOWNLOAD_PENDING_TIME);

		sIntKeys = new HashSet<String>();
		sIntKeys.add(COLUMN_VERSION_CODE);
		sIntKeys.add(COLUMN_DOWNLOAD_TYPE);
	}

	/**
	 * The single column read from a download record's Uri; getDownloadedFile treats its value as a
	 * local file path.
	 */
	private static final String[] DOWNLOAD_PROJECTION = new String[] {
			"_data", };

	/**
	 * In-memory copy of the row; reads come from here, not from the database.
	 */
	protected Bundle mValues = new Bundle();
	/**
	 * Columns changed since the last commitChange; it is flushed and cleared there, so edits are
	 * lost if the object is dropped before a commit.
	 */
	protected ContentValues mChangedValues = new ContentValues();

	/**
	 * Only built from a cursor row by getPackageInfo(Cursor); the state goes in as a Serializable
	 * enum and the download Uri as a Parcelable.
	 */
	protected PackageInfos(final long id, final String packageName,
			final String appName, final int versionCode,
			final Uri downloadUri, final PackageState state,
			final long downloadStartTime, final long downloadPendingTime,
			final long downloadTime, final int downloadType) {
		mValues.putLong(_ID, id);
		mValues.putString(COLUMN_PACKAGE_NAME, packageName);
		mValues.putString(COLUMN_APP_NAME, appName);
		mValues.putInt(COLUMN_VERSION_CODE, versionCode);
		mValues.putParcelable(COLUMN_DOWNLOAD_URI, downloadUri);
		mValues.putSerializable(COLUMN_STATE, state);
		mValues.putLong(COLUMN_DOWNLOAD_START_TIME, downloadStartTime);
		mValues.putLong(COLUMN_DOWNLOAD_PENDING_TIME, downloadPendingTime);
		mValues.putLong(COLUMN_DOWNLOAD_TIME, downloadTime);
		mValues.putInt(COLUMN_DOWNLOAD_TYPE, downloadType);
	}

	/**
	 * Inserts a row with only name, app name and state UNKNOW, then reads it back by package name.
	 * The result comes from that lookup, so it is null when packageName is empty or no row
	 * matches.
	 */
	public static PackageInfos createNew(ContentResolver cr,
			String packageName, String appName) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PACKAGE_NAME, packageName);
		values.put(COLUMN_APP_NAME, appName);
		values.put(COLUMN_STATE, PackageState.UNKNOW.toString());
		cr.insert(CONTENT_URI, values);
		return getPackageInfo(cr, packageName);
	}

	/**
	 * The package name is UNIQUE, so the name-based lookups and deletes match at most one row.
	 * State and app name are NOT NULL, which getPackageInfo(Cursor) relies on when it parses the
	 * state.
	 */
	static void createTable(SQLiteDatabase db) {
		StringBuilder s = new StringBuilder();
		s.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		s.append(COLUMN_PACKAGE_NAME).append(" TEXT NOT NULL UNIQUE, ");
		s.append(COLUMN_APP_NAME).append(" TEXT NOT NULL, ");
		s.append(COLUMN_VERSION_CODE).append(" INTEGER, ");
		s.append(COLUMN_DOWNLOAD_URI).append(" TEXT, ");
		s.append(COLUMN_STATE).append(" TEXT NOT NULL, ");
		s.append(COLUMN_DOWNLOAD_START_TIME).append(" LONG, ");
		s.append(COLUMN_DOWNLOAD_TIME).append(" LONG, ");
		s.append(COLUMN_DOWNLOAD_PENDING_TIME).append(" LONG, ");
		s.append(COLUMN_DOWNLOAD_TYPE).append(" INTEGER");
		SQLUtil.createTable(db, DB_TABLE, s.toString());
	}

	/**
	 * 根据包名，删除应用程序包记录
	 * 
	 * @param cr
	 * @param packageName
	 */
	public static void deleteByPackageName(ContentResolver cr, String packageName) {
		String selection = WHERE_PACKAGE_NAME;
		String[] selectionArgs = new String[] { packageName };
		cr.delete(CONTENT_URI, selection, selectionArgs);
	}

	/**
	 * 删除已下载的文件及对应的补丁文件
	 * 
	 * @param cr
	 * @param deleteFile 是否删除文件
	 */
	public void deletePackageInfo(ContentResolver cr,boolean deleteFile) {
		// The file path is read through the download Uri, so it has to be fetched before that
		// download record is deleted below.
		if (deleteFile) {
			File dataFile = getDownloadedFile(cr);
			if (dataFile != null) {
				dataFile.delete();
				String dataName = dataFile.getName();
				// Patch files are matched by the data file's name, so the name is taken from the
				// File object even though the file itself is already deleted.
				deletePatch(dataName);
			}
		}
		Uri downloadUri=getDownloadUri();
		String packageName=getPackageName();
		if (deleteFile && downloadUri != null) {
			cr.delete(downloadUri, null, null);
		}
		// The package row is removed whether or not files are deleted; without deleteFile only the
		// database record goes.
		deleteByPackageName(cr, packageName);
	}

	/**
	 * Scans a fixed download folder under external storage, and only when media is mounted and the
	 * root path exists. It deletes every regular file whose name ends with "patch" and contains
	 * dataName, so data file "a.apk" also removes "a.apk.patch".
	 */
	private void deletePatch(String dataName) {
		File fileRoot = new File(MarketConstants.PATH_ROOT);
		if (GlobalUtil.isExternalMediaMounted() && fileRoot.exists()) {
			File file = new File(Environment.getExternalStorageDirectory(),
					"/LiQuMarket/Download");
			// listFiles returns null when the folder is missing or unreadable, so the loop is
			// skipped then.
			if (file.listFiles() != null) {
				for (File temp : file.listFiles()) {
					if (temp.isFile() && temp.getName().endsWith("patch")
							&& temp.getName().contains(dataName)) {
						new File(Environment.getExternalStorageDirectory(),
								"/LiQuMarket/Download/" + temp.getName())
								.delete();
					}
				}
			}
		}

	}

	/**
	 * Reads only the state column. It returns null for a null context or when no row matches, and
	 * Enum.valueOf throws if the stored text is not a PackageState name.
	 */
	public static PackageState getPackageState(Context cxt, String packageName) {
		if (cxt == null) {
			return null;
		}
		String selection = WHERE_PACKAGE_NAME;
		String[] selectionArgs = new String[] { packageName };
		PackageState ps = null;
		Cursor cursor = cxt.getContentResolver().query(CONTENT_URI,
				PACKAGE_STATE_PROJECTION, selection, selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			ps = PackageState.valueOf(cursor.getString(0));
		}
		if (cursor != null) {
			cursor.close();
		}
		return ps;
	}

	/**
	 * Returns null when no row has that package name; the cursor is closed on both paths.
	 */
	public static String getPackageAppName(Context cxt, String packageId) {
		String selection = WHERE_PACKAGE_NAME;
		String[] selectionArgs = new String[] { packageId };
		Cursor cursor = cxt.getContentResolver().query(CONTENT_URI,
				APP_NAME_PROJECTION, selection, selectionArgs, null);
		String appName = null;
		if (cursor != null && cursor.moveToFirst()) {
			appName = String.valueOf(cursor.getString(0));
		}
		if (cursor != null) {
			cursor.close();
		}
		return appName;
	}

	/**
	 * 根据包名，返回应用程序包信息对象(PackageInfo)
	 * 
	 * @param cr
	 * @param packageName
	 * @return
	 */
	public static PackageInfos getPackageInfo(ContentResolver cr,
			String packageName) {
		// Empty or null names return null without querying.
		if (StringUtil.isEmpty(packageName)) return null;
		return getPackageInfo(cr, CONTENT_URI, WHERE_PACKAGE_NAME,
				new String[] { packageName });
	}

	/**
	 * 
	 * @param cr
	 * @param uri
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public static PackageInfos getPackageInfo(ContentResolver cr, Uri uri,
			String selection, String[] selectionArgs) {
		PackageInfos ret = null;
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, null, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				ret = getPackageInfo(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * 
	 * 根据下载路径得到应用程序包信息对象(PackageInfo)
	 * 
	 * @param cr
	 * @param uri
	 *            下载路径
	 * @return
	 */
	public static PackageInfos getPackageInfoByDownload(ContentResolver cr,
			Uri uri) {
		// The Uri is matched as text against the stored download Uri column, so it must equal the
		// stored string exactly.
		if (uri == null) {
			throw new InvalidParameterException("The download Uri // be not null");
		}

		String[] selectionArgs = new String[] { String.valueOf(uri) };
		return getPackageInfo(cr, CONTENT_URI, WHERE_DOWNLOAD_URI,
				selectionArgs);
	}

	/**
	 * 返回Uri所指的应用程序包信息对象(PackageInfos)
	 * 
	 * @param cr
	 * @param uri
	 * @return
	 */
	public static PackageInfos getPackageInfo(ContentResolver cr, Uri uri) {
		// 1 为单个包记录Uri的匹配码
		if (uri == null
				|| PackageInfoProvider.sUriMatcher.match(uri) != 1) {
			throw new InvalidParameterException(
					"The Uri must be a package id uri");
		}
		return getPackageInfo(cr, uri, null, null);
	}

	/**
	 * 从当前Cursor中得到一个PackageInfo对象
	 * 
	 * @param cursor
	 * @return
	 */
	private static PackageInfos getPackageInfo(Cursor cursor) {
		// getColumnIndexOrThrow makes this fail fast if the query used a projection missing any
		// column, which is why callers query with a null (full) projection.
		long _id = cursor.getLong(cursor.getColumnIndexOrThrow(_ID));
		String packageName = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_PACKAGE_NAME));
		String appName = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_APP_NAME));
		int versionCode = cursor.getInt(cursor
				.getColumnIndexOrThrow(COLUMN_VERSION_CODE));
		String strDownloadUri = cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_DOWNLOAD_URI));
		// An empty or null stored download Uri becomes a null Uri, which getDownloadUri callers
		// treat as "no download".
		Uri downloadUri = (TextUtils.isEmpty(strDownloadUri) ? null : Uri
				.parse(strDownloadUri));
		PackageState state = PackageState.valueOf(cursor.getString(cursor
				.getColumnIndexOrThrow(COLUMN_STATE)));
		long downloadStartTime = cursor.getLong(cursor
				.getColumnIndexOrThrow(COLUMN_DOWNLOAD_START_TIME));
		long downloadPendingTimes = cursor.getLong(cursor
				.getColumnIndexOrThrow(COLUMN_DOWNLOAD_PENDING_TIME));
		long downloadTime = cursor.getLong(cursor
				.getColumnIndexOrThrow(COLUMN_DOWNLOAD_TIME));
		int downloadType = cursor.getInt(cursor
				.getColumnIndexOrThrow(COLUMN_DOWNLOAD_TYPE));

		return new PackageInfos(_id, packageName, appName,
				versionCode, downloadUri, state, downloadStartTime,
				downloadPendingTimes, downloadTime, downloadType);
	}

	/**
	 * 根据当前状态，返回所有的应用程序包信息对象的划分(PackageInfo)
	 * 
	 * @param cr
	 * @param pendingStates
	 * @return
	 */
	public static PackageInfos[] getPackageInfoWithStates(ContentResolver cr,
			PackageState[] pendingStates) {
		String selection = null;
		String[] selectionArgs = null;
		PackageState state = null;
		if (pendingStates != null && pendingStates.length > 0) {
			String[] selections = new String[pendingStates.length];
			selectionArgs = new String[pendingStates.length];
			for (int i = 0; i < pendingStates.length; i++) {
				selections[i] = PackageInfos.COLUMN_STATE;
				state = pendingStates[i];
				selectionArgs[i] = state.toString();
			}
			selection = SQLUtil.getSelectionOr(selections);
		}
		return getPackageInfos(cr, selection, selectionArgs);
	}

	/**
	 * 根据查询条件，返回所有符合的应用程序包信息对象(PackageInfo)
	 * 
	 * @param cr
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public static PackageInfos[] getPackageInfos(ContentResolver cr,
			final String selection, final String[] selectionArgs) {
		Cursor cursor = cr.query(CONTENT_URI, null, selection, selectionArgs,
				null);

		PackageInfos[] packages;
		if (cursor != null && cursor.moveToFirst()) {
			final int count = cursor.getCount();
			packages = new PackageInfos[count];
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				packages[i] = getPackageInfo(cursor);
			}
		} else {
			packages = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		return packages;
	}

	/**
	 * 转移到对应的失败状态
	 */
	public void toFailedState() {
		PackageState state = getState();
		switch (state) {
		case INSTALL_DOWNLOADING:
			setState(PackageState.INSTALL_DOWNLOAD_FAILED);
			break;
		case INSTALL_WAIT:
		case INSTALLING:
			setState(PackageState.INSTALL_FAILED);
			break;
		case UPDATE_DOWNLOADING:
			setState(PackageState.UPDATE_DOWNLOAD_FAILED);
			break;
		case UPDATE_WAIT:
		case UPDATING:
			setState(PackageState.UPDATE_FAILED);
			break;
		default:
			break;
		}

	}

	/**
	 * 向下一个状态转移，返回转移后的状态
	 * 
	 * @return
	 */
	public PackageState toNextState() {
		PackageState nextState = null;
		switch (getState()) {
		case INSTALL_DOWNLOADING:
			nextState = PackageState.INSTALL_WAIT;
			// Leaving a downloading state adds the elapsed time first; setState then stamps the
			// pending time for the wait state.
			calculateDownloadTime();
			break;
		case INSTALL_WAIT:
			nextState = PackageState.INSTALLING;
			break;
		case INSTALLING:
			nextState = PackageState.INSTALLED;
			break;
		case UPDATE_DOWNLOADING:
			nextState = PackageState.UPDATE_WAIT;
			calculateDownloadTime();
			break;
		case UPDATE_WAIT:
			nextState = PackageState.UPDATING;
			break;
		case UPDATING:
			nextState = PackageState.UPDATED;
			break;
		default:
			break;
		}
		setState(nextState);
		return nextState;
	}

	/**
	 * Queries the download record's Uri for its local path. It returns null when there is no
	 * download Uri, no row, an empty path or a query error, which is logged instead of thrown.
	 */
	public File getDownloadedFile(ContentResolver cr) {
		Uri uri = getDownloadUri();
		if (uri == null) {
			return null;
		}
		File file = null;
		Cursor cursor = cr.query(uri, DOWNLOAD_PROJECTION, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String path = cursor.getString(0);
					if (!TextUtils.isEmpty(path)) {
						file = new File(path);
					}
				}
			} catch (Exception e) {
				LQLog.logE(e.toString(), e);
			} finally {
				cursor.close();
			}
		}
		return file;
	}

	/**
	 * Skips the update when the new Uri equals the current one. A null Uri is recorded as a null
	 * column value so that the commit clears it.
	 */
	public void setDownloadUri(Uri uri) {
		Uri downloadUri = (Uri) mValues.getParcelable(COLUMN_DOWNLOAD_URI);
		if (uri != null && uri.equals(downloadUri)) return;
		mValues.putParcelable(COLUMN_DOWNLOAD_URI, uri);
		mChangedValues.put(COLUMN_DOWNLOAD_URI, uri == null ? null : uri.toString());
	}

	/**
	 * Row Uri built from the base Uri plus the stored _ID; commitChange writes to it.
	 */
	public Uri getUri() {
		return ContentUris.withAppendedId(CONTENT_URI, mValues.getLong(_ID));
	}

	public PackageState getState() {
		return (PackageState) mValues.getSerializable(COLUMN_STATE);
	}

	public String getPackageName() {
		return mValues.getString(COLUMN_PACKAGE_NAME);
	}

	public String getAppName() {
		return mValues.getString(COLUMN_APP_NAME);
	}

	/**
	 * These getters fall back to 0 when the key was never put.
	 */
	public long getDownloadStartTime() {
		return mValues.getLong(COLUMN_DOWNLOAD_START_TIME, 0);
	}

	public long getDownloadtime() {
		return mValues.getLong(COLUMN_DOWNLOAD_TIME, 0);
	}

	public long getDownloadPendingTime() {
		return mValues.getLong(COLUMN_DOWNLOAD_PENDING_TIME, 0);
	}
	
	/**
	 * 0.正常应用下载
	 * 1.数据包下载
	 * 2.数据更新包下载
	 * 3.铃声下载
	 */
	public int getDownloadType( ) {
		return mValues.getInt(COLUMN_DOWNLOAD_TYPE);
	}
	
	/**
	 * Always records a change, even when the value is the same.
	 */
	public void setDownloadType(int downType) {
		mValues.putInt(COLUMN_DOWNLOAD_TYPE,downType);
		mChangedValues.put(COLUMN_DOWNLOAD_TYPE, downType);
	}

	/**
	 * Null or unchanged states are ignored, so no timestamp is touched. Entering a downloading
	 * state stamps a fresh start time, entering a wait state stamps the pending time, and entering
	 * a paused state adds the time spent since the last start.
	 */
	public void setState(PackageState state) {
		if (state == null) {
			return;
		}
		PackageState oldState = (PackageState) mValues
				.getSerializable(PackageInfos.COLUMN_STATE);
		if (state.equals(oldState)) {
			return;
		}
		mValues.putSerializable(PackageInfos.COLUMN_STATE, state);
		mChangedValues.put(PackageInfos.COLUMN_STATE, state.toString());
		switch (state) {
		case INSTALL_DOWNLOADING:
		case UPDATE_DOWNLOADING:
			setLong(PackageInfos.COLUMN_DOWNLOAD_START_TIME, System.currentTimeMillis());
			break;
		case INSTALL_WAIT:
		case UPDATE_WAIT:
			setLong(PackageInfos.COLUMN_DOWNLOAD_PENDING_TIME, System.currentTimeMillis());
			break;
		case INSTALL_DOWNLOADING_PAUSED:
		case UPDATE_DOWNLOADING_PAUSED:
			calculateDownloadTime();
			break;
		default:
			break;
		}
	}

	/**
	 * Adds now minus start time to the running total. For example, a total of 5000 ms, a start at
	 * 13000 and now at 20000 give 12000 ms. A negative sum, such as from an unset start time, is
	 * clamped to 0.
	 */
	private void calculateDownloadTime() {
		long downloadTime = getDownloadtime();
		long startTime = getDownloadStartTime();
		long endTime = System.currentTimeMillis();
		downloadTime += endTime - startTime;
		if (downloadTime < 0) {
			downloadTime = 0;
		}
		setLong(PackageInfos.COLUMN_DOWNLOAD_TIME, downloadTime);
	}

	public void pauseDownload(Context cxt) {
		Uri downloadUri = getDownloadUri();
		if (downloadUri != null) {
			// The download id is taken as the Uri's last path segment; a non-numeric segment
			// throws NumberFormatException.
			long downloadId = Long.parseLong(downloadUri.getLastPathSegment());
			pauseDownload(cxt, downloadId);
		}
	}

	/**
	 * Ids of 0 or less do nothing at all. Otherwise the download is always paused, but only
	 * downloading states move to their paused state. The commit still runs, so any other pending
	 * changes are written too.
	 */
	public void pauseDownload(Context cxt, long downloadId) {
		if (downloadId > 0) {
			DownloadManager dm = DownloadManager.getInstance(cxt
					.getApplicationContext());
			dm.pauseDownload(downloadId);
			PackageState state = getState();
			if (state != null) {
				if (state == PackageState.UPDATE_DOWNLOADING) {
					setState(PackageState.UPDATE_DOWNLOADING_PAUSED);
				} else if (state == PackageState.INSTALL_DOWNLOADING) {
					setState(PackageState.INSTALL_DOWNLOADING_PAUSED);
				}
				commitChange(cxt.getContentResolver());
			}
		}
	}

	public void resumeDownload(Context cxt) {
		Uri downloadUri = getDownloadUri();
		if (downloadUri != null) {
			long downloadId = Long.parseLong(downloadUri.getLastPathSegment());
			resumeDownload(cxt, downloadId);
		}
	}

	/**
	 * The download manager is resumed first, then the state is set and committed. If the state was
	 * already UPDATE_DOWNLOADING, setState does nothing, so the start time is not reset.
	 */
	public void resumeDownload(Context cxt, long downloadId) {
		if (downloadId > 0) {
			DownloadManager dm = DownloadManager.getInstance(cxt
					.getApplicationContext());
			dm.resumeDownload(downloadId);
			PackageState state = getState();
			if (state != null) {
				// A paused, failed or running update resumes as an update. Every other state becomes
				// INSTALL_DOWNLOADING.
				if (state == PackageState.UPDATE_DOWNLOADING_PAUSED
						|| state == PackageState.UPDATE_DOWNLOAD_FAILED
						|| state == PackageState.UPDATE_DOWNLOADING) {
					setState(PackageState.UPDATE_DOWNLOADING);
				}else {
					setState(PackageState.INSTALL_DOWNLOADING);
				}
				commitChange(cxt.getContentResolver());
			}
		}
	}

	/**
	 * All three timings are zeroed before the state is set, so the new downloading state stamps a
	 * fresh start time. If the state was already UPDATE_DOWNLOADING, setState does nothing and the
	 * start time stays 0.
	 */
	public void restartDownload(Context cxt, long downloadId) {
		if (downloadId > 0) {
			DownloadManager dm = DownloadManager.getInstance(cxt
					.getApplicationContext());
			dm.restartDownload(downloadId);
			PackageState state = getState();
			if (state != null) {
				setLong(PackageInfos.COLUMN_DOWNLOAD_START_TIME, 0);
				setLong(PackageInfos.COLUMN_DOWNLOAD_TIME, 0);
				setLong(PackageInfos.COLUMN_DOWNLOAD_PENDING_TIME, 0);
				if (state == PackageState.UPDATE_DOWNLOADING_PAUSED
						|| state == PackageState.UPDATE_DOWNLOAD_FAILED
						|| state == PackageState.UPDATE_DOWNLOADING) {
					setState(PackageState.UPDATE_DOWNLOADING);
				} else{
					setState(PackageState.INSTALL_DOWNLOADING);
				}
				commitChange(cxt.getContentResolver());
			}
		}
	}

	/**
	 * Removes the download record, clears the stored Uri and resets the state to UNKNOW in one
	 * commit; it does nothing when no download Uri is set.
	 */
	public void deleteDownload(Context cxt) {
		Uri downloadUri = getDownloadUri();
		if (downloadUri != null) {
			ContentResolver cr = cxt.getContentResolver();
			cr.delete(downloadUri, null, null);
			setDownloadUri(null);
			setState(PackageState.UNKNOW);
			commitChange(cr);
		}
	}

	/**
	 * Throws for keys outside sLongKeys. A missing key reads as 0, so setting 0 on an unset key
	 * records no change.
	 */
	public void setLong(String key, long value) {
		if (!sLongKeys.contains(key)) {
			throw new UnsupportedOperationException("Key not supported: " + key);
		}
		if (mValues.getLong(key) != value) {
			mValues.putLong(key, value);
			mChangedValues.put(key, value);
		}
	}

	public long getLong(String key) {
		if (!sLongKeys.contains(key)) {
			throw new UnsupportedOperationException("Key not supported: " + key);
		}
		return mValues.getLong(key);
	}

	public Uri getDownloadUri() {
		return (Uri) mValues.getParcelable(COLUMN_DOWNLOAD_URI);
	}
	
	/**
	 * 获取下载地址
	 * @param cxt
	 * @return
	 */
	public String getDownloadFileUrl(Context cxt) {
		String localUri = null;
		Uri downloadUri = getDownloadUri();
		Cursor cursor = null;
		if (downloadUri != null) {
			try {
				long downloadId = Long.parseLong(downloadUri.getPathSegments().get(1));
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId).setOnlyIncludeVisibleInDownloadsUi(true);
				cursor = DownloadManager.getInstance(cxt.getApplicationContext()).query(query,
						new String[] { "uri" });
				if(cursor != null && cursor.moveToFirst()){
					localUri = cursor.getString(cursor.getColumnIndex("uri"));
				}
				
			} catch (Exception e) {
				LQLog.logE(e.toString(), e);
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return localUri;
	}
	
	/**
	 * Returns the DownloadManager "status" value for the download, or -1 when there is no download
	 * Uri, no visible row or the lookup fails.
	 */
	public int getDownloadState(Context cxt) {
		int status = -1;
		Uri downloadUri = getDownloadUri();
		Cursor cursor = null;
		if (downloadUri != null) {
			try {
				long downloadId = Long.parseLong(downloadUri.getPathSegments().get(1));
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId).setOnlyIncludeVisibleInDownloadsUi(true);
				cursor = DownloadManager.getInstance(cxt.getApplicationContext()).query(query,
						new String[] { "status" });
				if (cursor != null) {
					if(cursor.moveToFirst()){
						status = cursor.getInt(cursor.getColumnIndex("status"));
					}
					cursor.close();
				}
			} catch (Exception e) {
				LQLog.logE(e.toString(), e);
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return status;
	}

	public int getInt(String key) {
		if (!sIntKeys.contains(key)) {
			throw new UnsupportedOperationException("Key not supported: " + key);
		}
		return mValues.getInt(key);
	}

	public String getString(String key) {
		if (!sStringKeys.contains(key)) {
			throw new UnsupportedOperationException("Key not supported: " + key);
		}
		return mValues.getString(key);
	}

	public void setString(String key, String value) {
		if (!sStringKeys.contains(key)) {
			throw new UnsupportedOperationException("Key not supported: " + key);
		}
		// TextUtils.equals treats two nulls as equal, so setting null on an unset key records
		// nothing.
		if (!TextUtils.equals(mValues.getString(key), value)) {
			mValues.putString(key, value);
			mChangedValues.put(key, value);
		}
	}

	public void setInt(String key, int value) {
		if (!sIntKeys.contains(key)) {
			throw new UnsupportedOperationException("Key not supported: " + key);
		}
		if (mValues.getInt(key) != value) {
			mValues.putInt(key, value);
			mChangedValues.put(key, value);
		}
	}

	/**
	 * Writes only the changed columns to this row and clears them afterwards, so a second call
	 * without new changes does nothing.
	 */
	public void commitChange(ContentResolver cr) {
		if (mChangedValues.size() > 0) {
			cr.update(getUri(), mChangedValues, null, null);
			mChangedValues.clear();
		}
	}

	public static boolean isStatusDownloading(PackageState state) {
		return state == PackageState.INSTALL_DOWNLOADING
				|| state == PackageState.UPDATE_DOWNLOADING;
	}

	public static boolean isStatusDownloadPaused(PackageState state) {
		return state == PackageState.INSTALL_DOWNLOADING_PAUSED
				|| state == PackageState.UPDATE_DOWNLOADING_PAUSED;
	}

	/**
	 * Only the two downloading and the two waiting states block a new download; null and every
	 * other state return true.
	 */
	public static boolean isStatusCanDownload(PackageState state) {
		return state != PackageState.INSTALL_DOWNLOADING
				&& state != PackageState.INSTALL_WAIT
				&& state != PackageState.UPDATE_DOWNLOADING
				&& state != PackageState.UPDATE_WAIT;
	}

	public static boolean isStatusCanInstall(PackageState state) {
		if (state == null) return false;
		return state == PackageState.INSTALL_WAIT
				|| state == PackageState.UPDATE_WAIT;
	}

	/**
	 * Single-column projections for getPackageState and getPackageAppName, which read column 0 of
	 * the result.
	 */
	private static final String[] PACKAGE_STATE_PROJECTION = new String[] { COLUMN_STATE, };
	private static final String[] APP_NAME_PROJECTION = new String[] { COLUMN_APP_NAME, };
}
