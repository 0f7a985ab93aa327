package com.ralreria.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * Background service that shows an activity through ScreenManager while the screen is off and
 * closes it when the screen comes back on.
 */
public class LiveService extends Service {

    public static void toLiveService(Context context) {
        context.startService(new Intent(context, LiveService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final ScreenManager screenManager = ScreenManager.getInstance(this);
        //定义一个广播对象
        ScreenBroadcastListener screenListener = new ScreenBroadcastListener(this);
        // A new listener is registered on every start command. This code never unregisters any of
        // them.
        screenListener.registerListener(new ScreenBroadcastListener.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                screenManager.finishActivity();
            }

            @Override
            public void onScreenOff() {
                screenManager.startActivity();
            }
        });

        // Asks the system to restart the service and redeliver the last intent if it is killed.
        return START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
