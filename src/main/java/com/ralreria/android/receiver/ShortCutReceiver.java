/*
 * Handles each broadcast only by writing an info log line tagged ShortCutReceiver; nothing else
 * changes or follows.
 */
package com.ralreria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShortCutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ShortCutReceiver","ShortCutReceiver.onReceive: ");

    }
}
