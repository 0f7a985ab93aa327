package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.liqucn.util.PreferenceManager;
import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;

import com.ralreria.android.receiver.PushReceiver;
import com.ralreria.android.service.DaemonService;
import com.ralreria.android.service.LiveService;
import com.ralreria.android.ui.activity.AddAppListActivity;
import com.ralreria.android.ui.activity.AppDetailActivity;
import com.ralreria.android.ui.activity.CommonAppActivity;
import com.ralreria.android.ui.activity.ToolAppActivity;
import com.ralreria.android.ui.activity.DeskActivity;
import com.ralreria.android.ui.activity.MainActivity;
import com.ralreria.android.ui.activity.OnePixelActivity;
import com.ralreria.android.ui.activity.WelcomeActivity;
import com.ralreria.android.ui.activity.ZhuanTiDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Push, self-update, subjects, desk folder, keep-alive, analytics. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int hits(String key) {
        try {
            String stats = Waits.fetch("https://appserver-android.market.example/request_v10.php?op=stats");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + java.util.regex.Pattern.quote(key) + "\":(\\d+)").matcher(stats);
            return m.find() ? Integer.parseInt(m.group(1)) : 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static View window(int id) {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.findViewById(id) != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** A newer client version on the server shows the update popup; "upgrade" downloads the APK and starts its install. */
    @Test
    public void newerClientShowsPopupAndDownloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] pop = new View[1];
        assertTrue(Waits.until(() -> (pop[0] = window(R.id.txt_confirm)) != null, 20000));
        assertTrue(Waits.texts(pop[0]).contains("1. 首页改版\n2. 下载更稳定"));
        assertEquals(2, PreferenceManager.getInstance(app).getSharedInt("client_update_version_code", -1));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pop[0].findViewById(R.id.txt_confirm).performClick();
        Intent[] install = new Intent[1];
        assertTrue(Waits.until(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null, 20000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(MarketConstants.PATH_ROOT, app.getString(R.string.app_name) + "2.apk");
        assertTrue(apk.length() > 0);
        assertTrue(apk.delete());
    }

    /** An offer stored by an earlier check is shown at launch from the preferences, without asking the server again. */
    @Test
    public void storedOfferShowsPopupAtLaunch() {
        PreferenceManager prefs = PreferenceManager.getInstance(app);
        prefs.putSharedInt("client_update_version_code", 2);
        prefs.putSharedString("client_update_message", "<p>本地保存的说明</p>");
        prefs.putSharedLong("client_update_checktime", System.currentTimeMillis());
        Robolectric.buildActivity(MainActivity.class).setup();
        View[] pop = new View[1];
        assertTrue(Waits.until(() -> (pop[0] = window(R.id.txt_confirm)) != null, 10000));
        assertTrue(Waits.texts(pop[0]).contains("本地保存的说明"));
    }

    /** MainActivity sets the push alarm; it wakes PushReceiver, which fetches the server's push and posts it; a tap
     *  opens the market. A later wake-up with nothing newer (error 1010) posts nothing and waits 20 minutes again. */
    @Test
    public void pushAlarmPostsNotification() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(PushReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Waits.until(() -> shadowOf(nm).size() == 1, 10000));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新游上线", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(7, PreferenceManager.getInstance(app).getSharedInt("push_last_id", -1));

        n.contentIntent.send();
        Intent[] open = new Intent[1];
        assertTrue(Waits.until(() -> (open[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(WelcomeActivity.class.getName(), open[0].getComponent().getClassName());

        nm.cancelAll();
        PreferenceManager.getInstance(app).putSharedLong("push_last_time", 0L);
        alarms.getNextScheduledAlarm().operation.send();
        assertTrue(Waits.until(() -> PreferenceManager.getInstance(app).getSharedLong("push_last_time", 0L) > 0, 10000));
        assertEquals(0, shadowOf(nm).size());
    }

    /** A subject detail shows its title and apps from the server; a tapped app's detail sends its analytics hit. */
    @Test
    public void subjectDetailListsApps() throws Exception {
        Intent intent = new Intent(app, ZhuanTiDetailActivity.class).putExtra("zhuanti_id", "6001");
        ZhuanTiDetailActivity zt = Robolectric.buildActivity(ZhuanTiDetailActivity.class, intent).setup().get();
        ListView list = zt.findViewById(R.id.zhuanti_list);
        assertTrue(Waits.until(() -> list.getAdapter().getCount() == 4, 20000));
        assertTrue(Waits.texts(zt.getWindow().getDecorView()).contains("装机必备"));

        int before = hits("hits:1001");
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(zt).getNextStartedActivity();
        assertEquals(1001L, detail.getLongExtra("extra_id", 0));
        Robolectric.buildActivity(AppDetailActivity.class, detail).setup();
        assertTrue(Waits.until(() -> hits("hits:1001") == before + 1, 20000));
    }

    /** Robolectric's own wallpaper shadow needs an SDK this JVM cannot run; this one gives a plain wallpaper. */
    @Implements(WallpaperManager.class)
    public static class PlainWallpaper {
        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        }
    }

    /** The desk folder's tools tab lists the installed tool apps, and an app the user adds shows in common apps. */
    @Test
    @Config(shadows = PlainWallpaper.class)
    public void deskListsCommonAndToolApps() {
        install("com.android.settings", "设置");
        install("com.example.notes", "便签");
        Robolectric.buildActivity(DeskActivity.class).setup();
        // Robolectric fakes TabActivity's tab host, so the tabs' activities are built as the desk would start them.
        ToolAppActivity tools = Robolectric.buildActivity(ToolAppActivity.class).setup().get();
        assertEquals(java.util.Arrays.asList("设置", "添加"), Waits.texts(tools.findViewById(R.id.gv_appslist)));

        ActivityController<CommonAppActivity> common = Robolectric.buildActivity(CommonAppActivity.class).setup();
        GridView grid = common.get().findViewById(R.id.gv_appslist);
        assertEquals(java.util.Arrays.asList("添加"), Waits.texts(grid));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent add = shadowOf(common.get()).getNextStartedActivity();
        AddAppListActivity list = Robolectric.buildActivity(AddAppListActivity.class, add).setup().get();
        ListView apps = list.findViewById(R.id.lv_apps);
        int notes = Waits.texts(apps).indexOf("便签");
        ((CompoundButton) apps.getChildAt(notes).findViewById(R.id.rb_addapp_item)).setChecked(true);
        list.findViewById(R.id.btn_ok).performClick();
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        common.pause().resume();
        assertTrue(Waits.until(() -> Waits.texts(grid).equals(java.util.Arrays.asList("便签", "添加")), 2000));
    }

    private void install(String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = pkg + ".Main";
        ai.applicationInfo = pi.applicationInfo;
        ai.nonLocalizedLabel = label;
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = ai;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, ri);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(launcher).setPackage(null), ri);
    }

    /** Keep-alive: with the screen off LiveService opens the one-pixel activity and closes it when the screen comes on;
     *  a destroyed DaemonService starts itself again. */
    @Test
    public void keepAliveServices() {
        LiveService.toLiveService(app);
        Robolectric.buildService(LiveService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent pixel = shadowOf(app).getNextStartedActivity();
        assertEquals(OnePixelActivity.class.getName(), pixel.getComponent().getClassName());
        OnePixelActivity onePixel = Robolectric.buildActivity(OnePixelActivity.class, pixel).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(onePixel.isFinishing());

        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class).create();
        assertEquals("com.ralreria.android.service.CancelNoticeService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        daemon.destroy();
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Accepting the agreement reports the launch to the server. */
    @Test
    public void bootAnalyticsReachServer() throws Exception {
        int boots = hits("boot");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(Waits.until(() -> hits("boot") == boots + 1, 10000));
    }
}
