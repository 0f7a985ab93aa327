package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the analytics common SDK's UMConfigure, which is not served: init keeps nothing and
 * opens no connection.
 */
public final class UMConfigure {

	public static final int DEVICE_TYPE_PHONE = 1;

	private UMConfigure() {
	}

	public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
	}
}
