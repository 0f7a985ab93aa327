/*
 * Shared constants: preference keys, date patterns, notification ids, intervals in milliseconds,
 * and the command ids that download controls store as view tags.
 */
package com.ralreria.android.ui.util;

public interface UIConstants {
	String DATE_FORMAT_PREVIOUS_YEAR = "yyyy年MM月dd日";
	String DATE_FORMAT_CURRENT_YEAR = "MM月dd日";

	String PREF_CLIENT_UPDATE_FORCE = "client_update_force";
	String PREF_CLIENT_UPDATE_URL = "client_update_url";
	String PREF_CLIENT_UPDATE_MESSAGE = "client_update_message";
	String PREF_CLIENT_UPDATE_CHECKTIME = "client_update_checktime";
	String PREF_CLIENT_UPDATE_VERSION_NAME = "client_update_version_name";
	String PREF_CLIENT_UPDATE_VERSION_CODE = "client_update_version_code";
	// 广播通知时间
	String PREF_CLIENT_NOTIFY_TIME = "client_notify_time";
	// 广播通知ID
	int NI_UPDATE = 0x7FB00001;
	int NI_PUSH = 0x7FB00002;
	// 客户端更新检查间隔（一天）
	long CLIENT_UPDATE_DURATION = 24 * 60 * 60 * 1000;
	// 版本号
	String PREF_VERSION_CODE = "version_code";

	String PREF_PUSH_LAST_ID = "push_last_id";
	String PREF_PUSH_LAST_TIME = "push_last_time";

	/**
	 * 20 * 60 * 1000 is 1,200,000 milliseconds, which is twenty minutes.
	 */
	long PUSH_INTERVAL_TIME = 20 * 60 * 1000;

	long TIME_LIST_REFRESH_DELAY = 100;

	// list请求在表中占位
	int REQUEST_ID_LIST = 0x100;

	String PREF_CLIENT_GETTAG_TIME = "client_get_tag_time";

	String PREF_OPEN_ROOT = "open_root";

	// 记录是否高速下载完成
	String PREF_HIGHDOWN_FINISH = "highdown_finish";

	int MSG_ICON_READY = 0x200;
	int MSG_DOWNLOAD_COMPLETE = 0x201;

	// 按钮命令
	int CMD_DOWNLOAD_PAUSE = 0x2001;
	/**
	 * Command ids are matched by value in switch statements on Integer tags, so each CMD_ value
	 * must stay distinct from the others.
	 */
	int CMD_DOWNLOAD_START = 0x2002;
	int CMD_DOWNLOAD_RESTART = 0x2003;
	int CMD_DOWNLOAD_CONTINUE = 0x2004;
	int CMD_DOWNLOAD_CANCEL = 0x2005;

	int CMD_DOENLOAD_REMOVEALL = 0x4002;

	int CMD_DELETE = 0x1001;
	int CMD_LAUNCH = 0x1002;
	int CMD_INSTALL = 0x1003;
	int CMD_UPDATE = 0x1005;


}
