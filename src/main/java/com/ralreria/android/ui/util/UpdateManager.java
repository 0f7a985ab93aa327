/*
 * Downloads an update APK on a worker thread into a .apk.temp file, renames it to .apk when the
 * stream ends, and reports progress, failure and completion to a Handler by message code. That
 * Handler is bound to the looper of the thread that builds this object. It moves the progress bar
 * and percentage text (code 1), shows a failure toast (2), checks and installs the file through
 * updateBtn and installApk (0), or opens an UpdatePopwindow when no progress bar was supplied (3).
 * setIntercept stops a running download through a flag, and every file name joins the app name
 * string with the update's version code.
 */
package com.ralreria.android.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.liqu.market.model.Update;
import android.liqucn.util.NetworkUtil;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.cache.CacheConstants;
import com.ralreria.android.listener.SetClickable;
import com.ralreria.android.manager.MyActivityManager;
import com.ralreria.android.ui.activity.MainActivity;
import com.ralreria.android.ui.view.UpdatePopwindow;
import com.ralreria.android.util.FileUtils;
import com.ralreria.android.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateManager {

	/**
	 * Percentage from 0 to 100, written by the download thread and read by the handler for
	 * messages 0 and 1.
	 */
	private int progress = 0;

	private Context context;

	private ProgressBar pb;

	private TextView tvpg;

	private Update updateInfo;

	private UpdatePopwindow updatePopwindow;

	/**
	 * Checked by the download loop after each chunk is written; once true, the loop ends and
	 * leaves the .apk.temp file without renaming it.
	 */
	private boolean isInterceptDownload = false;

	private SetClickable listener;

	public UpdateManager(Context context, TextView tvpg, ProgressBar pb, Update updateInfo,
			UpdatePopwindow updatePopwindow) {
		this.context = context;
		this.tvpg = tvpg;
		this.pb = pb;
		this.updateInfo = updateInfo;
		this.updatePopwindow = updatePopwindow;

	}

	/**
	 * A download starts only on network type 1 or when a progress bar exists; with no progress bar
	 * on any other network, nothing runs and no message is sent.
	 */
	public void downloadApk() {
		// network type 1 is WiFi
		if (NetworkUtil.getNetworkType(context) == 1) {
			new Thread(downApkRunnable).start();
		} else if (pb != null) {
			new Thread(downApkRunnable).start();
		}

	}

	/**
	 * Passing true ends the thread loop at its next check; cancel only reaches a call made by
	 * okHttpDownload, and call stays null until then.
	 */
	public void setIntercept(boolean isInterceptDownload) {
		this.isInterceptDownload = isInterceptDownload;
		if (call != null) {
			call.cancel();
		}
	}

	public void setOnClick(SetClickable listener) {
		this.listener = listener;
	}

	private Runnable downApkRunnable = new Runnable() {
		public void run() {
			// Each downloadApk call starts a fresh thread, so prepare runs once per thread.
			Looper.prepare();

			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			// Without mounted external storage, the alert is posted to the main looper because
			// dialogs must be built on the UI thread; the run then ends without sending any
			// handler message.
			if (!sdCardExist) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("提示");
						builder.setMessage("当前设备无SD卡，数据无法下载");

						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						});
						builder.show();
					}
				});
				return;
			}

			try {

				URL url = new URL(updateInfo.mDownloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();

				int length = conn.getContentLength();

				InputStream is = conn.getInputStream();

				File dir = new File(CacheConstants.DEFAULT_DL_SUBDIR);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// For an app name App and version code 12 this is PATH_ROOT/App12.apk.temp; the
				// rename, install and cleanup steps look for the same name without .temp.
				String temp = MarketConstants.PATH_ROOT + "/" + context.getString(R.string.app_name)
						+ updateInfo.mVersionCode + ".apk.temp";

				File file = new File(temp);
				FileOutputStream fos = new FileOutputStream(file);

				int count = 0;
				byte buf[] = new byte[1024];

				// read returns -1 at end of stream, and that non-positive count leaves the loop
				// through the rename branch, so the write below only gets positive counts.
				do {
					int numread = is.read(buf);
					count += numread;

					// For example, 512000 bytes read of a 1024000-byte length gives 50.
					progress = (int) (((float) count / length) * 100);
					// 更新进度

					if (pb != null) {
						handler.sendEmptyMessage(1);
					}
					if (numread <= 0) {
						// Cutting at the last dot turns App12.apk.temp into App12.apk; if the
						// rename fails, nothing is reported and the loop still ends.
						if (Helper.renameFile(temp, temp.substring(0, temp.lastIndexOf(".")))) {
							// 下载完成
							if (pb != null) {
								// With a progress bar, message 0 is sent only when the APK is
								// found and passes isApkCanInstall; without one, message 3 opens
								// the update popup instead.
								if (Utils.getInstance(context).FindAllapkFile(
										context.getString(R.string.app_name) + updateInfo.mVersionCode + ".apk")) {

									if (Utils.getInstance(context).isApkCanInstall(
											context,
											context.getString(R.string.app_name) + updateInfo.mVersionCode
													+ ".apk")) {

										handler.sendEmptyMessage(0);// installApk
									}

								}

							} else {
								handler.sendEmptyMessage(3);
							}
						}
						break;
					}

					fos.write(buf, 0, numread);
				} while ((!isInterceptDownload));

			} catch (MalformedURLException e) {
				// A malformed URL fails before any file exists, so only the failure message is
				// sent; an I/O error also deletes the partial temp file.
				e.printStackTrace();
				handler.sendEmptyMessage(2);

			} catch (IOException e) {
				e.printStackTrace();
				deleteApkFiles(".apk.temp");
				handler.sendEmptyMessage(2);
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Completion: set the bar, show 100%, re-enable the caller's button, close the popup,
			// then try to install.
			case 0:
				pb.setProgress(progress);
				tvpg.setText(100 + "%");
				if (listener != null) {
					listener.setClick(true);
				}
				if (updatePopwindow != null) {
					updatePopwindow.dismiss();
				}
				updateBtn();
				break;
			case 1:
				pb.setProgress(progress);
				tvpg.setText(progress + "%");
				break;
			case 2:
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.setClick(true);
				}
				break;
			case 3:
				// Casts context to MainActivity, so message 3 needs this manager to be built with
				// that activity; the popup is centred on R.id.main.
				updatePopwindow = new UpdatePopwindow((MainActivity) context, updateInfo);
				updatePopwindow.setAttribute();
				updatePopwindow.initView();
				updatePopwindow.showAtLocation((View) ((MainActivity) context).findViewById(R.id.main), Gravity.CENTER, 0, 0);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Checks the finished APK again: an installable file is installed, one that fails the check is
	 * deleted and an install error is broadcast locally, and a missing file does nothing.
	 */
	private void updateBtn() {
		if (Utils.getInstance(context).FindAllapkFile(
				context.getString(R.string.app_name) + updateInfo.mVersionCode + ".apk")) {
			if (Utils.getInstance(context).isApkCanInstall(context,
					context.getString(R.string.app_name) + updateInfo.mVersionCode + ".apk")) {
				installApk();
			} else {
				deleteApkFiles(".apk");
				Helper.sendInstallApkError(LocalBroadcastManager.getInstance(context));
			}
		}
	}

	private void installApk() {

		File apkFile = new File(MarketConstants.PATH_ROOT + "/" + context.getString(R.string.app_name)
				+ updateInfo.mVersionCode + ".apk");
		if (!apkFile.exists()) {
			return;
		}
		// 获取当前栈顶的activity，不受context指向的影响
		Activity act = MyActivityManager.getInstance().getCurrentActivity();
		// Without a current activity the install is skipped, but cleanup below still runs.
		if (null != act)
			FileUtils.install(act, apkFile);
		// Files whose names hold the current app name and version are kept, so the APK just handed
		// to the installer survives.
		deleteApkFiles(MarketConstants.PATH_ROOT, ".apk");
	}

	/**
	 * Deletes the files in filePath ending with suffix, except those of the current version.
	 */
	public void deleteApkFiles(String filePath, String suffix) {
		File path = new File(filePath);
		File[] files = path.listFiles();
		if (null == files) {
			return;
		}

		for (final File file : files) {
			if (file.isFile() && file.getName().endsWith(suffix)) {
				// The match is a substring test, so the prefix App12 also keeps App120.apk.
				if (!file.getName().contains(context.getString(R.string.app_name) + updateInfo.mVersionCode)) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Deletes only the current version's file with this suffix, for example the .apk.temp after a
	 * failed download.
	 */
	private void deleteApkFiles(String suffix) {

		File file = new File(MarketConstants.PATH_ROOT + "/" + context.getString(R.string.app_name)
				+ updateInfo.mVersionCode + suffix);
		if (!file.exists()) {
			return;
		}
		file.delete();
	}

	Call call;

	/**
	 * Writes straight to the final .apk name with no temp file; OkHttp runs the callback on its
	 * own worker thread, and only successful responses are written.
	 */
	private void okHttpDownload(String url) {
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.i("okhttp", "下载失败");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// 可以去真正写入文件了
					writeFile(response);
				}
			}
		});
	}

	/**
	 * Each chunk sends message 1 with the percentage in arg1; for example, 300 of 1200 bytes gives
	 * 25.
	 */
	private void writeFile(Response response) {

		// 获取响应的流，写入文件，期间更新UI进度
		InputStream is = response.body().byteStream();
		File file = new File(MarketConstants.PATH_ROOT, context.getString(R.string.app_name) + updateInfo.mVersionCode
				+ ".apk");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len = 0;
			long current = 0L;
			long total = response.body().contentLength();
			while ((len = is.read(buf)) != -1) {

				fos.write(buf, 0, len);
				current += len;
				Message msg = handler.obtainMessage(1);
				msg.arg1 = (int) ((float) current * 1.0f / (float) total * 100);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		Log.i("okhttp", "下载成功");
	}
}
