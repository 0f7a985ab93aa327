package com.ralreria.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ralreria.android.database.DataBaseHandler;
import com.ralreria.android.ui.base.AppInfo;
import com.ralreria.android.ui.base.AppUsageDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the app lists of the desk screens from the package manager and DataBaseHandler. The
 * common/tool tables keep package names in their app_name column.
 */
public class AppInfoProvider {

    private Context mContext;

    public AppInfoProvider(Context context) {
        mContext = context;
    }

    /**
     * The installed apps stored in the given table, in the order they were added, plus an empty
     * AppInfo at the end for the "add" tile. appSet is refilled with the table's rows.
     */
    public List<AppInfo> getCommonToolApps(Activity activity, ArrayList<AppUsageDTO> appSet, String table) {
        appSet.clear();
        appSet.addAll(new DataBaseHandler(activity).getLimitedAppUsageDtl(table, "rowid"));
        PackageManager pm = activity.getPackageManager();
        List<AppInfo> list = new ArrayList<AppInfo>();
        for (AppUsageDTO dto : appSet) {
            AppInfo info = toAppInfo(pm, dto.getApp_name());
            if (info != null) {
                list.add(info);
            }
        }
        list.add(new AppInfo());
        return list;
    }

    /**
     * The launchable apps not yet in appSet, which can still be added to the table's grid.
     */
    public List<AppInfo> addCommonToolAppsList(Activity activity, ArrayList<AppUsageDTO> appSet, String table) {
        Set<String> added = new HashSet<String>();
        for (AppUsageDTO dto : appSet) {
            added.add(dto.getApp_name());
        }
        PackageManager pm = activity.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> list = new ArrayList<AppInfo>();
        for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
            String packageName = ri.activityInfo.packageName;
            if (added.add(packageName) && !packageName.equals(activity.getPackageName())) {
                list.add(new AppInfo(ri.loadLabel(pm), ri.loadIcon(pm), packageName));
            }
        }
        return list;
    }

    /**
     * True when the package is among the recently used apps recorded by LatestAppService.
     */
    public boolean isLatest(Context context, String packageName) {
        for (AppUsageDTO dto : new DataBaseHandler(context).getAppUsageDtl("end_time desc")) {
            if (packageName != null && packageName.equals(dto.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The recently used apps recorded by LatestAppService that are still installed, latest first.
     */
    public List<AppInfo> getLatestApps() {
        PackageManager pm = mContext.getPackageManager();
        List<AppInfo> list = new ArrayList<AppInfo>();
        // end_time is MM/dd/yyyy HH:mm:ss text, so the sort key is rebuilt as yyyyMMdd HH:mm:ss.
        for (AppUsageDTO dto : new DataBaseHandler(mContext).getAppUsageDtl(
                "substr(end_time,7,4)||substr(end_time,1,2)||substr(end_time,4,2)||substr(end_time,12) desc")) {
            AppInfo info = toAppInfo(pm, dto.getPackageName());
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Null for an empty or uninstalled package.
     */
    private AppInfo toAppInfo(PackageManager pm, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return null;
        }
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            return new AppInfo(pm.getApplicationLabel(ai), pm.getApplicationIcon(ai), packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
