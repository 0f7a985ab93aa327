/*
 * Binds an Ask to a question row: a round avatar, a line naming the asker, the title, an answered
 * marker, the reply count, the time, an optional question image and an icon. setData records the
 * item's title-to-id pair in tags and tags the image view with the same id. It then calls
 * setIcons, which loads the question image and icon only when the id stored for the current title
 * equals that tag. The avatar uses image options that show the head drawable while loading, for an
 * empty URI and on failure. The other two images use the default icon drawable in those cases.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqucn.market.model.Ask;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.CircleImageView;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class QuestionItemView extends BaseIconItemView {

	private TextView mTitleTextView;

	private TextView mTimeTextView;

	private TextView mPhoneTextView;

	private CircleImageView mImage_head;

	private ImageView mImageView;
	
	private ImageView mIconView;

	private TextView mCommentTextView;
	
	private TextView mReplycountTextView;

	/**
	 * Keys are question titles and values are ask ids, in insertion order. Two asks with the same
	 * title share one entry, and the id bound later replaces the earlier one.
	 */
	private Map<String, String> tags = new LinkedHashMap<String, String>();

	private Ask mItem;

	/**
	 * The constructor's context, used to load the answered drawable.
	 */
	private Context mContext;

	public QuestionItemView(Context context) {
		super(context);
		mContext = context;
		initArticleItemView();

	}

	private void initArticleItemView() {
		LayoutInflater.from(getContext()).inflate(R.layout.question_item, this);
		mImage_head = (CircleImageView) findViewById(R.id.imageView_question_head);
		mPhoneTextView = (TextView) findViewById(R.id.txt_user_phone);
		mTitleTextView = (TextView) findViewById(R.id.txt_question);
		mImageView = (ImageView) findViewById(R.id.image_question);
		mIconView = (ImageView) findViewById(R.id.qusetion_icon);
		mCommentTextView = (TextView) findViewById(R.id.txt_question_comment);
		mReplycountTextView = (TextView) findViewById(R.id.txt_question_replycount);
		mTimeTextView = (TextView) findViewById(R.id.txt_question_time);
	}

	public void setData(int position, Ask mask,
			Drawable defaultIcon, ImageCache.OnIconLoadCompleteListener iconListener) {
		mItem = mask;
		// The tag and the map entry are both set from this ask just before setIcons compares them.
		mImageView.setTag(mItem.mAsk_id);
		tags.put(mItem.mAsktitle, mItem.mAsk_id);
		// A fixed fallback name is used when mUser_name is empty, followed by a fixed phrase.
		ViewUtil.setText(
				mPhoneTextView,
				(StringUtil.isEmpty(mItem.mUser_name) ? "游客" : mItem.mUser_name)
						+ "向你求助");
		ViewUtil.setText(mTitleTextView, mItem.mAsktitle);
		// Only a flag equal to "1" shows the answered text with its drawable on the left. Any
		// other value clears both, so a recycled row does not keep the previous item's marker.
		if (mItem.mFlag.equals("1")) {
			ViewUtil.setText(mCommentTextView, "我已回答");
			Drawable d = mContext.getResources().getDrawable(R.drawable.app_add_comment_like);
			// setCompoundDrawables draws nothing useful without bounds, so the bounds are set to
			// the drawable's minimum size.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			mCommentTextView.setCompoundDrawables(d, null, null, null);
		} else {
			ViewUtil.setText(mCommentTextView, "");
			mCommentTextView.setCompoundDrawables(null, null, null, null);
		}
		ViewUtil.setText(mReplycountTextView, mItem.mReplycount);
		ViewUtil.setText(mTimeTextView, mItem.mAskTime);
		// cloneFrom keeps the shared common options and overrides only the three placeholder
		// images.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(
				DisplayImageOptionsHelper.getCommonDisplayImageOptions())
				.showStubImage(R.drawable.head) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.head) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.head) // 设置图片加载/解码过程中错误时候显示的图片
				.build();
		ImageLoaderHelper.displayImage(mItem.mUser_icon, mImage_head,
				null, options);
		setIcons(mItem.mAsk_id, iconListener);
	}

	/**
	 * Images load only when tags holds, for the current title, the id set as the image view's tag.
	 * For example, binding title "A" with id "7" sets both to "7", so they match. Neither
	 * parameter affects the check.
	 */
	public void setIcons(String tag, ImageCache.OnIconLoadCompleteListener iconListener) {
		if (tags.get(mItem.mAsktitle).equals((String) mImageView.getTag())) {
			setImagview();
		}
	}

	private void setImagview() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(
				DisplayImageOptionsHelper.getCommonDisplayImageOptions())
				.showStubImage(R.drawable.ic_icon_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_icon_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_icon_default) // 设置图片加载/解码过程中错误时候显示的图片
				.build();
		// The image view is hidden when there is no image URL, so the row collapses; otherwise the
		// image is loaded and shown.
		if (StringUtil.isEmpty(mItem.mImage)) {
			mImageView.setVisibility(View.GONE);
		} else {
			ImageLoaderHelper.displayImage(mItem.mImage,
					mImageView, null, options);
			mImageView.setVisibility(View.VISIBLE);
		}
		// The icon is always requested; an empty URI falls back to the default drawable through
		// the options.
		ImageLoaderHelper.displayImage(mItem.mIcon, mIconView,
				null, options);
	}
}
