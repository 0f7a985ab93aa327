package com.ralreria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.liqu.market.model.Config;
import android.liqucn.util.JsonUtil;
import android.liqucn.util.LQLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Client config sent by the server (get_extrac_config), kept in preferences across launches.
 */
public class Configs {

	private static final String PREFS_NAME = "configs";
	private static final String KEY_CONFIG = "config";

	private static Configs sInstance;

	private final SharedPreferences mPrefs;

	private Config mConfig;

	private Configs(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String json = mPrefs.getString(KEY_CONFIG, null);
		if (json != null) {
			// Bad stored JSON is only logged. mConfig then stays null and the getters return empty
			// lists.
			try {
				mConfig = JsonUtil.fromJson(json, Config.class);
			} catch (Exception e) {
				LQLog.logE(e.toString(), e);
			}
		}
	}

	public static synchronized Configs getInstance(Context context) {
		if (sInstance == null) {
			// The application context is used so the singleton holds no Activity.
			sInstance = new Configs(context.getApplicationContext());
		}
		return sInstance;
	}

	public synchronized void setConfig(Config config) {
		mConfig = config;
		// mConfig is set before the asynchronous apply, so getters see the new config at once
		// while the disk write may lag.
		mPrefs.edit().putString(KEY_CONFIG, JsonUtil.toJson(config)).apply();
	}

	/** Folders under external storage scanned for high-speed download files; never null. */
	public synchronized List<String> getBrowserDownPathList() {
		// This returns the config's own list, not a copy, so changes made by callers show up in
		// later calls.
		return mConfig != null && mConfig.mBrowserDownPathList != null ? mConfig.mBrowserDownPathList
				: new ArrayList<String>();
	}

	/** Package name prefixes left out of installed-app lists; never null. */
	public synchronized List<String> getFilterList() {
		return mConfig != null && mConfig.mFilter != null ? mConfig.mFilter : new ArrayList<String>();
	}
}
