package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the share SDK's image media, which is not served: it only keeps its source (a file,
 * a URL or a resource id) for a share that cannot be sent.
 */
public class UMImage {

	public enum CompressStyle {
		SCALE, QUALITY
	}

	public CompressStyle compressStyle = CompressStyle.SCALE;
	private final Object mSource;

	public UMImage(Context context, File file) {
		mSource = file;
	}

	public UMImage(Context context, String url) {
		mSource = url;
	}

	public UMImage(Context context, int resId) {
		mSource = resId;
	}
}
