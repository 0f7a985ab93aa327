package com.ralreria.android;

import static org.junit.Assert.*;
import android.app.Activity;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() throws Exception {
        assertEquals("com.ralreria.android", RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(RuntimeEnvironment.getApplication().getString(R.string.app_name));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View v = a.getLayoutInflater().inflate(R.layout.activity_about, null);
        assertNotNull(v.findViewById(R.id.version_text));
        java.net.URL u = new java.net.URL("https://appserver-android.market.example/request_v10.php?op=homepage");
        try (java.io.InputStream in = u.openStream()) { System.out.println(new String(in.readAllBytes()).substring(0, 100)); }
    }
}
