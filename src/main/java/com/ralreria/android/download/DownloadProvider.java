package com.ralreria.android.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录的内容提供者，插入或恢复下载时启动下载服务
 */
public class DownloadProvider extends ContentProvider {

	private static final String DB_NAME = "downloads.db";
	private static final int DB_VERSION = 1;
	static final String DB_TABLE = "downloads";

	private static final int MY_DOWNLOADS = 1;
	private static final int MY_DOWNLOADS_ID = 2;
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURIMatcher.addURI(Downloads.AUTHORITY, "my_downloads", MY_DOWNLOADS);
		sURIMatcher.addURI(Downloads.AUTHORITY, "my_downloads/#", MY_DOWNLOADS_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DB_TABLE + " ("
					+ Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Downloads.COLUMN_URI + " TEXT, "
					+ Downloads.COLUMN_DATA + " TEXT, "
					+ Downloads.COLUMN_TITLE + " TEXT, "
					+ Downloads.COLUMN_DESCRIPTION + " TEXT, "
					+ Downloads.COLUMN_PACKAGE_NAME + " TEXT, "
					+ Downloads.COLUMN_VERSION_NAME + " TEXT, "
					+ Downloads.COLUMN_DOWNLOAD_TYPE + " INTEGER DEFAULT 0, "
					+ Downloads.COLUMN_STATUS + " INTEGER DEFAULT " + Downloads.STATUS_PENDING + ", "
					+ Downloads.COLUMN_CONTROL + " INTEGER DEFAULT " + Downloads.CONTROL_RUN + ", "
					+ Downloads.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
					+ Downloads.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
					+ Downloads.COLUMN_LAST_MODIFICATION + " BIGINT, "
					+ Downloads.COLUMN_FAILED_CONNECTIONS + " INTEGER DEFAULT 0, "
					+ Downloads.COLUMN_VISIBLE_IN_DOWNLOADS_UI + " INTEGER DEFAULT 1);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops every download record and recreates an empty table; files
			// already on disk are not deleted here.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case MY_DOWNLOADS:
			return "vnd.android.cursor.dir/download";
		case MY_DOWNLOADS_ID:
			return "vnd.android.cursor.item/download";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sURIMatcher.match(uri) != MY_DOWNLOADS) {
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
		// Works on a copy so the caller's values are left untouched; a row without a status starts
		// as pending, so the service's scan will pick it up.
		ContentValues cv = new ContentValues(values);
		if (!cv.containsKey(Downloads.COLUMN_STATUS)) {
			cv.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		}
		// The provider always stamps lastmod, overriding any value the caller passed.
		cv.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		long rowId = mOpenHelper.getWritableDatabase().insert(DB_TABLE, null, cv);
		// SQLiteDatabase.insert returns -1 on failure; in that case no change is notified and the
		// service is not started.
		if (rowId == -1) {
			return null;
		}
		Uri ret = ContentUris.withAppendedId(Downloads.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(ret, null);
		// New rows default to CONTROL_RUN, so every successful insert wakes the scheduler.
		startDownloadService(getContext());
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> args = new ArrayList<String>();
		String where = getWhere(uri, selection, selectionArgs, args);
		Cursor ret = mOpenHelper.getReadableDatabase().query(DB_TABLE, projection, where,
				args.toArray(new String[args.size()]), null, null, sortOrder);
		if (ret != null) {
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		String where = getWhere(uri, selection, selectionArgs, args);
		ContentValues cv = new ContentValues(values);
		cv.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		int count = mOpenHelper.getWritableDatabase().update(DB_TABLE, cv, where,
				args.toArray(new String[args.size()]));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			// 恢复或重新开始时需要服务调度
			Integer status = values.getAsInteger(Downloads.COLUMN_STATUS);
			Integer control = values.getAsInteger(Downloads.COLUMN_CONTROL);
			if ((status != null && status == Downloads.STATUS_PENDING)
					|| (control != null && control == Downloads.CONTROL_RUN)) {
				startDownloadService(getContext());
			}
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		String where = getWhere(uri, selection, selectionArgs, args);
		String[] whereArgs = args.toArray(new String[args.size()]);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// 删除记录的同时删除其文件，正在进行的传输在下一次写进度时发现记录已删除而停止
		Cursor c = db.query(DB_TABLE, new String[] { Downloads.COLUMN_DATA }, where, whereArgs, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				String path = c.getString(0);
				if (path != null) {
					new File(path).delete();
				}
			}
			c.close();
		}
		int count = db.delete(DB_TABLE, where, whereArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	private String getWhere(Uri uri, String selection, String[] selectionArgs, List<String> args) {
		int match = sURIMatcher.match(uri);
		if (match == MY_DOWNLOADS_ID) {
			// Segment 1 is the id from "my_downloads/#". It goes first because "_id=?" comes
			// before the caller's selection; e.g. .../my_downloads/7 with "status=?" and ["200"]
			// gives "_id=? AND (status=?)" with ["7","200"].
			args.add(uri.getPathSegments().get(1));
			if (selectionArgs != null) {
				for (String arg : selectionArgs) {
					args.add(arg);
				}
			}
			return Downloads._ID + "=?" + (selection == null || selection.length() == 0 ? "" : " AND (" + selection + ")");
		} else if (match == MY_DOWNLOADS) {
			if (selectionArgs != null) {
				for (String arg : selectionArgs) {
					args.add(arg);
				}
			}
			// A null selection matches every row.
			return selection;
		}
		throw new IllegalArgumentException("Unknown URI: " + uri);
	}

	static void startDownloadService(Context context) {
		// After startForegroundService the service must call startForeground promptly;
		// onStartCommand does this through updateNotification.
		ContextCompat.startForegroundService(context, new Intent(context, DownloadService.class));
	}
}
