/*
 * Stores cache entries in one SQLite table, cache_content, served through a content provider for
 * the whole table or a single numeric row id. Each row links a URL to a downloaded file plus post
 * hash, expiry, auth level and update and access times. Writes keep rows and files in step: update
 * deletes a replaced file, delete removes matching rows' files, and insert or update record a path
 * only if that file exists.
 */
package com.ralreria.android.cache;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class CacheProvider extends ContentProvider {
	private static final String DATABASE_NAME = "cache.db";
	private static final int DATABASE_VERSION = 4;
	private static final String AUTHORITY = CacheConstants.PACKAGE_NAME+".cache";
	static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final int CACHES = 1;
	private static final int CACHE_ID = 2;
	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Maps cache_content to the whole table and cache_content/<number> to one row; anything else
	 * gives NO_MATCH, and the methods throw IllegalArgumentException.
	 */
	private static final UriMatcher sUriMatcher;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "cache_content", CACHES);
		sUriMatcher.addURI(AUTHORITY, "cache_content/#", CACHE_ID);
	}

	/**
	 * Closes the database helper if the provider is garbage collected while still holding it.
	 */
	protected void finalize() throws Throwable {
		if (this.mOpenHelper != null) {
			this.mOpenHelper.close();
			this.mOpenHelper = null;
		}
		super.finalize();
	}

	@Override
	public boolean onCreate() {
		this.mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("cache_content");
		switch (sUriMatcher.match(uri)) {
		case CACHES:
			break;
		case CACHE_ID:
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// A writable handle is needed even for reading, because found rows get their access_time
		// updated below.
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Any query that finds rows also stamps access_time in the table, so reading an entry
		// counts as using it.
		if (null != ret) {
			ret.setNotificationUri(getContext().getContentResolver(), uri);
			ContentValues values = new ContentValues();
			if (ret.getCount() > 0) {
				values.put("access_time", Long.valueOf(System.currentTimeMillis()));
				String where = selection;
				String[] whereArgs = selectionArgs;
				// The update must hit the same row, so the id is bound first: cache_content/7 with
				// selection URL=? and args [u] gives where _id=? AND (URL=?) and args [7, u].
				if (sUriMatcher.match(uri) == CACHE_ID) {
					where = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
					whereArgs = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
					whereArgs[0] = uri.getPathSegments().get(1);
					if (selectionArgs != null) {
						System.arraycopy(selectionArgs, 0, whereArgs, 1, selectionArgs.length);
					}
				}
				db.update("cache_content", values, where, whereArgs);
			}
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (sUriMatcher.match(uri)) {
		case CACHES:
			break;
		case CACHE_ID:
			String id = uri.getPathSegments().get(1);
			// Folds the row id into the selection, so the old-file lookup and the final update
			// both see only that row.
			selection = "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			break;
			default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Only listed columns are copied into temp; any other keys in values are dropped.
		ContentValues temp = new ContentValues();
		String cachedUrl = values.getAsString("URL");
		if (null != cachedUrl) {
			temp.put("URL", cachedUrl);
		}
		String cachedFile = values.getAsString("file_path");
		if (null != cachedFile) {
			File file = new File(cachedFile);
			// File columns and update_time are written only if the new file exists; otherwise the
			// update changes at most URL and access_time. Missing post_hash, expires and
			// auth_level default to 0.
			if (file.exists()) {
				temp.put("file_path", cachedFile);
				temp.put("update_time", Long.valueOf(System.currentTimeMillis()));
				Integer postHash = values.getAsInteger("post_hash");
				if (postHash != null)
					temp.put("post_hash", postHash);
				else {
					temp.put("post_hash", Integer.valueOf(0));
				}
				Long expires = values.getAsLong("expires");
				if (expires != null)
					temp.put("expires", expires);
				else {
					temp.put("expires", Integer.valueOf(0));
				}
				Integer authLevel = values.getAsInteger("auth_level");
				if (authLevel != null)
					temp.put("auth_level", authLevel);
				else {
					temp.put("auth_level", Integer.valueOf(0));
				}
				// Remove the previously cached file when it is replaced by a new one
				Cursor oldCursor = query(uri, null, selection, selectionArgs, null);
				if (null != oldCursor) {
					int column = oldCursor.getColumnIndex("file_path");
					String oldFile = null;
					try {
						// With several matches only the last row's path is used; with none,
						// getString throws and is logged, leaving oldFile null.
						oldCursor.moveToPosition(oldCursor.getCount() - 1);
						oldFile = oldCursor.getString(column);
						oldCursor.close();
					} catch (Exception e) {
						Log.e("LiquCache", "Unknow error:", e);
					}
					// The old file is deleted only when its path differs, so re-saving to the same
					// path keeps it.
					if (oldFile != null)
						if (!cachedFile.equals(oldFile))
							try {
								File oldInternalFile = new File(oldFile);
								oldInternalFile.delete();
							} catch (Exception e) {
								Log.w("CacheLib", "Meet some error when delete expired file.", e);
							}
				}
			}
		}
		// access_time is stamped on every update, even when no file is supplied.
		temp.put("access_time", Long.valueOf(System.currentTimeMillis()));
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		int count = db.update("cache_content", temp, selection, selectionArgs);
		// Observers are notified only when at least one row changed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts are accepted only on the collection URI; a row URI is rejected.
		if (sUriMatcher.match(uri) != CACHES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues temp = new ContentValues();
		temp.put("URL", values.getAsString("URL"));
		String cachedFile = values.getAsString("file_path");
		// A null file_path makes the File constructor throw, which is caught and logged, so the
		// row is stored without a path; a path to a missing file is left out too.
		try {
			File file = new File(cachedFile);
			if (file.exists()) {
				temp.put("file_path", cachedFile);
			}
		} catch (Exception e) {
			Log.e("LiquCache", "Cached File path is null.", e);
		}
		Integer postHash = values.getAsInteger("post_hash");
		if (postHash == null)
			temp.put("post_hash", Integer.valueOf(0));
		else {
			temp.put("post_hash", postHash);
		}
		Long expires = values.getAsLong("expires");
		if (expires == null)
			temp.put("expires", Integer.valueOf(0));
		else {
			temp.put("expires", expires);
		}
		// One timestamp is shared so update_time and access_time start equal.
		Long now = Long.valueOf(System.currentTimeMillis());
		temp.put("update_time", now);
		temp.put("access_time", now);
		Integer authLevel = values.getAsInteger("auth_level");
		if (authLevel == null)
			temp.put("auth_level", Integer.valueOf(0));
		else {
			temp.put("auth_level", authLevel);
		}
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		long rowId = db.insert("cache_content", null, temp);
		// SQLiteDatabase.insert returns -1 on failure, which reaches the SQLException below.
		if (rowId > 0L) {
			// The returned URI is built from CacheFiles.CONTENT_URI, not from the incoming uri.
			Uri ret = ContentUris.withAppendedId(CacheFiles.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(ret, null);
			return ret;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (sUriMatcher.match(uri)) {
		case CACHES:
			break;
		case CACHE_ID:
			String id = uri.getPathSegments().get(1);
			selection = "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Matching rows are read first so their files can be deleted while the paths are still
		// available; this query also stamps access_time.
		Cursor ret = query(uri, null, selection, selectionArgs, null);
		if ((null != ret) && (ret.moveToFirst())) {
			int fileIndex = ret.getColumnIndex("file_path");
			int rowsCount = ret.getCount();
			for (int i = 0; i < rowsCount; i++) {
				ret.moveToPosition(i);
				String temp = ret.getString(fileIndex);
				if (temp != null)
					try {
						File file = new File(temp);
						file.delete();
					} catch (Exception e) {
						Log.w("LiquCache", "Meet some error when delete expired file.", e);
					}
			}
		}
		if (ret != null)
			ret.close();
		SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
		int count = db.delete("cache_content", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case CACHES:
			return CacheFiles.CONTENT_TYPE;
		case CACHE_ID:
			return CacheFiles.CONTENT_ITEM_TYPE;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, CacheProvider.DATABASE_NAME, null, CacheProvider.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			CacheFiles.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("LiquCache",
					"Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			// A version change drops the table and recreates it empty; files named in the dropped
			// rows are not deleted here.
			db.execSQL("DROP TABLE IF EXISTS cache_content");
			onCreate(db);
		}
	}
}
