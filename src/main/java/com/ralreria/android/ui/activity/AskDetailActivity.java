/*
 * Shows one question with its asker, text, icon and optional picture in a list header, pages
 * through its answers below, and posts a new answer. onCreate reads the "askid" extra and requests
 * the detail. A successful detail fills the header, keeps the reply URL and calls setupData, which
 * requests answer pages using the detail's answer URL plus the next-page URL from the previous
 * page. All three requests report to the one mOnCacheListener, which tells them apart by request
 * id. The mIsLoading and mReachEnd flags stop overlapping page requests and any requests after the
 * last page.
 */
package com.ralreria.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.liqu.market.model.States;
import android.liqucn.CoreConstants;
import android.liqucn.market.model.Answer;
import android.liqucn.market.model.AnswerList;
import android.liqucn.market.model.AskDetail;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.adapter.AnswerAdapter;
import com.ralreria.android.ui.dialog.LoadingDialogFragment;
import com.ralreria.android.ui.view.CircleImageView;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AskDetailActivity extends BaseListActivity {

	/**
	 * Request ids double as the seq values the listener switches on, so the three must stay
	 * distinct.
	 */
	private static final int REQUEST_ID_ASKDETAIL = 1;

	private static final int REQUEST_ID_ANSWER_LIST = 2;

	// 添加回答
	private static final int REQUEST_ID_ADD_COMMENT = 3;

	// 问题详情
	private AskDetail askDetail;
	/**
	 * Header views from include_askdetail_head, filled by setHeadView once the detail has been
	 * parsed.
	 */
	private CircleImageView mImage_head;

	private TextView mPhoneTextView;
	private TextView mTitleTextView;
	private ImageView mIconView;
	private ImageView mQuestion;
	private TextView mTimeTextView;
	// 说点什么
	private EditText myanswer;
	// 提交
	private TextView mAnswerCommit;

	/**
	 * Replaced in onCreate by the "askid" extra before the detail request is built.
	 */
	private String askId = "10000";// 这个问题需要从来传递
	/**
	 * Grows page by page; a size of zero is how the listener tells the first page, and a
	 * full-screen error, from later ones.
	 */
	private List<Answer> answers = new ArrayList<Answer>();;
	private AnswerAdapter mAdapter;

	// 是否正在加载回答列表
	private volatile boolean mIsLoading;
	// 回复已经到底
	private volatile boolean mReachEnd;
	// 回复获取-next的url
	private String mMoreUrl;

	// 回复问题-的url
	private String mAddUrl;

	/**
	 * True until the answer box is first clicked, so only that click toggles the soft keyboard.
	 */
	private boolean isshow = true;

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before setupAnswerData builds the detail request from it.
		askId = getIntent().getStringExtra("askid");
		setContentView(R.layout.activity_askdetail);
		setupViews();
		// Only the detail is requested here; the answer list waits for the URL the detail carries.
		setupAnswerData();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		getActivityHelper().setTitleBarBackButton();
		getActivityHelper().setTitleBarTitle("问题详情");
		View mview = getLayoutInflater().inflate(
				R.layout.include_askdetail_head, null);
		mImage_head = (CircleImageView) mview
				.findViewById(R.id.imageView_qus_detial_head);
		mPhoneTextView = (TextView) mview.findViewById(R.id.txt_user_phone);
		mTitleTextView = (TextView) mview.findViewById(R.id.txt_question);
		mIconView = (ImageView) mview.findViewById(R.id.qusetion_icon);
		mQuestion = (ImageView) mview.findViewById(R.id.image_question);
		mTimeTextView = (TextView) mview.findViewById(R.id.txt_question_time);
		mQuestion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AskDetailActivity.this,ImageShowerActivity.class);
				// Hands the question picture's URL to the image viewer.
				intent.putExtra("imgUrl", askDetail.mAskInfo.mImage);
				startActivity(intent);
			}
		});

		myanswer = (EditText) findViewById(R.id.edit_answer);
		mAnswerCommit = (TextView) findViewById(R.id.txt_answer);
		myanswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Makes the box focusable and focused so the keyboard types into it.
				myanswer.setFocusable(true);
				myanswer.setFocusableInTouchMode(true);
				myanswer.requestFocus();
				myanswer.findFocus();
				// Later clicks only refocus; toggling again would hide a keyboard that is already
				// open.
				if (isshow) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				isshow = false;
			}
		});

		// Passing false makes the header row unselectable, so taps on it fall to its own views.
		getListView().addHeaderView(mview, null, false);
		mAdapter = new AnswerAdapter(this, answers);
		getListView().setAdapter(mAdapter);

		// Set back to true once the first answer page arrives.
		changeLoadingViewState(false);

		mAnswerCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The limit applies to the stripped text: 201 characters after stripping are
				// refused, exactly 200 go through.
				String textString = StringUtil.strip(myanswer.getText()
						.toString());
				if (textString.length() > 200) {
					GlobalUtil.shortToast(AskDetailActivity.this, "回答不能超过200个字");
					return;
				}
				if (!TextUtils.isEmpty(textString)) {
					showWaitDialog();
					// mAddUrl is set only when the detail request succeeds; the wait dialog is
					// dismissed by both listener branches for this request.
					RequestInfo mMsgRequestInfo = ApiRequest
							.getAskCommentAddRequest(mAddUrl, textString,
									AskDetailActivity.this);
					getCacheManager().register(REQUEST_ID_ADD_COMMENT,
							mMsgRequestInfo, mOnCacheListener);
				} else {
					GlobalUtil.shortToast(AskDetailActivity.this,
							R.string.comment_toast_emty_commit);
				}
			}
		});
	}

	@Override
	protected void setupData() {
		super.setupData();
		// Before the detail has arrived there is no answer URL: ask for the detail again (its
		// success calls setupData for the answers).
		if (askDetail == null) {
			setupAnswerData();
			return;
		}
		// mIsLoading is cleared in every answer-list branch of the listener: success, unparsable
		// page and failure.
		if (!mReachEnd && !mIsLoading) {
			mIsLoading = true;
			getListView().performLoading();
			RequestInfo requestInfo = ApiRequest.getAnswerListRequest(
					askDetail.mAnswer_url, mMoreUrl);
			getCacheManager()
					.register(REQUEST_ID_ANSWER_LIST, requestInfo, mOnCacheListener);
		}
	}

	protected void setupAnswerData() {
		RequestInfo requestInfo = ApiRequest.getAskDetailRequest(
				getApplicationContext(), askId);
		getCacheManager().register(REQUEST_ID_ASKDETAIL, requestInfo,
				mOnCacheListener);
	}

	OnCacheListener mOnCacheListener = new OnCacheListener() {

		@Override
		public void onCacheSuccess(int seq, RequestInfo requestInfo,
				Object response) {
			// Paging example: page one returns mMoreUrl "u", so the next setupData asks for "u"; a
			// page whose mMoreUrl is empty sets mReachEnd and ends paging.
			if (seq == REQUEST_ID_ASKDETAIL) {
				askDetail = ApiResponse.getAskDetail((String) response);
				// An unparsable detail shows the error view and no answer list is ever requested.
				if (askDetail == null) {
					changeErrorViewState(false);
				} else {
					mAddUrl = askDetail.mReply_url;
					setHeadView();
					// askDetail is now set, so setupData passes its null check and loads the first
					// page.
					setupData();
				}

			} else if (seq == REQUEST_ID_ANSWER_LIST) {
				AnswerList answerList = ApiResponse
						.getAnswerList((String) response);
				if (answerList == null) {
					// With nothing shown yet the whole screen turns to the error view; otherwise
					// only the list footer shows the error and earlier answers stay.
					if (answers.size() == 0) {
						changeErrorViewState(false);
					} else {
						getListView().performLoadError();
					}
					mIsLoading = false;
					return;
				}
				// The first page switches the loading view even when it holds no answers; later
				// pages append only when non-empty.
				if (answers.size() == 0) {
					if (answerList.mReplay_list != null) {
						answers.addAll(answerList.mReplay_list);
						mAdapter.notifyDataSetChanged();
					}
					changeLoadingViewState(true);
				} else if (answerList.mReplay_list != null
						&& answerList.mReplay_list.size() > 0) {
					answers.addAll(answerList.mReplay_list);
					mAdapter.notifyDataSetChanged();
				}
				mMoreUrl = answerList.mMoreUrl;
				if (StringUtil.isEmpty(mMoreUrl)) {
					mReachEnd = true;
					getListView().performLoadFinish();
				}
				mIsLoading = false;
			} else if (seq == REQUEST_ID_ADD_COMMENT) {
				States states = ApiResponse.getStates((String) response);
				// Only the message "lose" counts as failure; a null status or any other message
				// clears the box and reports success.
				if (states != null
						&& states.getMessage().equals("lose")) {
					dismissWaitDialog();
					GlobalUtil.shortToast(AskDetailActivity.this,
							R.string.comment_toast_send_error);
				} else {
					dismissWaitDialog();
					myanswer.setText("");
					GlobalUtil.longToast(AskDetailActivity.this,
							R.string.comment_toast_send_success);
				}
				// The shared POSTIP value is cleared after every answer-post response, success or
				// failure.
				CoreConstants.POSTIP = "";
			}

		}

		@Override
		public void onCacheFailed(int seq, RequestInfo requestInfo,
				CacheException e) {
			// Detail request failures replace the loading view with the error view.
			if (seq == REQUEST_ID_ASKDETAIL) {
				changeErrorViewState(false);
			} else if (seq == REQUEST_ID_ANSWER_LIST) {
				if (answers.size() == 0) {
					changeErrorViewState(false);
				} else {
					getListView().performLoadError();
				}
				mIsLoading = false;
			} else if (seq == REQUEST_ID_ADD_COMMENT) {
				dismissWaitDialog();
				GlobalUtil.shortToast(AskDetailActivity.this,
						R.string.comment_toast_send_error);
				CoreConstants.POSTIP = "";
			}

		}
	};

	private void setHeadView() {
		ViewUtil.setText(mPhoneTextView, askDetail.mAskInfo.mUser_name + "向你求助");
		ViewUtil.setText(mTitleTextView, askDetail.mAskInfo.mAskcontent);

		// Avatar falls back to the head drawable while loading, for an empty URL and on failure.
		DisplayImageOptions imageOptions1 = new DisplayImageOptions.Builder()
		.cloneFrom(DisplayImageOptionsHelper.getCommonDisplayImageOptions())
		.showStubImage(R.drawable.head)
		.showImageForEmptyUri(R.drawable.head)
		.showImageOnFail(R.drawable.head)
		.build();
		
		ImageLoaderHelper.displayImage(askDetail.mAskInfo.mUser_icon, mImage_head, null,imageOptions1);
		
		ViewUtil.setText(mTimeTextView, askDetail.mAskInfo.mCreateTime);
		setImagview();
	}

	private void setImagview() {
		DisplayImageOptions imageOptions2 = new DisplayImageOptions.Builder()
				.cloneFrom(
						DisplayImageOptionsHelper
								.getCommonDisplayImageOptions())
				.showStubImage(R.drawable.ic_icon_default)
				.showImageForEmptyUri(R.drawable.ic_icon_default)
				.showImageOnFail(R.drawable.ic_icon_default).build();
		ImageLoaderHelper.displayImage(askDetail.mAskInfo.mIcon, mIconView,
				null, imageOptions2);
		// No picture URL hides the picture view; otherwise it loads with the same default-icon
		// fallbacks as the icon.
		if (StringUtil.isEmpty(askDetail.mAskInfo.mImage)) {
			mQuestion.setVisibility(View.GONE);
		} else {
			ImageLoaderHelper.displayImage(askDetail.mAskInfo.mImage, mQuestion, null, imageOptions2);
		}
	}
	/** 等待 */
	private void showWaitDialog() {
		// The dialog stays until dismissWaitDialog runs from an answer-post callback.
		LoadingDialogFragment
				.show(this, getSupportFragmentManager(), null, false, null);
	}

	/** 取消等待 */
	private void dismissWaitDialog() {
		LoadingDialogFragment.dismiss(getSupportFragmentManager());
	}

	@Override
	public void onResume() {
		// 应用统计
		super.onResume();
		// Paired with onPageEnd in onPause under the same class name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		// 应用统计
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

}
