/*
 * Comparators used to sort cache records and request parameters. CacheExpiredSortor puts the
 * earliest updateTime + expires first; for example 100 + 50 sorts before 90 + 70.
 * CacheAccessSortor reverses that idea, putting the most recent accessTime first.
 */
package com.ralreria.android.cache;

import java.util.Comparator;

import org.apache.http.NameValuePair;

/**
 * 此类内部包含 缓存信息、请求参数的列表排序工具
 */
public class ListSortor {
	/**
	 * 缓存过期排序器
	 * 依据缓存内容 更新时间和过期时间的总和 大小，越大 优先级越低
	 */
	static class CacheExpiredSortor implements Comparator<CacheInfo> {
		@Override
		public int compare(CacheInfo o1, CacheInfo o2) {
			// Returning the sign of the long difference avoids the overflow a cast to int could
			// cause.
			long compare = (o1.updateTime + o1.expires) - (o2.updateTime + o2.expires); 
			if (compare > 0) {
				return 1;
			}
			else if (compare == 0) {
				return 0;
			}
			else {
				return -1;
			}
		}
	}
	
	/**
	 * 缓存访问排序器
	 * 依据缓存内容 最近一次访问时间(越近优先级越高)
	 */
	static class CacheAccessSortor implements Comparator<CacheInfo> {
		@Override
		public int compare(CacheInfo o1, CacheInfo o2) {
			long compare = o1.accessTime - o2.accessTime;
			if (compare < 0) {
				return 1;
			}
			else if (compare > 0) {
				return -1;
			}
			else {
				return 0;
			}
		}
	}
	
	/**
	 * 参数排序器
	 * 依据参数名称 按照字典顺序 排序，orderStyle 为 -1 时逆序
	 */
	static class PostListSortor implements Comparator<NameValuePair> {
		
		private int orderStyle;
		
		PostListSortor(int orderStyle) {
			this.orderStyle = orderStyle;
		}

		@Override
		public int compare(NameValuePair o1, NameValuePair o2) {
			int result = o1.getName().compareTo(o2.getName());
			// Only -1 reverses the order; any other value sorts by name ascending.
			return orderStyle==-1?-result:result;
		}
	}

}
