package com.ralreria.android.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ralreria.android.Settings;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理客户端：添加下载、查询（状态经CursorTranslator翻译）、暂停/继续/重新下载
 */
public class DownloadManager {

	/**
	 * These are bit flags so setFilterByStatus can combine them, e.g. STATUS_PENDING |
	 * STATUS_RUNNING = 3. A translated row always carries exactly one.
	 */
	public static final int STATUS_PENDING = 1 << 0;
	public static final int STATUS_RUNNING = 1 << 1;
	public static final int STATUS_PAUSED = 1 << 2;
	public static final int STATUS_SUCCESSFUL = 1 << 3;
	public static final int STATUS_FAILED = 1 << 4;
	/** 等待重试、等待网络、等待WIFI */
	public static final int STATUS_WAITING = 1 << 5;

	/**
	 * Error reasons share the reason column with the PAUSED_* values. Starting at 1000 keeps them
	 * apart from 1 to 3.
	 */
	public static final int ERROR_UNKNOWN = 1000;
	public static final int ERROR_FILE_ERROR = 1001;
	public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
	public static final int ERROR_HTTP_DATA_ERROR = 1004;
	public static final int ERROR_TOO_MANY_REDIRECTS = 1005;
	public static final int ERROR_INSUFFICIENT_SPACE = 1006;
	public static final int PAUSED_WAITING_TO_RETRY = 1;
	public static final int PAUSED_WAITING_FOR_NETWORK = 2;
	public static final int PAUSED_QUEUED_FOR_WIFI = 3;

	public static final String COLUMN_LOCAL_URI = "local_uri";
	public static final String COLUMN_REASON = "reason";
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";

	/** 翻译后游标的全部列，调用方的投影只能是它的子集 */
	private static final String[] UNDERLYING_COLUMNS = new String[] {
			Downloads._ID, Downloads.COLUMN_TITLE, Downloads.COLUMN_DESCRIPTION, Downloads.COLUMN_URI,
			Downloads.COLUMN_DATA, Downloads.COLUMN_DATA + " AS " + COLUMN_LOCAL_URI, Downloads.COLUMN_STATUS,
			"0 AS " + COLUMN_REASON, Downloads.COLUMN_TOTAL_BYTES, Downloads.COLUMN_CURRENT_BYTES,
			Downloads.COLUMN_TOTAL_BYTES + " AS " + COLUMN_TOTAL_SIZE_BYTES,
			Downloads.COLUMN_CURRENT_BYTES + " AS bytes_so_far",
			Downloads.COLUMN_LAST_MODIFICATION + " AS last_modified_timestamp",
			Downloads.COLUMN_PACKAGE_NAME, Downloads.COLUMN_VERSION_NAME, Downloads.COLUMN_DOWNLOAD_TYPE };

	private static DownloadManager sInstance;

	private final Context mContext;
	private final ContentResolver mResolver;

