/*
 * Keeps the app's local lists in one private SQLite database: search history, ignored updates,
 * auto-update packages, disliked and favorite packages, and downloaded patch metadata. The
 * constructor creates every table once. Each public method then opens its own handle through
 * getDatabase, runs one query or write, and closes the cursor and handle in finally, so no
 * connection is held between calls. Keyed writes are update-then-insert: the row is updated by
 * key, and a new row is inserted only when no row matched. Apart from the constructor, each public
 * method catches Exception, so callers get false, null, or an empty or partial collection instead
 * of an exception.
 */
package com.ralreria.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.liqu.market.model.Dislike;
import android.liqu.market.model.Favorite;
import android.liqu.market.model.IgnoreUpdate;
import android.liqu.market.model.Patch;
import android.liqu.market.model.SearchHistory;
import android.liqucn.database.SqlSelection;
import android.liqucn.util.DateUtil;
import android.liqucn.util.LQLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DatabaseHelper {

    /**
     * File name given to openOrCreateDatabase with MODE_PRIVATE, so the database lives in the
     * app's private storage and is shared by every instance of this helper.
     */
    private static final String DB_NAME = "liqu.db";
    private static final String TABLE_SEARCH_HISTORY = "search_historys";
    private static final String TABLE_IGNORE_UPDATE = "ignore_updates";
    private static final String TABLE_DISLIKE = "dislike";
    private static final String TABLE_FAVORITE = "favorite";
    private static final String TABLE_PATCH = "patch";
    private static final String TABLE_AUTO_UPDATE = "autoupdate";
    /**
     * Used both to open the database and as the first argument to most LQLog.logE calls.
     */
    private Context mContext;
    /**
     * Cap enforced by trimSearchHistory, which runs only from getSearchHistoryList. Between reads,
     * addToSearchHistory can leave more than this many rows.
     */
    public static final int MAX_SEARCH_HISTORYS = 10;

    /**
     * Table creation runs right away on the calling thread. Unlike the other methods, an error
     * here is not caught and reaches the caller.
     */
    public DatabaseHelper(Context context) {
        mContext = context;
        create();
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes repeated construction harmless. A table that already exists
     * keeps its old columns, because nothing here alters or migrates a schema.
     */
    private void create() {
        SQLiteDatabase liqDb = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

        // addToSearchHistory writes _date as text in the form yyyy-MM-dd HH:mm:ss. Sorting that
        // text therefore sorts by time, which the ASC and DESC orderings below depend on.
        liqDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_HISTORY + "(_id INTEGER " +
                "PRIMARY KEY AUTOINCREMENT, type INTEGER, _date DATETIME, _text TEXT, extra TEXT); ");
        // package_name has no UNIQUE constraint. One row per package holds only because
        // addToIgnoreUpdate updates before it inserts.
        liqDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IGNORE_UPDATE + "(_id INTEGER " +
                "PRIMARY KEY AUTOINCREMENT, package_name TEXT, version_code INTEGER); ");
        // Same package_name and version_code columns as the ignore table, so getAllAutoUpdate can
        // read these rows with IgnoreUpdateBuilder.
        liqDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_AUTO_UPDATE + "(_id INTEGER " +
                "PRIMARY KEY AUTOINCREMENT, package_name TEXT," +
                "version_code INTEGER); ");
        // Same columns as the favorite table. The extra column is never written by addToDislike.
        liqDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DISLIKE + "(_id INTEGER " +
                "PRIMARY KEY AUTOINCREMENT, name TEXT, package_name TEXT, _date DATETIME, extra TEXT); ");
        liqDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE + "(_id INTEGER " +
                "PRIMARY KEY AUTOINCREMENT, name TEXT, package_name TEXT, _date DATETIME, extra TEXT); ");
        // Rows here are replaced as a whole set by addToPatach, never edited one by one.
        liqDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PATCH + "(_id INTEGER " +
                "PRIMARY KEY AUTOINCREMENT, package_name TEXT, patch_md5 TEXT, old_md5 TEXT, " +
                "new_version_code INTEGER, patch_size INTEGER, new_size INTEGER, patch_down_url TEXT); ");
        // Only this setup handle is closed here; every later method reopens the file.
        liqDb.close();
    }

    /**
     * Returns a freshly opened handle on each call. The caller owns it and must close it, which
     * every method here does in finally.
     */
    private SQLiteDatabase getDatabase() {
        return mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /**
     * A maxResult of zero or less leaves the limit null, so all rows are returned. For example, 5
     * becomes the LIMIT string "5". Returns null if an error happens before the list is created,
     * and a partial list if one happens partway through the rows.
     */
    public ArrayList<SearchHistory> getSearchHistoryList(int maxResult) {
        ArrayList<SearchHistory> searchHistoryList = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String maxResultStr = null;
        if (maxResult > 0) {
            maxResultStr = String.valueOf(maxResult);
        }
        try {
            db = getDatabase();
            // Trimming on the same handle before the query means the result never reflects more
            // than MAX_SEARCH_HISTORYS stored rows.
            trimSearchHistory(db);
            cursor = db.query(TABLE_SEARCH_HISTORY, null, null, null, null, null,
                    "_date DESC", maxResultStr);
            if (cursor != null) {
                searchHistoryList = new ArrayList<SearchHistory>();

                // One builder is reused to turn each cursor row into a SearchHistory.
                SearchHistoryBuilder historyBuilder = new SearchHistoryBuilder();
                while (cursor.moveToNext()) {
                    searchHistoryList.add(historyBuilder.build(cursor));
                }
            }
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }
        }
        return searchHistoryList;
    }

    /**
     * Entries are de-duplicated by text. If a row with the same _text exists, only its _date is
     * refreshed and its type and extra stay as they were. Returns false only when the insert
     * reports -1 or an exception occurs.
     */
    public boolean addToSearchHistory(SearchHistory sh) {
        boolean bl = true;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            ContentValues cv = new ContentValues();

            // Put first so the same value serves both the update and the insert that may follow.
            cv.put("_date", DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            long ok = db.update(TABLE_SEARCH_HISTORY, cv, "_text = ?", new String[]{sh.mText});
            // Zero rows matched, so this text is new. The remaining columns are added to the
            // values that already hold the current _date.
            if (ok == 0) {
                cv.put("type", sh.mType);
                cv.put("_text", sh.mText);
                cv.put("extra", sh.mExtra);
                ok = db.insert(TABLE_SEARCH_HISTORY, null, cv);
                if (ok == -1) {
                    bl = false;
                }
            }
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
            bl = false;
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return bl;
    }

    /**
     * True only when a row with that id existed and was deleted. An unknown id and an error both
     * give false.
     */
    public boolean removeFromSearchHistory(int id) {
        SQLiteDatabase sd = null;
        try {
            sd = getDatabase();
            int delCount = sd.delete(TABLE_SEARCH_HISTORY, "_id = ?", new String[]{String.valueOf(id)});
            return delCount > 0;
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);

        } finally {
            if (null != sd) {
                sd.close();
            }
        }
        return false;
    }

    /**
     * Also returns false when the table was already empty, the same as on an error.
     */
    public boolean removeAllFromSearchHistory() {
        SQLiteDatabase sd = null;
        try {
            sd = getDatabase();
            int delCount = sd.delete(TABLE_SEARCH_HISTORY, null, null);
            return delCount > 0;
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
        } finally {
            if (null != sd) {
                sd.close();
            }
        }
        return false;
    }

    // 删除最早的记录，只保留 MAX_SEARCH_HISTORYS 条
    private void trimSearchHistory(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_SEARCH_HISTORY, new String[]{"_id"}, null, null, null, null,
                    "_date ASC");

            if (null != cursor) {
                // For example, 13 stored rows minus a cap of 10 gives 3, so the first 3 ids in
                // oldest-first order are deleted.
                int deleteCount = cursor.getCount() - MAX_SEARCH_HISTORYS;
                // The cursor is closed in the finally block, including on this early return.
                if (deleteCount <= 0) return;

                int idCol = cursor.getColumnIndexOrThrow("_id");
                // Deletes one row per statement by id and stops after deleteCount rows or at the
                // end of the cursor, whichever comes first.
                while (deleteCount > 0 && cursor.moveToNext()) {
                    String id = cursor.getString(idCol);
                    db.delete(TABLE_SEARCH_HISTORY, "_id = ?", new String[]{id});
                    deleteCount -= 1;
                }
            }
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 功能 : 添加忽略更新
     */
    public boolean addToIgnoreUpdate(IgnoreUpdate iu) {
        // Upsert keyed on package_name: an existing row gets the new version_code, otherwise a row
        // is inserted. The version is put as a string, and SQLite's INTEGER column affinity stores
        // numeric text as an integer.
        boolean bool = true;

        SQLiteDatabase db = null;

        try {
            db = getDatabase();
            ContentValues cv = new ContentValues();

            cv.put("version_code", String.valueOf(iu.mVersionCode));
            long ok = db.update(TABLE_IGNORE_UPDATE, cv, "package_name = ?", new String[]{String.valueOf(iu.mPackageName)});
            if (ok == 0) {
                cv.put("package_name", iu.mPackageName);
                // The values already carry version_code, so the inserted row gets both columns.
                ok = db.insert(TABLE_IGNORE_UPDATE, null, cv);
                if (ok == -1) {
                    bool = false;
                }
            }
        } catch (Exception e) {
            LQLog.logE(e.toString(), e);
            bool = false;
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return bool;
    }

    /**
     * 功能 : 删除忽略更新
     */
    public boolean removeFromIgnoreUpdate(String packageName) {
        // True only when a row for that package existed.
        SQLiteDatabase sd = null;
        try {
            sd = getDatabase();
            int delCount = sd.delete(TABLE_IGNORE_UPDATE, "package_name = ?", new String[]{packageName});
            return delCount > 0;
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);

        } finally {
            if (null != sd) {
                sd.close();
            }
        }
        return false;
    }

    /**
     * 功能 : 添加自动更新
     */
    public boolean addToAutoUpdate(String packageName, int versionCode) {
        // Same update-then-insert as addToIgnoreUpdate, applied to the auto-update table.
        boolean bool = true;

        SQLiteDatabase db = null;

        try {
            db = getDatabase();
            ContentValues cv = new ContentValues();

            cv.put("version_code", String.valueOf(versionCode));
            long ok = db.update(TABLE_AUTO_UPDATE, cv, "package_name = ?", new String[]{String.valueOf(packageName)});
            if (ok == 0) {
                cv.put("package_name", packageName);
                ok = db.insert(TABLE_AUTO_UPDATE, null, cv);
                if (ok == -1) {
                    bool = false;
                }
            }
        } catch (Exception e) {
            LQLog.logE(e.toString(), e);
            bool = false;
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return bool;
    }

    /**
     * 功能 : 删除自动更新
     */
    public boolean removeFromAutoUpdate(String packageName) {
        // True only when a row for that package was deleted.
        SQLiteDatabase sd = null;
        try {
            sd = getDatabase();
            int delCount = sd.delete(TABLE_AUTO_UPDATE, "package_name = ?", new String[]{packageName});
            return delCount > 0;
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);

        } finally {
            if (null != sd) {
                sd.close();
            }
        }
        return false;
    }

    /**
     * 功能 : 清空自动更新
     */
    public boolean removeAllFromAutoUpdate() {
        // False when the table was already empty, the same as on an error.
        SQLiteDatabase sd = null;
        try {
            sd = getDatabase();
            int delCount = sd.delete(TABLE_AUTO_UPDATE, null, null);
            return delCount > 0;
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
        } finally {
            if (null != sd) {
                sd.close();
            }
        }
        return false;
    }

    /**
     * 功能 : 是否在自动更新中
     */
    public boolean isAutoUpdate(String packageName) {

        // Existence check: the row count is compared to zero, and only package_name is fetched
        // because no values are read.
        Cursor cursor = null;
        SqlSelection selection = new SqlSelection();
        selection.appendAndClause("package_name=?", new String[]{packageName});

        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            String[] projection = {"package_name"};
            cursor = db.query(TABLE_AUTO_UPDATE, projection, selection.getSelection(), selection
                    .getParameters(), null, null, null, null);
            if (null != cursor) {
                return cursor.getCount() > 0;
            }
        } catch (Exception e) {
            // 查询失败时视为不在自动更新中
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return false;
    }

    /**
     * 功能 : 获取所有自动更新的软件包名
     */
    public List<String> getAutoUpdatePackageName() {

        // The list is created up front, so this method never returns null. A null cursor or an
        // error gives an empty list or the names read so far.
        List<String> autoupdateList = new ArrayList<String>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            cursor = db.query(TABLE_AUTO_UPDATE, null, null, null, null, null, null);
            if (null == cursor) {
                return autoupdateList;
            } else if (cursor.moveToFirst()) {
                do {
                    autoupdateList.add(cursor.getString(cursor.getColumnIndex("package_name")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // 查询失败时返回已读取的结果
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return autoupdateList;
    }

    /**
     * 功能 : 获取所有自动更新软件信息
     */
    public List<IgnoreUpdate> getAllAutoUpdate(String... packageNames) {
        // Each given name goes into the selection through appendOrClause. The list is created
        // first, so the result is never null.
        List<IgnoreUpdate> autoupdateList = new ArrayList<IgnoreUpdate>();

        SqlSelection selection = new SqlSelection();
        if (null != packageNames) {
            for (String packageName : packageNames) {
                selection.appendOrClause("package_name=?", new String[]{packageName});
            }
        }

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            cursor = db.query(TABLE_AUTO_UPDATE, null, selection.getSelection(), selection
                    .getParameters(), null, null, null, null);

            // The auto-update rows have the package_name and version_code columns that this
            // builder reads from the ignore table.
            IgnoreUpdateBuilder iBuilder = new IgnoreUpdateBuilder();
            while (cursor.moveToNext()) {
                autoupdateList.add(iBuilder.build(cursor));
            }
        } catch (Exception e) {
            // 查询失败时返回已读取的结果
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }

        return autoupdateList;
    }

    /**
     * 功能 : 获取所有忽略更新软件信息
     */
    public Map<String, IgnoreUpdate> getIgnoreUpdateMap(String... packageNames) {
        // Keyed by package name, so a later row with the same name replaces an earlier one in the
        // map. ConcurrentHashMap rejects null keys and values, so a row without a package name
        // ends the loop through the catch, leaving a partial map.
        Map<String, IgnoreUpdate> ignoreUpdateMap = new ConcurrentHashMap<String, IgnoreUpdate>();

        SqlSelection selection = new SqlSelection();
        if (null != packageNames) {
            for (String packageName : packageNames) {
                selection.appendOrClause("package_name=?", new String[]{packageName});
            }
        }

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            cursor = db.query(TABLE_IGNORE_UPDATE, null, selection.getSelection(), selection
                    .getParameters(), null, null, null, null);

            if (null != cursor) {
                IgnoreUpdateBuilder iBuilder = new IgnoreUpdateBuilder();
                while (cursor.moveToNext()) {
                    IgnoreUpdate iu = iBuilder.build(cursor);
                    ignoreUpdateMap.put(iu.mPackageName, iu);
                }
            }
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }

        return ignoreUpdateMap;
    }

    /**
     * 功能 : 获取不喜欢软件包名称列表
     */
    public List<String> getDislikePackageNameList() {
        // Null if an error happens before the list exists. Otherwise a list, which may be empty,
        // in no set order.
        List<String> disLikes = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            cursor = db.query(TABLE_DISLIKE, new String[]{"package_name"}, null, null, null, null, null, null);
            if (null != cursor) {
                disLikes = new ArrayList<String>();
                int packageNameIndex = cursor.getColumnIndexOrThrow("package_name");
                String packageName;
                while (cursor.moveToNext()) {
                    packageName = cursor.getString(packageNameIndex);
                    disLikes.add(packageName);
                }
            }
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }
        }
        return disLikes;
    }

    /**
     * Upsert keyed on package_name. An update overwrites name and _date, and when no row matched
     * the same values are inserted as a new row.
     */
    public boolean addToDislike(Dislike dislike) {
        boolean bl = true;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            ContentValues cv = new ContentValues();

            cv.put("name", dislike.mName);
            cv.put("package_name", dislike.mPackageName);
            cv.put("_date", DateUtil.format(dislike.mDate, "yyyy-MM-dd HH:mm:ss"));
            long ok = db.update(TABLE_DISLIKE, cv, "package_name = ?", new String[]{String.valueOf(dislike.mPackageName)});
            if (ok == 0) {
                ok = db.insert(TABLE_DISLIKE, null, cv);
                if (ok == -1) {
                    bl = false;
                }
            }
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
            bl = false;
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return bl;
    }

    /**
     * 功能 : 是否在收藏
     */
    public boolean isInFavorite(String packageName) {
        // Gives false both when the package is absent and when the query fails. Unlike
        // isAutoUpdate, the failure is logged.
        SqlSelection selection = new SqlSelection();
        selection.appendAndClause("package_name=?", new String[]{packageName});

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDatabase();
            String[] projection = {"package_name"};
            cursor = db.query(TABLE_FAVORITE, projection, selection.getSelection(), selection
                    .getParameters(), null, null, null, null);

            if (null != cursor) {
                return cursor.getCount() > 0;
            }

        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return false;
    }

    /**
     * 功能 : 获取收藏软件包名称列表
     */
    public List<String> getFavoritePackageNameList() {
        // Ordered newest first by _date, so calling addToFavorite again moves a package to the
        // front.
        List<String> favorites = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            cursor = db.query(TABLE_FAVORITE, new String[]{"package_name"}, null, null, null, null,
                    "_date DESC", null);
            if (null != cursor) {
                favorites = new ArrayList<String>();
                int packageNameIndex = cursor.getColumnIndexOrThrow("package_name");
                String packageName;
                while (cursor.moveToNext()) {
                    packageName = cursor.getString(packageNameIndex);
                    favorites.add(packageName);
                }
            }
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }
        }
        return favorites;
    }

    /**
     * 功能 : 添加收藏
     */
    public boolean addToFavorite(Favorite f) {
        // Same update-then-insert as addToDislike. Re-adding an existing package refreshes its
        // name and _date.
        boolean bl = true;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            ContentValues cv = new ContentValues();

            cv.put("name", f.mName);
            cv.put("package_name", f.mPackageName);
            cv.put("_date", DateUtil.format(f.mDate, "yyyy-MM-dd HH:mm:ss"));
            long ok = db.update(TABLE_FAVORITE, cv, "package_name = ?", new String[]{String.valueOf(f.mPackageName)});
            if (ok == 0) {
                ok = db.insert(TABLE_FAVORITE, null, cv);
                if (ok == -1) {
                    bl = false;
                }
            }
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
            bl = false;
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return bl;
    }

    /**
     * 功能 : 删除收藏
     */
    public boolean removeFromFavorite(String packageName) {
        // True only when a favorite row for that package was deleted.
        SQLiteDatabase sd = null;
        try {
            sd = getDatabase();
            int delCount = sd.delete(TABLE_FAVORITE, "package_name = ?", new String[]{packageName});
            return delCount > 0;
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);

        } finally {
            if (null != sd) {
                sd.close();
            }
        }
        return false;
    }

    /**
     * 功能 : 获取补丁列表
     */
    public ArrayList<Patch> getPatchList() {
        // Null if an error happens before the list exists. Rows come back in no set order.
        ArrayList<Patch> patchs = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            cursor = db.query(TABLE_PATCH, null, null, null, null, null, null, null);
            if (null != cursor) {
                patchs = new ArrayList<Patch>();
                PatchBuilder patchBuilder = new PatchBuilder();
                while (cursor.moveToNext()) {
                    patchs.add(patchBuilder.build(cursor));
                }
            }
        } catch (Exception e) {
            LQLog.logE(mContext, e.toString(), e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != db) {
                db.close();
            }
        }
        return patchs;
    }

    /**
     * 功能 : 获取某个补丁信息
     */
    public Patch getPatch(String packageName) {

        // Returns the first matching row, or null when there is none or the query fails.
        // addToPatach does not stop duplicates, so with several rows for one package, which one
        // comes first is not fixed.
        Cursor cursor = null;
        SqlSelection selection = new SqlSelection();
        selection.appendAndClause("package_name = ?", new String[]{packageName});

        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            cursor = db.query(TABLE_PATCH, null, selection.getSelection(), selection
                    .getParameters(), null, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                PatchBuilder pb = new PatchBuilder();
                return pb.build(cursor);
            }
        } catch (Exception e) {

            LQLog.logE(mContext, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return null;
    }

    /**
     * 功能 : 添加补丁（替换已有的全部补丁）
     */
    public void addToPatach(List<Patch> plist) {

        // The delete and all inserts share one transaction, so readers see either the old set or
        // the new one.
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            // Clearing first makes the list passed in the whole new content of the table.
            db.delete(TABLE_PATCH, null, null);

            for (Patch p : plist) {
                ContentValues cv = new ContentValues();
                cv.put("package_name", p.mPackageName);
                cv.put("patch_md5", p.mMd5);
                cv.put("old_md5", p.mOldMd5);
                cv.put("new_version_code", p.mNewVersionCode);
                cv.put("patch_size", p.mSize);
                cv.put("new_size", p.mNewSize);
                cv.put("patch_down_url", p.mDownUrl);
                // insert reports failure by returning -1 rather than throwing. A row that fails to
                // insert is therefore skipped without undoing the rest.
                db.insert(TABLE_PATCH, null, cv);
            }
            // Reached only if nothing threw, for example if plist was not null. Without this call,
            // endTransaction rolls back and the old patches stay.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LQLog.logE(e.toString(), e);
        } finally {
            if (null != db) {
                // Ends the transaction before closing. This commits if it was marked successful
                // and otherwise rolls back the delete and inserts.
                db.endTransaction();
                db.close();
            }
        }
    }
}
