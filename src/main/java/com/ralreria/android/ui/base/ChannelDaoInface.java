/*
 * Declares cache storage for channel items: add one item, list or view rows chosen by a selection
 * string with its argument array, update rows from ContentValues, delete rows, and clear the feed
 * table. Rows come back as string-to-string maps.
 */
package com.ralreria.android.ui.base;

import android.content.ContentValues;
import android.liqucn.market.model.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {

	public abstract boolean addCache(ChannelItem channelItem);

	public abstract List<Map<String, String>> listCache(String selection,
			String[] whereClause);

	public abstract Map<String, String> viewCache(String selection,
			String[] whereClause);

	public abstract boolean updateCache(ContentValues cv, String selection,
			String[] whereClause);

	public abstract boolean deleteCache(String selection, String[] whereClause);

	/**
	 * 清空缓存图表
	 */
	public abstract void clearFeedTable();

}