	private DownloadManager(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept because the singleton outlives any Activity.
			sInstance = new DownloadManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public static class Query {
		public static final int ORDER_ASCENDING = 1;
		public static final int ORDER_DESCENDING = 2;

		private long[] mIds = null;
		private Integer mStatusFlags = null;
		private boolean mOnlyIncludeVisibleInDownloadsUi = false;
		/**
		 * By default the most recently modified downloads come first.
		 */
		private String mOrderByColumn = Downloads.COLUMN_LAST_MODIFICATION;
		private int mOrderDirection = ORDER_DESCENDING;

		public Query setFilterById(long... ids) {
			mIds = ids;
			return this;
		}

		public Query setFilterByStatus(int flags) {
			mStatusFlags = flags;
			return this;
		}

		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			mOnlyIncludeVisibleInDownloadsUi = value;
			return this;
		}

		public Query orderBy(String column, int direction) {
			if (direction != ORDER_ASCENDING && direction != ORDER_DESCENDING) {
				throw new IllegalArgumentException("Invalid direction: " + direction);
			}
			// Only these three public column names are accepted, each mapped to its underlying
			// column. Any other name throws.
			if (Downloads._ID.equals(column)) {
				mOrderByColumn = Downloads._ID;
			} else if ("last_modified_timestamp".equals(column)) {
				mOrderByColumn = Downloads.COLUMN_LAST_MODIFICATION;
			} else if (COLUMN_TOTAL_SIZE_BYTES.equals(column)) {
				mOrderByColumn = Downloads.COLUMN_TOTAL_BYTES;
			} else {
				throw new IllegalArgumentException("Cannot order by " + column);
			}
			mOrderDirection = direction;
			return this;
		}

		Cursor runQuery(ContentResolver resolver, String[] projection, Uri baseUri) {
			List<String> selectionParts = new ArrayList<String>();
			List<String> args = new ArrayList<String>();
			if (mIds != null) {
				StringBuilder ids = new StringBuilder();
				for (long id : mIds) {
					// One placeholder per id. An empty id array yields an empty IN list, which
					// matches no row in SQLite.
					ids.append(ids.length() == 0 ? "?" : ",?");
					args.add(String.valueOf(id));
				}
				selectionParts.add(Downloads._ID + " IN (" + ids + ")");
			}
			if (mStatusFlags != null) {
				List<String> parts = new ArrayList<String>();
				if ((mStatusFlags & STATUS_PENDING) != 0) {
					// Each clause appends its args in the order its ? marks appear, so clauses
					// must be built in text order.
					parts.add(statusClause("=", Downloads.STATUS_PENDING, args));
				}
				if ((mStatusFlags & STATUS_RUNNING) != 0) {
					parts.add(statusClause("=", Downloads.STATUS_RUNNING, args));
				}
				if ((mStatusFlags & STATUS_PAUSED) != 0) {
					parts.add(statusClause("=", Downloads.STATUS_PAUSED_BY_APP, args));
				}
				if ((mStatusFlags & STATUS_SUCCESSFUL) != 0) {
					parts.add(statusClause("=", Downloads.STATUS_SUCCESS, args));
				}
				if ((mStatusFlags & STATUS_FAILED) != 0) {
					// Failed means any raw status from 400 up to, but not including, 600.
					parts.add("(" + statusClause(">=", 400, args) + " AND " + statusClause("<", 600, args) + ")");
				}
				if ((mStatusFlags & STATUS_WAITING) != 0) {
					// This range must hold only the three waiting statuses that translateStatus
					// maps to STATUS_WAITING.
					parts.add("(" + statusClause(">=", Downloads.STATUS_WAITING_TO_RETRY, args) + " AND "
							+ statusClause("<=", Downloads.STATUS_QUEUED_FOR_WIFI, args) + ")");
				}
				// Flags with none of the known bits select nothing, because "0" is false in
				// SQLite.
				selectionParts.add(parts.isEmpty() ? "0" : "(" + TextUtils.join(" OR ", parts) + ")");
			}
			if (mOnlyIncludeVisibleInDownloadsUi) {
				selectionParts.add(Downloads.COLUMN_VISIBLE_IN_DOWNLOADS_UI + " != ?");
				args.add("0");
			}
			String selection = TextUtils.join(" AND ", selectionParts);
			String orderDirection = (mOrderDirection == ORDER_ASCENDING ? "ASC" : "DESC");
			return resolver.query(baseUri, projection, selection, args.toArray(new String[args.size()]),
					mOrderByColumn + " " + orderDirection);
		}

		private static String statusClause(String operator, int value, List<String> args) {
			args.add(String.valueOf(value));
			return Downloads.COLUMN_STATUS + operator + "?";
		}
	}

	public Cursor query(Query query) {
		return query(query, null);
	}

	/**
	 * 投影里的列都包含在翻译游标中（状态和原因需要完整的列），所以总是查询全部列
	 */
	public Cursor query(Query query, String[] projection) {
		Cursor underlyingCursor = query.runQuery(mResolver, UNDERLYING_COLUMNS, Downloads.CONTENT_URI);
		// The resolver can return null, and callers get that null.
		if (underlyingCursor == null) {
			return null;
		}
		return new CursorTranslator(underlyingCursor);
	}

