/*
 * Handles app-market broadcasts: finished downloads, system package added or removed events,
 * install and uninstall requests, and taps on update or push notifications. A finished download is
 * renamed to drop its last extension, its PackageInfos record is advanced and committed, and it
 * may then go to installPackage. From there, install sends it to a data-package unzip screen, to a
 * patch merge in PatchInstallTask, or to an APK install. The APK install is either silent through
 * a root shell in SystemInstallTask or done by the system install screen. Results come back
 * through handleInstallResult, which deletes records or files and sends local broadcasts. Shared
 * state lives in the PackageInfos provider rows and in settings such as the root auto-install
 * flag, which the first-run root probe can turn on.
 */
package com.ralreria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.liqu.market.model.App;
import android.liqu.market.model.IgnoreUpdate;
import android.liqu.market.model.Patch;
import android.liqu.market.model.Push;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.DeviceUtil;
import android.liqucn.util.LQLog;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.StringUtil;
import android.liqucn.util.codec.MD5;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.Settings;
import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.download.Downloads;
import com.ralreria.android.download.Helpers;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.activity.UpdateActivity;
import com.ralreria.android.ui.util.AnalysisUtil;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.util.Utils;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.CommandCapture;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LiquReceiver extends BroadcastReceiver {
	
	/**
	 * Result codes for handleInstallResult: success deletes the package record, and both error
	 * codes delete the download row and record and then broadcast an install failure.
	 */
	private static final int INSTALL_SUCCESS = 1;
	private static final int INSTALL_ERROR_FILE_NOT_EXIST = 2;
	private static final int INSTALL_ERROR_FILE_INVALID = 3;

	@Override
    public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		LQLog.logD("receive broadcast:"+action);
        if (action.equals("liqu.intent.action.DOWNLOAD_COMPLETED")) {
        	// The intent data is the download row's URI; its status and file path are read before
        	// the matching PackageInfos is looked up.
        	final Uri uri = intent.getData();
        	if (uri == null) {
        		return;
        	}
        	final ContentResolver resolver = context.getContentResolver();
        	Cursor cursor = resolver.query(uri, new String[] {
        			"status",
        			"_data"}, null, null, null);
        	String fileOld = null;
        	// When the cursor has no row, status stays -1 and fileOld stays null, so the
        	// isNotEmpty check fails and the failure branch runs.
        	int status = -1;
        	// A null cursor skips all record handling but still reaches the DOWNLOAD_FINISH
        	// broadcast at the end of this branch.
        	if (cursor != null) {
	        	if (cursor.moveToFirst()) {
	        		status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
					int flieNameColumn = cursor.getColumnIndexOrThrow("_data");
					fileOld = cursor.getString(flieNameColumn);
	        	}
	        	cursor.close();
	        	final PackageInfos packageInfos = PackageInfos.getPackageInfoByDownload(resolver, uri);
	        	// With no record for this download, the method returns before DOWNLOAD_FINISH is
	        	// sent.
	        	if (packageInfos == null) {
	        		return;
	        	}
	        	if (Downloads.isStatusSuccess(status) && StringUtil.isNotEmpty(fileOld)) {
	        		// Drops everything after the last dot, e.g. "/sd/a.apk.tmp" becomes
	        		// "/sd/a.apk".
	        		String fileNew = fileOld.substring(0, fileOld.lastIndexOf("."));
					boolean suc = Helper.renameFile(fileOld, fileNew);
					// The row's _data is rewritten only after a successful rename, so the provider
					// keeps naming the file that exists; file then holds whichever path is
					// current.
					if (suc) {
						ContentValues cv = new ContentValues();
						cv.put("_data", fileNew);
						resolver.update(uri, cv, null, null);
					}
					final String file = suc ? fileNew : fileOld;
					
					// A null from toNextState means no transition was applied; a paused download
					// that still finished is moved to its matching WAIT state so it shows as ready
					// to install.
					if (packageInfos.toNextState() == null) {
						if (packageInfos.getState() == PackageState.INSTALL_DOWNLOADING_PAUSED) {
							packageInfos.setState(PackageState.INSTALL_WAIT);
						} else if (packageInfos.getState() == PackageState.UPDATE_DOWNLOADING_PAUSED) {
							packageInfos.setState(PackageState.UPDATE_WAIT);
						}
					}
					packageInfos.commitChange(resolver);
					
					// True when the package is in the database's auto-update list; such packages
					// skip the download-complete branch and are installed here only when root
					// auto-install is on.
					boolean isAllowUpdate = false;
		    		DatabaseHelper dbHelper = new DatabaseHelper(context);
		    		List<IgnoreUpdate> list = dbHelper.getAllAutoUpdate();
		    		for (int i = 0; i < list.size(); i++) {
		    			if (packageInfos.getPackageName().equals(list.get(i).mPackageName)) {
		    				isAllowUpdate = true;
		    			}
		    		}
					// 下载完成自动安装，且不在自动更新列表中
					if (Settings.getInstance(context).isDownloadCompleteStartInstall() && !isAllowUpdate) {
						// 判断是否是否时第一次及以后自动安装
						if (PreferenceManager.getInstance(context).getSharedBoolean("open_root", true)) {
							final String dir = file;
							// 判断手机是否具有ROOT权限
							AsyncTask<Void, Void, Boolean> isRootTask = new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(Void... params) {
									boolean rootAccessGiven = false;
									// Root counts only if the binary is available and access is
									// granted; any exception from the access check is treated as
									// denied.
									if(RootTools.isRootAvailable()){
										try {
											rootAccessGiven = RootTools.isAccessGiven();
										} catch (Exception e) {
											rootAccessGiven = false;
										}
									}
									return rootAccessGiven;
								}

								@Override
								protected void onPostExecute(Boolean result) {
									// Turning on root auto-install before installPackage runs
									// makes installApkPackage take the silent SystemInstallTask
									// path for this very install.
									if (result) {
										Settings.getInstance(context).setRootAutoInstallUninstall(true);
									}
									PreferenceManager.getInstance(context).putSharedBoolean("open_root", false);
									installPackage(context, packageInfos, dir);
								}
							};
							isRootTask.execute();
						} else {
							// 非第一次安装
							installPackage(context, packageInfos, file);
						}
					} else if (Settings.getInstance(context).isRootAutoInstallUninstall()) {
						// 已开启ROOT自动安装，直接调用安装
						installPackage(context, packageInfos, file);
					}
					// 发送下载成功广播
					Intent intentDownLoad = new Intent("liqu.intent.action.DOWNLOAD_SUCCESS");
					// DOWNLOAD_SUCCESS carries the package name and the final file path, and it is
					// sent whether or not an install was started.
					intentDownLoad.setPackage("extra_package_name");
					intentDownLoad.putExtra("extra_package_name", packageInfos.getPackageName());
					intentDownLoad.putExtra("extra_file", file);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intentDownLoad);
					Uri downUri = packageInfos.getDownloadUri();
					// Download analytics are reported only when the record has a download URI.
					if (downUri != null) {
						AnalysisUtil.analysisDownloadSuccess(packageInfos.getPackageName(), downUri, packageInfos.getDownloadtime());
					}
	        	} else {
	            	// 下载失败;
	            	packageInfos.toFailedState();
	            	// The failed state is persisted before the failure is reported to analytics.
	            	packageInfos.commitChange(resolver);
	            	Uri downloadUri = packageInfos.getDownloadUri();
	            	if (downloadUri != null) {
	            		AnalysisUtil.analysisDownloadFailure(packageInfos.getPackageName(), downloadUri);
	            	}
	            }

	        	LQLog.logD("download total time of "+packageInfos.getDownloadtime()+" ms.");
        	}
        	// Sent after success, after failure and when the cursor was null, but not when no
        	// record matched.
        	Intent intentFinish = new Intent("liqu.intent.action.DOWNLOAD_FINISH");
        	intentFinish.setPackage("extra_package_name");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intentFinish);
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
        	// 安装回调
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            // The data URI has the form "package:<name>", so its scheme-specific part is the
            // package name.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("installover", "1"));
            params.add(new BasicNameValuePair("packageName", packageName));
	        final PackageInfos info = PackageInfos.getPackageInfo(context.getContentResolver(), packageName);
	        if (info != null) {
	        	// The record is marked INSTALLED and committed first; handleInstallResult then
	        	// deletes it, and the APK too when delete-after-install is set.
	        	info.setState(PackageState.INSTALLED);
	        	info.commitChange(context.getContentResolver());
	        }
	        Intent intentAdd = new Intent("liqu.intent.action.APK_PACKAGE_INSTALLED");
	        intentAdd.putExtra("extra_package_name", packageName);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intentAdd);
			// 安装成功后更新更新列表
			if (Helper.updateList != null && Helper.updateList.size() > 0) {
				// Removes the installed package from the shared Helper.updateList and broadcasts
				// the new update count after each removal.
				for (int i = 0; i < Helper.updateList.size(); i++) {
					if (packageName.equals(((App) Helper.updateList.get(i)).mPackageName)) {
						Helper.updateList.remove(i);
						Helper.sendUpdateNumChangeBroadcast(LocalBroadcastManager.getInstance(context), Helper.updateList.size());
					}
				}
			}
			if (info != null) {
				handleInstallResult(context, INSTALL_SUCCESS, info, null);
			}
            
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
        	// 卸载回调
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            // The uninstall broadcast goes out before the record lookup, so listeners get it even
            // when no record exists.
            Intent intentRemove = new Intent("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
            intentRemove.putExtra("extra_package_name", packageName);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intentRemove);
			
			PackageInfos info = PackageInfos.getPackageInfo(context.getContentResolver(),packageName);
			if(info == null) return;
			ContentResolver resolver = context.getContentResolver();
			PackageState nowState = info.getState();
			// A download in progress is kept; an update download becomes an install download,
			// because the old version is now gone.
			if(nowState != null && PackageInfos.isStatusDownloading(nowState)){
				//正在下载
				if (nowState == PackageState.UPDATE_DOWNLOADING) {
					info.setState(PackageState.INSTALL_DOWNLOADING);
				}
			}else{
				// Without a downloaded file the record is removed from the database only. With a
				// file, the record goes back to a WAIT state, UPDATED becoming UPDATE_WAIT and any
				// other state INSTALL_WAIT, so the file can be installed again.
				File downloadFile = info.getDownloadedFile(resolver);
				if (downloadFile == null || !downloadFile.exists()) {
					info.setState(PackageState.UNINSTALLED);
					info.deletePackageInfo(resolver, false);
				} else {
					PackageState preState = info.getState();
					if (preState != null && preState == PackageState.UPDATED) {
						info.setState(PackageState.UPDATE_WAIT);
					} else {
						info.setState(PackageState.INSTALL_WAIT);
					}
				}
			}
			info.commitChange(resolver);
			
        } else if (action.equals("liqu.intent.action.ASYNC_INSTALL")) {
        	final Uri uri = intent.getData();
        	// With a data URI the stored record is installed from its own downloaded file (null
        	// fileName); without one, the extra_file path is installed with no record, which
        	// install treats as a plain APK.
        	if (uri != null) {
        		// 从数据库安装
	        	final PackageInfos info = PackageInfos.getPackageInfo(context.getContentResolver(),uri);
	        	if (info != null) {
	        		installPackage(context, info, null);
	        	}
        	} else {
        		// 直接安装本地apk文件
        		final String fileName = intent.getStringExtra("extra_file");
        		if (!TextUtils.isEmpty(fileName)) {
        			install(context, null, fileName);
        		}
        	}
        } else if (action.equals("liqu.intent.action.ASYNC_UNINSTALL")) {
        	final String packageName = intent.getStringExtra("extra_package_name");
        	// Empty or missing package names are ignored.
        	if (StringUtil.isNotEmpty(packageName)) {
        		uninstallPackage(context, packageName);
        	}
        } else if (action.equals("liqu.intent.action.UPDATE_NOTIFICATION_OPEN")) {
        	// 点击通知栏打开更新列表
        	Intent intentUpdate = new Intent(context, UpdateActivity.class);
        	// NEW_TASK is required because a receiver's context is not an Activity.
        	intentUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(intentUpdate);
        	// 是否从通知栏打开的标志位
        	MarketApplication.getInstance().putData("extra_from_notification", true);
        } else if (action.equals("liqu.intent.action.PUSH")) {
        	// Only pushes of type "news" act here; they launch the market app and mark it as
        	// opened from a notification.
        	Push data = (Push) intent.getSerializableExtra("data");
        	if (StringUtil.equals(data.mType, "news")) {
        		GlobalUtil.launchApp(context, MarketConstants.PACKAGE_NAME, context.getString(R.string.app_name));
        		// 是否从通知栏打开的标志位
            	MarketApplication.getInstance().putData("extra_from_notification", true);
        	}
        }
    }
	
	/**
	 * 安装包
	 * @param context
	 * @param info
	 * @param fileName
	 */
	private void installPackage(Context context, PackageInfos info, String fileName) {
		if (info == null) {
			return;
		}
		// Names of the form "<pkg>_<code>" are split at underscores. For "com.x_12", if "com.x" is
		// installed with a version code above 12, an uninstall request is broadcast instead of
		// installing. Otherwise, or with no underscore, install runs directly. The second piece
		// must parse as an int.
		String pack = info.getPackageName();
		String temppackage = null;
		String versionCode = null;
		if (pack.split("_").length > 1) {
			temppackage = info.getPackageName().split("_")[0];
			versionCode = info.getPackageName().split("_")[1];
			if (ApkUtil.isAppInstalled(context, temppackage)) {// 是否安装
				if (ApkUtil.getVersionCode(context, temppackage) > Integer.parseInt(versionCode)) {
					// 卸载原先版本
					Intent mIntent = new Intent(
							"com.fooww.soft.android.Presentation.LoginCheck");
					mIntent.putExtra("uninstall_package",
							temppackage);
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							mIntent);
				} else {
					// 直接安装
					install(context, info, fileName);
				}
			} else {
				// 直接安装
				install(context, info, fileName);
			}
		} else {
			// 直接安装
			install(context, info, fileName);
		}
	}

	/*
	 * 根据获得的PackageInfos 获取安装文件并进行安装
	 */
	private void install(Context context, PackageInfos info, String fileName) {
		File file;
		// An empty fileName means using the record's downloaded file, which needs a non-null info.
		// A missing file gives FILE_NOT_EXIST, which asks for a redownload when a record exists.
		if (TextUtils.isEmpty(fileName)) {
			file = info.getDownloadedFile(context.getContentResolver());
		} else {
			file = new File(fileName);
		}
		if (file == null || !file.exists()) {
			handleInstallResult(context, INSTALL_ERROR_FILE_NOT_EXIST, info, null);
		} else {
			// Installs with no record go straight to installApkPackage; ring downloads are not
			// installed and are only set to INSTALL_WAIT.
			if (info == null) {
				installApkPackage(context, info, file);
			} else if (info.getDownloadType() == PackageInfos.TYPE_DOWNLOAD_DATA_PACKAGE) {
				installDataPackage(context, info, file);
			} else if (info.getDownloadType() == PackageInfos.TYPE_DOWNLOAD_PATCH) {
				installPatchPackage(context, info, file);
			} else if (info.getDownloadType() == PackageInfos.TYPE_DOWNLOAD_RING) {
				info.setState(PackageState.INSTALL_WAIT);
				info.commitChange(context.getContentResolver());
			} else {
				installApkPackage(context, info, file);
			}
		}
	}
	
	private void installDataPackage(Context context, PackageInfos info, File file) {
		GlobalUtil.startDataPackageUnzipActivity(context, file.getAbsolutePath(), info.getPackageName());
	}
	
	private void installPatchPackage(Context context, PackageInfos info, File file) {
		final Patch patch;
		// Patch metadata comes first from the application's in-memory store and then from the
		// database; having neither counts as an invalid file.
		MarketApplication app = (MarketApplication) context.getApplicationContext();
		if (app != null) {
			patch = app.getPatch(info.getPackageName());
		} else {
			patch = null;
		}
		final Patch temPatch;
		if (patch != null) {
			temPatch = patch;
		} else {
			temPatch = new DatabaseHelper(context).getPatch(info.getPackageName());
		}
		if (temPatch == null) {
			handleInstallResult(context, INSTALL_ERROR_FILE_INVALID, info, null);
		} else {
			// 没有关联的PackageInfo时从安装文件获取或创建
			if (info == null) {
				info = getPackageInfosOrCreate(context, file);
			}
			if (info != null) {
				Intent localIntent = new Intent("liqu.intent.action.APK_INSTALLING");
				LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
			}
			
			// The merge runs off the main thread; a merged APK re-enters installApkPackage, and a
			// failure reports FILE_INVALID.
			new PatchInstallTask(context, this, info, file, temPatch).execute();
		}
	}
	
	private void installApkPackage(Context context, PackageInfos info, File file) {
		Utils.getInstance(context).save("fromliqu", true);
		// An unreadable APK logs analytics with the SDK version and goes to FILE_INVALID, which
		// deletes the download row, the record and the file.
		if (ApkUtil.isApkFileAvailable(context, file.getAbsolutePath())) {
			// 设置了自动安装，开启自动安装静默安装
			if (Settings.getInstance(context).isRootAutoInstallUninstall()) {
				if (info == null) {
					info = getPackageInfosOrCreate(context, file);
				}
				if (info != null) {
					info.setState(PackageState.INSTALLING);
					info.commitChange(context.getContentResolver());
					Intent localIntent = new Intent("liqu.intent.action.APK_INSTALLING");
					LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
				}
				new SystemInstallTask(context, info, file).execute(); //静默异步安装
			} else {
				if (info != null) {
					Intent localIntent = new Intent("liqu.intent.action.APK_INSTALLING");
					LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
				}
				GlobalUtil.startApkInstallActivity(context, file);
			}
		} else {
			if (info != null) {
				Map<String, String> args = new HashMap<String, String>();
				args.put("sdk_version", DeviceUtil.getSDKVersion());
				AnalysisUtil.analysis(info.getPackageName(), info.getDownloadUri(), AnalysisUtil.STATUS_APK_INVALID, args);
			}
			LQLog.logE(getClass().getName() + "Run Here file="+file);
			handleInstallResult(context, INSTALL_ERROR_FILE_INVALID, info, file);
		}
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("downover", "1"));
		if (info != null) {
			param.add(new BasicNameValuePair("packageName", info.getPackageName()));
		} else {
			param.add(new BasicNameValuePair("packageName", ""));
		}
	}
	
	private void uninstallPackage(Context context, String packageName) {
		// In root mode a record is created if none exists, so the UNINSTALLING state can be stored
		// and broadcast. Without root the system uninstall screen opens.
		if (Settings.getInstance(context).isRootAutoInstallUninstall()) {
			PackageInfos info = PackageInfos.getPackageInfo(context.getContentResolver(), packageName);
			if (info == null) {
				String appName = StringUtil.makeSafe(ApkUtil.getInstalledAppName(context, packageName));
				info = PackageInfos.createNew(context.getContentResolver(), packageName, appName);
			}
			if (info != null) {
				info.setState(PackageState.UNINSTALLING);
				info.commitChange(context.getContentResolver());
				Intent localIntent = new Intent("liqu.intent.action.APK_UNINSTALLING");
				LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
			}
			new SystemUninstallTask(context, packageName).execute();
		} else {
			GlobalUtil.startUninstallActivity(context, packageName);
		}
	}
	
	private PackageInfos getPackageInfosOrCreate(Context context, File file) {
		PackageInfos info = null;
		// Reads the package name and label from the APK file; an existing record is preferred, and
		// null is returned when the APK can't be read.
		App apkFileInfo = ApkUtil.getApkFileInfo(context, file);
		if (apkFileInfo != null) {
			info = PackageInfos.getPackageInfo(context.getContentResolver(), apkFileInfo.mPackageName);
			if (info == null) {
				info = PackageInfos.createNew(context.getContentResolver(), apkFileInfo.mPackageName, apkFileInfo.mName);
			}
		}
		return info;
	}
	
	private void handleInstallResult(Context context, int result, PackageInfos info, File file) {
		ContentResolver contentResolver = context.getContentResolver();
		// The file argument is not read; only result and info decide what is deleted and
		// broadcast.
		switch (result) {
			case INSTALL_SUCCESS:
				if (info != null) {
					boolean isDelete = Settings.getInstance(context).isInstallCompleteDeleteApk();
					if (isDelete) {
						info.deletePackageInfo(context.getContentResolver(), true);//安装完成并删除安装包
						deletePatchApk(info.getPackageName());
					} else {
						info.deletePackageInfo(context.getContentResolver(), false); //安装完成仅删除数据库中信息
					}
				}
				break;
			case INSTALL_ERROR_FILE_INVALID:
			case INSTALL_ERROR_FILE_NOT_EXIST:
				if (info != null) {
					Uri uri = info.getDownloadUri();
					// 删除保存的URI
					if (uri != null) {
						contentResolver.delete(uri, null, null);
					}
					// 如果文件不对，删除PackageInfos数据库
		            info.deletePackageInfo(contentResolver, true);
				}
				// An invalid file shows a toast. A missing file broadcasts REDOWNLOAD with the
				// package name so it can be fetched again. Both then send
				// APK_PACKAGE_INSTALL_FAIL.
				if (result == INSTALL_ERROR_FILE_INVALID) {
					GlobalUtil.shortToast(context, R.string.toast_apk_invalid);
				} else {
					if (info != null) {
						Intent localIntent = new Intent("liqu.intent.action.REDOWNLOAD");
						localIntent.putExtra("packagename", info.getPackageName());
						LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
					}
				}
				Intent localIntent = new Intent("liqu.intent.action.APK_PACKAGE_INSTALL_FAIL");
				LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
				break;
		}
	}
	
	// 删除补丁包apk
	private void deletePatchApk (String packageName) {
		File sdRootdir = new File(MarketConstants.PATH_ROOT);
		// Runs only when external storage is mounted and the market root exists. It deletes every
		// download file whose name ends in "apk" and contains the package name, so for "com.x"
		// both "com.x_12.apk" and "com.xy.apk" match.
		if (GlobalUtil.isExternalMediaMounted() && sdRootdir.exists()) {
			File file = new File(Environment.getExternalStorageDirectory(), "/LiQuMarket/Download");
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile() && f.getName().endsWith("apk") && f.getName().contains(packageName)) {
						f.delete();
					}
				}
			}
		}
	}
	
	/**
	 * Checks the downloaded patch's MD5 against the expected value, then builds the new APK with
	 * bspatch from the installed app's APK and the patch, all in the background.
	 */
	private static class PatchInstallTask extends AsyncTask<Void, Void, File> {
		
		private LiquReceiver mReceiver;
		
		private Context mContext;
		
		private PackageInfos mPackageInfos;
		
		private File mPatchFile;
		
		private Patch mPatch;
		
		private File targetFile;
		
		public PatchInstallTask(Context context, LiquReceiver receiver, PackageInfos info, File file, Patch patch) {
			super();
			mContext = context;
			mReceiver = receiver;
			mPackageInfos = info;
			mPatchFile = file;
			mPatch = patch;
		}

		@Override
		protected File doInBackground(Void... params) {
			File result = null;
			try {
				String md5 = MD5.getFileMD5(mPatchFile);
				if (StringUtil.equals(md5, mPatch.mMd5)) {
					String oldAppFilePath = ApkUtil.getInstalledAppFilePath(mContext, mPackageInfos.getPackageName());
					// By operator precedence the "/LiQuMarket/Download" suffix applies only to the
					// external-storage branch; the "phone" setting uses the files directory
					// itself.
					String root = Settings.getInstance(mContext).getDownloadPath()
							.equals("phone")
							? mContext.getFilesDir().getAbsolutePath() : Environment.getExternalStorageDirectory().getPath()
							+ "/LiQuMarket/Download";
					targetFile = Helpers.generatePatchApkSaveFile(root,
							mPackageInfos.getPackageName(), mPatch.mNewVersionCode);
					// A target left by an earlier merge is reused if it is already a valid APK; an
					// invalid leftover is deleted so bspatch writes a fresh one.
					if (targetFile.exists()) {
						// 比对targetFile是否就是完整的安装包
						boolean isApkFile = ApkUtil.isApkFileAvailable(mContext, targetFile.getAbsolutePath());
						if (isApkFile) {
							return targetFile;
						} else {
							targetFile.delete();
						}
					}
					Helpers.bspatch(oldAppFilePath, mPatchFile.getAbsolutePath(), targetFile.getAbsolutePath());
					// The merge counts as successful only if the target file exists afterwards;
					// otherwise a merge error is reported to analytics.
					if (targetFile.exists()) {
						result = targetFile;
					} else {
						Map<String, String> args = new HashMap<String, String>();
						args.put("target_file", targetFile.getAbsolutePath());
						AnalysisUtil.analysis(mPackageInfos.getPackageName(),
								mPackageInfos.getDownloadUri(), AnalysisUtil.STATUS_PATCH_MERGE_ERROR, args);
					}
				} else {
					Map<String, String> args = new HashMap<String, String>();
					args.put("down_patch_file_md5", md5);
					args.put("patch_file_md5", mPatch.mMd5);
					AnalysisUtil.analysis(mPackageInfos.getPackageName(),
							mPackageInfos.getDownloadUri(), AnalysisUtil.STATUS_PATCH_MD5_NOT_MATCH, args);
				}
			} catch (Throwable e) {
				Log.e("Throwable", e.toString() + "");
				LQLog.logE(e.toString(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(File result) {
			if (result == null) {
				Log.e("result", result + "");
				// targetFile is still null here if the failure came before the target path was
				// generated.
				mReceiver.handleInstallResult(mContext, INSTALL_ERROR_FILE_INVALID, mPackageInfos, targetFile);
			} else {
				// 让后面逻辑判断是否可以安装
				mReceiver.installApkPackage(mContext, mPackageInfos, result);
			}
		}
		
	}
	
	public static class SystemUninstallTask extends AsyncTask<Void, Void, Boolean> {
		
		private Context mContext;
		private String mPackageName;
		private boolean uninstallSuccess;
		
		public SystemUninstallTask(Context context, String packageName) {
			super();
			mContext = context;
			mPackageName = packageName;
			Log.e("uninstall", "SystemUninstallTask = " + packageName);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Starts true and turns false if a shell output line contains "Segmentation fault" or
			// "Failure", or if running the root shell throws.
			uninstallSuccess = true;
			try {
				// 包名按shell单引号转义，避免命令注入
	            CommandCapture command = new CommandCapture(0, "pm uninstall '" + mPackageName.replace("'", "'\\''") + "'") {
	            	
	            	@Override
	            	public void output(int id, String line) {
	            		LQLog.logD("pm uninstall response:" + line);
	            		if (StringUtil.contains(line, "Segmentation fault") || StringUtil.contains(line, "Failure")) {
	            			uninstallSuccess = false;
	            		}
	            	}
	            };
	            // Blocks this background thread until the root command ends, so the flag is final
	            // when it is returned.
	            Shell.startRootShell().add(command).waitForFinish();
			} catch (Exception e) {
				uninstallSuccess = false;
			}
			return uninstallSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.e("uninstall", "result = " + result);
			// A failed silent uninstall falls back to the system uninstall screen.
			if (!result) {
				GlobalUtil.startUninstallActivity(mContext, mPackageName);
			}
		}
	}
	
	private static class SystemInstallTask extends AsyncTask<Void, Void, Boolean> {
		
		private Context mContext;
		private PackageInfos mPackageInfos;
		private File mApkFile;
		private boolean installSuccess;
		
		SystemInstallTask(Context context, PackageInfos info, File file) {
			mContext = context;
			mPackageInfos = info;
			mApkFile = file;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Uses the same success rule as the uninstall task: an offending output line or an
			// exception makes it false.
			installSuccess = true;
			try {
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("downoverroot", "1"));
				values.add(new BasicNameValuePair("packageName", mPackageInfos.getPackageName()));
				System.out.println("静默安装");
				// 路径按shell单引号转义，避免命令注入
	            CommandCapture command = new CommandCapture(0, "pm install -r '" + mApkFile.getAbsolutePath().replace("'", "'\\''") + "'") {
	            	
	            	@Override
	            	public void output(int id, String line) {
	            		LQLog.logD("pm install response:" + line);
	            		if (StringUtil.contains(line, "Segmentation fault") || StringUtil.contains(line, "Failure")) {
	            			installSuccess = false;
	            		}
	            	}
	            };
	            Shell.startRootShell().add(command).waitForFinish();
			} catch (Exception e) {
				LQLog.logE(e.toString(), e);
				installSuccess = false;
			}
			return installSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the record returns to INSTALL_WAIT, the system installer opens and a
			// toast is shown. On success the PACKAGE_ADDED branch of onReceive completes the
			// record.
			if (!result) {//静默安装失败打开安装页面
				if(mPackageInfos != null) {
					mPackageInfos.setState(PackageState.INSTALL_WAIT);
					mPackageInfos.commitChange(mContext.getContentResolver());
				}
				GlobalUtil.startApkInstallActivity(mContext, mApkFile);
				GlobalUtil.shortToast(mContext, R.string.toast_root_install_failure);
			}
		}
	}
}
