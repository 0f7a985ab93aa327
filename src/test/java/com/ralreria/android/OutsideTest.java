package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.liqu.market.ui.activity.UrlHandlerActivity;
import android.liqu.market.websuite.WebSuiteService;
import android.liqucn.util.PreferenceManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.ralreria.android.download.Downloads;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.receiver.LiquReceiver;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.activity.AppDetailActivity;
import com.ralreria.android.ui.activity.LoginActivity;
import com.ralreria.android.util.ImageLoaderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

/** Outside code joined through stand-ins: WebSuite hand-off server, image loader, root shell, share SDK sign-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutsideTest {

    private static String get(String path) throws Exception {
        try (Socket s = new Socket("127.0.0.1", 6365)) {
            OutputStream out = s.getOutputStream();
            out.write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes("UTF-8"));
            out.flush();
            InputStream in = s.getInputStream();
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Boot starts the WebSuite server; a page's send_down_intent opens the app's detail screen. */
    @Test
    public void webSuiteSendDownIntentOpensDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] service = new Intent[1];
        assertTrue(Waits.until(() -> (service[0] = shadowOf(app).getNextStartedService()) != null, 5000));
        assertEquals(WebSuiteService.class.getName(), service[0].getComponent().getClassName());
        ServiceController<WebSuiteService> suite = Robolectric.buildService(WebSuiteService.class, service[0]).create().startCommand(0, 1);
        try {
            assertTrue(get("/send_down_intent").endsWith("jsonpCallback({\"status\":400})"));
            String reply = get("/send_down_intent?packageName=com.example.dict");
            assertTrue(reply, reply.startsWith("HTTP/1.0 200 OK") && reply.endsWith("jsonpCallback({\"status\":200})"));
            Intent handOff = shadowOf(app).getNextStartedActivity();
            assertEquals(UrlHandlerActivity.class.getName(), handOff.getComponent().getClassName());

            Robolectric.buildActivity(UrlHandlerActivity.class, handOff).setup();
            Intent[] detail = new Intent[1];
            assertTrue(Waits.until(() -> (detail[0] = shadowOf(app).getNextStartedActivity()) != null, 20000));
            assertEquals(AppDetailActivity.class.getName(), detail[0].getComponent().getClassName());
            assertEquals("口袋词典", detail[0].getStringExtra("extra_title"));
            assertTrue(detail[0].getBooleanExtra("extra_is_highdown", false));
        } finally {
            suite.destroy();
        }
    }

    /** A server icon URL lands in the ImageView as the server's 96x96 bitmap, replacing the stub image. */
    @Test
    public void serverImageLandsInImageView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderHelper.displayListImage("https://images.market.example/icon/com.example.dict.png", view, null);
        assertTrue(Waits.until(() -> {
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 96;
        }, 20000));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int rgb = java.awt.Color.HSBtoRGB(("/icon/com.example.dict.png".hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
        assertEquals(Integer.toHexString(rgb & 0xffffff), Integer.toHexString(shown.getPixel(40, 40) & 0xffffff));
    }

    /** A finished download on a device without root: the one-time root check turns root install off, the system installer opens. */
    @Test
    public void downloadCompletedWithoutRootUsesSystemInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        PreferenceManager.getInstance(app).putSharedBoolean("open_root", true);
        Robolectric.buildActivity(LoginActivity.class).setup(); // the installer starts from the top activity
        File apk = new File(Environment.getExternalStorageDirectory(), "LiQuMarket/Download/com.example.notes_2.0.apk");
        apk.getParentFile().mkdirs();
        File tmp = new File(apk.getPath() + ".tmp");
        Files.write(tmp.toPath(), DownloadTest.fetchBytes(UpdateTest.FILES + "com.example.notes_12.apk"));
        ContentValues row = new ContentValues();
        row.put(Downloads.COLUMN_STATUS, Downloads.STATUS_SUCCESS);
        row.put(Downloads.COLUMN_DATA, tmp.getPath());
        Uri download = cr.insert(Downloads.CONTENT_URI, row);
        PackageInfos info = PackageInfos.createNew(cr, "com.example.notes", "随手笔记");
        info.setDownloadUri(download);
        info.setState(PackageState.INSTALL_DOWNLOADING);
        info.commitChange(cr);

        // delivered once, as DownloadThread's explicit broadcast is (Robolectric would run it once per filter)
        new LiquReceiver().onReceive(app, new Intent("liqu.intent.action.DOWNLOAD_COMPLETED", download));
        Intent[] install = new Intent[1];
        assertTrue(Waits.until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            }
            return install[0] != null;
        }, 10000));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(apk.exists());
        assertFalse(Settings.getInstance(app).isRootAutoInstallUninstall());
        assertFalse(PreferenceManager.getInstance(app).getSharedBoolean("open_root", true));
    }

    /** Third-party sign-in through the share SDK stand-in ends in the listener's error: the platform is unavailable. */
    @Test
    public void qqSignInReportsUnavailable() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.qq_login).performClick();
        assertEquals("失败：QQ 不可用", ShadowToast.getTextOfLatestToast());
    }
}
