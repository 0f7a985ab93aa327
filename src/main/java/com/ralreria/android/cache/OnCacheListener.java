package com.ralreria.android.cache;

import com.ralreria.android.cache.exception.CacheException;

/**
 * The id passed back is the cache id given when the request was registered; for example,
 * ImageCache uses -1.
 */
public interface OnCacheListener {

	/**
	 * 缓存获取成功
	 * 
	 * @param id 此次加载唯一标识
	 * @param reqInfo 资源请求信息，包含：类型，uri，post参数（get方式参数可拼接到uri中）等
	 * @param result 获取到的对应数据实例
	 */
	public void onCacheSuccess(int id, RequestInfo reqInfo, Object result);

	/**
	 * 缓存获取失败
	 * 
	 * @param id 此次加载唯一标识
	 * @param reqInfo 资源请求信息，包含：类型，uri，post参数（get方式参数可拼接到uri中）等
	 * @param exception 加载失败原因
	 */
	public void onCacheFailed(int id, RequestInfo reqInfo, CacheException exception);

}
