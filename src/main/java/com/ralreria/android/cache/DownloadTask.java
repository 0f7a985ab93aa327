/*
 * Runs one download for a request on a pool thread and reports the outcome to the cache manager.
 * start submits the wrapper built in the constructor; run checks the network, builds the URL,
 * downloads, and calls onDownloadSuccess only for an existing non-empty file, otherwise a failure
 * callback.
 */
package com.ralreria.android.cache;

import android.content.Context;
import android.liqucn.util.NetworkUtil;

import com.ralreria.android.cache.exception.CacheException;

import java.io.File;

public class DownloadTask implements Runnable {

	private final Context mContext;

	private final CacheManager mCacheManager;

	final RequestInfo mTaskInfo;

	private final CacheFutureTask mTask;

	protected DownloadTask(Context context, CacheManager cacheManager, RequestInfo taskInfo) {
		// All three arguments are required; any null throws IllegalArgumentException.
		if (null == context || null == cacheManager || null == taskInfo) {
			throw new IllegalArgumentException();
		}
		this.mContext = context;
		this.mCacheManager = cacheManager;
		this.mTaskInfo = taskInfo;
		this.mTask = new CacheFutureTask(this, null);
	}

	void cancel() {
		this.mTask.cancel(true);
	}

	RequestInfo getTaskInfo() {
		return this.mTaskInfo;
	}

	public void run() {

		if (NetworkUtil.isNetworkAvailable(this.mContext)) {
			String url = Helpers.decodeUrl(this.mContext, this.mCacheManager, this.mTaskInfo);
			Downloader downloader = new Downloader(this.mContext);
			File file = downloader.downloadFile(this.mTaskInfo, url);
			if ((file != null) && (file.exists()) && (file.length() > 0L)) {
				this.mCacheManager.onDownloadSuccess(this.mTaskInfo, file);
			} else {
				this.mCacheManager.onDownloadFailed(this.mTaskInfo);
			}
		} else {
			// No download is tried offline; the failure carries code -3.
			CacheException e = new CacheException(-3,"network is not available",null);
			this.mCacheManager.onDownloadFailed(this.mTaskInfo,e);
		}
	}

	protected void start() {
		ThreadManager.exec(this.mTask);
	}
}
