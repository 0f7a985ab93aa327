package android.liqucn.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default shared preferences. put* methods commit at once, put*Asyn apply in the
 * background.
 */
public class PreferenceManager {

	private static PreferenceManager sInstance;
	private final SharedPreferences mPrefs;

	private PreferenceManager(Context context) {
		mPrefs = getPrefs(context);
	}

	public static synchronized PreferenceManager getInstance(Context context) {
		if (sInstance == null) {
			// The application context keeps the singleton from holding an Activity.
			sInstance = new PreferenceManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private static SharedPreferences getPrefs(Context context) {
		// Same file as android.preference.PreferenceManager's default preferences, so both see the
		// same values.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * The Context caches SharedPreferences per name, so the static methods read the same instance.
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes to disk before returning; avoid calling it on the main thread.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public String getSharedString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public boolean getSharedBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public int getSharedInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public long getSharedLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void putSharedString(String key, String value) {
		// Synchronous commit; the put*Asyn methods are the non-blocking ones.
		mPrefs.edit().putString(key, value).commit();
	}

	public void putSharedBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public void putSharedInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public void putSharedLong(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public void putSharedBooleanAsyn(String key, boolean value) {
		// apply changes memory at once, so a read right after sees the value; the disk write comes
		// later.
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public void putSharedIntAsyn(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	public void putSharedLongAsyn(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}

	public void removeShare(String... keys) {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		// One commit for all keys; with no keys nothing changes.
		editor.commit();
	}
}
