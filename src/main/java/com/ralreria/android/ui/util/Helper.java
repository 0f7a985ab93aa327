package com.ralreria.android.ui.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.model.IgnoreUpdate;
import android.liqu.market.model.Patch;
import android.liqu.market.model.Push;
import android.liqucn.util.FileUtil;
import android.liqucn.util.LQLog;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.download.DownloadManager;
import com.ralreria.android.receiver.LiquReceiver;
import com.ralreria.android.receiver.PushReceiver;
import com.ralreria.android.ui.activity.AppDetailActivity;
import com.ralreria.android.ui.activity.ScreenshotActivity;
import com.ralreria.android.ui.dialog.LoadingDialog;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 界面公共辅助方法及更新列表的全局状态
 */
public class Helper {

	/**
	 * The two ids differ and also serve as the request codes of their PendingIntents, so update
	 * and push notifications each keep their own intent and replace only their own kind.
	 */
	private static final int NOTIFICATION_ID_UPDATE = 0x5550;
	private static final int NOTIFICATION_ID_PUSH = 0x5551;
	private static final String CHANNEL_ID = "notify";
	/** 与PushBusiness的拉取间隔一致 */
	private static final long PUSH_INTERVAL = 20 * 60 * 1000L;

	/** 可更新列表 */
	public static List<IItem> updateList;
	/** 已忽略更新列表 */
	public static List<IItem> ignoreList;
	public static Map<String, IgnoreUpdate> ignoreMap;
	public static int updateNum;

	public interface OnDownloadFileListener {
		/**
		 * @param downloadId 下载id，失败为-1
		 * @param type 下载类型（0 应用 1 数据包 2 增量包 3 铃声）
		 */
		void onDownload(long downloadId, int type);
	}

	public static void downloadFile(Context context, int type, String url, String packageName, String title,
			String iconUrl, String versionName, OnDownloadFileListener listener) {
		downloadFile(context, type, url, packageName, title, -1, iconUrl, versionName, listener);
	}

	public static void downloadFile(Context context, int type, String url, String packageName, String title,
			long size, String iconUrl, String versionName, OnDownloadFileListener listener) {
		long id = DownloadManager.getInstance(context).enqueue(type, url, packageName, title, size, iconUrl,
				versionName);
		// Called synchronously with whatever enqueue returned, -1 included.
		if (listener != null) {
			listener.onDownload(id, type);
		}
	}

	/**
	 * 已安装的非系统应用，格式：包名|版本号，以逗号分隔
	 */
	public static String getUpdateParams(Context context) {
		StringBuilder params = new StringBuilder();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			ApplicationInfo ai = info.applicationInfo;
			// Skips entries without application info and preinstalled system apps, but keeps
			// system apps that were updated. Result looks like "com.a|12,com.b|3", or an empty
			// string when nothing qualifies.
			if (ai == null || ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					&& (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
				continue;
			}
			if (params.length() > 0) {
				params.append(",");
			}
			params.append(info.packageName).append("|").append(info.versionCode);
		}
		return params.toString();
	}

	public static Patch getPatch(Context context, String packageName) {
		// The application's in-memory patch wins; the database is read only when there is none,
		// and null comes back when neither has one.
		Patch patch = ((MarketApplication) context.getApplicationContext()).getPatch(packageName);
		if (patch == null) {
			patch = new DatabaseHelper(context).getPatch(packageName);
		}
		return patch;
	}

	public static CharSequence formatDate(long time) {
		// Formatted in the device's default time zone.
		return DateFormat.format("yyyy-MM-dd", time);
	}

	public static CharSequence formatDateY(long time) {
		return DateFormat.format("yyyy年MM月dd日", time);
	}

	public static CharSequence formatVersion(String versionName) {
		return "版本：" + versionName;
	}

	public static String getTotalSizeFormatText(List<IItem> list) {
		long total = 0;
		// Only App items add to the total; other items count as 0, and an empty list formats 0.
		for (IItem item : list) {
			if (item instanceof App) {
				total += ((App) item).mSize;
			}
		}
		return FileUtil.formatFileSize(total);
	}

	public static void startAppDetailActivity(Context context, App app) {
		AppDetailActivity.launch(context, app);
	}

	public static void startAppDetailActivity(Context context, long id, String name) {
		AppDetailActivity.launch(context, id, name);
	}

