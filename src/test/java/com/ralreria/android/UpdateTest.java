package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.ui.activity.UpdateActivity;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.item.UpdateItemView;
import com.ralreria.android.ui.util.UIConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Update list from op=app_update, ignore, patch update through op=increment_update. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class UpdateTest {
    static final String FILES = "https://api-server.example/download/";
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DownloadTest.reset(app);
        DownloadTest.dropRuntimeLiquReceiver(app);
        Helper.updateList = null;
        Helper.ignoreList = null;
        Helper.ignoreMap = null;
    }

    /** Installs pkg at an older version whose APK file is the server's file of that version. */
    void install(String pkg, int vc, String versionName) throws Exception {
        File old = new File(app.getFilesDir(), pkg + "-installed.apk");
        Files.write(old.toPath(), DownloadTest.fetchBytes(FILES + pkg + "_" + vc + ".apk"));
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = vc;
        pi.versionName = versionName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = old.getPath();
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /** The check runs when MainActivity starts (op=app_update, then op=increment_update); the update screen shows its lists. */
    Activity openUpdates() {
        Robolectric.buildActivity(com.ralreria.android.ui.activity.MainActivity.class).setup();
        assertTrue(Waits.until(() -> Helper.updateList != null && Helper.getPatch(app, "com.example.cleaner") != null, 20000));
        Activity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(Waits.until(() -> DownloadTest.find(root, UpdateItemView.class, " -> 3.2.0") != null, 20000));
        return activity;
    }

    /** Installed older versions are listed as "a -> b"; ignoring one moves it to the ignored tab and the count drops. */
    @Test
    public void listAndIgnore() throws Exception {
        install("com.example.cleaner", 31, "3.1.0");
        install("com.example.guard", 57, "5.7.0");
        int[] num = {-1};
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                num[0] = i.getIntExtra("num", -1);
            }
        }, new IntentFilter("liqu.intent.action.UPDATE_NUM_CHANGE"));
        Activity activity = openUpdates();
        View root = activity.getWindow().getDecorView();
        String updates = activity.getString(R.string.manage_update_tab_update), ignored = activity.getString(R.string.manage_update_tab_ignore);
        UpdateItemView row = DownloadTest.find(root, UpdateItemView.class, " -> 3.2.0");
        assertTrue(Waits.texts(row).contains("3.1.0"));
        assertNotNull(DownloadTest.find(root, UpdateItemView.class, " -> 5.8.1"));
        assertTrue(Waits.texts(root).toString(), Waits.texts(root).contains(updates + "(2)"));
        assertEquals(2, num[0]);

        row.findViewById(R.id.update_expand).performClick();
        row.findViewById(R.id.update_ignore).performClick();
        assertTrue(Waits.until(() -> Waits.texts(root).contains(updates + "(1)") && Waits.texts(root).contains(ignored + "(1)"), 5000));
        assertEquals(1, num[0]);
        assertTrue(new DatabaseHelper(app).getIgnoreUpdateMap().containsKey("com.example.cleaner"));
        assertEquals("com.example.guard", ((android.liqu.market.model.App) Helper.updateList.get(0)).mPackageName);
    }

    /** The update button of an app with a patch downloads the patch; md5 checked, bspatch rebuilds the APK, which goes to the installer. */
    @Test
    public void patchUpdateRebuildsAndInstalls() throws Exception {
        install("com.example.cleaner", 31, "3.1.0");
        File rebuilt = new File(Environment.getExternalStorageDirectory(), "LiQuMarket/Download/com.example.cleaner_32.apk");
        Activity activity = openUpdates();
        View root = activity.getWindow().getDecorView();
        Button button = DownloadTest.find(root, UpdateItemView.class, " -> 3.2.0").findViewById(R.id.download_button);
        assertEquals(UIConstants.CMD_UPDATE, button.getTag());
        button.performClick();
        assertTrue(DownloadTest.runService(app));
        assertTrue(Waits.until(rebuilt::exists, 20000));
        assertTrue(Arrays.equals(DownloadTest.fetchBytes(FILES + "com.example.cleaner_32.apk"), Files.readAllBytes(rebuilt.toPath())));
        DownloadTest.assertInstaller(app, rebuilt);
    }
}