	public void pauseDownload(long id) {
		ContentValues values = new ContentValues();
		// Finished downloads fail the status condition, so pausing one changes nothing.
		values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_PAUSED);
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PAUSED_BY_APP);
		mResolver.update(getDownloadUri(id), values, Downloads.COLUMN_STATUS + "<?",
				new String[] { String.valueOf(Downloads.STATUS_SUCCESS) });
	}

	public void resumeDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		// Every download that is not finished, failed ones included, goes back to pending with its
		// failure count reset.
		values.put(Downloads.COLUMN_FAILED_CONNECTIONS, 0);
		mResolver.update(getDownloadUri(id), values, Downloads.COLUMN_STATUS + "<>?",
				new String[] { String.valueOf(Downloads.STATUS_SUCCESS) });
	}

	/** 删除已下载的部分，从头下载 */
	public void restartDownload(long id) {
		Uri uri = getDownloadUri(id);
		// The partial file is deleted before the row is reset, so the file on disk agrees with
		// CURRENT_BYTES = 0.
		Cursor c = mResolver.query(uri, new String[] { Downloads.COLUMN_DATA }, null, null, null);
		if (c != null) {
			if (c.moveToFirst() && c.getString(0) != null) {
				new File(c.getString(0)).delete();
			}
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
		values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		values.put(Downloads.COLUMN_FAILED_CONNECTIONS, 0);
		// There is no status condition here, so a finished download is restarted too.
		mResolver.update(uri, values, null, null);
	}

	/**
	 * 添加下载（批量更新时使用），参数顺序：标题在包名之前
	 */
	public long downloadFile(int type, String url, String title, String packageName, String iconUrl,
			String versionName) {
		// The size is unknown here and is passed as -1.
		return enqueue(type, url, packageName, title, -1, iconUrl, versionName);
	}

	/**
	 * 插入下载记录（目标文件带临时扩展名.tmp，完成后由LiquReceiver去掉），并把记录关联到包信息
	 * 
	 * @return 下载id，失败返回-1
	 */
	public long enqueue(int type, String url, String packageName, String title, long size, String iconUrl,
			String versionName) {
		if (TextUtils.isEmpty(url)) {
			return -1;
		}
		File dir = getDownloadDir();
		dir.mkdirs();
		// The name is chosen now, but the download is written to name + ".tmp". generateSaveFile
		// checks both names to avoid clashes.
		File target = generateSaveFile(dir, type, url, packageName, versionName);
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_URI, url);
		values.put(Downloads.COLUMN_DATA, target.getAbsolutePath() + ".tmp");
		values.put(Downloads.COLUMN_TITLE, title);
		values.put(Downloads.COLUMN_DESCRIPTION, iconUrl);
		values.put(Downloads.COLUMN_PACKAGE_NAME, packageName);
		values.put(Downloads.COLUMN_VERSION_NAME, versionName);
		values.put(Downloads.COLUMN_DOWNLOAD_TYPE, type);
		// A size of zero or less is stored as -1.
		values.put(Downloads.COLUMN_TOTAL_BYTES, size > 0 ? size : -1);
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
		values.put(Downloads.COLUMN_VISIBLE_IN_DOWNLOADS_UI, 1);
		Uri downloadUri = mResolver.insert(Downloads.CONTENT_URI, values);
		if (downloadUri == null) {
			return -1;
		}
		// Linked only after a successful insert, because the package row stores this download's
		// URI.
		linkPackageInfos(downloadUri, type, packageName, title);
		return ContentUris.parseId(downloadUri);
	}

	/**
	 * 通过链接开始的下载在取得应用信息后补充标题、图标和包名
	 */
	public void updateDownloadInfo(long id, String title, String iconUrl, String packageName) {
		Uri uri = getDownloadUri(id);
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_TITLE, title);
		values.put(Downloads.COLUMN_DESCRIPTION, iconUrl);
		values.put(Downloads.COLUMN_PACKAGE_NAME, packageName);
		mResolver.update(uri, values, null, null);
		PackageInfos info = linkPackageInfos(uri, PackageInfos.TYPE_DOWNLOAD_NORMAL, packageName, title);
		// The name is set here because linkPackageInfos uses the title only when it creates a new
		// package row.
		if (info != null && !TextUtils.isEmpty(title)) {
			info.setString(PackageInfos.COLUMN_APP_NAME, title);
			info.commitChange(mResolver);
		}
	}

	private PackageInfos linkPackageInfos(Uri downloadUri, int type, String packageName, String title) {
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		PackageInfos info = PackageInfos.getPackageInfo(mResolver, packageName);
		if (info == null) {
			// Falls back to the package name when there is no title.
			info = PackageInfos.createNew(mResolver, packageName, TextUtils.isEmpty(title) ? packageName : title);
		}
		if (info == null) {
			return null;
		}
		// 同一应用之前未完成的下载记录不再需要
		Uri oldUri = info.getDownloadUri();
		// Comparing URIs keeps a download from deleting its own row when it is linked again with
		// the same URI.
		if (oldUri != null && !oldUri.equals(downloadUri)) {
			Cursor c = mResolver.query(oldUri, new String[] { Downloads.COLUMN_STATUS }, null, null, null);
			if (c != null) {
				// Completed downloads are kept. A null or empty cursor deletes nothing.
				boolean unfinished = c.moveToFirst() && !Downloads.isStatusSuccess(c.getInt(0));
				c.close();
				if (unfinished) {
					mResolver.delete(oldUri, null, null);
				}
			}
		}
		info.setDownloadUri(downloadUri);
		info.setDownloadType(type);
		// The state depends on whether any version is installed right now: update versus first
		// install.
		info.setState(isInstalled(packageName) ? PackageState.UPDATE_DOWNLOADING : PackageState.INSTALL_DOWNLOADING);
		info.commitChange(mResolver);
		return info;
	}

	private boolean isInstalled(String packageName) {
		try {
			// Flag 0 asks for no extra data; only whether the package exists matters.
			mContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private File getDownloadDir() {
		if (Settings.VALUE_DOWNLOAD_PATH_PHONE.equals(Settings.getInstance(mContext).getDownloadPath())) {
			return mContext.getFilesDir();
		}
		return new File(Environment.getExternalStorageDirectory(), "LiQuMarket/Download");
	}

	/**
	 * 应用为 包名_版本.apk，增量包为 包名_版本.patch，其它取链接中的文件名；重名时加序号
	 */
	private static File generateSaveFile(File dir, int type, String url, String packageName, String versionName) {
		// A URL with no path gives a null segment, so "download" is used.
		String name = Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			name = "download";
		}
		if (type == PackageInfos.TYPE_DOWNLOAD_NORMAL || type == PackageInfos.TYPE_DOWNLOAD_PATCH) {
			String base;
			if (TextUtils.isEmpty(packageName)) {
				int dot = name.lastIndexOf('.');
				// With dot > 0, a name starting with a dot stays whole: "x.zip" gives base "x",
				// while ".apk" gives ".apk.apk".
				base = dot > 0 ? name.substring(0, dot) : name;
			} else {
				base = TextUtils.isEmpty(versionName) ? packageName : packageName + "_" + versionName;
			}
			name = base + (type == PackageInfos.TYPE_DOWNLOAD_PATCH ? ".patch" : ".apk");
		}
		// Anything other than letters, digits, dot, underscore and hyphen becomes "_", e.g. "my
		// app(1).apk" becomes "my_app_1_.apk".
		name = name.replaceAll("[^A-Za-z0-9._\\-]", "_");
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		File file = new File(dir, name);
		// A number goes before the extension until neither the name nor its .tmp exists: a.apk,
		// then a-1.apk, then a-2.apk.
		for (int i = 1; file.exists() || new File(file.getPath() + ".tmp").exists(); i++) {
			file = new File(dir, base + "-" + i + ext);
		}
		return file;
	}

	private static Uri getDownloadUri(long id) {
		return ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
	}

	/**
	 * These helpers take translated STATUS_* values from CursorTranslator, not raw Downloads
	 * statuses.
	 */
	public static boolean isDownloadRunning(int status) {
		return status == STATUS_RUNNING;
	}

	public static boolean isDownloadQueue(int status) {
		return status == STATUS_PENDING || status == STATUS_WAITING;
	}

	public static boolean isDownloadPause(int status) {
		return status == STATUS_PAUSED;
	}

	public static boolean isDownloadError(int status) {
		return status == STATUS_FAILED;
	}

	/**
	 * 把原始状态翻译成STATUS_*标志，reason列由状态推出，local_uri为file://路径
	 */
	public static class CursorTranslator extends CursorWrapper {

		public CursorTranslator(Cursor cursor) {
			super(cursor);
		}

		@Override
		public int getInt(int columnIndex) {
			// Routed through getLong so status and reason are translated for getInt as well.
			return (int) getLong(columnIndex);
		}

		@Override
		public long getLong(int columnIndex) {
			String name = getColumnName(columnIndex);
			if (COLUMN_REASON.equals(name)) {
				// Reason has no stored value (it is selected as 0). It is computed from the row's
				// status column, which UNDERLYING_COLUMNS always includes.
				return getReason(super.getInt(getColumnIndex(Downloads.COLUMN_STATUS)));
			} else if (Downloads.COLUMN_STATUS.equals(name)) {
				return translateStatus(super.getInt(columnIndex));
			}
			return super.getLong(columnIndex);
		}

		@Override
		public String getString(int columnIndex) {
			String name = getColumnName(columnIndex);
			if (COLUMN_LOCAL_URI.equals(name)) {
				String path = super.getString(columnIndex);
				return path == null ? null : "file://" + path;
			} else if (COLUMN_REASON.equals(name) || Downloads.COLUMN_STATUS.equals(name)) {
				// Text reads of status and reason give the translated number, e.g. "8" for a
				// successful download.
				return String.valueOf(getLong(columnIndex));
			}
			return super.getString(columnIndex);
		}

		private static int translateStatus(int status) {
			switch (status) {
			case Downloads.STATUS_PENDING:
				return STATUS_PENDING;
			case Downloads.STATUS_RUNNING:
				return STATUS_RUNNING;
			case Downloads.STATUS_PAUSED_BY_APP:
				return STATUS_PAUSED;
			case Downloads.STATUS_WAITING_TO_RETRY:
			case Downloads.STATUS_WAITING_FOR_NETWORK:
			case Downloads.STATUS_QUEUED_FOR_WIFI:
				return STATUS_WAITING;
			case Downloads.STATUS_SUCCESS:
				return STATUS_SUCCESSFUL;
			default:
				// Unknown statuses that are not errors are reported as pending.
				return Downloads.isStatusError(status) ? STATUS_FAILED : STATUS_PENDING;
			}
		}

		private static long getReason(int status) {
			switch (status) {
			case Downloads.STATUS_WAITING_TO_RETRY:
				return PAUSED_WAITING_TO_RETRY;
			case Downloads.STATUS_WAITING_FOR_NETWORK:
				return PAUSED_WAITING_FOR_NETWORK;
			case Downloads.STATUS_QUEUED_FOR_WIFI:
				return PAUSED_QUEUED_FOR_WIFI;
			case Downloads.STATUS_FILE_ERROR:
				return ERROR_FILE_ERROR;
			case Downloads.STATUS_UNHANDLED_HTTP_CODE:
				return ERROR_UNHANDLED_HTTP_CODE;
			case Downloads.STATUS_HTTP_DATA_ERROR:
				return ERROR_HTTP_DATA_ERROR;
			case Downloads.STATUS_TOO_MANY_REDIRECTS:
				return ERROR_TOO_MANY_REDIRECTS;
			case Downloads.STATUS_INSUFFICIENT_SPACE_ERROR:
				return ERROR_INSUFFICIENT_SPACE;
			default:
				if (Downloads.isStatusError(status)) {
					// Error statuses without their own code pass through unchanged below 488 and
					// from 500 up. Those in between become ERROR_UNKNOWN.
					return status < 488 || status >= 500 ? status : ERROR_UNKNOWN;
				}
				// Statuses that are neither waiting nor errors have reason 0.
				return 0;
			}
		}
	}
}
