/*
 * Builds Universal Image Loader display options for list, single-image and screenshot views, and
 * keeps most of them in static fields so callers share one instance. Each getter other than
 * getCommonDisplayImageOptions creates its options on the first call inside a lock on the class
 * object. It checks the field again inside the lock, so two threads that both pass the first check
 * still build it only once. The remote and screenshot getters also track the onlyUseCache flag:
 * the cached object holds one value and is replaced by a modified copy whenever a caller asks for
 * the other value.
 */
package com.ralreria.android.util;

import com.ralreria.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayImageOptionsHelper {

	/**
	 * Local list options: the default icon while loading, for an empty URI and on failure, cached
	 * in memory only; built by getLocalListDisplayImageOptions.
	 */
	private static DisplayImageOptions localListOptions;
	/**
	 * Screenshot options for local sources: the screenshot placeholder for an empty URI or a
	 * failure, no stub while loading, cached in memory only.
	 */
	private static DisplayImageOptions screenLocationListOptions;
	/**
	 * Remote list options, cached in memory and on disk; its onlyUseCache value follows the most
	 * recent caller.
	 */
	private static DisplayImageOptions remoteListOptions;
	private static DisplayImageOptions localSingleOptions;
	private static DisplayImageOptions remoteSingleOptions;
	private static DisplayImageOptions screenListOptions;
	/**
	 * Returns a new, uncached object on every call, with the default icon for all three
	 * placeholder states and with both memory and disk caching.
	 */
	public static DisplayImageOptions getCommonDisplayImageOptions() {
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_icon_default)
				.showImageForEmptyUri(R.drawable.ic_icon_default)
				.showImageOnFail(R.drawable.ic_icon_default)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}
	
	public static DisplayImageOptions getLocalListDisplayImageOptions() {
		if (localListOptions == null) {
			synchronized (DisplayImageOptionsHelper.class) {
				if (localListOptions == null) {
					localListOptions = new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.ic_icon_default)
							.showImageForEmptyUri(R.drawable.ic_icon_default)
							.showImageOnFail(R.drawable.ic_icon_default)
							.cacheInMemory()
							.build();
				}
			}
		}
		return localListOptions;
	}
	public static DisplayImageOptions getScreenLocalListDisplayImageOptions() {
		if (screenLocationListOptions == null) {
			synchronized (DisplayImageOptionsHelper.class) {
				if (screenLocationListOptions == null) {
					screenLocationListOptions = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.ic_screenshot_default)
							.showImageOnFail(R.drawable.ic_screenshot_default)
							.cacheInMemory()
							.build();
				}
			}
		}
		return screenLocationListOptions;
	}

	/**
	 * The first call builds options with the given flag; a later call with the other flag clones
	 * the current options and changes only onlyUseCache. Example: true builds a true instance,
	 * false then replaces it with a false copy, and true again builds a third object, so callers
	 * that alternate the flag cause a rebuild on every switch.
	 */
	public static DisplayImageOptions getRemoteListDisplayImageOptions(boolean onlyUseCache) {
		if (remoteListOptions == null) {
			synchronized (DisplayImageOptionsHelper.class) {
				if (remoteListOptions == null) {
					remoteListOptions = new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.ic_icon_default)
							.showImageForEmptyUri(R.drawable.ic_icon_default)
							.showImageOnFail(R.drawable.ic_icon_default)
							.cacheInMemory()
							.cacheOnDisc()
							.onlyUseCache(onlyUseCache)
							.build();
				}
			}
		}
		if (remoteListOptions.isOnlyUseCache() != onlyUseCache) {
			synchronized (DisplayImageOptionsHelper.class) {
				// Checked again inside the lock, so two threads asking for the same new flag clone
				// only once.
				if (remoteListOptions.isOnlyUseCache() != onlyUseCache) {
					remoteListOptions = new DisplayImageOptions.Builder()
							.cloneFrom(remoteListOptions)
							.onlyUseCache(onlyUseCache)
							.build();
				}
			}
		}
		return remoteListOptions;
	}
	public static DisplayImageOptions getLocalSingleDisplayImageOptions() {
		if (localSingleOptions == null) {
			synchronized (DisplayImageOptionsHelper.class) {
				if (localSingleOptions == null) {
					localSingleOptions = new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.ic_icon_default)
							.showImageForEmptyUri(R.drawable.ic_icon_default)
							.showImageOnFail(R.drawable.ic_icon_default)
							.cacheInMemory()
							.build();
				}
			}
		}
		return localSingleOptions;
	}
	/**
	 * Same caching and flag switching as getRemoteListDisplayImageOptions, but with the screenshot
	 * placeholder and no stub image while loading.
	 */
	public static DisplayImageOptions getScreenShotImageOptions(boolean onlyUseCache) {
		if (screenListOptions == null) {
			synchronized (DisplayImageOptionsHelper.class) {
				if (screenListOptions == null) {
					screenListOptions = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.ic_screenshot_default)
							.showImageOnFail(R.drawable.ic_screenshot_default)
							.cacheInMemory()
							.cacheOnDisc()
							.onlyUseCache(onlyUseCache)
							.build();
				}
			}
		}
		if (screenListOptions.isOnlyUseCache() != onlyUseCache) {
			synchronized (DisplayImageOptionsHelper.class) {
				if (screenListOptions.isOnlyUseCache() != onlyUseCache) {
					screenListOptions = new DisplayImageOptions.Builder()
							.cloneFrom(screenListOptions)
							.onlyUseCache(onlyUseCache)
							.build();
				}
			}
		}
		return screenListOptions;
	}

	/**
	 * Same pattern as the remote list options, kept in its own field so switching the flag here
	 * leaves the list instance alone.
	 */
	public static DisplayImageOptions getRemoteSingleDisplayImageOptions(boolean onlyUseCache) {
		if (remoteSingleOptions == null) {
			synchronized (DisplayImageOptionsHelper.class) {
				if (remoteSingleOptions == null) {
					remoteSingleOptions = new DisplayImageOptions.Builder()
							.showStubImage(R.drawable.ic_icon_default)
							.showImageForEmptyUri(R.drawable.ic_icon_default)
							.showImageOnFail(R.drawable.ic_icon_default)
							.cacheInMemory()
							.cacheOnDisc()
							.onlyUseCache(onlyUseCache)
							.build();
				}
			}
		}
		if (remoteSingleOptions.isOnlyUseCache() != onlyUseCache) {
			synchronized (DisplayImageOptionsHelper.class) {
				if (remoteSingleOptions.isOnlyUseCache() != onlyUseCache) {
					remoteSingleOptions = new DisplayImageOptions.Builder()
							.cloneFrom(remoteSingleOptions)
							.onlyUseCache(onlyUseCache)
							.build();
				}
			}
		}
		return remoteSingleOptions;
	}
}
