package android.liqucn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** ConnectivityManager.TYPE_* of the connected network (1 is WiFi), -1 without one */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// ConnectivityManager.TYPE_MOBILE is 0.
		return info != null && info.isConnected() ? info.getType() : -1;
	}
}
