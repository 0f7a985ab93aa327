/*
 * Shows the user's messages in a pull-to-refresh list, loading them page by page through the cache
 * manager. setupData registers a list request with mOnCacheListener. The listener parses each
 * response and appends the items, stores the next-page URL in mMoreUrl, and sets mReachEnd when no
 * next page is left. Pull-down resets the paging state and sets isPullDown, so the next matching
 * response clears the old items first; pull-up only asks for the next page. Tapping a message
 * opens a detail screen chosen by its type. If the message was unread, the tap marks it read
 * locally, lowers MainActivity.unReadNum and sends a read request whose response only redraws the
 * list.
 */
package com.ralreria.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.liqucn.market.model.AskMessage;
import android.liqucn.market.model.AskMsgListWrapper;
import android.liqucn.util.StringUtil;
import android.liqucn.util.codec.DensityUtil;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.view.CircleImageView;
import com.ralreria.android.ui.view.LoadingMoreView;
import com.ralreria.android.ui.view.PullToRefreshBase;
import com.ralreria.android.ui.view.PullToRefreshListView;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * desc ：我的消息界面
 */
@SuppressLint("InflateParams")
public class MyMessageActivity extends BaseListActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Sentinel value: while mUrl equals it, setupData sends no list request.
	 */
	public static final String URL_DELAY = "http://delay.url";

	/**
	 * Base list URL, passed to the request builder together with mMoreUrl to pick the page.
	 */
	private String mUrl = "http://appserver.example/request_v8.php?op=message";

	/**
	 * URI of the latest list request; list responses carrying any other URI are ignored, so a late
	 * response to an older request is never appended.
	 */
	protected String mCurrentRequestUrl;

	/**
	 * Next-page URL taken from the last response; pull-down sets it to "" so the first page is
	 * requested again.
	 */
	protected String mMoreUrl;

	/**
	 * Keeps setupData from starting a second list request while one is pending; every list success
	 * or failure clears it.
	 */
	protected volatile boolean mIsLoading;

	/**
	 * Set when a response carries no next-page URL and cleared by pull-down; while set, setupData
	 * requests nothing.
	 */
	protected volatile boolean mReachEnd;

	/**
	 * Set by pull-down so the next matching list response replaces mMsgList instead of extending
	 * it.
	 */
	private boolean isPullDown = false;

	/**
	 * Request id for message list pages, checked in both callbacks of the shared listener.
	 */
	public static final int REQUST_ID_MYMEAAGE_LIST = 0x01;

	/**
	 * Request id for read acknowledgements, whose success only redraws the list.
	 */
	public static final int REQUST_ID_READ_MESSAGE = 0x02;

	/**
	 * Backing list that the adapter reads directly; the code only appends to it or clears it.
	 */
	protected List<AskMessage> mMsgList;

	/**
	 * Footer that shows a load error or the end of the list; it is removed on each page and added
	 * back only at the end.
	 */
	private LoadingMoreView moreView;

	/**
	 * 对应UI
	 */
	private PullToRefreshListView list_email;

	/**
	 * 专门负责listview的效果适配器
	 */
	private MessageAdapter adapter;

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mymessage);
		setupViews();
		setupData();

		// Called with false here; the list callback calls it with true once a page has been
		// parsed.
		changeLoadingViewState(false);
	}

	@Override
	protected void setupData() {
		super.setupData();
		// At most one list request runs at a time, and none is sent after the last page or while
		// mUrl is the sentinel.
		if (!mReachEnd && !mIsLoading && !StringUtil.equals(URL_DELAY, mUrl)) {
			mIsLoading = true;
			RequestInfo request = ApiRequest.getmymsgListRequest(mUrl, mMoreUrl, this);
			// Recorded before registering so the listener can match the response by URI.
			mCurrentRequestUrl = request.mUri;
			CacheManager.getInstance(this).register(REQUST_ID_MYMEAAGE_LIST, request, mOnCacheListener);
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		getActivityHelper().setTitleBarBackButton();
		getActivityHelper().setTitleBarTitle("我的消息");
		moreView = new LoadingMoreView(this);
		moreView.mLoadViewImage.setVisibility(View.GONE);
		mMsgList = new ArrayList<AskMessage>();
		list_email = (PullToRefreshListView) findViewById(R.id.listView_email_message);
		list_email.setOnRefreshListener(this);
		// BOTH allows pull-down refresh and pull-up paging; the list callback narrows this to
		// PULL_FROM_START once the last page is reached.
		list_email.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new MessageAdapter();

		list_email.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.list_line));
		// 初始化密度信息，供静态 dip2px 使用
		new DensityUtil(this);
		list_email.getRefreshableView().setDividerHeight(DensityUtil.dip2px(1));
		// Keeps a divider from being drawn above the footer view.
		list_email.getRefreshableView().setFooterDividersEnabled(false);
		list_email.setAdapter(adapter);
		list_email.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AskMessage mAskMessage = (AskMessage) parent
						.getAdapter().getItem(position);

				// Types "1" and "2" open article comments and "3" and "4" open app comments; every
				// other type opens the question detail, keyed in each case by the message id.
				if ("1".equals(mAskMessage.mMessage_type)
						|| "2".equals(mAskMessage.mMessage_type)) {
					CommentDetailActivity.startActivity(
							MyMessageActivity.this, "article",
							mAskMessage.mMssage_id);

				} else if ("3".equals(mAskMessage.mMessage_type)
						|| "4".equals(mAskMessage.mMessage_type)) {
					CommentDetailActivity.startActivity(
							MyMessageActivity.this, "app",
							mAskMessage.mMssage_id);

				} else {
					Intent it = new Intent(MyMessageActivity.this,
							AskDetailActivity.class);
					it.putExtra("askid", mAskMessage.mMssage_id);
					startActivity(it);
				}

				// Only "0" counts as unread. mState is set to "1" before the request, so repeated
				// taps lower the shared unread count just once and the redraw shows the row as
				// read.
				if ("0".equals(mAskMessage.mState)) {
					mAskMessage.mState = "1";
					MainActivity.unReadNum = MainActivity.unReadNum - 1;
					// Only types "5" and "6" send the reply id with the read request; the other
					// types send null in its place.
					if ("5".equals(mAskMessage.mMessage_type)
							|| "6".equals(mAskMessage.mMessage_type)) {
						RequestInfo mReadMessageRequest = ApiRequest
								.getReadMessageRequest(mAskMessage.mMu_id,
										mAskMessage.mMssage_id,
										mAskMessage.mMessage_type,
										mAskMessage.mReply_id);
						CacheManager.getInstance(MyMessageActivity.this)
								.register(REQUST_ID_READ_MESSAGE,
										mReadMessageRequest, mOnCacheListener);
					} else {
						RequestInfo mReadMessageRequest = ApiRequest
								.getReadMessageRequest(mAskMessage.mMu_id,
										mAskMessage.mMssage_id,
										mAskMessage.mMessage_type, null);
						CacheManager.getInstance(MyMessageActivity.this)
								.register(REQUST_ID_READ_MESSAGE,
										mReadMessageRequest, mOnCacheListener);
					}
				}
			}
		});

	}

	/**
	 * Shared listener for both request ids; all list and footer state changes made after a request
	 * happen here.
	 */
	OnCacheListener mOnCacheListener = new OnCacheListener() {
		@Override
		public void onCacheSuccess(int requestId, RequestInfo requestInfo,
				Object data) {

			// Runs only for the response to the latest list request, so other results leave the
			// list as it is.
			if (isPullDown && requestId == REQUST_ID_MYMEAAGE_LIST
					&& StringUtil.equals(mCurrentRequestUrl, requestInfo.mUri)) {
				mMsgList.clear();
				adapter.notifyDataSetChanged();
				isPullDown = false;
			}

			switch (requestId) {
				case REQUST_ID_MYMEAAGE_LIST :
					if (StringUtil.equals(mCurrentRequestUrl, requestInfo.mUri)) {
						// A null result means the body could not be parsed. The full data error
						// view is shown if nothing is listed yet; otherwise only the footer shows
						// the error.
						AskMsgListWrapper msgWrapper = ApiResponse.getMyMsgList((String) data);
						if (msgWrapper == null) {
							if (mMsgList.size() == 0) {
								changeDataErrorViewState(false);
							} else {
								moreView.performLoadError();
							}
							mIsLoading = false;

						} else {
							// The unread count sent by the server replaces any counting done
							// locally on taps.
							MainActivity.unReadNum = msgWrapper.mUnread;

							// An empty list here means a first page or a list just cleared by
							// pull-down; the items are added and the list is scrolled to the top.
							if (mMsgList.size() == 0) {
								if (null != msgWrapper.mAskMsg_list) {
									mMsgList.addAll(msgWrapper.mAskMsg_list);

									for (int i = 0; i < msgWrapper.mAskMsg_list
											.size(); i++) {
									}

									adapter.notifyDataSetChanged();
									((ListView) list_email.getRefreshableView())
											.setSelection(0);
								}
								changeLoadingViewState(true);
							} else {
								// On later pages the items are appended only when the page has
								// any.
								if (msgWrapper.mAskMsg_list != null
										&& msgWrapper.mAskMsg_list.size() > 0) {
									mMsgList.addAll(msgWrapper.mAskMsg_list);
									adapter.notifyDataSetChanged();
								}
							}

							mIsLoading = false;
							mMoreUrl = msgWrapper.mMoreUrl;
							((ListView) list_email.getRefreshableView())
									.removeFooterView(moreView);
							// An empty next-page URL ends paging: the footer shows the finished
							// state and pull-up is disabled. Otherwise both pull directions are
							// enabled again.
							if (StringUtil.isEmpty(mMoreUrl)) {
								mReachEnd = true;
								list_email.onRefreshComplete();
								((ListView) list_email.getRefreshableView())
										.addFooterView(moreView, null, false);
								moreView.performLoadFinish();
								list_email.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								list_email.setMode(PullToRefreshBase.Mode.BOTH);
							}
							changeLoadingViewState(true);
							list_email.onRefreshComplete();
						}
					}
					break;
				case REQUST_ID_READ_MESSAGE :

					// The item's state was already changed on tap, so the acknowledgement only
					// needs a redraw.
					adapter.notifyDataSetChanged();
					break;
			}
		}

		@Override
		public void onCacheFailed(int requestId, RequestInfo requestInfo,
				CacheException e) {

			// Error code -1 on a list request shows the data error view; the loading flag and
			// refresh indicator are reset.
			if (e.getErrorCode() == -1) {
				if (requestId == REQUST_ID_MYMEAAGE_LIST) {
					changeDataErrorViewState(false);
					mIsLoading = false;
				}
				list_email.onRefreshComplete();
			} else {
				// For other errors on a list request, the full error view is shown when nothing is
				// loaded, and the footer error otherwise. In both branches a failed read request
				// only ends the refresh indicator.
				if (requestId == REQUST_ID_MYMEAAGE_LIST) {
					if (mMsgList.size() == 0) {
						changeErrorViewState(false);
					} else {
						moreView.performLoadError();
					}
					mIsLoading = false;
				}
				list_email.onRefreshComplete();
			}
		}
	};

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Clears all paging guards so setupData requests the first page even after the end was
		// reached or while another page is loading; the new request replaces mCurrentRequestUrl.
		isPullDown = true;
		mReachEnd = false;
		mMoreUrl = "";
		mIsLoading = false;
		this.setupData();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Once at the end there is nothing more to fetch, so only the pull indicator is closed.
		if (mReachEnd) {
			list_email.onRefreshComplete();
			return;
		}
		this.setupData();
	}

	/**
	 * 
	 * @ClassName: MessageAdapter
	 * @Description: 简介：信息适配器类。实现 BaseAdapter
	 * 
	 */
	public class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMsgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The numeric message id is used when present, otherwise the row position; for example
			// id "42" gives 42, and an empty id at position 3 gives 3.
			return StringUtil.isNotEmpty(mMsgList.get(position).mMssage_id)
					? Long.parseLong(mMsgList.get(position).mMssage_id)
					: position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are inflated once and their child views are cached in a ViewHolder tag for
			// later reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.msg_item, null);
				viewHolder.image_flag = (ImageView) convertView
						.findViewById(R.id.imageView_my_message_flag);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.txt_msg_title);
				viewHolder.head = (CircleImageView) convertView
						.findViewById(R.id.imageView_my_message_head);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.txt_msg_content);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.txt_msg_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			AskMessage item = mMsgList.get(position);

			// 日期显示
			viewHolder.time.setText(item.mDate);
			// 标题显示
			viewHolder.title.setText(item.mUser_name);
			// 内容显示
			viewHolder.content.setText(item.mContent);

			// 头像显示
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cloneFrom(DisplayImageOptionsHelper
							.getCommonDisplayImageOptions())
					.showStubImage(R.drawable.head)
					.showImageForEmptyUri(R.drawable.head)
					.showImageOnFail(R.drawable.head).build();
			// The image options fall back to the default head drawable while loading, for an empty
			// URI and on failure.
			ImageLoaderHelper.displayImage(
					mMsgList.get(position).mUser_icon,
					viewHolder.head, null, options);
			// 根据读取状况不同显示
			if ("1".equals(item.mState)) {
				// Both branches set the flag and both text colors, so a recycled row never keeps
				// the read state of its previous item.
				viewHolder.image_flag.setVisibility(View.INVISIBLE);
				viewHolder.content.setTextColor(getResources().getColor(
						R.color.text_second));
				viewHolder.title.setTextColor(getResources().getColor(
						R.color.text_second));
			} else {
				viewHolder.image_flag.setVisibility(View.VISIBLE);
				viewHolder.content.setTextColor(getResources().getColor(
						R.color.text_primary));
				viewHolder.title.setTextColor(getResources().getColor(
						R.color.text_primary));
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so getView skips repeated lookups.
	 */
	class ViewHolder {
		TextView title;
		CircleImageView head;
		ImageView image_flag;
		TextView content;
		TextView time;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page analytics start here and end in onPause, keyed by the class's simple name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

}
