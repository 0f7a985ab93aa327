/*
 * On the push wake-up broadcast, starts a push fetch through PushBusiness, posts the push as a
 * notification once its data has loaded, and schedules the next post alarm.
 */
package com.ralreria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.liqu.market.model.Push;
import android.liqucn.business.BusinessListener;

import com.ralreria.android.business.PushBusiness;
import com.ralreria.android.ui.util.Helper;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("liqu.intent.action.PUSH_WAKEUP")) {
            final PushBusiness pushBusiness = new PushBusiness();
            pushBusiness.setBusinessListener(new BusinessListener() {
                @Override
                public void onStartLoad(String businessName) {

                }

                @Override
                public void onLoadFinish(String businessName) {

                }

                // Only this callback acts: it posts the push held by the business object. Start,
                // finish and error events are ignored.
                @Override
                public void onDataLoaded(String businessName) {
                    Push push = pushBusiness.getPush();
                    Helper.postPushNotification(context, push);
                }

                @Override
                public void onError(String businessName, int errorCode, String message) {

                }
            });
            pushBusiness.doGetPush();
            // The next alarm is scheduled on every wake-up, whatever the outcome of the fetch.
            Helper.schedulePostAlarm(context);
        }
    }
}
