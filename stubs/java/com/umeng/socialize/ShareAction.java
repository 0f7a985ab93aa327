package com.umeng.socialize;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the share SDK's ShareAction, which is not served: no share platform is available,
 * so share() and open() end in the callback's onError (open() without a callback shows a toast).
 */
public class ShareAction {

	private final Activity mActivity;
	private UMWeb mWeb;
	private UMImage mImage;
	private String mText;
	private SHARE_MEDIA[] mDisplayList;
	private SHARE_MEDIA mPlatform;
	private UMShareListener mCallback;

	public ShareAction(Activity activity) {
		mActivity = activity;
	}

	public ShareAction withMedia(UMWeb web) {
		mWeb = web;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		mImage = image;
		return this;
	}

	public ShareAction withText(String text) {
		mText = text;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		mDisplayList = list;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		mCallback = callback;
		return this;
	}

	/** The share panel: none of the listed platforms can be reached. */
	public void open() {
		SHARE_MEDIA first = mDisplayList != null && mDisplayList.length > 0 ? mDisplayList[0] : null;
		if (mCallback != null) {
			mCallback.onError(first, unavailable(first));
		} else {
			Toast.makeText(mActivity, "分享不可用", Toast.LENGTH_SHORT).show();
		}
	}

	public void share() {
		if (mCallback != null) {
			mCallback.onError(mPlatform, unavailable(mPlatform));
		}
	}

	static Throwable unavailable(SHARE_MEDIA platform) {
		return new UnsupportedOperationException((platform == null ? "share" : platform.name()) + " 不可用");
	}
}
