/*
 * Shows one comment with its replies: the author, text, date, counts and up state fill a header
 * above a list of replies. setupData registers a detail request with the cache manager, and
 * mOnCacheListener handles the response, filling the header through setCommentData and appending
 * the replies. Tapping the up checkbox registers a second request under its own id, and the same
 * listener raises the count when that request succeeds. mIsLoading and mReachEnd gate repeated
 * loads, and setClear resets them so that the next load replaces the list.
 */
package com.ralreria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.liqu.market.model.CommentReply;
import android.liqucn.market.model.ArticleComment;
import android.liqucn.market.model.State;
import android.liqucn.util.StringUtil;
import android.liqucn.util.codec.DensityUtil;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.adapter.CommentDetailAdapter;
import com.ralreria.android.ui.view.CircleImageView;
import com.ralreria.android.ui.view.PopCommentReply;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论的详细界面
 */
public class CommentDetailActivity extends BaseListActivity {
	private CommentDetailAdapter mAdapter;
	private String mMoreUrl;
	private CircleImageView mImage; // 头像
	private TextView mAuthor; // 用户名
	private TextView mVersion; //版本号
	private TextView mContent; //评论内容
	private TextView mDate;   //评论日期
	private TextView mInfo_num; //回复数量
	private LinearLayout linear_version;
	private CheckBox check_up;
	private CheckBox check_like;
	private View mRelative_title; // 头布局布局
	private List<CommentReply> comments; // 用于显示的数据
	private Button button_reply; // 回复评论的按钮
	private ArticleComment comment;
	/**
	 * Request ids given to the cache manager; the shared listener branches on them to tell a
	 * detail response from an up response.
	 */
	public static final int REQUEST_ID_ARTICLE_COMMENT = 1; // 详情评论
	public static final int REQUEST_ID_COMMENT_UP = 2; // 点赞

	public static final String FLAG = "type";
	public static final String COMMENT_ID = "comment_id";
	/**
	 * Only "article" is special-cased. Any other value, null included, sends "app" requests and
	 * shows the version row.
	 */
	private String type = null; // 评论类别
	private String comment_id = "492501"; // 评论id