	/**
	 * The detail screen gets only a package name and a display name here, no app id.
	 */
	public static void startAppDetailActivity(Context context, String packageName, String name) {
		App app = new App();
		app.mPackageName = packageName;
		app.mName = name;
		AppDetailActivity.launch(context, app);
	}

	public static void startAppDetailActivity(Context context, String packageName, String name,
			String versionCode, String versionName, String url, String data, String file) {
		AppDetailActivity.launch(context, packageName, name, versionCode, versionName, url, data, file);
	}

	public static void startScreenshotActivity(Context context, List<String> screenshotList, int position,
			boolean isHorizontal) {
		Intent intent = new Intent(context, ScreenshotActivity.class);
		// The list itself is put as a Serializable, so it must be a serializable List such as
		// ArrayList or the cast fails.
		intent.putExtra(ScreenshotActivity.EXTRA_SCREENSHOT_LIST, (Serializable) screenshotList);
		intent.putExtra(ScreenshotActivity.EXTRA_POSITION, position);
		intent.putExtra(ScreenshotActivity.EXTRA_IS_HORIZONTAL, isHorizontal);
		context.startActivity(intent);
	}

	public static void openBrowser(Context context, String url) {
		// A null or empty url does nothing; when no app can open it, the failure is only logged.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			LQLog.logW(e.toString(), e);
		}
	}

	public static LoadingDialog getLoadingDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setCancelable(true);
		return dialog;
	}

	public static boolean renameFile(String oldPath, String newPath) {
		File newFile = new File(newPath);
		// Any file at newPath is removed first, whatever the rename then returns.
		if (newFile.exists()) {
			newFile.delete();
		}
		return new File(oldPath).renameTo(newFile);
	}

	public static void sendUpdateNumChangeBroadcast(LocalBroadcastManager manager, int num) {
		// These action strings must match what the receivers register for.
		Intent intent = new Intent("liqu.intent.action.UPDATE_NUM_CHANGE");
		intent.putExtra("num", num);
		manager.sendBroadcast(intent);
	}

	public static void sendInstallApkError(LocalBroadcastManager manager) {
		manager.sendBroadcast(new Intent("liqu.intent.action.install.apk.error"));
	}

	/**
	 * 更新通知，点击后由LiquReceiver打开更新列表
	 */
	public static void postUpdateNotification(Context context, int num, String message) {
		Intent intent = new Intent("liqu.intent.action.UPDATE_NOTIFICATION_OPEN");
		intent.setClass(context, LiquReceiver.class);
		// FLAG_UPDATE_CURRENT keeps one pending intent per request code and replaces its extras;
		// the mutability flag must be stated on Android 12 and later.
		PendingIntent pi = PendingIntent.getBroadcast(context, NOTIFICATION_ID_UPDATE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notify(context, NOTIFICATION_ID_UPDATE, num + "个应用可以更新", message, pi);
	}

	public static void cancelUpdateNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_UPDATE);
	}

	/**
	 * 推送通知，点击后由LiquReceiver处理（extra "data" 为推送内容）
	 */
	public static void postPushNotification(Context context, Push push) {
		if (push == null) {
			return;
		}
		Intent intent = new Intent("liqu.intent.action.PUSH");
		intent.setClass(context, LiquReceiver.class);
		// Tapping delivers the latest push, since FLAG_UPDATE_CURRENT below replaces the earlier
		// extras.
		intent.putExtra("data", push);
		PendingIntent pi = PendingIntent.getBroadcast(context, NOTIFICATION_ID_PUSH, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notify(context, NOTIFICATION_ID_PUSH, push.mTitle, push.mMessage, pi);
	}

	/**
	 * 定时唤醒PushReceiver拉取推送
	 */
	public static void schedulePostAlarm(Context context) {
		Intent intent = new Intent(MarketConstants.ACTION_PUSH_WAKEUP);
		intent.setClass(context, PushReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT, so scheduling again replaces the pending alarm
		// rather than adding one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// One-shot alarm 20 × 60 × 1000 = 1,200,000 ms from now; RTC does not wake a sleeping
		// device, so it fires once the device wakes, and it must be scheduled again for the next
		// pull.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + PUSH_INTERVAL, pi);
	}

	private static void notify(Context context, int id, String title, String text, PendingIntent pi) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists keeps the user's settings for it, so this
			// runs on every post.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(pi)
				.build();
		// The same id replaces the earlier notification of its kind, so only the latest update
		// count or push is shown.
		nm.notify(id, notification);
	}
}
