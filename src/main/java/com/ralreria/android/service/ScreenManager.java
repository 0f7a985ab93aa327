package com.ralreria.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralreria.android.ui.activity.OnePixelActivity;

import java.lang.ref.WeakReference;

/**
 * Starts and finishes the one-pixel activity that keeps the process in the foreground while the
 * screen is off.
 */
public class ScreenManager {

    private static ScreenManager sInstance;

    private final Context mContext;
    private WeakReference<Activity> mActivityRef;

    private ScreenManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ScreenManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenManager(context);
        }
        return sInstance;
    }

    /**
     * Called by OnePixelActivity when it is created.
     */
    public void setActivity(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    public void startActivity() {
        Intent intent = new Intent(mContext, OnePixelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void finishActivity() {
        Activity activity = mActivityRef == null ? null : mActivityRef.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
