package com.ralreria.android.service;

import android.app.Service;
import android.content.Intent;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.ui.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the pending updates (Helper.updateList) of the packages registered for auto update,
 * tells the update screens through the local AUTO_UPDATE broadcast, then stops.
 */
public class AutoUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<String> autoPackages = new DatabaseHelper(this).getAutoUpdatePackageName();
        List<IItem> updates = Helper.updateList == null ? new ArrayList<IItem>() : new ArrayList<IItem>(Helper.updateList);
        boolean started = false;
        for (IItem item : updates) {
            App app = (App) item;
            if (autoPackages.contains(app.mPackageName)) {
                Helper.downloadFile(this, 0, app.mDownloadUrl, app.mPackageName, app.mName, app.mSize,
                        app.mIconUrl, app.mVersionName, null);
                started = true;
            }
        }
        if (started) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("liqu.intent.action.AUTO_UPDATE"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
