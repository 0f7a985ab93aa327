package com.ralreria.android.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.liqucn.util.LQLog;
import android.net.Uri;

import com.ralreria.android.Settings;
import com.ralreria.android.receiver.LiquReceiver;
import com.ralreria.android.util.SoundManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 传输一条下载记录：支持断点续传(Range)，进度写回记录，结束后通知LiquReceiver
 */
class DownloadThread extends Thread {

	/**
	 * 0 is not a status code; it means the row was paused, deleted or queued for wifi, so no final
	 * status is written.
	 */
	private static final int STOPPED = 0;
	private static final int MAX_REDIRECTS = 5;
	private static final int MAX_RETRIES = 5;
	private static final long PROGRESS_INTERVAL = 1000;
	private static final String[] WHERE_RUN_ARGS = new String[] { String.valueOf(Downloads.CONTROL_RUN) };

	private final DownloadService mService;
	private final ContentResolver mResolver;
	private final long mId;
	private final Uri mUri;
	private long mCurrentBytes;
	private long mTotalBytes;
	private int mNumFailed;

	DownloadThread(DownloadService service, long id) {
		mService = service;
		mResolver = service.getContentResolver();
		mId = id;
		mUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		int status;
		try {
			status = transfer();
		} catch (IOException e) {
			LQLog.logE(e.toString(), e);
			// mNumFailed is the row's count before this attempt. E.g. numfailed 4 retries and
			// stores 5, and the next failure gives STATUS_HTTP_DATA_ERROR.
			status = mNumFailed < MAX_RETRIES ? Downloads.STATUS_WAITING_TO_RETRY : Downloads.STATUS_HTTP_DATA_ERROR;
		} catch (Exception e) {
			LQLog.logE(e.toString(), e);
			status = Downloads.STATUS_FILE_ERROR;
		}
		if (status != STOPPED) {
			ContentValues cv = new ContentValues();
			cv.put(Downloads.COLUMN_STATUS, status);
			cv.put(Downloads.COLUMN_CURRENT_BYTES, mCurrentBytes);
			cv.put(Downloads.COLUMN_TOTAL_BYTES, mTotalBytes);
			if (status == Downloads.STATUS_WAITING_TO_RETRY) {
				cv.put(Downloads.COLUMN_FAILED_CONNECTIONS, mNumFailed + 1);
			}
			// write fails if the row was paused or deleted meanwhile; then no sound plays and
			// nothing is broadcast.
			if (write(cv) && Downloads.isStatusCompleted(status)) {
				if (Downloads.isStatusSuccess(status)
						&& Settings.getInstance(mService).isDownloadCompletePlaySound()) {
					SoundManager.getInstance().playDownloadCompleteSound(mService);
				}
				Intent intent = new Intent("liqu.intent.action.DOWNLOAD_COMPLETED", mUri);
				intent.setClass(mService, LiquReceiver.class);
				mService.sendBroadcast(intent);
			}
		}
		mService.onDownloadDone(mId, status);
	}

	/**
	 * 返回最终状态；被暂停、删除或等待WIFI时返回STOPPED
	 */
	private int transfer() throws IOException {
		String url;
		File file;
		Cursor c = mResolver.query(mUri, new String[] { Downloads.COLUMN_URI, Downloads.COLUMN_DATA,
				Downloads.COLUMN_TOTAL_BYTES, Downloads.COLUMN_FAILED_CONNECTIONS }, null, null, null);
		if (c == null) {
			return STOPPED;
		}
		try {
			if (!c.moveToFirst()) {
				return STOPPED;
			}
			url = c.getString(0);
			file = new File(c.getString(1));
			mTotalBytes = c.getLong(2);
			mNumFailed = c.getInt(3);
		} finally {
			c.close();
		}
		// Resumes from the file's actual length, not from the stored current_bytes.
		mCurrentBytes = file.exists() ? file.length() : 0;
		ContentValues cv = new ContentValues();
		cv.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING);
		cv.put(Downloads.COLUMN_CURRENT_BYTES, mCurrentBytes);
		if (!write(cv)) {
			return STOPPED;
		}

