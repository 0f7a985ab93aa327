/*
 * Copies the current cursor row into an IgnoreUpdate with its package name and int version code;
 * build never moves the cursor, and getColumnIndexOrThrow throws when a named column is not in the
 * cursor.
 */
package com.ralreria.android.database;

import android.database.Cursor;
import android.liqu.market.model.IgnoreUpdate;
import android.liqucn.database.DatabaseBuilder;

public class IgnoreUpdateBuilder implements DatabaseBuilder<IgnoreUpdate> {

	@Override
	public IgnoreUpdate build(Cursor cursor) {
		int packageNameIndex = cursor.getColumnIndexOrThrow("package_name");
		int versionCodeIndex = cursor.getColumnIndexOrThrow("version_code");
		IgnoreUpdate ignore = new IgnoreUpdate();
		ignore.mPackageName = cursor.getString(packageNameIndex);
		ignore.mVersionCode = cursor.getInt(versionCodeIndex);
		return ignore;
	}

}
