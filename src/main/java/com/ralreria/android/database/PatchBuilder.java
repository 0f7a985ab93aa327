/*
 * Turns the current cursor row into a Patch: package name, patch and old md5 strings, new version
 * code, download link and two sizes read as long. Column indexes are looked up by name on each
 * call, and getColumnIndexOrThrow throws IllegalArgumentException when a column is not in the
 * cursor.
 */
package com.ralreria.android.database;

import android.database.Cursor;
import android.liqu.market.model.Patch;
import android.liqucn.database.DatabaseBuilder;
import android.liqucn.util.FileUtil;

public class PatchBuilder implements DatabaseBuilder<Patch> {

	@Override
	public Patch build(Cursor cursor) {
		int packageNameIndex = cursor.getColumnIndexOrThrow("package_name");
		int md5Index = cursor.getColumnIndexOrThrow("patch_md5");
		int oldMd5Index = cursor.getColumnIndexOrThrow("old_md5");
		int newVersionCodeIndex = cursor.getColumnIndexOrThrow("new_version_code");
		int sizeIndex = cursor.getColumnIndexOrThrow("patch_size");
		int newSizeIndex = cursor.getColumnIndexOrThrow("new_size");
		int downUrlIndex = cursor.getColumnIndexOrThrow("patch_down_url");
		Patch patch = new Patch();
		patch.mPackageName = cursor.getString(packageNameIndex);
		patch.mMd5 = cursor.getString(md5Index);
		patch.mOldMd5 = cursor.getString(oldMd5Index);
		patch.mNewVersionCode = cursor.getInt(newVersionCodeIndex);
		patch.mSize = cursor.getLong(sizeIndex);
		// Each size text is formatted from the long read just before it, so mSize and mSizeText
		// always describe the same value.
		patch.mSizeText = FileUtil.formatFileSize(patch.mSize);
		patch.mNewSize = cursor.getLong(newSizeIndex);
		patch.mNewSizeText =  FileUtil.formatFileSize(patch.mNewSize);
		patch.mDownUrl = cursor.getString(downUrlIndex);
		return patch;
	}

}
