package com.ralreria.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * @description :前台守护Service，被销毁后会重新启动自身
 */

public class DaemonService extends Service {
    /**
     * This service restarts itself from onDestroy.
     */
    private static final String TAG = "DaemonService";
    public static final int NOTICE_ID = 100;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "DaemonService---->onCreate被调用，启动前台service");
        //API18 以上，发送Notification并将其置为前台后，启动CancelNoticeService

        if (Build.VERSION.SDK_INT >= 18) {
            Notification.Builder builder = new Notification.Builder(this);
            startForeground(NOTICE_ID, builder.build());
            //启动CancelNoticeService
            Intent intent = new Intent(this, CancelNoticeService.class);
            // Starting CancelNoticeService is tied to the foreground notification created above.
            startService(intent);
        } else {
            startForeground(NOTICE_ID, new Notification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 18) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // This cancels the same notification id that was passed to startForeground.
            manager.cancel(NOTICE_ID);
        }
        Log.d(TAG, "DaemonService---->onDestroy，前台service被杀死");
        //被销毁后重新启动DaemonService
        startService(new Intent(getApplicationContext(), DaemonService.class));
    }
}
