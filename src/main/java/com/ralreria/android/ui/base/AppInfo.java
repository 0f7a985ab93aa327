package com.ralreria.android.ui.base;

import android.graphics.drawable.Drawable;

/**
 * An installed app as shown on the desk grids: label, icon and package name. The no-argument
 * form stands for the trailing "add" tile.
 */
public class AppInfo {

    private CharSequence appName;
    private Drawable icon;
    private String packageName;

    /**
     * All three fields stay null in this form, the package name included.
     */
    public AppInfo() {
    }

    public AppInfo(CharSequence appName, Drawable icon, String packageName) {
        this.appName = appName;
        this.icon = icon;
        this.packageName = packageName;
    }

    public CharSequence getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
