/*
 * Keeps cache entries in a content-provider table keyed by URL, a hash of the request parameters
 * and the auth level. insertCache writes or overwrites the row for a downloaded file. getCacheFile
 * returns the stored file for a key and refreshes its access time, or deletes the row and returns
 * null when the file is gone or the entry has expired while a network is up. removeExpiredEntries
 * deletes expired rows and their files, then trims what remains to MAX_CACHES. createTable defines
 * the columns all of these read and write.
 */
package com.ralreria.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.liqucn.util.NetworkUtil;
import android.liqucn.util.SQLUtil;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Implements BaseColumns only to inherit the _ID column name used as the primary key.
 */
public class CacheFiles implements BaseColumns {

    public final static String CONTENT_NAME = "cache_content";
    
    static final String TABLE_NAME = CONTENT_NAME;

    public final static Uri CONTENT_URI = Uri.withAppendedPath(CacheProvider.CONTENT_URI, CONTENT_NAME);

    public final static String URL = "URL";
    public final static String FILE_PATH = "file_path";
    public final static String UPDATE_TIME = "update_time";
    public final static String EXPIRES = "expires";
    public final static String ACCESS_TIME = "access_time";
    public final static String POSTHASH = "post_hash";
    public final static String AUTHLEVEL = "auth_level";

    public final static String CONTENT_TYPE = "vnd.android.cursor.dir/" +
            CacheConstants.PACKAGE_NAME + ".cache";

    public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" +
            CacheConstants.PACKAGE_NAME + ".cache";

    /**
     * Every whereArgs array below fills this selection in the same order: URL, parameter hash,
     * auth level.
     */
    private static final String WHERE = SQLUtil.getSelectionAnd(new String[]{URL, POSTHASH, AUTHLEVEL});

    private static final String WHERE_ID = SQLUtil.getSelectionAnd(new String[]{_ID});

