package com.ralreria.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Takes over DaemonService's foreground notification id and removes it again a moment later, so
 * DaemonService keeps its foreground state without a visible notification.
 */
public class CancelNoticeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(DaemonService.NOTICE_ID, new Notification.Builder(this).build());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopForeground(true);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(DaemonService.NOTICE_ID);
                stopSelf();
            }
        }, 1000);
        return START_NOT_STICKY;
    }
}
