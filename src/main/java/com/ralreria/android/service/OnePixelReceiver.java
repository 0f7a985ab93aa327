package com.ralreria.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreria.android.ui.activity.OnePixelActivity;

/**
 * @description :一像素
 */

public class OnePixelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() can be null, which would throw here. Register this receiver only for the
        // screen on and off actions.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Intent onPixelIntent = new Intent(context, OnePixelActivity.class);
            onPixelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(onPixelIntent);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // This sends a "finish" broadcast, then brings the home screen forward.
            Intent finishIntent = new Intent("finish");
            context.sendBroadcast(finishIntent);
            Intent launcherIntent = new Intent("android.intent.action.MAIN");
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launcherIntent.addCategory("android.intent.category.HOME");
            context.startActivity(launcherIntent);
        }
    }
}
