package com.ralreria.android.cache;

/**
 * 请求方式
 */
public enum ResMethod {
	/**
	 * get 方式访问
	 */
	get,
	/**
	 * post 方式访问
	 */
	post;
}
