package android.liqu.market.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqucn.util.FileUtil;
import android.liqucn.util.codec.MD5;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Installed apps and APK files, read through the PackageManager.
 */
public class ApkUtil {

	/**
	 * Null for any package not installed. Flags 0 fill no signatures, permissions or meta-data.
	 */
	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * A null name is false without asking the PackageManager.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		return packageName != null && getPackageInfo(context, packageName) != null;
	}

	/** this app's version code */
	public static int getVersionCode(Context context) {
		return getVersionCode(context, context.getPackageName());
	}

	/** the installed version code, -1 when the package is not installed */
	public static int getVersionCode(Context context, String packageName) {
		PackageInfo info = packageName == null ? null : getPackageInfo(context, packageName);
		return info == null ? -1 : info.versionCode;
	}

	/** this app's version name */
	public static String getVersionName(Context context) {
		return getVersionName(context, context.getPackageName());
	}

	/** the installed version name, null when the package is not installed */
	public static String getVersionName(Context context, String packageName) {
		PackageInfo info = packageName == null ? null : getPackageInfo(context, packageName);
		return info == null ? null : info.versionName;
	}

	/** a meta-data value of this app's manifest, null when it is not there */
	public static Object getMetaData(Context context, String key) {
		try {
			// Without GET_META_DATA the returned metaData is always null.
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Updated system apps keep FLAG_SYSTEM, so they count as system apps too.
	 */
	public static boolean isSystemApp(ApplicationInfo info) {
		return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/** whether the installed package is a system app; false when it is not installed */
	public static boolean SystemApp(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info != null && isSystemApp(info.applicationInfo);
	}

	public static String getInstalledAppName(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? null : info.applicationInfo.loadLabel(context.getPackageManager()).toString();
	}

	/** path of the installed APK, null when the package is not installed */
	public static String getInstalledAppFilePath(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? null : info.applicationInfo.sourceDir;
	}

	/** whether the file is an APK the PackageManager can parse */
	public static boolean isApkFileAvailable(Context context, String filePath) {
		// Parses the whole archive on every call; null means the file is not a readable APK.
		return context.getPackageManager().getPackageArchiveInfo(filePath, 0) != null;
	}

	private static PackageInfo getArchiveInfo(Context context, String filePath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
		// Null from getPackageArchiveInfo means the file could not be parsed.
		if (info != null && info.applicationInfo != null) {
			// resources of an uninstalled APK are only found with the paths set
			info.applicationInfo.sourceDir = filePath;
			info.applicationInfo.publicSourceDir = filePath;
			return info;
		}
		return null;
	}

	/** icon of an APK file, null when it cannot be parsed */
	public static Drawable getApkFileIcon(Context context, String filePath) {
		PackageInfo info = filePath == null ? null : getArchiveInfo(context, filePath);
		return info == null ? null : info.applicationInfo.loadIcon(context.getPackageManager());
	}

	/** package, name, version, size and date of an APK file; null when it cannot be parsed */
	public static App getApkFileInfo(Context context, File file) {
		PackageInfo info = getArchiveInfo(context, file.getAbsolutePath());
		if (info == null) {
			return null;
		}
		// sourceDir was set to the file, so mSize and mFilePath describe the APK file itself.
		App app = toApp(context, info, false, false);
		// lastUpdateTime of an uninstalled archive is no install time, so the file's modification
		// time is used.
		app.mDate = file.lastModified();
		return app;
	}

	/**
	 * The installed package as an App, null when it is not installed or is a system app and
	 * includeSystem is false. loadIcon fills mIconDrawable, loadSignatures mSignatures.
	 */
	public static App getInstalledApp(Context context, String packageName, boolean includeSystem, boolean loadIcon,
			boolean loadSignatures) {
		PackageInfo info = getPackageInfo(context, packageName);
		if (info == null || (!includeSystem && isSystemApp(info.applicationInfo))) {
			return null;
		}
		return toApp(context, info, loadIcon, loadSignatures);
	}

	/** all installed packages as Apps, see getInstalledApp for the flags */
	public static List<App> getInstalledAppList(Context context, boolean includeSystem, boolean loadIcon,
			boolean loadSignatures) {
		List<App> list = new ArrayList<App>();
		// Flags 0 keep the listing cheap; icons and signatures are loaded per app only when asked.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (includeSystem || !isSystemApp(info.applicationInfo)) {
				list.add(toApp(context, info, loadIcon, loadSignatures));
			}
		}
		return list;
	}

	private static App toApp(Context context, PackageInfo info, boolean loadIcon, boolean loadSignatures) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = info.applicationInfo;
		App app = new App();
		app.mPackageName = info.packageName;
		app.mName = ai.loadLabel(pm).toString();
		app.mVersionCode = info.versionCode;
		app.mVersionName = info.versionName;
		app.mApplicationInfo = ai;
		app.mIsSystemApp = isSystemApp(ai);
		app.mFilePath = ai.sourceDir;
		// File.length() gives 0 when the file is missing or cannot be read.
		app.mSize = new File(ai.sourceDir).length();
		app.mSizeText = FileUtil.formatFileSize(app.mSize);
		// Milliseconds since the epoch, as DateUtil.format(long, ...) expects.
		app.mDate = info.lastUpdateTime;
		if (loadIcon) {
			app.mIconDrawable = ai.loadIcon(pm);
		}
		if (loadSignatures) {
			// Reads the manifest entry of every APK, so it is slow over a whole list.
			app.mSignatures = getSignatures(ai.sourceDir);
		}
		return app;
	}

	/**
	 * MD5 (lower-case hex) of the first certificate that signs the APK file's manifest, null when
	 * the file has no v1 (jar) signature or cannot be read.
	 */
	public static String getSignatures(String apkPath) {
		JarFile jar = null;
		try {
			jar = new JarFile(apkPath);
			JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
			if (entry == null) {
				return null;
			}
			// certificates are known only once the entry has been read to its end
			InputStream in = jar.getInputStream(entry);
			byte[] buf = new byte[8192];
			// The loop body stays empty; only the reading matters.
			while (in.read(buf) != -1) {
			}
			in.close();
			Certificate[] certs = entry.getCertificates();
			// Only the first signer is hashed, so APKs differing in later signers give the same
			// value.
			return certs == null || certs.length == 0 ? null : MD5.md5Hex(certs[0].getEncoded());
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every return path, including the early null ones.
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
