package com.ralreria.android.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.ralreria.android.R;
import com.ralreria.android.Settings;
import com.ralreria.android.ui.activity.DownloadActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 下载服务：按并发数与仅WIFI设置调度下载表中的任务，每个任务由一个DownloadThread传输
 */
public class DownloadService extends Service {

	private static final int NOTIFICATION_ID = 0x444c;
	private static final String CHANNEL_ID = "download";
	static final long RETRY_DELAY = 30 * 1000L;

	/**
	 * The lock on mActive also guards mRetryTime and mLastStartId.
	 */
	private final Map<Long, DownloadThread> mActive = new HashMap<Long, DownloadThread>();
	private final Map<Long, Long> mRetryTime = new HashMap<Long, Long>();
	private ExecutorService mScheduler;
	private Handler mHandler;
	private ConnectivityManager mConnectivityManager;
	private ConnectivityManager.NetworkCallback mNetworkCallback;
	private int mLastStartId;

	private final Runnable mScheduleRunnable = new Runnable() {
		@Override
		public void run() {
			schedule();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A single thread runs every scan in turn, so two scans never interleave and start the
		// same id twice.
		mScheduler = Executors.newSingleThreadExecutor();
		mHandler = new Handler(Looper.getMainLooper());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		// 网络变化时重新调度等待网络/WIFI的任务
		mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mNetworkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				schedule();
			}

			@Override
			public void onLost(Network network) {
				schedule();
			}
		};
		// An empty request matches any network, so any gain or loss triggers a rescan.
		mConnectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), mNetworkCallback);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (mActive) {
			// stopSelfResult stops the service only if this is still the newest start id, so a
			// start arriving during a scan keeps it alive.
			mLastStartId = startId;
		}
		// Must run on every start to satisfy the startForegroundService contract, even if the scan
		// then stops the service.
		updateNotification();
		schedule();
		// If the process is killed the service is not recreated; the next insert or resume starts
		// it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
		mHandler.removeCallbacksAndMessages(null);
		mScheduler.shutdown();
		super.onDestroy();
	}

	void schedule() {
		try {
			// execute throws once the executor is shut down in onDestroy.
			mScheduler.execute(new Runnable() {
				@Override
				public void run() {
					updateFromProvider();
				}
			});
		} catch (RejectedExecutionException e) {
			// 服务已销毁
		}
	}

	/** DownloadThread结束时回调 */
	void onDownloadDone(long id, int status) {
		synchronized (mActive) {
			mActive.remove(id);
			if (status == Downloads.STATUS_WAITING_TO_RETRY) {
				// A row with a future retry time counts as waiting, so the service stays up until
				// the delayed rescan retries it.
				mRetryTime.put(id, System.currentTimeMillis() + RETRY_DELAY);
				mHandler.postDelayed(mScheduleRunnable, RETRY_DELAY);
			}
		}
		schedule();
	}

	boolean isWifiRequiredAndMissing() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		return Settings.getInstance(this).isDownloadInWifi()
				&& (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI);
	}

	private void updateFromProvider() {
		Settings settings = Settings.getInstance(this);
		// Guards against a setting of 0 or less, which would start nothing.
		int max = Math.max(1, settings.getDownloadConcurrentNum());
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		boolean wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
		long now = System.currentTimeMillis();
		boolean waiting = false;
		// control=run and status<200 selects only unfinished, unpaused rows; ordering by _id
		// starts the oldest first.
		Cursor c = getContentResolver().query(Downloads.CONTENT_URI,
				new String[] { Downloads._ID, Downloads.COLUMN_STATUS },
				Downloads.COLUMN_CONTROL + "=? AND " + Downloads.COLUMN_STATUS + "<?",
				new String[] { String.valueOf(Downloads.CONTROL_RUN), String.valueOf(Downloads.STATUS_SUCCESS) },
				Downloads._ID);
		if (c != null) {
			while (c.moveToNext()) {
				long id = c.getLong(0);
				int status = c.getInt(1);
				synchronized (mActive) {
					if (mActive.containsKey(id)) {
						continue;
					}
					Long retryTime = mRetryTime.get(id);
					// With no recorded time (e.g. after the service was recreated), a
					// waiting-to-retry row is retried at once.
					if (status == Downloads.STATUS_WAITING_TO_RETRY && retryTime != null && retryTime > now) {
						waiting = true;
						continue;
					}
					int wait = !connected ? Downloads.STATUS_WAITING_FOR_NETWORK
							: (settings.isDownloadInWifi() && !wifi ? Downloads.STATUS_QUEUED_FOR_WIFI : 0);
					if (wait != 0) {
						waiting = true;
						// Status is written only when it changes, because each update notifies
						// observers.
						if (status != wait) {
							setStatus(id, wait);
						}
						continue;
					}
					// Rows over the limit are marked pending but not counted as waiting; the
					// rescan in onDownloadDone starts them as slots free up.
					if (mActive.size() >= max) {
						if (status != Downloads.STATUS_PENDING) {
							setStatus(id, Downloads.STATUS_PENDING);
						}
						continue;
					}
					mRetryTime.remove(id);
					DownloadThread thread = new DownloadThread(this, id);
					mActive.put(id, thread);
					thread.start();
				}
			}
			c.close();
		}
		synchronized (mActive) {
			// With nothing running and nothing waiting on network, wifi or retry, the notification
			// is removed and the service stops.
			if (mActive.isEmpty() && !waiting) {
				stopForeground(true);
				stopSelfResult(mLastStartId);
				return;
			}
		}
		updateNotification();
	}

	private void setStatus(long id, int status) {
		ContentValues cv = new ContentValues();
		cv.put(Downloads.COLUMN_STATUS, status);
		getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id), cv, null, null);
	}

	private void updateNotification() {
		int active;
		synchronized (mActive) {
			active = mActive.size();
		}
		Intent intent = new Intent(this, DownloadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(active > 0 ? "正在下载（" + active + "）" : "等待网络")
				.setOngoing(true)
				.setContentIntent(pi)
				.build();
		startForeground(NOTIFICATION_ID, notification);
	}
}
