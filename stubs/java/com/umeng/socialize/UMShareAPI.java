package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the share SDK's UMShareAPI, which is not served: no platform client is present, so
 * every sign-in and profile request ends in the listener's onError with "not available".
 */
public class UMShareAPI {

	private static final int ACTION_AUTH = 0;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI sInstance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI();
		}
		return sInstance;
	}

	/** No platform activity is ever started, so no result belongs to this API. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		if (listener != null) {
			listener.onError(platform, ACTION_AUTH, ShareAction.unavailable(platform));
		}
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		if (listener != null) {
			listener.onError(platform, ACTION_GET_PROFILE, ShareAction.unavailable(platform));
		}
	}
}
