/*
 * Builds a Favorite from the cursor's current row by copying its _ID and package_name columns,
 * without moving the cursor.
 */
package com.ralreria.android.database;

import android.database.Cursor;
import android.liqu.market.model.Favorite;
import android.liqucn.database.DatabaseBuilder;
import android.provider.BaseColumns;

/**
 * 收藏
 */
public class FavoriteBuilder implements DatabaseBuilder<Favorite> {
	@Override
	public Favorite build(Cursor cursor) {
		// A missing column throws before any Favorite is created, so a partly filled object is
		// never returned.
		int idIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
		int packageNameIndex = cursor.getColumnIndexOrThrow("package_name");

		Favorite favorite = new Favorite();
		favorite.mId = cursor.getInt(idIndex);
		favorite.mPackageName = cursor.getString(packageNameIndex);
		return favorite;
	}
}
