/*
 * Base for paged list loaders. Subclasses fetch a page in refreshPage or nextPage and pass the
 * result to sendListLoadedMessage, and handleMessage then processes it. handleMessage drops
 * results for any page other than mCurrentPageNum, merges new items into mPageDataList, tracks the
 * total and the end-of-list state, and reports to the BusinessListener. mCurrentPageNum must hold
 * the requested page before the result arrives.
 */
package android.liqucn.business;

import android.liqucn.model.ItemList;
import android.liqucn.util.SafeHandler;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseListBusiness<T> extends BaseBusiness implements Handler.Callback {
    public static final String ACTION_GET_LIST = "GET_LIST";

	/**
	 * 下一页
	 */
	public static final int PAGE_NEXT = 0;
	/**
	 * 刷新当前页
	 */
	public static final int PAGE_REFRESH = 1;

	protected SafeHandler mMainThreadHandler;

	/**
	 * Message id for a finished page load, handled in handleMessage.
	 */
	private final int MSG_LIST_LOADED = -1;
	/**
	 * 到底了
	 */
	private boolean mReachEnd;
	/**
	 * 分页数据是否加载完成
	 */
	private boolean mPageFinish = true;
	/**
	 * 当前页码
	 */
	protected int mCurrentPageNum;
	/**
	 * 列表项总数
	 */
	protected int mTotalNum;
	/**
	 * 每页数据条数, 默认20条
	 */
	private int mPageSize = 20;
	/**
	 * 分页数据List
	 */
	private List<T> mPageDataList = new ArrayList<T>();

	public BaseListBusiness() {
		super();
		// Built on the main Looper with this object as its callback, for results sent from threads
		// without a Looper.
		mMainThreadHandler = new SafeHandler(Looper.getMainLooper(), this);
	}

	public abstract void refreshPage();

	public abstract void nextPage();

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public int getPageSize() {
		return mPageSize;
	}

	/**
	 * True only when the end flag is set and mPageFinish shows no page load pending.
	 */
	public boolean isReachEnd() {
		return mReachEnd && mPageFinish;
	}

	public void setReachEnd(boolean reachEnd) {
		this.mReachEnd = reachEnd;
	}

	public boolean isPageFinish() {
		return mPageFinish;
	}

	public void setPageFinish(boolean pageFinish) {
		this.mPageFinish = pageFinish;
	}

	/**
	 * 获取当前页码
	 * 
	 * @return 页码
	 */
	public int getCurrentPageNum() {
		return mCurrentPageNum;
	}

	/**
	 * 获取列表项总数
	 * 
	 * @return 列表项总数
	 */
	public int getTotalNum() {
		return mTotalNum;
	}

	/**
	 * 添加单个列表项
	 * 
	 * @param item
	 *            列表项数据
	 */
	protected void addPageData(T item) {
		mPageDataList.add(item);
	}

	/**
	 * 批量添加列表项
	 * 
	 * @param items
	 *            列表集合
	 */
	protected void addPageData(Collection<T> items) {
		mPageDataList.addAll(items);
	}

	/**
	 * 获取当前列表
	 * 
	 * @return 已请求回来的当前页列表
	 */
	public List<T> getPageDataList() {
		return mPageDataList;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_LIST_LOADED) {
			// A result for any page other than the current one is consumed and ignored.
			if (msg.arg1 != mCurrentPageNum) {
				return true;
			}
			setPageFinish(true);
			// msg.obj is the ItemList, or null, placed by sendListLoadedMessage.
			ItemList<T> itemList = (ItemList<T>) msg.obj;
			if (itemList != null && itemList.items != null) {
				mTotalNum = itemList.totalNum;
                //当是刷新的时候,需要清空之前的请求的数据
                if(msg.arg2==PAGE_REFRESH){
                    mPageDataList.clear();
                }
				addPageData(itemList.items);
				if (getBusinessListener() != null) {
					getBusinessListener().onDataLoaded(ACTION_GET_LIST);
				}
				// Example: total 45 at 20 per page. After two pages the list holds 40 < 45, so
				// more remain; the third page adds 5 to reach 45, so the end flag is set and
				// onLoadFinish follows onDataLoaded.
				if (mPageDataList.size() < mTotalNum) {// 还有更多的数据
					setReachEnd(false);
				} else {
					setReachEnd(true);
					if (getBusinessListener() != null) {
						getBusinessListener().onLoadFinish(ACTION_GET_LIST);
					}
				}
			} else if (itemList != null) {
				// A reply with no item list counts as the end: the listener gets onDataLoaded and
				// then onLoadFinish, and existing data is kept even on refresh.
				setReachEnd(true);
				if (getBusinessListener() != null) {
					getBusinessListener().onDataLoaded(ACTION_GET_LIST);
					getBusinessListener().onLoadFinish(ACTION_GET_LIST);
				}
			} else if (getBusinessListener() != null && itemList == null) {
				// A null result is reported as an illegal response with no message, and the end
				// flag stays unchanged.
				getBusinessListener().onError(ACTION_GET_LIST, BusinessListener.ERROR_CODE_ILLEGAL_RESPONSE, null);
			}

			// Returning true marks this message type as consumed; other types fall through to
			// false.
			return true;
		}

		return false;
	}

	/**
	 * requestPage travels in arg1 and type in arg2; type is PAGE_NEXT or PAGE_REFRESH.
	 */
	protected void sendListLoadedMessage(ItemList<T> itemList, int requestPage, int type) {
		Message msg = mMainThreadHandler.obtainMessage(MSG_LIST_LOADED);
		msg.obj = itemList;
		msg.arg1 = requestPage;
		msg.arg2 = type;

		// On any thread with a Looper, including a background one, the result is handled at once
		// on that thread; only a thread without a Looper posts it to the main-thread handler.
		if (Looper.myLooper() != null) {
			handleMessage(msg);
		} else {
			msg.sendToTarget();
		}
	}
}