	/**
	 * When true, the next detail response clears the reply list before appending to it.
	 */
	private boolean isClear = false; // 是否清除数据
	/**
	 * mIsLoading blocks overlapping detail requests, and once mReachEnd is set, setupData stops
	 * loading.
	 */
	private volatile boolean mIsLoading, mReachEnd;

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	}

	/**
	 * 打开一个评论界面
	 * 
	 * @param context
	 * @param type
	 *            评论类别，"article" 或其他
	 * @param comment_id
	 *            评论id
	 */

	public static void startActivity(Context context, String type,
			String comment_id) {
		Intent intent = new Intent(context, CommentDetailActivity.class);
		intent.putExtra(FLAG, type);
		intent.putExtra(COMMENT_ID, comment_id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		// Expects both extras to be present, as startActivity sets them; getExtras() is used
		// directly.
		type = getIntent().getExtras().getString(FLAG);
		comment_id = getIntent().getExtras().getString(COMMENT_ID);

		getActivityHelper().setTitleBarBackButton();
		getActivityHelper().setTitleBarTitle("评论详情");
		// setupViews runs first because setupData uses the list view and the adapter that
		// setupViews creates.
		setupViews();
		setupData();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		mRelative_title = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.include_comment_title, null);

		mImage = (CircleImageView) mRelative_title
				.findViewById(R.id.image_comment_head);
		linear_version = (LinearLayout) mRelative_title
				.findViewById(R.id.linear_version);
		mAuthor = (TextView) mRelative_title
				.findViewById(R.id.text_comment_author);
		mVersion = (TextView) mRelative_title
				.findViewById(R.id.text_version);
		mContent = (TextView) mRelative_title.findViewById(R.id.text_content);
		mDate = (TextView) mRelative_title.findViewById(R.id.text_date);
		mInfo_num = (TextView) mRelative_title.findViewById(R.id.text_info_num);
		check_like = (CheckBox) mRelative_title.findViewById(R.id.checkbox_like);
		check_up = (CheckBox) mRelative_title.findViewById(R.id.checkbox_up);

		getListView().setDivider(getResources().getDrawable(R.drawable.list_line));
		new DensityUtil(this);
		getListView().setDividerHeight(DensityUtil.dip2px(1f));
		getListView().setFooterDividersEnabled(false);
		// The header is added before setAdapter, which is the order older ListView versions
		// require.
		getListView().addHeaderView(mRelative_title);

		comments = new ArrayList<CommentReply>();
		mAdapter = new CommentDetailAdapter(getApplicationContext(), comments);
		getListView().setAdapter(mAdapter);
		changeLoadingViewState(false);
		button_reply = (Button) findViewById(R.id.button_add_comment_reply);
		button_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// comment is only assigned after the detail request succeeds, so tapping reply
				// before then does nothing.
				if (comment == null) {
					return;
				}
				PopCommentReply commentReply = new PopCommentReply(
						CommentDetailActivity.this, comment.mIndex_id,
						comment_id, type);
				commentReply.setAttribute();
				commentReply.initView();
				commentReply.showAtLocation(mRelative_title, Gravity.BOTTOM, 0,
						0);

			}
		});
	}

	@Override
	public void setupData() {
		super.setupData();

		// A call made while loading, or after the end is reached, does nothing. Both result
		// callbacks clear mIsLoading for the detail request.
		if (mReachEnd || mIsLoading) {
			return;
		}
		mIsLoading = true;
		getListView().performLoading();

		if ("article".equals(type)) {
			RequestInfo request = ApiRequest.getCommentDetail(
					getApplicationContext(), comment_id, "article");
			getCacheManager()
					.register(REQUEST_ID_ARTICLE_COMMENT, request,
							mOnCacheListener);
		} else {
			RequestInfo request = ApiRequest.getCommentDetail(
					getApplicationContext(), comment_id, "app");
			getCacheManager()
					.register(REQUEST_ID_ARTICLE_COMMENT, request,
							mOnCacheListener);

		}
	}

	// 只设置评论头布局的文本图标等等
	private void setCommentData(final ArticleComment comment) {
		// Shows the default head drawable while loading, for an empty URL and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(DisplayImageOptionsHelper
						.getCommonDisplayImageOptions())
				.showStubImage(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).build();

		ImageLoaderHelper.displayImage(comment.mUser_icon, mImage, null,
				options);

		// Version and like fields apply only to non-article comments; for article comments the
		// version row is hidden.
		if ("article".equals(type)) {
			linear_version.setVisibility(View.GONE);
		} else {
			mVersion.setText(comment.mVersion);
			check_like.setChecked("1".equals(comment.mLike));
		}
		mAuthor.setText(StringUtil.isEmpty(comment.mUser_name) ? "游客"
				: comment.mUser_name);
		
		mContent.setText(comment.mContent);
		mDate.setText(comment.mDate);
		mInfo_num.setText(comment.mReply_count);
		check_up.setChecked("1".equals(comment.mFlag_up));
		// An empty up count is shown as "0", and the up-success handler later parses this text as
		// an integer.
		check_up.setText(StringUtil.isEmpty(comment.mUpNum) ? "0"
				: comment.mUpNum);

		// The listener is replaced each time the header is filled, so it always reads the latest
		// comment.
		check_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a "0" flag sends a request, and the checkbox stays unclickable until a
				// success makes it clickable again. Any other flag puts back the stored checked
				// state, undoing the toggle the click just made, and shows a toast.
				if ("0".equals(comment.mFlag_up)) {
					check_up.setClickable(false);
					if ("article".equals(type)) {
						RequestInfo request = ApiRequest.getCommentUp(
								getApplicationContext(), comment_id, "article");
						getCacheManager().register(REQUEST_ID_COMMENT_UP,
								request, mOnCacheListener);
					} else {
						RequestInfo request = ApiRequest.getCommentUp(
								getApplicationContext(), comment_id, "app");
						getCacheManager().register(REQUEST_ID_COMMENT_UP,
								request, mOnCacheListener);
					}
				} else {
					check_up.setChecked("1".equals(comment.mFlag_up));
					Toast.makeText(getApplicationContext(), "已经点过赞",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		button_reply.setText("回复" + comment.mUser_name + ":");
	}

	OnCacheListener mOnCacheListener = new OnCacheListener() {
		public void onCacheSuccess(int cacheId, RequestInfo info,
				Object response) {
			if (cacheId == REQUEST_ID_ARTICLE_COMMENT) {
				// Clearing happens before parsing, so a refresh that fails to parse leaves the
				// list empty, and the full error view is shown.
				if (isClear) {
					comments.clear();
				}

				comment = ApiResponse.getCommentDetial((String) response);

				// 判断评论数据
				if (comment == null) {
					// If nothing has loaded yet, the full error view is shown; otherwise the list
					// is kept and the footer shows the error.
					if (comments.size() == 0) {
						changeErrorViewState(false);
					} else {
						getListView().performLoadError();
					}

					mIsLoading = false;
					return;
				} else {
					changeLoadingViewState(true);
				}
				setCommentData(comment);
				// Replies are appended to whatever is already shown, and a null reply list adds
				// nothing.
				if (comments.size() == 0) {
					if (comment.mCommentReply != null) {
						comments.addAll(comment.mCommentReply);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (comment.mCommentReply != null
							&& comment.mCommentReply.size() > 0) {
						comments.addAll(comment.mCommentReply);
						mAdapter.notifyDataSetChanged();
					}
				}

				// Once mMoreUrl is empty by StringUtil.isEmpty, no more pages are requested and
				// the footer shows the finished state.
				if (StringUtil.isEmpty(mMoreUrl)) {
					mReachEnd = true;
					getListView().performLoadFinish();
				}
				// setClear(false) also sets mReachEnd to true. After any parsed response,
				// setupData therefore returns early until setClear(true) is called.
				setClear(false);
				mIsLoading = false;
			} else if (cacheId == REQUEST_ID_COMMENT_UP) {
				State state = ApiResponse.getState((String) response);
				if (state != null && "success".equals(state.mMsg)) {

					if (comment != null) {
						comment.mFlag_up = "1";
					}
					// Raises the displayed count instead of fetching it again; for example, "12"
					// becomes "13".
					check_up.setText(String.valueOf(Integer.valueOf(check_up
							.getText().toString()) + 1));
					check_up.setClickable(true);
					GlobalUtil.shortToast(getApplicationContext(), "点赞成功");
				}
			}

		}

		public void onCacheFailed(int cacheId, RequestInfo info,
				CacheException e) {
			// Both branches show the footer error. mIsLoading is cleared so that a retry can call
			// setupData again.
			if (cacheId == REQUEST_ID_ARTICLE_COMMENT) {
				if (comments.size() == 0) {
					getListView().performLoadError();
				} else {
					getListView().performLoadError();
				}
				mIsLoading = false;
			} else if (cacheId == REQUEST_ID_COMMENT_UP) {
				GlobalUtil.shortToast(getApplicationContext(), "点赞失败");
			}
		}

	};

	public void setClear(boolean isClear) {
		// Links clearing to reloading: setClear(true) marks the list to be cleared and lifts the
		// end flag, so a following setupData fetches again and replaces the replies.
		mReachEnd = !isClear;
		this.isClear = isClear;
	}

}
