/*
 * Fetches the latest push message at most once per configured interval, keeping the last fetch
 * time and the last push id in shared preferences. doGetPush sends the last id through the cache
 * manager, which calls back onCacheSuccess or onCacheFailed; success parses and stores the push,
 * then notifies the listener under ACTION_GET.
 */
package com.ralreria.android.business;

import android.liqu.market.model.Push;
import android.liqucn.business.BaseBusiness;
import android.liqucn.util.PreferenceManager;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.util.UIConstants;

public class PushBusiness extends BaseBusiness implements OnCacheListener {
	public static final String ACTION_GET = PushBusiness.class.getSimpleName() + ".GET";
	private Push mPush;
	//取得推送
	private final int REQUEST_ID_GET = 1;

	public void doGetPush() {
		PreferenceManager preferenceManager = PreferenceManager.getInstance(MarketApplication.getInstance());
		// 每20分钟拉取一次
		long lastTime = preferenceManager.getSharedLong(UIConstants.PREF_PUSH_LAST_TIME, -1L);
		// With no stored time the -1 default makes the first call fetch; after a fetch at time T,
		// the next one waits until the interval past T has elapsed.
		if (System.currentTimeMillis() > lastTime + UIConstants.PUSH_INTERVAL_TIME) {
			// The -1 default is sent when no push has been received yet.
			int lastPushId = preferenceManager.getSharedInt(UIConstants.PREF_PUSH_LAST_ID, -1);
			CacheManager.getInstance(MarketApplication.getInstance()).register(REQUEST_ID_GET, ApiRequest.getPushRequest(lastPushId), this);
			if (getBusinessListener() != null) {
				getBusinessListener().onStartLoad(ACTION_GET);
			}
		}
	}

	@Override
	public void onCacheSuccess(int requestId, RequestInfo request, Object result) {
		if (requestId == REQUEST_ID_GET) {
			mPush = ApiResponse.getPush((String) result);
			if (mPush != null) {
				PreferenceManager preferenceManager = PreferenceManager.getInstance(MarketApplication.getInstance());
				// The id and time are saved only when the response parses, so after a bad response
				// the next call can retry at once.
				preferenceManager.putSharedIntAsyn(UIConstants.PREF_PUSH_LAST_ID, mPush.mId);
				// 当前时间
				preferenceManager.putSharedLongAsyn(UIConstants.PREF_PUSH_LAST_TIME, System.currentTimeMillis());
				if (getBusinessListener() != null) {
					getBusinessListener().onDataLoaded(ACTION_GET);
				}
			} else if (getBusinessListener() != null) {
				getBusinessListener().onError(ACTION_GET, -1, "illegal response:" + result);
			}
		}
	}

	@Override
	public void onCacheFailed(int requestId, RequestInfo request, CacheException e) {
		if (requestId == REQUEST_ID_GET) {
			// Error code 1010 stamps the current time, so no retry happens until the interval
			// passes, and no error reaches the listener.
			if (e.getErrorCode() == 1010) {
				// 不用重新取，所以当前时间
				PreferenceManager.getInstance(MarketApplication.getInstance()).putSharedLongAsyn(UIConstants.PREF_PUSH_LAST_TIME, System.currentTimeMillis());
			} else {
				if (getBusinessListener() != null) {
					getBusinessListener().onError(ACTION_GET, e.getErrorCode(), e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns the last parsed push: null before any success, and null again after a response that
	 * fails to parse.
	 */
	public Push getPush() {
		return mPush;
	}
}
