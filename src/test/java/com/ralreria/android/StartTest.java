package com.ralreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.liqu.market.model.App;
import android.widget.ListView;

import com.ralreria.android.ui.activity.MainActivity;
import com.ralreria.android.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Launch with the agreement, home rankings from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Accepting the agreement leads on to MainActivity, whose home tab shows the server's rankings. */
    @Test
    public void agreeThenHomeRankings() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertNotNull(agreement);
        agreement.findViewById(R.id.tv_dialog_ok).performClick();
        Intent[] next = new Intent[1];
        assertTrue(Waits.until(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null, 5000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        ListView rise = main.findViewById(R.id.rj_rise_list);
        assertTrue(Waits.until(() -> rise.getAdapter() != null && rise.getAdapter().getCount() > 0, 20000));
        String name = ((App) rise.getAdapter().getItem(0)).mName;
        assertTrue(Waits.until(() -> Waits.texts(main.getWindow().getDecorView()).contains(name), 5000));
        assertEquals(0, main.findViewById(R.id.grid_necessary).getHeight()); // the empty grid takes no room
    }

    /** Declining ends the app: nothing is started and no boot statistics reach the server. */
    @Test
    public void declineEndsApp() throws Exception {
        String before = Waits.fetch("https://appserver-android.market.example/request_v10.php?op=stats");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals(before, Waits.fetch("https://appserver-android.market.example/request_v10.php?op=stats"));
    }
}
