package com.ralreria.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.ralreria.android.MarketConstants;

/**
 * Content provider over the packages table of PackageInfos (download and install state of each
 * package).
 */
public class PackageInfoProvider extends ContentProvider {
	private static final String DATABASE_NAME = "packageinfo.db";
	private static final int DATABASE_VERSION = 1;
	static final String AUTHORITY = MarketConstants.PACKAGE_NAME + ".packageinfo";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/** packages/# ; PackageInfos.getPackageInfo(ContentResolver, Uri) checks for 1 */
	private static final int PACKAGE_ID = 1;
	private static final int PACKAGES = 2;
	static final UriMatcher sUriMatcher;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, PackageInfos.CONTENT_NAME, PACKAGES);
		sUriMatcher.addURI(AUTHORITY, PackageInfos.CONTENT_NAME + "/#", PACKAGE_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] where = where(uri, selection, selectionArgs);
		Cursor ret = mOpenHelper.getReadableDatabase().query(PackageInfos.DB_TABLE, projection, where[0],
				args(where, selectionArgs), null, null, sortOrder);
		if (ret != null) {
			ret.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sUriMatcher.match(uri) != PACKAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// package_name is UNIQUE: inserting a known package keeps the existing row.
		long rowId = mOpenHelper.getWritableDatabase().insertWithOnConflict(PackageInfos.DB_TABLE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		if (rowId <= 0) {
			return null;
		}
		Uri ret = ContentUris.withAppendedId(PackageInfos.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(ret, null);
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] where = where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().update(PackageInfos.DB_TABLE, values, where[0],
				args(where, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] where = where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().delete(PackageInfos.DB_TABLE, where[0],
				args(where, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case PACKAGES:
			return PackageInfos.CONTENT_TYPE;
		case PACKAGE_ID:
			return PackageInfos.CONTENT_ITEM_TYPE;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/**
	 * Returns {selection, id}: an item URI narrows the caller's selection to its row ("_id = ?"),
	 * the id going first in the arguments.
	 */
	private static String[] where(Uri uri, String selection, String[] selectionArgs) {
		switch (sUriMatcher.match(uri)) {
		case PACKAGES:
			return new String[] { selection, null };
		case PACKAGE_ID:
			String id = uri.getPathSegments().get(1);
			return new String[] {
					PackageInfos._ID + " = ?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), id };
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] args(String[] where, String[] selectionArgs) {
		if (where[1] == null) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] ret = new String[n + 1];
		ret[0] = where[1];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, ret, 1, n);
		}
		return ret;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			PackageInfos.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
