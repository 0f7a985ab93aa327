/*
 * Activity that takes the URI it was launched with, rebroadcasts it inside this app as a
 * high-speed download request, and closes at once.
 */
package android.liqu.market.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.liqucn.util.LQLog;
import android.net.Uri;
import android.os.Bundle;

/**
 * 
 * 用来处理URI请求的Activity
 */
public class UrlHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                handleUri(uri);
            }
        }
        // finish runs even when there is no intent or no data, so the activity closes in every
        // case.
        finish();
    }

    @SuppressWarnings("unused")
    private void handlepackage(String packageName) {
        Intent i = new Intent("liqu.intent.action.HIGHDOWNLOAD");
        i.putExtra("packageName", packageName);
        i.setPackage(this.getPackageName());
        sendBroadcast(i);
    }

    private void handleUri(Uri uri) {

        LQLog.logD("handle Uri: " + uri.toString());

        // The full URI string goes in the "url" extra; setPackage keeps delivery to receivers in
        // this app's own package.
        Intent i = new Intent("liqu.intent.action.HIGHDOWNLOAD");
        i.putExtra("url", uri.toString());
        i.setPackage(this.getPackageName());
        sendBroadcast(i);
    }

}
