/*
 * Groups app helpers around one lazily created instance that reads and writes a private
 * preferences file. The instance offers typed save, get and remove methods, a two-minute upload
 * throttle, an APK lookup in the download root, and storage size queries. Static helpers classify
 * an installed package as preloaded, updated preloaded, Play Store or sideloaded, and format or
 * subtract time strings. The private constructor leaves getInstance as the only way to obtain an
 * instance, and getInstance opens the preferences before returning it.
 */
package com.ralreria.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.ralreria.android.MarketConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	public static final String SOURCE_PRELOADED = "Preloaded";
	public static final String SOURCE_PRELOADED_UPDATE = "Preloaded Update";
	public static final String SOURCE_GOOGLE_PLAYSTORE = "Google Play Store";
	public static final String SOURCE_SIDELOADED = "Sideloaded";
	public static final String SOURCE_UNKNOWN = "Unknown";
	public static final String SOURCE_SYSTEM = "System";

	public static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
	public static final String UNINSTALL_SHORTCUT_ACTION = "com.android.launcher.action.UNINSTALL_SHORTCUT";


	public static final String INIT_COMMON_TOOL_DB = "init_common_tool_db";
	public static final String JUDGE_DEL_ICON_VISIBILITY = "judge_del_icon_visibility";
	public static final String SHOW_CREATE_COMMONTOOL_ICON = "show_create_commontool_icon";
	public static final String SHOW_CREATE_SHORTCUT_ICON = "show_create_shortcut_icon";
	
	public static final String PACKAGE_ADDED_ACTION = "android.intent.action.PACKAGE_ADDED";
	public static final String PACKAGE_REMOVED_ACTION = "android.intent.action.PACKAGE_REMOVED";

	
	public static final String TAG  = "----UsageStats ";
	private static SharedPreferences sp ;
	
	private static Utils instance ;
	public static  String val = "";
	private static Context mContext;
	/**
	 * The preferences file "ms" is opened with mode 0 (private) on the first call only, while
	 * mContext is replaced by each call's context and later used by the memory methods.
	 */
	public static Utils getInstance(Context context){
		mContext = context;
		if(instance == null){
			instance = new Utils();
			sp = context.getSharedPreferences("ms", 0);
		}
		return  instance;
	}
	
	/**
	 * Only String, Integer and Boolean values are stored, each committed synchronously; any other
	 * type, including null, is ignored without error.
	 */
	public void save(String key,Object value){
		if(value instanceof String){
			sp.edit().putString(key, (String)value).commit();
		}else if(value instanceof Integer){
			sp.edit().putInt(key, (Integer)value).commit();
		}else if(value instanceof Boolean){
			sp.edit().putBoolean(key, (Boolean)value).commit();
		}
	}
	
	public String getString(String key,String defVal){
		return sp.getString(key, defVal);
	}
	public int getInt(String key,int defVal){
		return sp.getInt(key, defVal);
	}
	public boolean getBoolean(String key,boolean defVal){
		return sp.getBoolean(key, defVal);
	}
	public void remove(String key){
		sp.edit().remove(key).commit();
	} 

	/**
	 * Checks run in order: updated-system flag first (an updated system app carries the system flag
	 * too), then system flag, then installer; any lookup failure yields Unknown.
	 */
	public static String getSource(Context context, String appPackageName) {
		String source = Utils.SOURCE_UNKNOWN;
		PackageManager mPm = context.getPackageManager();

		try {
			ApplicationInfo info = mPm.getApplicationInfo(appPackageName, 0);
			if (isPreloadedUpdate(info)) {
				source = Utils.SOURCE_PRELOADED_UPDATE;
			} else if (isPreloaded(info)) {
				source = Utils.SOURCE_PRELOADED;
			} else {
				if (isGooglePlay(context, appPackageName)) {
					source = Utils.SOURCE_GOOGLE_PLAYSTORE;
				} else {
					source = Utils.SOURCE_SIDELOADED;
				}
			}
		} catch (Exception e) {
			Log.d("-----", "Exception, set source to Unknown");
			source = Utils.SOURCE_UNKNOWN;
		}

		return source;
	}

	public static boolean isGooglePlay(Context context, String appPackageName) {
		String installerPackage = context.getPackageManager().getInstallerPackageName(appPackageName);

		// Both installer names count and are compared ignoring case; a null installer matches
		// neither and gives false.
		if ("com.android.vending".equalsIgnoreCase(installerPackage) || "com.google.android.feedback".equalsIgnoreCase(installerPackage)) {
			return true;
		}

		return false;
	}

	public static boolean isPreloaded(ApplicationInfo info) {
		boolean preloaded = false;
		if (info != null) {
			preloaded = ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
		}
		return preloaded;
	}

	public static boolean isPreloadedUpdate(ApplicationInfo info) {
		boolean preloaded = false;
		if (info != null) {
			preloaded = ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
		}
		return preloaded;
	}

	public static String getDateTimeFromMilliSeconds(long miliSeconds) {
		// Uses the default time zone and locale, so the same millisecond value can print
		// differently on different devices.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		Date date = new Date(miliSeconds);
		return formatter.format(date);
	}
	
	/**
	 * Parses both times with the MM/dd/yyyy HH:mm:ss pattern, which uses slashes unlike
	 * getDateTimeFromMilliSeconds, and returns the whole seconds from start to end as a string.
	 * Example: 10:00:00 to 10:01:30 gives "90". A null or empty end means no difference, and zero,
	 * negative or unparseable input returns the empty string.
	 */
	public static String getTimeDiff(String start,String end) {
		String ret = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");
		try {
			if(end == null || "".equals(end))
				end = start;
			Date begin = simpleDateFormat.parse(start);
			Date over = simpleDateFormat.parse(end);
			long interval = (over.getTime() - begin.getTime()) / 1000;//共计秒数
            // Integer division truncates, so a 999 ms difference gives 0 and, like a negative one,
            // leaves ret empty.
            if(interval>0)
            	ret = interval + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 3600 * 1000 is 3,600,000 and is compared against seconds, so any span longer than that
		// is returned as "3600000".
		return !"".equals(ret) && Integer.parseInt(ret) > 3600 * 1000 ? "3600000" : ret;
	}
	
	/**
	 * 查询是不是有apk文件
	 */
	public boolean FindAllapkFile(String appName) {
		File downLoadFile = new File(MarketConstants.PATH_ROOT);
		if (!downLoadFile.exists()) {
			return false;
		}

		File[] files = downLoadFile.listFiles();
		for (File f : files) {
			// Matches only a non-empty regular file whose name equals appName exactly, directly
			// inside MarketConstants.PATH_ROOT; subdirectories are not searched.
			if (f.isFile() && f.length() > 0 && f.getName().equals(appName)) {
				return true;
			}
		}
		return false;
	}
	
	
	
	private Utils(){}
	
	/**
	 * Throttles uploads using the time stored under upTimeQuestion. It returns true and stores the
	 * current time only when more than two whole minutes have passed, so the first call, with the
	 * default of 0, passes. A current time at or before the stored one returns false.
	 */
	public boolean isUpQuestion(){
		long upTimeQuestion = sp.getLong("upTimeQuestion", 0l);
		
		long curT = System.currentTimeMillis();
		if(curT<=upTimeQuestion){
			return false;
		}
		
		// Whole minutes, truncated: 179 s gives 2 and fails the check, while 180 s gives 3 and
		// passes.
		long interT = (curT - upTimeQuestion)/1000/60;
		if(interT>2){ // 如果超过两分钟，设置为可以上传状态
			sp.edit().putLong("upTimeQuestion", curT).commit();
			return true;
		}else{          //否则不允许上传
			return false;
		}
	}
	
	public long getMemoryAll(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Total bytes of the partition holding the data directory, as block count times block size
		// in long arithmetic; for example, 1,000,000 blocks of 4096 bytes give 4,096,000,000.
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		Formatter.formatFileSize(mContext, (totalBlocks*blockSize));
		return totalBlocks*blockSize;
	}
	public long getMemoryAvailable(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		// Counts only the blocks available to applications rather than every block, so the result
		// is at most getMemoryAll.
		long availBlocks = stat.getAvailableBlocks();
		Formatter.formatFileSize(mContext, (availBlocks*blockSize));
		return availBlocks*blockSize;
	}


	public boolean isApkCanInstall(Context context,String archiveFilePath) {
		return true;
	}
	
}
