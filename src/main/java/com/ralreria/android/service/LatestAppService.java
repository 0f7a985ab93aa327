package com.ralreria.android.service;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.ralreria.android.database.DataBaseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Records the apps used during the last day (from the system usage stats, which need the usage
 * access grant) into DataBaseHandler's app_usage_info table, then stops.
 */
public class LatestAppService extends Service {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordLatestApps();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void recordLatestApps() {
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        Map<String, UsageStats> stats = usm.queryAndAggregateUsageStats(now - DAY, now);
        PackageManager pm = getPackageManager();
        // Same text format as DataBaseHandler reads back.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        SQLiteDatabase db = new DataBaseHandler(this).getWritableDatabase();
        try {
            db.delete("app_usage_info", null, null);
            for (UsageStats s : stats.values()) {
                String packageName = s.getPackageName();
                if (s.getTotalTimeInForeground() <= 0 || packageName.equals(getPackageName())
                        || pm.getLaunchIntentForPackage(packageName) == null) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("app_name", pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString());
                cv.put("package_name", packageName);
                cv.put("start_time", df.format(new Date(s.getFirstTimeStamp())));
                cv.put("end_time", df.format(new Date(s.getLastTimeUsed())));
                cv.put("duration", String.valueOf(s.getTotalTimeInForeground() / 1000));
                cv.put("runtimes", 0);
                db.insert("app_usage_info", null, cv);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
