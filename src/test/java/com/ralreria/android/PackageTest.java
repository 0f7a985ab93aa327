package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ralreria.android.ui.activity.DataPackageUnzipActivity;
import com.ralreria.android.ui.activity.DownloadActivity;
import com.ralreria.android.ui.adapter.AppListAdapter;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.service.AutoUpdateService;
import com.ralreria.android.ui.view.item.AppItemView;
import com.ralreria.android.ui.view.item.UpdateItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Data packages: dialog, download type 1, unzip, install the APK inside; update all and auto-update. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp")
public class PackageTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DownloadTest.reset(app);
        DownloadTest.dropRuntimeLiquReceiver(app);
    }

    /** A row of an app with a data package offers it in the dialog; the zip is fetched, unpacked and its APK installed. */
    @Test
    public void dataPackageDownloadUnzipInstall() throws Exception {
        Activity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        App item = DownloadTest.fetchApp(activity, "com.example.racer");
        List<IItem> items = new ArrayList<>();
        items.add(item);
        AppItemView row = (AppItemView) new AppListAdapter(activity, items, null).getView(0, null, null);
        row.mDownloadButton.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        dialog.findViewById(R.id.button1).performClick();
        assertTrue(Waits.until(() -> !dialog.isShowing(), 2000));

        File root = Environment.getExternalStorageDirectory(), apk = new File(root, "com.example.racer.apk");
        assertTrue(DownloadTest.runService(app));
        Intent[] unzip = new Intent[1];
        assertTrue(Waits.until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(DataPackageUnzipActivity.class.getName())) {
                    unzip[0] = i;
                }
            }
            return unzip[0] != null;
        }, 20000));
        assertTrue(unzip[0].getStringExtra("extra_path").endsWith(".zip"));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(DataPackageUnzipActivity.class, unzip[0]).setup();
        assertTrue(Waits.until(apk::exists, 10000));
        assertTrue(new File(root, "Android/obb/com.example.racer/main.com.example.racer.obb").exists());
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
        assertTrue(install[0].getData().toString(), install[0].getData().toString().endsWith("/com.example.racer.apk"));
    }

    /** Installed older versions; the check in MainActivity fills the update list; the update screen shows it. */
    View openUpdates() throws Exception {
        com.ralreria.android.ui.util.Helper.updateList = null;
        com.ralreria.android.ui.util.Helper.ignoreList = null;
        com.ralreria.android.ui.util.Helper.ignoreMap = null;
        for (String[] p : new String[][] {{"com.example.cleaner", "31", "3.1.0"}, {"com.example.guard", "57", "5.7.0"}}) {
            File old = new File(app.getFilesDir(), p[0] + ".apk");
            java.nio.file.Files.write(old.toPath(), DownloadTest.fetchBytes(UpdateTest.FILES + p[0] + "_" + p[1] + ".apk"));
            PackageInfo pi = new PackageInfo();
            pi.packageName = p[0];
            pi.versionCode = Integer.parseInt(p[1]);
            pi.versionName = p[2];
            pi.applicationInfo = new android.content.pm.ApplicationInfo();
            pi.applicationInfo.packageName = p[0];
            pi.applicationInfo.sourceDir = old.getPath();
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        Robolectric.buildActivity(com.ralreria.android.ui.activity.MainActivity.class).setup();
        assertTrue(Waits.until(() -> com.ralreria.android.ui.util.Helper.updateList != null
                && com.ralreria.android.ui.util.Helper.getPatch(app, "com.example.cleaner") != null, 20000));
        View root = Robolectric.buildActivity(com.ralreria.android.ui.activity.UpdateActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(Waits.until(() -> DownloadTest.find(root, UpdateItemView.class, " -> 5.8.1") != null, 20000));
        return root;
    }

    static PackageState state(String pkg) {
        PackageInfos info = PackageInfos.getPackageInfo(RuntimeEnvironment.getApplication().getContentResolver(), pkg);
        return info == null ? null : info.getState();
    }

    /** "Update all" asks first, then downloads every listed update (the patch where there is one) and turns to "cancel all". */
    @Test
    public void updateAll() throws Exception {
        View root = openUpdates();
        Button all = root.findViewById(R.id.manage_button);
        assertEquals(app.getString(R.string.update_button_update_all), all.getText().toString());
        all.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(Waits.until(() -> state("com.example.cleaner") != null && state("com.example.guard") != null, 10000));
        assertEquals(app.getString(R.string.update_button_cancle_all), all.getText().toString());
        assertEquals(2, PackageInfos.getPackageInfo(app.getContentResolver(), "com.example.cleaner").getDownloadType());
        assertEquals(2, PackageInfos.getPackageInfo(app.getContentResolver(), "com.example.guard").getDownloadType());
    }

    /** The auto-update toggle of a row registers the app and starts AutoUpdateService, which downloads that update only. */
    @Test
    public void autoUpdate() throws Exception {
        View root = openUpdates();
        UpdateItemView row = DownloadTest.find(root, UpdateItemView.class, " -> 5.8.1");
        row.findViewById(R.id.update_auto).performClick();
        assertTrue(new com.ralreria.android.database.DatabaseHelper(app).isAutoUpdate("com.example.guard"));
        assertTrue(com.ralreria.android.Settings.getInstance(app).isAutoUpdate());
        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (AutoUpdateService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        Robolectric.buildService(AutoUpdateService.class, started).create().startCommand(0, 1);
        assertTrue(Waits.until(() -> state("com.example.guard") != null, 10000));
        assertEquals(null, state("com.example.cleaner"));
        assertEquals("自动更新", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
