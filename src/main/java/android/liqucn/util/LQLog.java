package android.liqucn.util;

import android.content.Context;
import android.util.Log;

/**
 * Logger; calls without a tag use TAG, logE with a Context tags with its class name.
 */
public class LQLog {

	public static final String TAG = "Liqu";

	public static boolean isLoggableD() {
		// False unless the tag's level is lowered to DEBUG, since the default is INFO.
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void logD(String msg) {
		Log.d(TAG, msg);
	}

	public static void logD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logV(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void logW(String msg) {
		Log.w(TAG, msg);
	}

	public static void logW(String msg, Throwable tr) {
		Log.w(TAG, msg, tr);
	}

	public static void logW(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void logE(String msg) {
		Log.e(TAG, msg);
	}

	public static void logE(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	public static void logE(Context context, String msg, Throwable tr) {
		// Anonymous classes have an empty simple name.
		Log.e(context == null ? TAG : context.getClass().getSimpleName(), msg, tr);
	}
}
