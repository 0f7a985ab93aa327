/*
 * Static helpers that start activities, show toasts, install, uninstall and launch packages, hide
 * the soft keyboard, drive the loading dialog, and create or detect home-screen shortcuts. Install
 * and uninstall requests go out as explicit broadcasts to LiquReceiver; the system installer path
 * goes through FileUtils with the current foreground activity. Desk-folder shortcuts combine
 * getDeskFolderIcon, which draws a grid of installed app icons, with createShortCut, which uses
 * the pinning API on API 26 and later and the legacy install broadcast before that. shortcutExists
 * follows the same split, reading either pinned shortcuts or launcher favorites providers.
 */
package com.ralreria.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.liqucn.util.LQLog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.ralreria.android.R;
import com.ralreria.android.manager.MyActivityManager;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.receiver.LiquReceiver;
import com.ralreria.android.receiver.ShortCutReceiver;
import com.ralreria.android.ui.activity.DataPackageUnzipActivity;
import com.ralreria.android.ui.activity.DeskActivity;
import com.ralreria.android.ui.dialog.LoadingDialogFragment;

import java.io.File;

public final class GlobalUtil {
    /**
     * Extra that tells legacy launchers not to add a second shortcut with the same name and
     * intent.
     */
    private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Favorites providers of the stock launcher and of several vendor launchers; shortcutExists
     * queries all five in order on systems before API 26.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites");
    private static final Uri CONTENT_URI2 = Uri.parse("content://com.android.launcher2.settings/favorites");
    private static final Uri HTC_CONTENT_URI = Uri.parse("content://com.htc.launcher.settings/favorites");
    private static final Uri DELL_CONTENT_URI = Uri.parse("content://com.dell.launcher.settings/favorites");
    private static final Uri SAMSUNG_CONTENT_URI = Uri.parse("content://com.sec.android.app.twlauncher.settings/favorites");

    /**
     * Packages whose icons fill the desk-folder icon; list order sets grid position, and packages
     * that are not installed are skipped.
     */
    private static final String[] packages = { "com.tencent.mm",
            "com.tencent.mobileqq", "com.sina.weibo", "com.UCMobile",
            "com.kugou.android", "com.qiyi.video", "com.youku.phone",
            "com.tencent.mtt", "com.baidu.searchbox", "com.tencent.qqmusic",
            "com.taobao.taobao", "com.ss.android.article.news",
            "com.snda.wifilocating", "com.baidu.BaiduMap",
            "com.tencent.qqpimsecure", "com.mt.mtxx.mtxx",
            "com.tencent.qqlive", "com.ralreria.android", "cn.kuwo.player" };

