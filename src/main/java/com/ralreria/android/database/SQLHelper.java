package com.ralreria.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.liqucn.market.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel database: the user's channels (in their order) and the other channels the user can
 * add, told apart by type "rj" or "yx".
 */
public class SQLHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "channel.db";
	public static final int VERSION = 1;
	public static final String TABLE_USER_CHANNEL = "user_channel";
	public static final String TABLE_OTHER_CHANNEL = "other_channel";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String ORDERID = "orderId";
	public static final String SELECTED = "selected";
	public static final String TYPE = "type";

	private static SQLHelper sInstance;

	private SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public static synchronized SQLHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SQLHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables share one schema. The _id column gives the insertion order that query sorts
		// by.
		String columns = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ID + " TEXT, " + NAME + " TEXT, " + ORDERID
				+ " INTEGER, " + SELECTED + " INTEGER, " + TYPE + " TEXT)";
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER_CHANNEL + columns);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_OTHER_CHANNEL + columns);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** the user's channels in the order they were saved */
	public synchronized ArrayList<ChannelItem> getUserChannel() {
		return query(TABLE_USER_CHANNEL, null, null);
	}

	public synchronized List<ChannelItem> getOtherChannelRJ() {
		return query(TABLE_OTHER_CHANNEL, TYPE + " = ?", new String[] {"rj"});
	}

	public synchronized List<ChannelItem> getOtherChannelYX() {
		return query(TABLE_OTHER_CHANNEL, TYPE + " = ?", new String[] {"yx"});
	}

	/** appends the channels to the user's channels, marked selected */
	public synchronized void saveUserChannel(List<ChannelItem> list) {
		// The table is not cleared here. To replace the user's channels, call deleteAllUserChannel
		// first.
		insert(TABLE_USER_CHANNEL, list, 1);
	}

	/** appends the channels to the other channels, marked not selected */
	public synchronized void saveOtherChannel(List<ChannelItem> list) {
		insert(TABLE_OTHER_CHANNEL, list, 0);
	}

	public synchronized void deleteUserChannel(ChannelItem item) {
		// Every row with this id is removed, including duplicates from repeated saves.
		getWritableDatabase().delete(TABLE_USER_CHANNEL, ID + " = ?", new String[] {item.getId()});
	}

	public synchronized void deleteAllUserChannel() {
		getWritableDatabase().delete(TABLE_USER_CHANNEL, null, null);
	}

	/** clears the other channels; the user's channels stay */
	public synchronized void deleteAllChannel() {
		getWritableDatabase().delete(TABLE_OTHER_CHANNEL, null, null);
	}

	/**
	 * A null list does nothing. An empty list commits an empty transaction.
	 */
	private void insert(String table, List<ChannelItem> list, int selected) {
		if (list == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		// All rows go in one transaction, so an exception midway rolls back every row of this
		// call.
		db.beginTransaction();
		try {
			for (ChannelItem item : list) {
				ContentValues cv = new ContentValues();
				cv.put(ID, item.getId());
				cv.put(NAME, item.getName());
				cv.put(ORDERID, item.orderId);
				cv.put(SELECTED, selected);
				cv.put(TYPE, item.type);
				db.insert(table, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Rows come back in _id order, which is insertion order. orderId is read but not used for
	 * sorting.
	 */
	private ArrayList<ChannelItem> query(String table, String selection, String[] args) {
		ArrayList<ChannelItem> list = new ArrayList<ChannelItem>();
		Cursor c = getReadableDatabase().query(table, null, selection, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				list.add(new ChannelItem(c.getString(c.getColumnIndexOrThrow(ID)), c.getString(c.getColumnIndexOrThrow(NAME)),
						c.getInt(c.getColumnIndexOrThrow(ORDERID)), c.getInt(c.getColumnIndexOrThrow(SELECTED)),
						c.getString(c.getColumnIndexOrThrow(TYPE))));
			}
		} finally {
			// The cursor is closed even when getColumnIndexOrThrow throws for a missing column.
			c.close();
		}
		return list;
	}
}
