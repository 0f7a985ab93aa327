package com.ralreria.android.util;

import android.app.Activity;

import java.io.File;

/**
 * A static wrapper; the install itself is done by CheckAppInstall.installApp.
 */
public class FileUtils {

    /** opens the system installer for the APK file */
    public static void install(Activity activity, File apkFile) {
        CheckAppInstall.installApp(activity, apkFile);
    }
}
