package android.liqu.market.websuite;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class WebSuiteHelper {

    /**
     * Starts WebSuiteService, which opens the local download hand-off server. From API 26 it has to
     * be started as a foreground service, since it is started from receivers.
     */
    public static void startWebSuiteServer(Context context) {
        Intent intent = new Intent(context, WebSuiteService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // WebSuiteService must call startForeground shortly after, or the system stops the
            // app.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