    static void insertCache(Context context, RequestInfo info, File file) {
        
        String[] whereArgs = new String[3];
        whereArgs[0] = info.mUri;
        // A null parameter set is keyed as "0", the same value the post_hash column defaults to.
        if(info.mParams != null){
            whereArgs[1] = String.valueOf(info.mParams.hashCode());
        }else{
            whereArgs[1] = "0";
        }
        whereArgs[2] = String.valueOf(info.mAuthLevel);
        
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(URL, info.mUri);
        values.put(FILE_PATH, file.getAbsolutePath());
        values.put(EXPIRES, info.mExpires);
        values.put(POSTHASH, whereArgs[1]);
        values.put(AUTHLEVEL, info.mAuthLevel);
        // The cursor only tests whether the key exists, so each key keeps one row: an existing row
        // is updated in place, otherwise a new one is inserted.
        Cursor cursor = resolver.query(CONTENT_URI, null, WHERE, whereArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            resolver.update(CONTENT_URI, values, WHERE, whereArgs);
        } else {
            resolver.insert(CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    static void removeCache(Context context, String where, String[] selectionArgs) {
        context.getContentResolver().delete(CONTENT_URI, where, selectionArgs);
    }

    /**
     * Runs under a class-wide lock, so concurrent calls cannot interleave their scans and deletes.
     * The first pass removes expired rows in the sorter's order; the second pass runs only if more
     * than MAX_CACHES rows remain.
     */
    static void removeExpiredEntries(Context context) {
        synchronized (CacheFiles.class) {
            String[] projection = new String[]{_ID, FILE_PATH, UPDATE_TIME, ACCESS_TIME, EXPIRES};
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                int cacheCount = cursor.getCount();
                ArrayList<CacheInfo> cacheInfos = new ArrayList<CacheInfo>(cacheCount);

                for (int i = 0; i < cacheCount; ++i) {
                    cursor.moveToPosition(i);
                    CacheInfo cacheInfo = new CacheInfo();
                    cacheInfo.id = cursor.getInt(cursor.getColumnIndex(_ID));
                    cacheInfo.filePath = cursor.getString(cursor.getColumnIndex(FILE_PATH));
                    cacheInfo.updateTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
                    cacheInfo.accessTime = cursor.getLong(cursor.getColumnIndex(ACCESS_TIME));
                    cacheInfo.expires = cursor.getLong(cursor.getColumnIndex(EXPIRES));
                    cacheInfos.add(cacheInfo);
                }
                cursor.close();
                // The loop below stops at the first entry that is still live, so it depends on
                // this sort putting entries that expire sooner first.
                Collections.sort(cacheInfos, new ListSortor.CacheExpiredSortor());
                long curtime = System.currentTimeMillis();
                Iterator<CacheInfo> iterator = cacheInfos.iterator();
                while (iterator.hasNext()) {
                    CacheInfo info = iterator.next();
                    // entries with expires == -2 are never removed as expired
                    if (info.expires == RequestInfo.EXPIRES_NO_LIMIT) {
                        continue;
                    }
                    // Example: updateTime 1000, expires 500, now 1400 gives 1500 > 1400, so the
                    // entry is live and the scan stops here.
                    if ((info.updateTime + info.expires) > curtime) {
                        break;
                    }
                    // A row with an empty path loses only its database row, because there is no
                    // file to delete.
                    if (!TextUtils.isEmpty(info.filePath)) {
                        new File(info.filePath).delete();
                    }
                    resolver.delete(CONTENT_URI, WHERE_ID, new String[]{String.valueOf(info.id)});
                    iterator.remove();
                }
                
                // Example: 2003 rows left. After sorting by access, indexes 2002, 2001 and 2000
                // are deleted, leaving 2000. Walking backwards keeps remove(i) from shifting
                // entries not yet visited.
                if (cacheInfos.size() > CacheConstants.MAX_CACHES) {
                    Collections.sort(cacheInfos, new ListSortor.CacheAccessSortor());
                    for(int i = cacheInfos.size() - 1;i>=CacheConstants.MAX_CACHES;i--){
                        CacheInfo info = cacheInfos.get(i);
                        if (!TextUtils.isEmpty(info.filePath)) {
                            new File(info.filePath).delete();
                        }
                        resolver.delete(CONTENT_URI, WHERE_ID, new String[]{String.valueOf(info.id)});
                        cacheInfos.remove(i);
                    }
                }
            }
        }
    }
    
    /**
     * Returns null when there is no row for the key. A hit writes the current time into
     * access_time, which the trimming pass in removeExpiredEntries sorts on.
     */
    public static File getCacheFile(Context context, CacheManager cs, RequestInfo info){
        
        String[] whereArgs = new String[3];
        File file = null;
        whereArgs[0] = info.mUri;
        if(info.mParams != null){
            whereArgs[1] = String.valueOf(info.mParams.hashCode());
        }else{
            whereArgs[1] = "0";
        }
        whereArgs[2] = String.valueOf(info.mAuthLevel);

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CONTENT_URI, null, WHERE, whereArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(FILE_PATH));
                    long expires = cursor.getLong(cursor.getColumnIndexOrThrow(EXPIRES));
                    long updateTime = cursor.getLong(cursor.getColumnIndexOrThrow(UPDATE_TIME));
                    file = new File(path);
                    // The row points at a file that no longer exists, so the row is deleted and
                    // the next lookup misses.
                    if (!file.exists()) {
                        resolver.delete(CONTENT_URI, WHERE, whereArgs);
                        return null;
                    }
                    ContentValues values;
                    // Entries marked EXPIRES_NO_LIMIT never expire here; only their access time is
                    // refreshed.
                    if (expires == RequestInfo.EXPIRES_NO_LIMIT) {
                        values = new ContentValues();
                        values.put(ACCESS_TIME, System.currentTimeMillis());
                        resolver.update(CONTENT_URI, values, WHERE, whereArgs);
                    } else {
                        long curtime = System.currentTimeMillis();
                        // Example: updateTime 0, expires 3,600,000, now 3,600,001 gives 1 > 0, so
                        // the entry is expired. It is deleted only when a network is available;
                        // offline, the stale file is still returned.
                        if (((curtime - (expires + updateTime)) > 0) && NetworkUtil.isNetworkAvailable(context)) {
                            resolver.delete(CONTENT_URI, WHERE, whereArgs);
                            return null;
                        }
                        values = new ContentValues();
                        values.put(ACCESS_TIME, curtime);
                        resolver.update(CONTENT_URI, values, WHERE, whereArgs);
                    }
                }
            } catch (Exception ex) {
                Log.w(CacheConstants.TAG, ex.getLocalizedMessage(), ex);
            } finally {
                // Close failures are swallowed so they cannot replace the result.
                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            }
        }
        return file;
    }

    /**
     * post_hash and auth_level default to 0; the other columns have no default and must be
     * supplied on insert.
     */
    final static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append(_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(URL + " TEXT NOT NULL, ");
        sb.append(FILE_PATH + " TEXT NOT NULL, ");
        sb.append(UPDATE_TIME + " LONG NOT NULL, ");
        sb.append(EXPIRES + " LONG NOT NULL, ");
        sb.append(ACCESS_TIME + " LONG NOT NULL, ");
        sb.append(POSTHASH + " INTEGER NOT NULL DEFAULT 0, ");
        sb.append(AUTHLEVEL + " INTEGER NOT NULL DEFAULT 0");
        SQLUtil.createTable(db, TABLE_NAME, sb.toString());
    }
}
