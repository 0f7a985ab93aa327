/*
 * Resource kinds; ThreadManager ranks queued tasks by these, api first.
 */
package com.ralreria.android.cache;

/**
 * 资源类型
 */
public enum ResType {
	api,
	image,
	raw,
	unknow
}
