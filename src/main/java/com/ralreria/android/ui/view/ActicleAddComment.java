/*
 * Shows a popup where the user posts a comment on an article, or replies to an existing comment
 * when one is passed in, and reports the server result in toasts. Callers build it, then call
 * setAttribute and initView before showing it, because those set the content view and wire the
 * buttons. Sending strips the text, registers a request with CacheManager under one of two request
 * ids and dismisses at once. The outcome arrives later through the OnCacheListener callbacks,
 * which clear CoreConstants.POSTIP in every path.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.liqu.market.model.States;
import android.liqucn.CoreConstants;
import android.liqucn.market.model.ArticleComment;
import android.liqucn.market.model.ArticleDetail;
import android.liqucn.util.DeviceUtil;
import android.liqucn.util.StringUtil;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.activity.ArticleDetailActivity;
import com.ralreria.android.util.GlobalUtil;

public class ActicleAddComment extends PopupWindow implements View.OnClickListener, OnCacheListener {
	EditText editText;
	TextView text_cancle;
	TextView text_send;
	RadioButton like;
	RadioButton disLike;
	LinearLayout linearLayout;
	private ArticleComment articleComment;
	private ArticleDetail articleDetail;
	private String content;

	private ArticleDetailActivity activity;
	private View vPopWindow;

	/**
	 * These ids tell the two cases apart in onCacheSuccess.
	 */
	private final int REQUEST_ID_ADD_COMMENT = 1;
	private final int REQUEST_ID_REPLY_COMMENT = 2;

	/**
	 * Leaves vPopWindow and articleDetail null, so setAttribute, initView and sending need one of
	 * the other constructors.
	 */
	public ActicleAddComment(Context context) {
		super(context);
		activity = (ArticleDetailActivity) context;
	}

	public ActicleAddComment(ArticleDetailActivity context, ArticleDetail articleDetail) {
		super(context);
		this.activity = context;
		this.articleDetail = articleDetail;
		vPopWindow = LayoutInflater.from(context).inflate(R.layout.pop_add_comment, null, true);
	}

	public ActicleAddComment(ArticleDetailActivity context, ArticleDetail articleDetail, ArticleComment comment) {
		super(context);
		this.activity = context;
		this.articleDetail = articleDetail;
		this.articleComment = comment;
		vPopWindow = LayoutInflater.from(context).inflate(R.layout.pop_add_comment, null, true);
	}

	public void setAttribute() {
		setContentView(vPopWindow);
		// -1 is MATCH_PARENT, so the popup covers the window and the outer layout can catch taps
		// around the input box.
		setWidth(-1);
		setHeight(-1);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable must be set before outside touches can dismiss a PopupWindow.
		setBackgroundDrawable(new BitmapDrawable());
		// Alpha 1.0 keeps the activity fully opaque behind the popup.
		backgroundAlpha(1.0f);
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		activity.getWindow().setAttributes(lp);
	}

	public void initView() {
		text_cancle = (TextView) vPopWindow.findViewById(R.id.textView_cancel_comment);
		text_send = (TextView) vPopWindow.findViewById(R.id.textView_send_comment);
		editText = (EditText) vPopWindow.findViewById(R.id.edittext_app_comment);
		// In reply mode the hint names the user being answered.
		if (articleComment != null) {
			editText.setHint("回复" + articleComment.mUser_name + ":");
		}
		like = (RadioButton) vPopWindow.findViewById(R.id.radioButton_like_app);
		// The shared layout's like and dislike buttons are hidden in this popup.
		like.setVisibility(View.GONE);
		disLike = (RadioButton) vPopWindow.findViewById(R.id.radioButton_dislike_app);
		disLike.setVisibility(View.GONE);
		linearLayout = (LinearLayout) vPopWindow.findViewById(R.id.linear_comment_out);
		text_send.setOnClickListener(this);
		text_cancle.setOnClickListener(this);
		linearLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_comment_out:
			dismiss();
			break;
		case R.id.textView_cancel_comment:
			dismiss();
			break;
		case R.id.textView_send_comment:
			// Text that is empty after stripping, such as spaces only, shows a toast and keeps the
			// popup open.
			content = StringUtil.strip(editText.getText().toString());
			if (!TextUtils.isEmpty(content)) {
				RequestInfo requestInfo;
				// A reply sends type article with the article index id and the target comment id;
				// a new comment posts to the article's comment URL with the device model.
				if (articleComment != null) {
					requestInfo = ApiRequest.getReplyCommentRequest(activity, content, "article",
							articleDetail.mArticleInfo.mArticleInfoIndexId, articleComment.mComment_id);

					CacheManager.getInstance(activity).register(REQUEST_ID_REPLY_COMMENT, requestInfo, this);
				} else {
					requestInfo = ApiRequest.getArticleCommentRequest(activity, articleDetail.mAddArticleCommentsUrl,
							content, DeviceUtil.getDeviceModel());

					CacheManager.getInstance(activity).register(REQUEST_ID_ADD_COMMENT, requestInfo, this);
				}
				// Dismisses before any result arrives; the callbacks only show toasts.
				dismiss();
			} else {
				GlobalUtil.shortToast(activity, "评论内容不能为空!");
			}
			break;
		}

	}

	@Override
	public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException exception) {
		// Any failure shows the send-error toast, whether it was a new comment or a reply.
		GlobalUtil.shortToast(activity, R.string.comment_toast_send_error);
		CoreConstants.POSTIP = "";
	}

	@Override
	public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object result) {
		// A parsed message of lose counts as failure; any other message, or a result that yields
		// no states, shows the success toast.
		if (requestId == REQUEST_ID_ADD_COMMENT) {
			States states = ApiResponse.getStates((String) result);
			if (states != null) {
				if (states.getMessage().equals("lose")) {
					GlobalUtil.shortToast(activity, "评论失败");
				} else {
					GlobalUtil.longToast(activity, R.string.comment_toast_send_success);
				}
			} else {
				GlobalUtil.longToast(activity, R.string.comment_toast_send_success);
			}
			CoreConstants.POSTIP = "";
		} else if (requestId == REQUEST_ID_REPLY_COMMENT) {
			States states = ApiResponse.getStates((String) result);
			if (states != null) {
				if (states.getMessage().equals("lose")) {
					GlobalUtil.shortToast(activity, "评论失败");
				} else {
					GlobalUtil.longToast(activity, R.string.comment_toast_send_success);
				}
			} else {
				GlobalUtil.longToast(activity, R.string.comment_toast_send_success);
			}
			CoreConstants.POSTIP = "";
		}
	}

}
