/*
 * Lists answers with the user's head image, name, text, time and an up-vote checkbox that holds
 * the vote count. Tapping an unvoted answer sends an up-vote request through CacheManager, and the
 * shared fields mVoting and mPostion track that single pending vote. When the reply arrives,
 * mCacheListener either shows a failure toast or adds one to the stored count and marks the answer
 * as voted, then clears CoreConstants.POSTIP and mVoting on every outcome.
 */
package com.ralreria.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.liqu.market.model.States;
import android.liqucn.CoreConstants;
import android.liqucn.market.model.Answer;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.view.CircleImageView;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

@SuppressLint("InflateParams")
public class AnswerAdapter extends BaseAdapter {
	private Context context;
	private List<Answer> answers;
	/**
	 * The only request id the listener handles, since up-votes are the only request sent from this
	 * adapter.
	 */
	private static final int REQUEST_ID_ADD_COMMENT = 1;

	public AnswerAdapter(Context context, List<Answer> answers) {
		super();
		this.context = context;
		this.answers = answers;

	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// mReply_id is a string, and parseLong throws NumberFormatException when it is not a plain
		// decimal number.
		return Long.parseLong(answers.get(position).mReply_id);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and reused; the holder stored in the tag saves repeated
		// findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.answer_item, null);
			holder.image_head = (CircleImageView) convertView.findViewById(R.id.imageView_qus_ask_head);
			holder.phone = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.upnum = (CheckBox) convertView.findViewById(R.id.txt_upnum);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Answer answer = answers.get(position);
		// An empty user name is shown as a fixed guest label.
		ViewUtil.setText(holder.phone, StringUtil.isEmpty(answer.mUser_name) ? "游客" : answer.mUser_name);
		ViewUtil.setText(holder.content, answer.mContent);
		ViewUtil.setText(holder.time, answer.mRTime);
		holder.upnum.setText(answer.mUpNum);
		// The box is checked only when mflag_up is exactly "1"; any other value, including null,
		// leaves it unchecked.
		holder.upnum.setChecked("1".equals(answer.mflag_up) ? true : false);
		holder.upnum.setClickable(true);
		// A new listener is set on every bind, so it captures the answer and position that the
		// reused row now shows.
		holder.upnum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVoting) {
					// A vote is still pending; the tap only resets the checkbox below.
				} else if ("0".equals(answer.mflag_up)) {
					// mVoting stays set until the reply arrives, so a quick double tap cannot send
					// two requests even though the next getView call makes the box clickable again.
					mVoting = true;
					v.setClickable(false);
					// Only one position is stored for all rows, so the reply always updates
					// whichever answer was tapped last, and mVoting keeps that to a single pending
					// vote.
					mPostion=position;
					RequestInfo requestInfo = ApiRequest.getAnswerUpAddRequest(context, answer.mReply_id);
					CacheManager.getInstance(context).register(REQUEST_ID_ADD_COMMENT, requestInfo, mCacheListener);
				}
				else
				{
					Toast.makeText(context, "已经点过赞", Toast.LENGTH_SHORT).show();
				}
				// The tap has already toggled the CheckBox; redrawing every row from the model
				// puts the box back to match mflag_up until a reply confirms the vote.
				notifyDataSetChanged();
			}
		});

		// The default head image is shown while loading, for an empty URL and when loading fails.
		int stubImageRusId = R.drawable.head;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(DisplayImageOptionsHelper.getCommonDisplayImageOptions()).showStubImage(stubImageRusId)
				.showImageForEmptyUri(stubImageRusId).showImageOnFail(stubImageRusId).build();

		ImageLoaderHelper.displayImage(answer.mUser_icon, holder.image_head, null, options);
		return convertView;
	}

	OnCacheListener mCacheListener = new OnCacheListener() {
		@Override
		public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object result) {
			switch (requestId) {
			case REQUEST_ID_ADD_COMMENT:
				States state = ApiResponse.getStates((String) result);
				// Only the message "lose" counts as a rejection; a reply that cannot be parsed
				// into a state falls to the success branch.
				if (state != null && state.getMessage().equals("lose")) {
					GlobalUtil.shortToast(context,"对不起，点赞失败！");
				} else {
					// The count is kept as a string, so it is parsed, incremented and written
					// back; "12" becomes "13". A non-numeric count makes valueOf throw.
					int num=Integer.valueOf(answers.get(mPostion).mUpNum)+1;
					answers.get(mPostion).mUpNum=num+"";
					answers.get(mPostion).mflag_up="1";
					notifyDataSetChanged();
					GlobalUtil.longToast(context,"点赞成功！");
				}
				// Cleared after each reply on both paths, together with mVoting, so the next tap
				// can send a request.
				CoreConstants.POSTIP = "";
				mVoting = false;
				break;
			}
		}

		@Override
		public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException cacheException) {
			switch (requestId) {
			case REQUEST_ID_ADD_COMMENT:
				GlobalUtil.shortToast(context,R.string.comment_toast_send_error);
				CoreConstants.POSTIP = "";
				mVoting = false;
				break;

			}
		}
	};
	/**
	 * Index of the answer whose vote is pending; it is written only when a request is sent.
	 */
	int mPostion;
	boolean mVoting;
	class ViewHolder {
		CircleImageView image_head; // 头像
		TextView phone; // 用户名
		CheckBox upnum; // 点赞数
		TextView content; // 回答
		TextView time; // 时间。。
	}
}
