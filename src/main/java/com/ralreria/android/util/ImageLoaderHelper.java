package com.ralreria.android.util;

import android.liqucn.util.StringUtil;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public final class ImageLoaderHelper {

	public static void displayListImage(String url, ImageView imageView, ImageLoadingListener listener) {
		displayListImage(url, imageView, listener, true);
	}
	public static void displayListImage(String url, ImageView imageView, ImageLoadingListener listener, boolean onlyUseCache) {
		DisplayImageOptions options = null;
		// Empty URLs take the remote branch, whose options show the default icon for an empty URI.
		if (StringUtil.isEmpty(url)
				|| url.startsWith("http://")
				|| url.startsWith("https://")) {
			options = DisplayImageOptionsHelper.getRemoteListDisplayImageOptions(false);
		} else {
			options = DisplayImageOptionsHelper.getLocalListDisplayImageOptions();
		}
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}
	public static void displayScreenImage(String url, ImageView imageView, ImageLoadingListener listener, boolean onlyUseCache) {
		DisplayImageOptions options = null;
		// Screenshots use the screenshot placeholder pair, so no stub is shown while loading.
		if (StringUtil.isEmpty(url)
				|| url.startsWith("http://")
				|| url.startsWith("https://")) {
			options = DisplayImageOptionsHelper.getScreenShotImageOptions(false);
		} else {
			options = DisplayImageOptionsHelper.getScreenLocalListDisplayImageOptions();
		}
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}
	/**
	 * Uses the caller's options as given, with no URL check.
	 */
	public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener, DisplayImageOptions options) {
		displayImage(url, imageView, listener, options, true);
	}
	public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener, DisplayImageOptions options, boolean onlyUseCache) {
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}
	public static void displaySingleImage(String url, ImageView imageView) {
		displaySingleImage(url, imageView, null);
	}
	public static void displaySingleImage(String url, ImageView imageView, ImageLoadingListener listener) {
		displaySingleImage(url, imageView, listener, true);
	}
	public static void displaySingleImage(String url, ImageView imageView, ImageLoadingListener listener, boolean onlyUseCache) {
		DisplayImageOptions options = null;
		if (StringUtil.isEmpty(url)
				|| url.startsWith("http://")
				|| url.startsWith("https://")) {
			options = DisplayImageOptionsHelper.getRemoteSingleDisplayImageOptions(false);
		} else {
			options = DisplayImageOptionsHelper.getLocalSingleDisplayImageOptions();
		}
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}
	public static void loadSingleImage(String url, ImageLoadingListener listener) {
		loadSingleImage(url, listener, true);
	}
	public static void loadSingleImage(String url, ImageLoadingListener listener, boolean onlyUseCache) {
		DisplayImageOptions options = null;
		if (StringUtil.isEmpty(url)
				|| url.startsWith("http://")
				|| url.startsWith("https://")) {
			options = DisplayImageOptionsHelper.getRemoteSingleDisplayImageOptions(false);
		} else {
			options = DisplayImageOptionsHelper.getLocalSingleDisplayImageOptions();
		}
		// loadImage has no ImageView, so the listener is the only way to receive the bitmap.
		ImageLoader.getInstance().loadImage(url, options, listener);
	}
}
