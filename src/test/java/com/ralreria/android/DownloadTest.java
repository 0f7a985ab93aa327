package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.download.DownloadManager;
import com.ralreria.android.download.DownloadService;
import com.ralreria.android.download.Downloads;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.ui.activity.DownloadActivity;
import com.ralreria.android.ui.adapter.AppListAdapter;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.item.AppItemView;
import com.ralreria.android.ui.view.item.DownloadedItemView;
import com.ralreria.android.ui.view.item.DownloadingItemView;
import com.ralreria.android.ui.util.UIConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Downloads through the provider and service, install hand-off, download manager screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static final String PKG = "com.example.cleaner";
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset(app);
        dropRuntimeLiquReceiver(app);
    }

    /** Singletons keep the first test's Application and paths: start them afresh; wifi is up. */
    static void reset(Application app) throws Exception {
        Field f = DownloadManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Robolectric hands explicit broadcasts to runtime receivers of the class too (Android does not): keep the manifest one. */
    static void dropRuntimeLiquReceiver(Application app) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof com.ralreria.android.receiver.LiquReceiver
                    && !w.intentFilter.hasAction("liqu.intent.action.DOWNLOAD_COMPLETED")) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    /** An app of the server, through op=app_info and ApiResponse.getAppDetail. */
    static App fetchApp(Context context, String pkg) {
        Object[] out = new Object[1];
        RequestInfo req = ApiRequest.getAppDetailRequest(context, pkg);
        CacheManager.getInstance(context).register(77, req, new OnCacheListener() {
            @Override
            public void onCacheSuccess(int id, RequestInfo info, Object data) {
                out[0] = ApiResponse.getAppDetail((String) data);
            }

            @Override
            public void onCacheFailed(int id, RequestInfo info, CacheException e) {
                out[0] = e;
            }
        });
        assertTrue(Waits.until(() -> out[0] != null, 15000));
        return (App) out[0];
    }

    /** Runs the download service the way the provider asked for it; false when none was asked. */
    static boolean runService(Application app) {
        return startService(app) != null;
    }

    static org.robolectric.android.controller.ServiceController<DownloadService> startService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return null;
        }
        while (shadowOf(app).getNextStartedService() != null) {
        }
        return Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    static Cursor row(Context context, long id) {
        Cursor c = context.getContentResolver().query(
                android.content.ContentUris.withAppendedId(Downloads.CONTENT_URI, id), null, null, null, null);
        c.moveToFirst();
        return c;
    }

    /** A row's download button: pause before the transfer, resume (Range on the partial file), run to the end, install. */
    @Test
    public void rowDownloadPauseResumeInstall() throws Exception {
        Activity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        App item = fetchApp(activity, PKG);
        List<IItem> items = new ArrayList<>();
        items.add(item);
        AppListAdapter adapter = new AppListAdapter(activity, items, null);
        AppItemView row = (AppItemView) adapter.getView(0, null, null);
        Button button = row.mDownloadButton;
        assertEquals(UIConstants.CMD_DOWNLOAD_START, button.getTag());

        File apk = expectedFile(item);

        button.performClick();
        PackageInfos info = PackageInfos.getPackageInfo(app.getContentResolver(), PKG);
        assertNotNull(info.getDownloadUri());
        long id = Long.parseLong(info.getDownloadUri().getLastPathSegment());
        adapter.getView(0, row, null);
        assertEquals(UIConstants.CMD_DOWNLOAD_PAUSE, button.getTag());

        // pause before the service runs, leave a partial file
        button.performClick();
        adapter.getView(0, row, null);
        assertEquals(UIConstants.CMD_DOWNLOAD_CONTINUE, button.getTag());
        byte[] whole = fetchBytes(item.mDownloadUrl);
        File tmp = new File(apk.getPath() + ".tmp");
        java.nio.file.Files.write(tmp.toPath(), java.util.Arrays.copyOf(whole, 1000));
        String before = downloadCount(PKG);

        button.performClick();
        assertTrue(runService(app));
        assertTrue(Waits.until(() -> apk.exists(), 20000));
        assertFalse(tmp.exists());
        assertEquals(whole.length, apk.length());
        assertTrue(java.util.Arrays.equals(whole, java.nio.file.Files.readAllBytes(apk.toPath())));
        Cursor c = row(app, id);
        assertEquals(whole.length, c.getLong(c.getColumnIndexOrThrow("current_bytes")));
        assertEquals(apk.getPath(), c.getString(c.getColumnIndexOrThrow("_data")));
        c.close();
        // the resumed transfer asked for the rest only (the server counts downloads from byte 0)
        assertEquals(before, downloadCount(PKG));

        // auto-install on completion, then the row's install button: both hand the file to the system installer
        assertInstaller(app, apk);
        adapter.getView(0, row, null);
        assertEquals(UIConstants.CMD_INSTALL, button.getTag());
        button.performClick();
        assertInstaller(app, apk);
    }

    /** Wifi-only setting on a mobile network queues the download; an HTTP error fails it; a file that is no APK is dropped. */
    @Test
    public void queuedFailedInvalid() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        long[] id = new long[1];
        Helper.downloadFile(app, 0, "https://api-server.example/download/com.example.cleaner_32.apk", PKG, "c", -1, null, "3.2.0",
                (downloadId, type) -> id[0] = downloadId);
        org.robolectric.android.controller.ServiceController<DownloadService> service = startService(app);
        assertTrue(Waits.until(() -> {
            Cursor c = DownloadManager.getInstance(app).query(new DownloadManager.Query().setFilterById(id[0]));
            boolean queued = c.moveToFirst() && DownloadManager.isDownloadQueue(c.getInt(c.getColumnIndexOrThrow("status")))
                    && c.getInt(c.getColumnIndexOrThrow("reason")) == DownloadManager.PAUSED_QUEUED_FOR_WIFI;
            c.close();
            return queued;
        }, 5000));
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "LiQuMarket/Download").list().length);
        service.destroy();
        PackageInfos.getPackageInfo(app.getContentResolver(), PKG).deleteDownload(app);
        reset(app);

        Helper.downloadFile(app, 0, "https://api-server.example/download/com.example.guard_99.apk", "com.example.guard", "g", -1, null, "9", null);
        assertTrue(runService(app));
        assertTrue(Waits.until(() -> PackageInfos.getPackageInfo(app.getContentResolver(), "com.example.guard").getState()
                == com.ralreria.android.provider.PackageState.INSTALL_DOWNLOAD_FAILED, 10000));

        Helper.downloadFile(app, 0, "https://images.market.example/icon/com.example.notes.png", "com.example.notes", "n", -1, null, "1.2.0", null);
        assertTrue(runService(app));
        assertTrue(Waits.until(() -> app.getString(R.string.toast_apk_invalid).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(null, PackageInfos.getPackageInfo(app.getContentResolver(), "com.example.notes"));
        Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, null, "package_name=?", new String[] {"com.example.notes"}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /** The system installer is started with the file through the FileProvider. */
    static void assertInstaller(Application app, File apk) {
        Intent[] install = new Intent[1];
        assertTrue(Waits.until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    install[0] = i;
                }
            }
            return install[0] != null;
        }, 10000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.ralreria.android.fileProvider/download/" + apk.getName(), install[0].getData().toString());
    }

    static File expectedFile(App item) {
        return new File(Environment.getExternalStorageDirectory(), "LiQuMarket/Download/" + item.mPackageName + "_" + item.mVersionName + ".apk");
    }

    static <T> T find(android.view.View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && (text == null || Waits.texts(root).contains(text))) {
            return cls.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), cls, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Download manager: a finished and a waiting download listed; pause, continue to the end, delete a file. */
    @Test
    public void managerPauseResumeDelete() throws Exception {
        App cleaner = fetchApp(app, PKG), guard = fetchApp(app, "com.example.guard");
        File cleanerApk = expectedFile(cleaner), guardApk = expectedFile(guard);
        Helper.downloadFile(app, 0, cleaner.mDownloadUrl, PKG, cleaner.mName, cleaner.mSize, cleaner.mIconUrl, cleaner.mVersionName, null);
        assertTrue(runService(app));
        assertTrue(Waits.until(cleanerApk::exists, 20000));
        Helper.downloadFile(app, 0, guard.mDownloadUrl, guard.mPackageName, guard.mName, guard.mSize, guard.mIconUrl, guard.mVersionName, null);

        Activity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        android.view.View root = activity.getWindow().getDecorView();
        assertTrue(Waits.until(() -> find(root, DownloadingItemView.class, guard.mName) != null
                && find(root, DownloadedItemView.class, cleaner.mName) != null, 10000));
        Button operate = find(root, DownloadingItemView.class, guard.mName).findViewById(R.id.operation_button);
        assertEquals(activity.getString(R.string.btn_pause), operate.getText().toString());
        operate.performClick();
        assertTrue(Waits.until(() -> activity.getString(R.string.btn_continue).equals(
                ((Button) find(root, DownloadingItemView.class, guard.mName).findViewById(R.id.operation_button)).getText().toString()), 5000));
        assertEquals(com.ralreria.android.provider.PackageState.INSTALL_DOWNLOADING_PAUSED,
                PackageInfos.getPackageInfo(app.getContentResolver(), guard.mPackageName).getState());
        ((Button) find(root, DownloadingItemView.class, guard.mName).findViewById(R.id.operation_button)).performClick();
        assertTrue(runService(app));
        assertTrue(Waits.until(() -> guardApk.exists() && find(root, DownloadingItemView.class, null) == null, 20000));

        DownloadedItemView done = find(root, DownloadedItemView.class, cleaner.mName);
        done.findViewById(R.id.remove_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(Waits.until(() -> !cleanerApk.exists() && find(root, DownloadedItemView.class, cleaner.mName) == null, 5000));
        assertTrue(guardApk.exists());
        Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, null, "package_name=?", new String[] {PKG}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /** The server's count of downloads of pkg that started at byte 0. */
    static String downloadCount(String pkg) throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"download:" + pkg.replace(".", "\\.") + "\":(\\d+)")
                .matcher(Waits.fetch("https://appserver-android.market.example/request_v10.php?op=stats"));
        return m.find() ? m.group(1) : "0";
    }

    static byte[] fetchBytes(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
