/*
 * Starts the local web-suite server through WebSuiteHelper whenever any broadcast reaches this
 * receiver, whatever its action.
 */
package android.liqu.market.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.liqu.market.websuite.WebSuiteHelper;

public class MarketReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WebSuiteHelper.startWebSuiteServer(context);
	}

}
