package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.liqu.market.ui.activity.UrlHandlerActivity;
import android.net.Uri;
import android.view.View;

import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.activity.AppDetailActivity;
import com.ralreria.android.ui.activity.ManageApkActivity;
import com.ralreria.android.ui.activity.ManageAppUninstallActivity;
import com.ralreria.android.ui.view.item.ManageApkItemView;
import com.ralreria.android.ui.view.item.ManageAppUninstallItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** APK manager, uninstall manager, high:// link. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DownloadTest.reset(app);
    }

    /** The APK manager lists a downloaded APK (default download folder) by its label; its delete button removes the file and the row. */
    @Test
    public void apkManagerListsAndDeletes() throws Exception {
        DownloadTest.dropRuntimeLiquReceiver(app);
        new File(com.ralreria.android.MarketConstants.PATH_ROOT).mkdirs(); // the app's data folder, made on its first cached download
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(Environment.getExternalStorageDirectory(), "LiQuMarket/Download/com.example.notes_1.2.0.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), DownloadTest.fetchBytes(UpdateTest.FILES + "com.example.notes_12.apk"));
        Activity activity = Robolectric.buildActivity(ManageApkActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(Waits.until(() -> DownloadTest.find(root, ManageApkItemView.class, "随手笔记") != null, 10000));
        assertTrue(Waits.texts(root).contains(activity.getString(R.string.manage_title_apk) + "(1)"));

        DownloadTest.find(root, ManageApkItemView.class, "随手笔记").findViewById(R.id.operation_button).performClick();
        assertTrue(Waits.until(() -> DownloadTest.find(root, ManageApkItemView.class, null) == null, 5000));
        assertFalse(apk.exists());
    }

    /** The uninstall manager lists user apps newest first; a row's button asks the system to uninstall, and the removal drops the row
     * (package broadcasts reach the LiquReceiver the Application registers). */
    @Test
    public void uninstallManagerListsAndUninstalls() throws Exception {
        install("com.example.dict", 1000L);
        install("com.example.music", 2000L);
        Activity activity = Robolectric.buildActivity(ManageAppUninstallActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(Waits.until(() -> DownloadTest.find(root, ManageAppUninstallItemView.class, "com.example.dict") != null, 10000));
        List<String> texts = Waits.texts(root);
        assertTrue(texts.indexOf("com.example.music") < texts.indexOf("com.example.dict"));

        DownloadTest.find(root, ManageAppUninstallItemView.class, "com.example.dict").findViewById(R.id.operation_button).performClick();
        Intent[] delete = new Intent[1];
        assertTrue(Waits.until(() -> (delete[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(Intent.ACTION_DELETE, delete[0].getAction());
        assertEquals("package:com.example.dict", delete[0].getDataString());

        shadowOf(app.getPackageManager()).deletePackage("com.example.dict");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.dict")));
        assertTrue(Waits.until(() -> DownloadTest.find(root, ManageAppUninstallItemView.class, "com.example.dict") == null, 5000));
        assertNotNull(DownloadTest.find(root, ManageAppUninstallItemView.class, "com.example.music"));
    }

    void install(String pkg, long time) throws Exception {
        File file = new File(app.getFilesDir(), pkg + ".apk");
        Files.write(file.toPath(), new byte[100]);
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.lastUpdateTime = time;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = file.getPath();
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** A high://download/<package> link: UrlHandlerActivity -> HighDownloadReceiver -> op=app_info -> detail, whose download starts by itself. */
    @Test
    public void highDownloadLinkOpensDetailAndDownloads() {
        DownloadTest.dropRuntimeLiquReceiver(app);
        Robolectric.buildActivity(UrlHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("high://download/com.example.notes"))).setup();
        Intent[] next = new Intent[1];
        assertTrue(Waits.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(AppDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("extra_is_highdown", false));

        Robolectric.buildActivity(AppDetailActivity.class, next[0]).setup();
        assertTrue(Waits.until(() -> {
            PackageInfos info = PackageInfos.getPackageInfo(app.getContentResolver(), "com.example.notes");
            return info != null && info.getState() == PackageState.INSTALL_DOWNLOADING && info.getDownloadUri() != null;
        }, 15000));
        assertEquals(com.ralreria.android.download.DownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
