package com.ralreria.android;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqu.market.model.Patch;
import androidx.appcompat.app.AppCompatDelegate;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralreria.android.business.DownloadCountBusiness;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.impl.DataTranslatorImpl;
import com.ralreria.android.cache.impl.UrlTranslatorImpl;
import com.ralreria.android.business.DownloadingCountBusiness;
import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.database.SQLHelper;
import com.ralreria.android.manager.MyActivityManager;
import com.ralreria.android.receiver.LiquReceiver;
import com.ralreria.android.util.DisplayImageOptionsHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application: app-wide data shared between screens, the incremental-update patches, and the
 * download count listeners.
 */
public class MarketApplication extends Application {

	private static MarketApplication sInstance;

	private final Map<String, Object> mData = Collections.synchronizedMap(new HashMap<String, Object>());

	private final Map<String, Patch> mPatches = new ConcurrentHashMap<String, Patch>();

	private DownloadingCountBusiness mDownloadingCountBusiness;

	private DownloadCountBusiness mDownloadCountBusiness;

	public static MarketApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		registerActivityLifecycleCallbacks(MyActivityManager.getInstance());
		AppCompatDelegate.setDefaultNightMode(Settings.getInstance(this).isNightMode()
				? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
		CacheManager cacheManager = CacheManager.getInstance(this);
		cacheManager.setUrlTranslator(new UrlTranslatorImpl());
		cacheManager.setDataTranslator(new DataTranslatorImpl());
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(DisplayImageOptionsHelper.getCommonDisplayImageOptions()).build());
		List<Patch> patches = new DatabaseHelper(this).getPatchList();
		if (patches != null) {
			putPatch(patches);
		}
		// Manifest receivers no longer get the package broadcasts (API 26+).
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(new LiquReceiver(), filter);
	}

	public void putData(String key, Object value) {
		mData.put(key, value);
	}

	public Object getData(String key) {
		return mData.get(key);
	}

	public void removeData(String key) {
		mData.remove(key);
	}

	/** Replaces all patches, as DatabaseHelper.addToPatach does with its table. */
	public void putPatch(List<Patch> list) {
		mPatches.clear();
		for (Patch patch : list) {
			if (patch != null && patch.mPackageName != null) {
				mPatches.put(patch.mPackageName, patch);
			}
		}
	}

	public Patch getPatch(String packageName) {
		return packageName == null ? null : mPatches.get(packageName);
	}

	public SQLHelper getSQLHelper() {
		return SQLHelper.getInstance(this);
	}

	public void registerDownloadingCountChangeListener(DownloadCountBusiness.OnDownloadCountChangeListener listener) {
		if (mDownloadingCountBusiness == null) {
			mDownloadingCountBusiness = new DownloadingCountBusiness(this);
		}
		mDownloadingCountBusiness.register(listener);
	}

	public void unregisterDownloadingCountChangeListener(DownloadCountBusiness.OnDownloadCountChangeListener listener) {
		if (mDownloadingCountBusiness != null) {
			mDownloadingCountBusiness.unregister(listener);
		}
	}

	public void registerDownloadCountChangeListener(DownloadCountBusiness.OnDownloadCountChangeListener listener) {
		if (mDownloadCountBusiness == null) {
			mDownloadCountBusiness = new DownloadCountBusiness(this);
		}
		mDownloadCountBusiness.register(listener);
	}

	public void unregisterDownloadCountChangeListener(DownloadCountBusiness.OnDownloadCountChangeListener listener) {
		if (mDownloadCountBusiness != null) {
			mDownloadCountBusiness.unregister(listener);
		}
	}
}
