package com.ralreria.android.ui.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表分页，页码从1开始
 */
public class PageHelper<T> {

	private final List<T> mList;
	private final int mPageSize;
	private int mCurrentPage = 1;

	public PageHelper(List<T> list, int pageSize) {
		mList = list;
		mPageSize = pageSize;
	}

	private int getPageCount() {
		// Ceiling division, never below 1: 25 items at size 10 give (25 + 9) / 10 = 3 pages, and
		// an empty list has one page.
		return Math.max(1, (mList.size() + mPageSize - 1) / mPageSize);
	}

	public void setCurrentPage(int page) {
		mCurrentPage = Math.max(1, Math.min(page, getPageCount()));
	}

	public boolean hasNextPage() {
		return mCurrentPage < getPageCount();
	}

	public void nextPage() {
		setCurrentPage(mCurrentPage + 1);
	}

	public void headPage() {
		mCurrentPage = 1;
	}

	public List<T> currentList() {
		int from = (mCurrentPage - 1) * mPageSize;
		int to = Math.min(from + mPageSize, mList.size());
		// If the list shrank after the page was set, from can pass to; the clamp then gives an
		// empty page.
		return new ArrayList<T>(mList.subList(Math.min(from, to), to));
	}
}
