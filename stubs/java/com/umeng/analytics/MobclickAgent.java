package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's MobclickAgent, which is not served: events and page views are
 * recorded nowhere and nothing is sent.
 */
public final class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
