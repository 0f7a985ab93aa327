package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.ralreria.android.download.DownloadService;
import com.ralreria.android.download.Downloads;
import com.ralreria.android.ui.activity.AboutActivity;
import com.ralreria.android.ui.activity.FeedBackMsgActivity;
import com.ralreria.android.ui.activity.MainActivity;
import com.ralreria.android.ui.activity.SettingActivity;
import com.ralreria.android.ui.activity.UserAgreementActivity;
import com.ralreria.android.ui.activity.YinSiXieYiActivity;
import com.ralreria.android.ui.fragment.FeedbackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Settings, night mode, about, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private int status(long id) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
                new String[] {Downloads.COLUMN_STATUS}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Wi-Fi only, switched on in the settings, queues a download on a mobile network; on Wi-Fi it runs. */
    @Test
    public void wifiOnlySettingQueuesDownloadOnMobile() {
        network(ConnectivityManager.TYPE_MOBILE);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox wifiOnly = setting.findViewById(R.id.setting_wifi_only);
        if (wifiOnly.isChecked()) {
            wifiOnly.performClick();
            assertFalse(Settings.getInstance(app).isDownloadInWifi());
        }
        wifiOnly.performClick();
        assertTrue(Settings.getInstance(app).isDownloadInWifi());

        long id = com.ralreria.android.download.DownloadManager.getInstance(app).enqueue(0,
                "https://api-server.example/download/com.example.cleaner_32.apk", "com.example.cleaner", "极速清理", -1,
                null, "1.0");
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.onStartCommand(new Intent(app, DownloadService.class), 0, 1);
        assertTrue(Waits.until(() -> status(id) == Downloads.STATUS_QUEUED_FOR_WIFI, 5000));

        network(ConnectivityManager.TYPE_WIFI);
        service.onStartCommand(new Intent(app, DownloadService.class), 0, 2);
        assertTrue(Waits.until(() -> status(id) == Downloads.STATUS_SUCCESS, 20000));
    }

    /** The night-mode switch on the My tab stores the mode, applies it (again at a cold start) and reopens MainActivity on the My tab. */
    @Test
    public void nightModeSwitchRestartsOnMyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_tab_my).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean before = Settings.getInstance(app).isNightMode();
        SwitchCompat night = main.findViewById(R.id.night_mode_switch);
        assertEquals(before, night.isChecked());
        night.performClick();
        assertEquals(!before, Settings.getInstance(app).isNightMode());
        assertEquals(before ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES,
                AppCompatDelegate.getDefaultNightMode());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("nightMode", false));
        // a cold start applies the stored mode again
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        app.onCreate();
        assertEquals(before ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES,
                AppCompatDelegate.getDefaultNightMode());

        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.home_tab_my)).isChecked());
        SwitchCompat switchAgain = again.findViewById(R.id.night_mode_switch);
        assertEquals(!before, switchAgain.isChecked());
        switchAgain.performClick();
        assertEquals(before, Settings.getInstance(app).isNightMode());
    }

    /** About shows the version and opens the user agreement, the privacy terms and the site. */
    @Test
    public void aboutOpensAgreements() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(Waits.texts(about.getWindow().getDecorView()).contains("示例商店1.0"));
        about.findViewById(R.id.user_agreement_root).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        UserAgreementActivity ua = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        assertTrue(((android.widget.TextView) ua.findViewById(R.id.agreement)).getText().toString().startsWith("软件许可及服务协议"));

        about.findViewById(R.id.yinsi_title_root).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(YinSiXieYiActivity.class.getName(), privacy.getComponent().getClassName());
        YinSiXieYiActivity ys = Robolectric.buildActivity(YinSiXieYiActivity.class, privacy).setup().get();
        assertTrue(((android.widget.TextView) ys.findViewById(R.id.agreement)).getText().toString().startsWith("隐私政策"));

        about.findViewById(R.id.official).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://market.example", site.getDataString());
    }

    /** A sent feedback message shows in the conversation; an empty description is refused. */
    @Test
    public void feedbackShowsInConversation() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FeedbackFragment feedback = new FeedbackFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, feedback).commitNow();
        feedback.getView().findViewById(R.id.submit).performClick();
        assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast());

        EditText detail = feedback.getView().findViewById(R.id.edt_detail);
        detail.setText("下载到一半停了");
        ((EditText) feedback.getView().findViewById(R.id.connect_ways)).setText("qq 12345");
        feedback.getView().findViewById(R.id.submit).performClick();
        assertTrue(Waits.until(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals("", detail.getText().toString());

        FeedBackMsgActivity msg = Robolectric.buildActivity(FeedBackMsgActivity.class).setup().get();
        ListView list = msg.findViewById(R.id.fb_msg_list);
        assertTrue(Waits.until(() -> Waits.texts(list).contains("安装:下载到一半停了"), 3000));
    }
}
