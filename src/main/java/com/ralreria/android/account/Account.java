/*
 * Keeps the signed-in account's login type, token, expiry, extra data and profile strings in
 * memory, mirrored from the private "account" SharedPreferences file. One instance is created
 * lazily from the application context. Its constructor calls sync, which loads every field and
 * registers the instance as a change listener. After that, onSharedPreferenceChanged refreshes
 * only the field whose key changed, while setUserInfo writes the three profile fields and their
 * preferences together.
 */
package com.ralreria.android.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.liqucn.util.StringUtil;

import com.ralreria.android.cache.CacheManager;

public final class Account implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Key names for other code. ApiRequest reads USER_ID through PreferenceManager, not through
	 * this class's fields.
	 */
	public static final String CODE = "code";
	public static final String REQUEST_ALL_TAG = "request_all_tag";
	public static final String RESET_HOMEPAGE_TAG = "reset_homepage_tag";
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String USER_HEAD_URL = "head_url";
	public static final String USER_PHONE = "phone";
	public static final String USER_LOGIN = "login";
	public static final String USER_PWD = "password";
	public static final String USER_SEX = "sex";
	public static final String USER_BIRTHDAY = "birthday";
	public static final String USER_QQ = "qq";
	public static final String USER_WEIXIN = "weixin";
	public static final String USER_WEIBO = "weibo";
	public static final String USER_MODEL = "model";
	public static final String USER_TEMP_ID = "user_temp_id";

	/**
	 * Codes compared with mLoginType, which reads 0 (none of these) when no login type has been
	 * stored.
	 */
	public static final int LOGIN_TYPE_LIQU = 0x01;
	public static final int LOGIN_TYPE_SINA_WEIBO = 0x04;
	public static final int LOGIN_TYPE_QZONE = 0x05;

	/** 清除缓存标识条件 */
	private static final String WHERE_CLEAR_USER_DATA = "auth_level>=2";

	/**
	 * Keys inside the "account" file, one per cached field. PREF_USER_NAME is the same string as
	 * USER_NAME.
	 */
	private static final String PREF_LOGIN_TYPE = "login_type";
	private static final String PREF_TOKEN = "token";
	private static final String PREF_EXPIRES = "expires";
	private static final String PREF_USER_NAME = "user_name";
	private static final String PREF_USER_NIKENAME = "user_nikename";
	private static final String PREF_USER_HEADER_IMAGE = "user_header_image";
	private static final String PREF_EXTRA = "extra";

	/**
	 * Created at most once, under the class lock in getInstance.
	 */
	private static Account sInstance;

	private final Context mContext;
	private final SharedPreferences mPreferences;

	private int mLoginType;
	private String mToken;
	private String mExpires;
	private String mExtra;
	private String mUserName;
	private String mUserNikename;
	private String mUserHeaderImage;

	/**
	 * sync runs here, so every field is loaded before getInstance hands the object out.
	 */
	private Account(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
		sync();
	}

	public static Account getInstance(Context context) {
		synchronized (Account.class) {
			if (sInstance == null) {
				// The application context is kept, so the singleton never holds on to the Activity
				// or Service that first asked for it.
				sInstance = new Account(context.getApplicationContext());
			}
		}
		return sInstance;
	}


	public String getToken() {
		return mToken;
	}

	public String getExpires() {
		return mExpires;
	}

	public String getExtra() {
		return mExtra;
	}

	public String getUserNikeName() {
		return mUserNikename;
	}

	public String getUsername() {
		return mUserName;
	}

	public String getUserHeaderImage() {
		return mUserHeaderImage;
	}

	public int getLoginType() {
		return mLoginType;
	}

	/**
	 * Fields are set before the write, so getters return the new values at once. commit writes
	 * synchronously, and any listener callback it fires re-reads these same values.
	 */
	public void setUserInfo(String username, String nikeName, String user_header_image) {
		mUserName = username;
		mUserNikename = nikeName;
		mUserHeaderImage = user_header_image;
		mPreferences.edit()
				.putString(PREF_USER_NAME, username)
				.putString(PREF_USER_NIKENAME, nikeName)
				.putString(PREF_USER_HEADER_IMAGE, user_header_image).commit();
	}

	private void cleanUserCache() {
		// Asks CacheManager to drop the cache entries matching the auth_level>=2 condition. The
		// null second argument is passed through unchanged.
		CacheManager.getInstance(mContext).cleanCache(WHERE_CLEAR_USER_DATA, null);
	}

	public void sync() {
		// Registering before the reads means writes made after this point are caught. Missing keys
		// load as 0 or null.
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		mLoginType = mPreferences.getInt(PREF_LOGIN_TYPE, 0);
		mToken = mPreferences.getString(PREF_TOKEN, null);
		mExpires = mPreferences.getString(PREF_EXPIRES, null);
		mExtra = mPreferences.getString(PREF_EXTRA, null);
		mUserName = mPreferences.getString(PREF_USER_NAME, null);
		mUserNikename = mPreferences.getString(PREF_USER_NIKENAME, null);
		mUserHeaderImage = mPreferences.getString(PREF_USER_HEADER_IMAGE, null);
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys that StringUtil.isEmpty rejects name no field, so nothing is refreshed.
		if (StringUtil.isEmpty(key)) {
			return;
		}
		// Values are read from mPreferences, the file this listener was registered on. A key
		// matching none of the branches leaves every field unchanged.
		if (key.equals(PREF_LOGIN_TYPE)) {
			mLoginType = mPreferences.getInt(key, 0);
		}  else if (key.equals(PREF_TOKEN)) {
			mToken = mPreferences.getString(key, null);
		} else if (key.equals(PREF_EXPIRES)) {
			mExpires = mPreferences.getString(key, null);
		} else if (key.equals(PREF_EXTRA)) {
			mExtra = mPreferences.getString(key, null);
		} else if (key.equals(PREF_USER_NAME)) {
			mUserName = mPreferences.getString(key, null);
		} else if (key.equals(PREF_USER_NIKENAME)) {
			mUserNikename = mPreferences.getString(key, null);
		}else if (key.equals(PREF_USER_HEADER_IMAGE)) {
			mUserHeaderImage = mPreferences.getString(key, null);
		}
	}
}
