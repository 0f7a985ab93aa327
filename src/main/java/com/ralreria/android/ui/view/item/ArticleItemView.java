/*
 * Binds one Article into a row showing its title, view or comment count, time, and a strip of up
 * to six related app icons. setData stores the article id both as the icon container's tag and in
 * the tags map under the article title. setIcons loads icons only when those two values match.
 * Icon views are created fresh on each bind and sized from the screen width captured in the
 * constructor.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.Article;
import android.liqucn.util.ViewUtil;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class ArticleItemView extends BaseIconItemView {

	private TextView mTitleTextView;
	private TextView mCommentTextView;
	private TextView mTimeTextView;
	private LinearLayout mLinearIcons;
	private Article mItem;
	private Context context;
	WindowManager wm;
	/**
	 * Maps each bound article title to its id, and entries from earlier binds remain in it.
	 */
	private Map<String, String> tags = new LinkedHashMap<String, String>();
	public ArticleItemView(Context context) {
		super(context);
		initArticleItemView();
		this.context = context;
		wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
	}
	
	private void initArticleItemView() {
		LayoutInflater.from(getContext()).inflate(R.layout.article_item, this);
		mTitleTextView = (TextView)findViewById(R.id.txt_article_title);
		mCommentTextView = (TextView)findViewById(R.id.txt_article_comment);
		mTimeTextView = (TextView)findViewById(R.id.txt_article_time);
		mLinearIcons = (LinearLayout) findViewById( R.id.article_icon );
	}

	public void setData(int position, Article item, Drawable defaultIcon, final ImageCache.OnIconLoadCompleteListener listener) {
		mItem = item;
		mLinearIcons.setTag(item.mArticleId);
		tags.put(item.mArticleTitle, item.mArticleId);
		ViewUtil.setText(mTitleTextView, item.mArticleTitle);
		// A page view count of "0" is treated as absent, and the comment count is shown in its
		// place.
		if(!"0".equals(item.mPageView)) {
			ViewUtil.setText(mCommentTextView, item.mPageView);
		}else {
		ViewUtil.setText(mCommentTextView, item.mCommentcount);
		}
		ViewUtil.setText(mTimeTextView, item.mArticleTime);

		setIcons(mItem.mArticleId, listener );
	}

	int width;


	public void setIcons(String id, ImageCache.OnIconLoadCompleteListener listener) {
		// Clearing first keeps icons from a previously bound article out of a recycled row.
		mLinearIcons.removeAllViews();
		// 仅当图标容器仍对应当前文章时才加载图标,最多6个
		if (tags.get(mItem.mArticleTitle).equals((String) mLinearIcons.getTag())) {
			if (mItem.mApps.size() > 6) {
				addImagview(6);
			} else {
				addImagview(mItem.mApps.size());
			}
		}
	}

	private void setImgLayoutParams(ImageView img) {
		LayoutParams para;
		para = new LayoutParams(0, 0);
		// Each icon is a square one eighteenth of the screen width. On a 1080-pixel-wide screen
		// that is 60 × 60 pixels, with 10 pixels of margin on each side.
		para.width = width / 18;
		para.height = para.width;
		para.leftMargin = 10;
		para.rightMargin = 10;
		img.setLayoutParams(para);
		img.setScaleType( ImageView.ScaleType.CENTER_CROP);
	}

	private void addImagview(int num) {
		ImageView img = null;
		// The default icon covers loading, empty URLs and failed loads, so every slot shows an
		// image.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom( DisplayImageOptionsHelper.getCommonDisplayImageOptions())
				.showStubImage(R.drawable.ic_icon_default)
				.showImageForEmptyUri(R.drawable.ic_icon_default)
				.showImageOnFail(R.drawable.ic_icon_default)
				.build();
		// num is at most six and never more than mApps.size(), as setIcons ensures, so get(i)
		// stays in range.
		for (int i = 0; i < num; i++) {
			img = new ImageView(context);
			setImgLayoutParams(img);
			ImageLoaderHelper.displayImage( mItem.mApps.get( i ).mAppicon, img, null, options );
			mLinearIcons.addView(img);

		}

	}
}
