package android.liqucn.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;

public class DeviceUtil {

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static float getScreenDensity(Context context) {
		// 1.0 at 160 dpi, so 480 dpi gives 3.0.
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int getScreenWidth(Context context) {
		// Pixels in the current orientation, so width and height swap on rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** (0, 0, width, height) in pixels */
	public static Rect getScreenRect(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}

	public static boolean isExternalMediaMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableBytes(File path) {
		// StatFs throws IllegalArgumentException when the path cannot be read.
		StatFs stat = new StatFs(path.getPath());
		// Bytes free for apps, without the blocks reserved for the system.
		return stat.getAvailableBytes();
	}

	public static long getTotalBytes(File path) {
		StatFs stat = new StatFs(path.getPath());
		return stat.getTotalBytes();
	}
}
