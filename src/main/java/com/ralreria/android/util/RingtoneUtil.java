/*
 * Copies an audio file into a ringtones or notifications folder, registers it with the MediaStore
 * and makes it the system default ringtone or notification sound. setRingtone returns false when
 * the copy fails, when no media row can be inserted or found, or when setting the default throws.
 * It returns true only after the default has been set.
 */
package com.ralreria.android.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.liqucn.util.FileUtil;
import android.liqucn.util.LQLog;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralreria.android.R;

import java.io.File;
import java.io.IOException;

public final class RingtoneUtil {
	public static final int TYPE_RINGTONE = RingtoneManager.TYPE_RINGTONE;
	public static final int TYPE_NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;

	public static boolean setRingtone(Context context, File sourceFile,
			String fileName, int ringtoneOrNotification) {
		File ringtoneDir;
		// Any value other than TYPE_RINGTONE, not only TYPE_NOTIFICATION, takes the notifications
		// folder and the notification default.
		if (ringtoneOrNotification == TYPE_RINGTONE) {
			// External storage is used only when fully mounted; otherwise the folder goes under
			// the app's private files directory.
			if (GlobalUtil.isExternalMediaMounted()) {
				ringtoneDir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/ringtones");
			} else {
				ringtoneDir = new File(context.getFilesDir()
						+ "/ringtones");
			}
		} else {
			if (GlobalUtil.isExternalMediaMounted()) {
				ringtoneDir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/notifications");
			} else {
				ringtoneDir = new File(context.getFilesDir()
						+ "/notifications");
			}
		}
		// Creates any missing parent folders; an existing folder is left as it is.
		ringtoneDir.mkdirs();
		File ringtoneFile = new File(ringtoneDir, sourceFile.getName());
		String tone = null;
		// When the source already is the target file the copy is skipped, since deleting the
		// target would delete the source.
		if (!ringtoneFile.getAbsolutePath().equals(
				sourceFile.getAbsolutePath())) {
			try {
				if (ringtoneFile.exists()) {
					// The old file is removed first, so the copy starts from an empty target.
					ringtoneFile.delete();
				}
				FileUtil.copyFile(sourceFile, ringtoneFile);
			} catch (IOException e2) {
				LQLog.logE(e2.toString(), e2);
				return false;
			}
		}
		String mime;
		// Only a ".wma" suffix gets the WMA type; every other file is labeled audio/x-mpeg.
		if (FileUtil.getFileSubfix(sourceFile.getName())
				.equals(".wma")) {
			mime = "audio/x-ms-wma";
		} else {
			mime = "audio/x-mpeg";
		}
		tone = ringtoneFile.getAbsolutePath();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, fileName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
		values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
		values.put(MediaStore.Audio.AudioColumns.TITLE, fileName);
		values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, mime);
		values.put(MediaStore.Audio.AudioColumns.ARTIST,
				context.getString(R.string.app_name));
		// The row is flagged as ringtone, notification and alarm whatever type was requested, and
		// the app name is stored as the artist.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		// The content URI depends on the path, which picks the external or internal audio table
		// for tone.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(tone);
		// insert returns null when a row for this path already exists; that row becomes the new
		// default, and with no row at all nothing is set.
		Uri newUri = context.getContentResolver().insert(uri, values);
		if (newUri == null) {
			// Finds the existing row by its file path and builds its URI from the _ID column.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA + "=?", new String[] { tone }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					newUri = ContentUris.withAppendedId(uri, cursor.getLong(0));
				}
				cursor.close();
			}
			if (newUri == null) {
				return false;
			}
		}
		try {
			if (ringtoneOrNotification == TYPE_RINGTONE) {
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE, newUri);
			} else {
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, newUri);
			}
		} catch (Throwable e) {
			LQLog.logE(e.toString(), e);
			return false;
		}
		return true;
	}
}
