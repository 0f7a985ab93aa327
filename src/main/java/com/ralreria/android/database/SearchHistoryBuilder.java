/*
 * Copies the current cursor row into a SearchHistory, reading _id and type as ints and _text and
 * extra as strings. The cursor is not moved, so the caller positions it, and getColumnIndexOrThrow
 * throws when a named column is not present.
 */
package com.ralreria.android.database;

import android.database.Cursor;
import android.liqu.market.model.SearchHistory;
import android.liqucn.database.DatabaseBuilder;

public class SearchHistoryBuilder implements DatabaseBuilder<SearchHistory> {

	@Override
	public SearchHistory build(Cursor cursor) {
		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int typeIndex =cursor.getColumnIndexOrThrow("type");
		int textIndex = cursor.getColumnIndexOrThrow("_text");
		int extraIndex = cursor.getColumnIndexOrThrow("extra");
		
		SearchHistory history = new SearchHistory();
		history.mId = cursor.getInt(idIndex);
		history.mType = cursor.getInt(typeIndex);
		history.mText = cursor.getString(textIndex);
		history.mExtra = cursor.getString(extraIndex);
		return history;
	}

}
