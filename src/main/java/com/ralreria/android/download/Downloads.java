package com.ralreria.android.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 下载内容提供者的契约：表列名与原始状态码
 */
public final class Downloads implements BaseColumns {

	public static final String AUTHORITY = "com.ralreria.android.downloads";

	/** 下载集合Uri，单条记录为 CONTENT_URI/&lt;_id&gt; */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_DATA = "_data";
	public static final String COLUMN_TITLE = "title";
	/** 图标地址 */
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_VERSION_NAME = "version_name";
	/** 0 应用 1 数据包 2 增量包 3 铃声 */
	public static final String COLUMN_DOWNLOAD_TYPE = "download_type";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_CONTROL = "control";
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";
	public static final String COLUMN_CURRENT_BYTES = "current_bytes";
	public static final String COLUMN_LAST_MODIFICATION = "lastmod";
	public static final String COLUMN_FAILED_CONNECTIONS = "numfailed";
	public static final String COLUMN_VISIBLE_IN_DOWNLOADS_UI = "is_visible_in_downloads_ui";

	/**
	 * Also the column default, so new rows are runnable.
	 */
	public static final int CONTROL_RUN = 0;
	public static final int CONTROL_PAUSED = 1;

	/**
	 * Codes follow HTTP ranges: below 200 is unfinished (the service scans status<200), 2xx is
	 * success, and 4xx/5xx are errors.
	 */
	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	public static final int STATUS_PAUSED_BY_APP = 193;
	public static final int STATUS_WAITING_TO_RETRY = 194;
	public static final int STATUS_WAITING_FOR_NETWORK = 195;
	public static final int STATUS_QUEUED_FOR_WIFI = 196;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_FILE_ERROR = 492;
	public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
	public static final int STATUS_HTTP_DATA_ERROR = 495;
	public static final int STATUS_TOO_MANY_REDIRECTS = 497;
	public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;

	private Downloads() {
	}

	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}

	public static boolean isStatusError(int status) {
		return status >= 400 && status < 600;
	}

	/**
	 * Raw HTTP error codes stored by DownloadThread also count as completed.
	 */
	public static boolean isStatusCompleted(int status) {
		return isStatusSuccess(status) || isStatusError(status);
	}
}