		HttpURLConnection conn = null;
		RandomAccessFile out = null;
		try {
			URL u = new URL(url);
			int redirects = 0;
			int code;
			while (true) {
				conn = (HttpURLConnection) u.openConnection();
				// Redirects are followed by hand so the Range header is sent again and the hop
				// count is limited. A relative Location is resolved against the current URL.
				conn.setInstanceFollowRedirects(false);
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				if (mCurrentBytes > 0) {
					conn.setRequestProperty("Range", "bytes=" + mCurrentBytes + "-");
				}
				code = conn.getResponseCode();
				if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
					String location = conn.getHeaderField("Location");
					conn.disconnect();
					conn = null;
					// A redirect without a Location is also reported as too many redirects.
					if (location == null || ++redirects > MAX_REDIRECTS) {
						return Downloads.STATUS_TOO_MANY_REDIRECTS;
					}
					u = new URL(u, location);
					continue;
				}
				break;
			}
			// 416 with the file already at the known total means the download had finished.
			if (code == 416 && mTotalBytes > 0 && mCurrentBytes == mTotalBytes) {
				return Downloads.STATUS_SUCCESS;
			}
			// 5xx goes to the retry path in run().
			if (code >= 500) {
				throw new IOException("HTTP " + code);
			}
			// 200 means the server ignored Range, so the transfer restarts at 0; setLength below
			// truncates the file.
			if (code == HttpURLConnection.HTTP_OK) {
				mCurrentBytes = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				// Other 4xx codes become the raw status, which isStatusError treats as a completed
				// error. Codes such as 304 become unhandled.
				return code >= 400 ? code : Downloads.STATUS_UNHANDLED_HTTP_CODE;
			}
			long length = -1;
			String contentLength = conn.getHeaderField("Content-Length");
			if (contentLength != null) {
				try {
					length = Long.parseLong(contentLength.trim());
				} catch (NumberFormatException e) {
					length = -1;
				}
			}
			if (length >= 0) {
				// On 206 Content-Length is the remaining part: 1000 bytes on disk plus length 4000
				// gives a total of 5000.
				mTotalBytes = mCurrentBytes + length;
			}
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
				// Only the remaining bytes are checked against free space.
				if (length > 0 && dir.getUsableSpace() < length) {
					return Downloads.STATUS_INSUFFICIENT_SPACE_ERROR;
				}
			}
			out = new RandomAccessFile(file, "rw");
			// Cuts off anything past the resume point, e.g. a partial write left by an earlier
			// attempt.
			out.setLength(mCurrentBytes);
			out.seek(mCurrentBytes);
			cv = new ContentValues();
			cv.put(Downloads.COLUMN_TOTAL_BYTES, mTotalBytes);
			cv.put(Downloads.COLUMN_CURRENT_BYTES, mCurrentBytes);
			if (!write(cv)) {
				return STOPPED;
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			long lastUpdate = System.currentTimeMillis();
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				mCurrentBytes += n;
				long now = System.currentTimeMillis();
				// About once a second the thread checks for lost wifi and saves progress; a failed
				// write means paused or deleted.
				if (now - lastUpdate >= PROGRESS_INTERVAL) {
					lastUpdate = now;
					if (mService.isWifiRequiredAndMissing()) {
						cv = new ContentValues();
						cv.put(Downloads.COLUMN_STATUS, Downloads.STATUS_QUEUED_FOR_WIFI);
						cv.put(Downloads.COLUMN_CURRENT_BYTES, mCurrentBytes);
						write(cv);
						return STOPPED;
					}
					cv = new ContentValues();
					cv.put(Downloads.COLUMN_CURRENT_BYTES, mCurrentBytes);
					if (!write(cv)) {
						return STOPPED;
					}
				}
			}
			// A short body throws, so it is retried and the next attempt resumes with Range.
			if (mTotalBytes > 0 && mCurrentBytes != mTotalBytes) {
				throw new IOException("Connection closed at " + mCurrentBytes + " of " + mTotalBytes);
			}
			// With no Content-Length, the total becomes whatever was received.
			mTotalBytes = mCurrentBytes;
			return Downloads.STATUS_SUCCESS;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LQLog.logE(e.toString(), e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 只在未被暂停且记录仍存在时写入 */
	private boolean write(ContentValues cv) {
		// The control=run filter makes this update 0 rows once the record is paused or deleted.
		return mResolver.update(mUri, cv, Downloads.COLUMN_CONTROL + "=?", WHERE_RUN_ARGS) > 0;
	}
}
