/*
 * Maps the cursor's current row to a Dislike holding its row id and package name; the cursor must
 * already be positioned on a row.
 */
package com.ralreria.android.database;

import android.database.Cursor;
import android.liqu.market.model.Dislike;
import android.liqucn.database.DatabaseBuilder;
import android.provider.BaseColumns;

/**
 * 垃圾应用
 */
public class DislikeBuilder implements DatabaseBuilder<Dislike> {
	@Override
	public Dislike build(Cursor cursor) {
		// Throws IllegalArgumentException if the query did not select either column.
		int idIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
		int packageNameIndex = cursor.getColumnIndexOrThrow("package_name");

		Dislike dislike = new Dislike();
		dislike.mId = cursor.getInt(idIndex);
		dislike.mPackageName = cursor.getString(packageNameIndex);
		return dislike;
	}
}
