package com.ralreria.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates: each view class it names exists and takes the layout's attributes. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // AppCompat widgets named in the layouts need an AppCompat theme, so the inflater takes
        // its context from a running AppCompatActivity rather than from the application.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // R.layout also lists layouts from libraries. Only those with a file in this module's
            // layout folder are checked. The path is relative to the module's working directory.
            File xml = new File("src/main/res/layout/" + field.getName() + ".xml");
            if (!xml.exists()) {
                continue;
            }
            // A <merge> root can only be inflated when attached to a parent, or inflate throws. A
            // plain text search also matches "<merge" inside an XML comment.
            boolean merge = new String(java.nio.file.Files.readAllBytes(xml.toPath()), "UTF-8").contains("<merge");
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(activity), merge);
            } catch (InflateException | IllegalStateException | ClassCastException e) {
                // Failures are collected rather than thrown, so one run reports every broken
                // layout.
                failed.add(field.getName() + ": " + e);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
