package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with a LoadingMoreView footer: reaching the end asks the load-more listener for the
 * next page until performLoadFinish; after performLoadError a tap on the footer tries again.
 * A scroll listener set from outside still gets every call.
 */
public class EnhanceListView extends ListView implements AbsListView.OnScrollListener {
	private LoadingMoreView mLoadingMoreView;
	private LoadingMoreView.OnLoadMoreListener mOnLoadMoreListener;
	private OnScrollListener mOnScrollListener;
	private boolean mScroll;
	private boolean mLoadFinish;

	public EnhanceListView(Context context) {
		this(context, null);
	}

	public EnhanceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoadingMoreView = new LoadingMoreView(context);
		mLoadingMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a footer in error state retries, and the footer is set back to loading
				// before the listener runs.
				if (mLoadingMoreView.isLoadError() && mOnLoadMoreListener != null) {
					performLoading();
					mOnLoadMoreListener.onLoadMore();
				}
			}
		});
		// The footer has no data and cannot be selected.
		addFooterView(mLoadingMoreView, null, false);
		// Registers through ListView. Going through the override would only store this as the
		// outer listener, and every callback would then call itself.
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(LoadingMoreView.OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stored; it is called after this class's own handling.
		mOnScrollListener = l;
	}

	/**
	 * True while the list is being dragged or flung.
	 */
	public boolean isScroll() {
		return mScroll;
	}

	public void performLoading() {
		mLoadFinish = false;
		mLoadingMoreView.performLoading();
	}

	public void performLoadFinish() {
		performLoadFinish(false);
	}

	public void performLoadFinish(boolean isHideLoadingView) {
		// Stops automatic loading until performLoading is called again.
		mLoadFinish = true;
		mLoadingMoreView.performLoadFinish(isHideLoadingView);
	}

	/**
	 * Leaves mLoadFinish as is; the footer's error state alone blocks automatic loading until the
	 * footer is tapped.
	 */
	public void performLoadError() {
		mLoadingMoreView.performLoadError();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScroll = scrollState != SCROLL_STATE_IDLE;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Needs at least one real item besides headers and footers, with the last row in view.
		// This can fire on every scroll callback until finish or error is reported.
		if (mOnLoadMoreListener != null && !mLoadFinish && !mLoadingMoreView.isLoadError()
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			mOnLoadMoreListener.onLoadMore();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