    /**
     * No instances are made; every member is static.
     */
    private GlobalUtil() {

    }

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls,
            boolean showGoHome) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        // The started activity reads showGoHome under the "extra_show_go_home" key.
        intent.putExtra("extra_show_go_home", showGoHome);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls, int flags) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> cls,
            Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    public static void startActivity(Activity context, Class<?> cls,
            int anim_enterID, int anim_exitID) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        context.startActivity(intent);
        // The transition override is applied right after startActivity, so it affects this launch.
        context.overridePendingTransition(anim_enterID, anim_exitID);
    }

    public static void shortToast(Context context, int resId) {
        // Resource overloads resolve the string first, so an unknown resId throws before any toast
        // is shown.
        toast(context, context.getString(resId), null, Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context context, int resId, Drawable icon) {
        toast(context, context.getString(resId), icon, Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context context, CharSequence text,
            Drawable icon) {
        toast(context, text, icon, Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context context, CharSequence text) {
        toast(context, text, null, Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, int resId) {
        toast(context, context.getString(resId), null, Toast.LENGTH_LONG);
    }

    public static void longToast(Context context, int resId, Drawable icon) {
        toast(context, context.getString(resId), icon, Toast.LENGTH_LONG);
    }

    public static void longToast(Context context, CharSequence text) {
        toast(context, text, null, Toast.LENGTH_LONG);
    }

    public static void toast(Context context, CharSequence text, Drawable icon,
            int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void startApkInstallActivity(Context context, File apkFile) {
        // Installation needs the activity that MyActivityManager reports as current; when there is
        // none, the call does nothing.
        Activity top = MyActivityManager.getInstance().getCurrentActivity();
        if (top != null) {
            FileUtils.install(top, apkFile);
        }
    }

    public static void startUninstallActivity(Context context, String pkgName) {
        Uri packageUri = Uri.fromParts("package", pkgName, null);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        // NEW_TASK lets a non-activity context open the system uninstall prompt; a missing handler
        // is only logged.
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(uninstallIntent);
        } catch (ActivityNotFoundException e) {
            LQLog.logW(e.getMessage(), e);
        }
    }

    public static void launchApp(Context context, String pkgName, String appName) {
        boolean launchSuccess = false;
        Intent appIntent = getLaunchIntent(context.getPackageManager(), pkgName);
        if (appIntent != null) {
            try {
                context.startActivity(appIntent);
                launchSuccess = true;
            } catch (Exception e) {
                LQLog.logW("package " + pkgName + " launch error.");
            }
        }
        // The error toast with appName appears both when no launch intent is found and when
        // starting it throws.
        if (!launchSuccess) {
            shortToast(context,
                    context.getString(R.string.toast_app_launch_error, appName));
        }
    }

    /**
     * Resolves a start intent for pkgName or returns null. Example: a package with a launcher
     * entry returns a filter copy of that intent; a package without one but with exactly one
     * activity gets ACTION_MAIN aimed at that activity; zero or two activities give null.
     */
    private static Intent getLaunchIntent(PackageManager pm, String pkgName) {
        try {
            Intent appIntent = pm.getLaunchIntentForPackage(pkgName);
            if (appIntent != null) {
                // cloneFilter keeps action, data, type, component and categories but drops extras
                // and flags; the flags below are then added to the copy.
                appIntent = appIntent.cloneFilter();
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                return appIntent;
            }
            // Fallback for apps without a launcher intent. GET_ACTIVITIES fills info.activities
            // here, and only a single-activity package is accepted; otherwise the choice of
            // activity would be arbitrary.
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            if (info != null && info.activities != null
                    && info.activities.length == 1) {
                appIntent = new Intent(Intent.ACTION_MAIN);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                appIntent.setClassName(info.packageName,
                        info.activities[0].name);
                return appIntent;
            }
        } catch (Exception e) {
            // Any failure, including an unknown package name, is logged and becomes a null result.
            LQLog.logE(e.getMessage(), e);
        }
        return null;
    }

    public static boolean isExternalMediaMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            LQLog.logD("no external storage");
            return false;
        }
        return true;
    }

    public static void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focusView = context.getCurrentFocus();
        // The keyboard is hidden through the focused view's window token, so with no focused view
        // there is nothing to pass and the call returns.
        if (focusView == null) {
            return;
        }
        imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void startAppInstall(Context context, PackageInfos infos) {
        // Hands the install to LiquReceiver with the package URI from infos as intent data; the
        // File overload sends the same action with the path in "extra_file" instead.
        Intent intent = new Intent("liqu.intent.action.ASYNC_INSTALL",
                infos.getUri());
        intent.setClass(context, LiquReceiver.class);
        context.sendBroadcast(intent);
    }

    public static void startAppInstall(Context context, File file) {
        Intent intent = new Intent("liqu.intent.action.ASYNC_INSTALL");
        intent.setClass(context, LiquReceiver.class);
        intent.putExtra("extra_file", file.getAbsolutePath());
        context.sendBroadcast(intent);
    }

    public static void startAppUninstall(Context context, String pkgName) {
        Intent intent = new Intent("liqu.intent.action.ASYNC_UNINSTALL");
        intent.setClass(context, LiquReceiver.class);
        // LiquReceiver reads the package under "extra_package_name", the same key
        // startDataPackageUnzipActivity uses.
        intent.putExtra("extra_package_name", pkgName);
        context.sendBroadcast(intent);
    }

    public static void startDataPackageUnzipActivity(Context context,
            String path, String pkgName) {
        Intent intent = new Intent(context, DataPackageUnzipActivity.class);
        intent.putExtra("extra_path", path);
        intent.putExtra("extra_package_name", pkgName);
        // NEW_TASK allows the call from a non-activity context; the activity gets the archive path
        // and the package name.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showLoadingDialog(Context context, FragmentManager fm) {
        LoadingDialogFragment
                .show(context, fm, null, false, null);
    }

    public static void showLoadingDialog(Context context, FragmentManager fm,
            boolean cancelable) {
        // Same as the shorter overload, but it also forwards whether the user may cancel the
        // dialog.
        LoadingDialogFragment.show(context, fm, null, false, cancelable, null);
    }

    public static boolean dismissLoadingDialog(FragmentManager fm) {
        // Returns whatever LoadingDialogFragment.dismiss reports for fm.
        return LoadingDialogFragment.dismiss(fm);
    }

    public static int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's metrics through the activity's window manager; the result is
        // the width in pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static void startSetNetwork(Context context) {
        try {
            // 判断手机系统的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                context.startActivity(new Intent(
                        android.provider.Settings.ACTION_SETTINGS));
            } else {
                context.startActivity(new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            }
        } catch (Exception e) {
            shortToast(context, R.string.toast_network_setting_unavailable);
        }
    }

    /**
     * Opens the system app-details page, where the user can move, stop or clear the app.
     */
    public static void startAppManagerActivity(Context context, String pkgName) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", pkgName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LQLog.logW(e.getMessage(), e);
        }
    }

    /**
     * Desk-folder icon: the icons of the first nine installed apps of packages in a 3x3 grid.
     */
    public static Bitmap getDeskFolderIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        // The canvas takes the platform launcher icon size, split into thirds for a 3x3 grid.
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        // n counts drawn icons and picks the next cell, so it advances only for installed
        // packages. Example: size 48 gives cell 16; size 50 also gives 16, leaving a 2-pixel strip
        // on the right and bottom empty.
        int cell = size / 3, n = 0;
        // A new ARGB_8888 bitmap starts fully transparent, so unfilled cells stay clear.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Stops after nine icons or at the end of the list, whichever comes first.
        for (int i = 0; i < packages.length && n < 9; i++) {
            try {
                Drawable icon = pm.getApplicationIcon(packages[i]);
                // Cell n sits at column n % 3 and row n / 3. Example with cell 16: n = 4 gives x =
                // 16 and y = 16, and bounds (17, 17, 31, 31) leave a one-pixel gap on every side.
                int x = n % 3 * cell, y = n / 3 * cell;
                icon.setBounds(x + 1, y + 1, x + cell - 1, y + cell - 1);
                icon.draw(canvas);
                n++;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return bitmap;
    }

    /** Shortcut to the desk folder (DeskActivity) named shortcutname. */
    public static void createDeskShortCut(Context context) {
        Intent intent = new Intent(context, DeskActivity.class);
        // The shortcut starts DeskActivity with ACTION_MAIN.
        intent.setAction(Intent.ACTION_MAIN);
        createShortCut(context, intent, context.getString(R.string.shortcutname), getDeskFolderIcon(context));
    }

    public static void createShortCut(Context context, Intent intent) {
        // Uses app_name as the label and the launcher icon.
        createShortCut(context, intent, context.getString(R.string.app_name), null);
    }

    /**
     * API 26+ asks the launcher to pin the shortcut (result to ShortCutReceiver); older systems get
     * the INSTALL_SHORTCUT broadcast. A null icon means the launcher icon.
     */
    private static void createShortCut(Context context, Intent intent, String name, Bitmap icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The name serves as both the shortcut id and its label, and it is the id that
            // shortcutExists compares titles against on API 26 and later.
            ShortcutInfo info = new ShortcutInfo.Builder(context, name).setShortLabel(name)
                    .setIcon(icon != null ? Icon.createWithBitmap(icon)
                            : Icon.createWithResource(context, R.drawable.ic_launcher))
                    .setIntent(intent).build();
            // The launcher sends this broadcast to ShortCutReceiver once the shortcut is pinned;
            // request code 0 means every call shares the same PendingIntent.
            PendingIntent callback = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, ShortCutReceiver.class), PendingIntent.FLAG_IMMUTABLE);
            context.getSystemService(ShortcutManager.class).requestPinShortcut(info, callback.getIntentSender());
            return;
        }
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // A bitmap travels as EXTRA_SHORTCUT_ICON; without one, the launcher gets a resource
        // reference to ic_launcher.
        if (icon != null) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        }
        context.sendBroadcast(shortcut);
    }

    /**
     * API 26+ looks at this app's pinned shortcuts; older systems query the launcher favorites
     * for the title with an intent naming pkgName.
     */
    public static boolean shortcutExists(Context context, String pkgName, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Matches by shortcut id only, and only this app's pinned shortcuts are visible here.
            for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
                if (title.equals(info.getId())) {
                    return true;
                }
            }
            return false;
        }
        // On older systems each provider is tried in turn, and the first with a matching row wins.
        Uri[] uris = { CONTENT_URI, CONTENT_URI2, HTC_CONTENT_URI, DELL_CONTENT_URI, SAMSUNG_CONTENT_URI };
        for (Uri uri : uris) {
            Cursor c = null;
            try {
                // Matches rows whose title equals title and whose stored intent text contains
                // pkgName anywhere.
                c = context.getContentResolver().query(uri, new String[] { "title" },
                        "title=? and intent like ?", new String[] { title, "%" + pkgName + "%" }, null);
                if (c != null && c.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                // A provider that is absent or refuses the query is logged, and the next one is
                // tried.
                LQLog.logW(e.getMessage(), e);
            } finally {
                // Also runs on the early return, so a matching cursor is closed before true is
                // returned.
                if (c != null) {
                    c.close();
                }
            }
        }
        return false;
    }
}
