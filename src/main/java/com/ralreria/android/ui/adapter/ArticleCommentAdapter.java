/*
 * Binds a list of article comments to rows that show the avatar, author, date, text, reply count,
 * an up-vote box and at most three replies followed by a see-all link. Tapping the reply count or
 * the see-all link opens CommentDetailActivity for that comment's id with the type "article".
 * Tapping an unvoted up-vote box registers a request with CacheManager, and mOnCacheListener
 * applies the result later. The tapped position is kept in mPostion, a field shared by the click
 * handler and that listener, so the listener updates whichever row was tapped last.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqucn.market.model.ArticleComment;
import android.liqucn.market.model.State;
import android.liqucn.util.StringUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.activity.CommentDetailActivity;
import com.ralreria.android.ui.view.CircleImageView;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ArticleCommentAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<ArticleComment> articleComments;
	/**
	 * Overwritten with the row being bound on each getView call, so it holds meaning only during
	 * that call.
	 */
	private ArticleComment articleComment;

	/**
	 * Key passed to CacheManager.register and checked by both listener callbacks, so only up-vote
	 * results are handled.
	 */
	private final int REQUEST_ID_ARTICLE_COMMENT_UP = 1;
	/**
	 * Position of the last tapped up-vote box, set in the click handler and read again when the
	 * cache response arrives.
	 */
	private int mPostion;

	public ArticleCommentAdapter(Context context,
			List<ArticleComment> articleComments) {
		this.articleComments = articleComments;
		this.context = context;
	}
	
	/**
	 * Inserts at index 0 so the new comment is listed first, and ignores null; it does not call
	 * notifyDataSetChanged, so the caller must refresh the list.
	 */
	public void addComment(ArticleComment articleComment){
		if (articleComment != null) {
			articleComments.add(0, articleComment);
		}
	}

	@Override
	public int getCount() {
		return articleComments.size();
	}

	@Override
	public Object getItem(int position) {
		return articleComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Finding the child views once per inflated row and keeping them in the tag lets recycled
		// rows skip the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.article_comment_item, null);
			holder.image_head = (CircleImageView) convertView
					.findViewById(R.id.imageView_article_comment_head);
			holder.content = (TextView) convertView
					.findViewById(R.id.txt_article_comment_title);
			holder.author = (TextView) convertView
					.findViewById(R.id.txt_article_comment_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.txt_article_comment_time);
			holder.up = (CheckBox) convertView
					.findViewById(R.id.txt_article_up);
			holder.info_num = (TextView) convertView
					.findViewById(R.id.txt_article_info_num);
			holder.linear_reply = (LinearLayout) convertView
					.findViewById(R.id.linear_article_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		articleComment = articleComments.get(position);
		holder.content.setText(articleComment.mContent);
		// An empty user name is shown as a fixed fallback name; replies below use the same rule.
		holder.author.setText(StringUtil.isEmpty(articleComment.mUser_name)?"游客": articleComment.mUser_name);
		holder.time.setText(articleComment.mDate);
		// The reply count is the size of mCommentReply, so that list must be non-null for every
		// comment.
		holder.info_num.setText(String.valueOf(articleComment.mCommentReply.size()));
		holder.info_num.setOnClickListener(this);
		// The position is stored in the tag because one shared listener serves every row; onClick
		// reads it back to find the comment.
		holder.info_num.setTag(position);

		// Clones the common image options but uses the head drawable for the loading, empty-URI
		// and failure cases.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cloneFrom(DisplayImageOptionsHelper.getCommonDisplayImageOptions())
		.showStubImage(R.drawable.head)
		.showImageForEmptyUri(R.drawable.head)
		.showImageOnFail(R.drawable.head).build();
		ImageLoaderHelper.displayImage(articleComment.mUser_icon, holder.image_head,
				null,
				options);
		
		// Only the exact string "0" counts as not voted; any other value, null included, shows the
		// box as checked.
		if ("0".equals(articleComment.mFlag_up)) {
			holder.up.setChecked(false);
		} else {
			holder.up.setChecked(true);
		}
		holder.up.setText(articleComment.mUpNum);
		holder.up.setTag(position);
		// Re-enabled on every bind because the click handler disables the box; a rebind is what
		// makes it tappable again.
		holder.up.setClickable(true);
		holder.up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPostion = (Integer) v.getTag();
				// Disabling the box blocks repeated taps that would send duplicate up-vote
				// requests while one is pending.
				v.setClickable(false);
				if ("0".equals(articleComments.get(mPostion).mFlag_up)) {
					RequestInfo requestInfo = ApiRequest.getCommentUp(context,
							articleComments.get(mPostion).mComment_id,
							"article");
					CacheManager.getInstance(context).register(
							REQUEST_ID_ARTICLE_COMMENT_UP, requestInfo,
							mOnCacheListener);
				} else {
					// The CheckBox toggles its own checked state on click, so rebinding restores
					// the state from mFlag_up before the toast explains why.
					notifyDataSetChanged();
					Toast.makeText(context, "已经点过赞", Toast.LENGTH_SHORT).show();
				}
			}
		});

		if (articleComment.mCommentReply.size() > 0) {
			// Recycled rows still hold the reply views of their previous comment, so they are
			// cleared before new ones are added.
			holder.linear_reply.removeAllViews();
			// With five replies, i = 0, 1 and 2 each add a reply row, then at i = 2 the see-more
			// row is added and the loop breaks, so at most three replies appear.
			for (int i = 0; i < articleComment.mCommentReply.size(); i++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.include_comment_bottom, null);
				TextView name = (TextView) view
						.findViewById(R.id.text_comment_botton_name);
				TextView content1 = (TextView) view
						.findViewById(R.id.text_comment_botton_title);
				name.setText((StringUtil.isEmpty(articleComment.mCommentReply.get(i).mUser_name)?"游客":articleComment.mCommentReply.get(i).mUser_name) + ":");
				content1.setText(articleComment.mCommentReply.get(i).mData);
				holder.linear_reply.addView(view, ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// After the third reply, show a "see all" link instead of the rest
				if (i > 1) {
					View view1 = LayoutInflater.from(context).inflate(R.layout.inflate_comment_seemore, null);
					holder.linear_reply.addView(view1, ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					TextView seeAll = (TextView) view1.findViewById(R.id.textview_see_all_comment);
					// Uses the adapter itself as listener; onClick recognises this view by its id
					// and reads the position from the tag.
					seeAll.setOnClickListener(this);
					seeAll.setTag(position);
					break;
				}
			}
		} else {
			holder.linear_reply.removeAllViews();
		}
		return convertView;
	}

	OnCacheListener mOnCacheListener = new OnCacheListener() {
		@Override
		public void onCacheSuccess(int key, RequestInfo requestInfo,
				Object response) {
			if (key == REQUEST_ID_ARTICLE_COMMENT_UP) {
				// The response is cast to String, and only a non-null state whose message equals
				// "success" counts as a vote.
				State state = ApiResponse.getState((String) response);
				if (state != null && "success".equals(state.mMsg)) {
					articleComments.get(mPostion).mFlag_up = "1";
					// The count is parsed as an integer and incremented, so "12" becomes "13"; a
					// non-numeric count throws NumberFormatException here.
					articleComments.get(mPostion).mUpNum = String
							.valueOf(Integer.valueOf(articleComments.get(
									mPostion).mUpNum) + 1);
					GlobalUtil.shortToast(context, "点赞成功");
					// Rebinding shows the new checked state and count and re-enables the box.
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onCacheFailed(int key, RequestInfo requestInfo,
				CacheException exception) {
			if (key == REQUEST_ID_ARTICLE_COMMENT_UP) {
				// On failure only a toast is shown; mFlag_up is unchanged and the box stays
				// disabled until the row is bound again.
				GlobalUtil.shortToast(context, "点赞失败");
			}
		}
	};

	class ViewHolder {
		TextView content;
		TextView author;
		TextView time;
		CheckBox up;
		TextView info_num;
		LinearLayout linear_reply;
		CircleImageView image_head;
	}

	@Override
	public void onClick(View v) {
		// Both the reply count and the see-all link carry the row position as their tag, so either
		// one opens the same detail screen.
		if (v.getId() == R.id.txt_article_info_num || v.getId() == R.id.textview_see_all_comment) {
			int position = (Integer) v.getTag();
			CommentDetailActivity.startActivity(context, "article",
					articleComments.get(position).mComment_id);
		}
	}
}
