/*
 * Binds one App model into a list row built on BaseAppItemView's shared layout. setData first
 * hides all tag views and then fills the rating, icon, title, version and badge views. It
 * decorates the rank for ranked list types, attaches the download button through setButton and
 * sets the size text. Finally it shows either the summary or up to three clickable tags.
 * setImageTag and setShowSummary only affect setData calls made after them.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqu.market.model.AppTag;
import android.liqu.market.model.IItem;
import android.liqu.market.util.ApkUtil;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.view.View;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.ui.activity.AppListActivity;
import com.ralreria.android.ui.view.MyRatingBar;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class AppItemView extends BaseAppItemView {

	private TextView mSummaryTextView;
	private App mItem;
	private View mGuanfangView, mWangyouView;
	private PackageInfos mPackageInfos;
	private Context mContext;
	private BaseAdapter<IItem> mAdapter;
	private TextView mVersionText;
	/**
	 * Rebuilt on every setTagView call from the three tag ids, whereas setView works through the
	 * base class's tag1_text to tag3_text fields.
	 */
	private TextView [] mTagTextViewArray = null;
	private  TextView mRankTextView;
    private MyRatingBar mRatingBar;
	/** 是否显示摘要 */
	private boolean mShowSummary = true;
	/**
	 * Passed to Picasso as the request tag, so icon loads from rows that share it can be paused or
	 * cancelled together; it is null until setImageTag is called.
	 */
	private Context imageTag;
	public AppItemView(Context context, BaseAdapter<IItem> adapter) {
		super(context, adapter);
		mContext = context;
		mAdapter = adapter;
		initAppItemView();
	}
	
	private void initAppItemView() {
		setupViews(R.layout.app_item);
		mVersionText = (TextView)findViewById(R.id.version_text);
		mSummaryTextView = (TextView)findViewById(R.id.summary);
		mGuanfangView = findViewById(R.id.guanfang_image);
		mWangyouView = findViewById(R.id.wangyou_image);
		mRankTextView = (TextView)findViewById(R.id.rank_text);
		mRatingBar = (MyRatingBar)findViewById(R.id.myRatingBar);
	}
	
	public void setShowSummary(boolean showSummary) {
		mShowSummary = showSummary;
	}

	public void setCheckedItem(Map<String,IItem> itemsSet){
	}

	public void setImageTag(Context context){
		imageTag = context;
	}
	/**
	 * 
	 * @param item
	 * @param type 列表类型,0:默认,1:排序类,前三位特殊效果,2:不显示下载按钮,3:排序类,前三位特殊效果,其余显示名次
     */
	public void setData(int position, App item, Drawable defaultIcon, final ImageCache.OnIconLoadCompleteListener listener, int type) {
		// Hidden up front because setTagView only ever makes tag views visible, so a recycled row
		// would otherwise keep the previous app's tags.
		mItem = item;
        tag_root.setVisibility(View.GONE);
        tag1_text.setVisibility(View.GONE);
        tag2_text.setVisibility(View.GONE);
        tag3_text.setVisibility(View.GONE);

		if (!StringUtil.isEmpty(item.mHot)) {
			// mHot is a percentage string cut at the '%' sign and scaled by 0.05 onto a five-star
			// bar: "80%" gives 80 × 0.05 = 4.0 stars. An empty value falls back to 3 stars.
			mRatingBar.setRating(Float.parseFloat(item.mHot.substring(0, item.mHot.indexOf("%"))) * 0.05f);
		} else {
			mRatingBar.setRating( Float.parseFloat( String.valueOf( 3.0 ) ) );
		}

		if (!StringUtil.isEmpty(mItem.mIconUrl)) {
			// Loaded asynchronously by Picasso under imageTag; no request is made when the URL is
			// empty.
			Picasso.with(mContext).load(mItem.mIconUrl).tag(imageTag).into(mIconImageView);
		}
		mTitleTextView.setText(mItem.mName != null ? mItem.mName : "");

		
		mVersionText.setText(mItem.mVersionName != null ? mItem.mVersionName : "");
		
		ViewUtil.setViewVisibility(mGuanfangView, mItem.mIsGuanfang ? View.VISIBLE : View.GONE);
		ViewUtil.setViewVisibility(mWangyouView, mItem.mIsWangyou ? View.VISIBLE : View.GONE);
		// The version code of the installed copy of this package is computed once and passed to
		// both setButton and setSizeView. setSizeView treats zero or less as not installed.
		int versionCode = ApkUtil.getVersionCode(getContext(), mItem.mPackageName);
		
		if(type == 0){
			;
		}else if (type == 1 || type == 3){

				// Types 1 and 3 mark positions 0 to 2 with medal drawables and no text. From
				// position 3 on, type 3 shows the 1-based rank (position 4 shows "5"). Type 1
				// makes the rank view INVISIBLE instead, so the row keeps its spacing.
				if (position == 0) {
					mRankTextView.setBackgroundResource(R.drawable.num_1);
					mRankTextView.setText("");
					ViewUtil.setViewVisibility(mRankTextView, View.VISIBLE);
				} else if (position == 1) {
					mRankTextView.setBackgroundResource(R.drawable.num_2);
					mRankTextView.setText("");
					ViewUtil.setViewVisibility(mRankTextView, View.VISIBLE);
				} else if (position == 2) {
					mRankTextView.setBackgroundResource(R.drawable.num_3);
					mRankTextView.setText("");
					ViewUtil.setViewVisibility(mRankTextView, View.VISIBLE);
				} else {
					if(type == 3) {
						mRankTextView.setTextColor(getResources().getColor(R.color.rank_num_text));
						mRankTextView.setBackgroundResource(R.drawable.rank_num_bg);
						mRankTextView.setText(String.valueOf(position + 1));
						ViewUtil.setViewVisibility(mRankTextView, View.VISIBLE);
					}else{
						ViewUtil.setViewVisibility(mRankTextView, View.INVISIBLE);
					}
				}
			ViewUtil.setViewVisibility(mDownloadTextView, View.VISIBLE);
			mDownloadTextView.setTextColor(getResources().getColor(R.color.tab_home_text_checked));
		}
		// Must be fetched before setButton, because setButton reads it back through
		// getPackageInfos().
		mPackageInfos = PackageInfos.getPackageInfo(getContext().getContentResolver(), mItem.mPackageName);
		
		// Type 2 lists skip binding the download button entirely.
		if(type != 2){
			setButton(versionCode, mItem);
		}
		setSizeView(versionCode, item.mAppSizeText);
		
		// A non-empty summary wins over tags; when summaries are off or the summary is empty, the
		// tag row is tried instead.
		if(mShowSummary){
			if (!StringUtil.isEmpty(item.mSummary)) {
				mSummaryTextView.setText(item.mSummary);
				mSummaryTextView.setVisibility(View.VISIBLE);
				//标签隐藏
				tag_root.setVisibility(View.GONE);
			} else {
				mSummaryTextView.setVisibility(View.GONE);
				setTagView();
			}
		}else{
			mSummaryTextView.setVisibility(View.GONE);
			setTagView();
		}
	}

    /**
     * Shows up to three tags in order and stops at the first tag with an empty name, so the
     * remaining views stay hidden from the reset in setData. Each click opens AppListActivity for
     * that tag.
     */
    private void setTagView(){
        mTagTextViewArray = new TextView[]{(TextView)findViewById( R.id.tag1_text ), (TextView)findViewById( R.id.tag2_text ), (TextView)findViewById( R.id.tag3_text )};
        if(mItem.mTags != null && !mItem.mTags.isEmpty()){
            tag_root.setVisibility(View.VISIBLE);
            for (int index = 0; index < mItem.mTags.size()&&index<mTagTextViewArray.length; index++) {
                final AppTag tag = mItem.mTags.get(index);
                if(StringUtil.isEmpty( mItem.mTags.get( index ).mName )){
                    break;
                }
                mTagTextViewArray[index].setText(mItem.mTags.get( index ).mName);
                mTagTextViewArray[index].setTag(tag);
                mTagTextViewArray[index].setVisibility(View.VISIBLE);
                mTagTextViewArray[index].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        AppListActivity.launchForTag(mContext, tag);
                    }
                });
            }
        }
    }

    /**
     * Same job as setTagView through the base class tag fields, but without the empty-name check;
     * it fills the first three tags and returns when index reaches 3.
     */
    private void setView(){
		if(mItem.mTags != null && !mItem.mTags.isEmpty()){
            tag_root.setVisibility(View.VISIBLE);
			for (int index = 0; index < mItem.mTags.size(); index++) {
				if(index>2){
					return;
				}
				final AppTag tag = mItem.mTags.get(index);				
				if (index == 0) {
					tag1_text.setText(tag.mName);
					tag1_text.setTag(tag);
					tag1_text.setVisibility(View.VISIBLE);
					tag1_text.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppListActivity.launchForTag(mContext, tag);
						}
					});
				} else if (index == 1) {
					tag2_text.setText(tag.mName);
					tag2_text.setTag(tag);
					tag2_text.setVisibility(View.VISIBLE);
					tag2_text.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppListActivity.launchForTag(mContext, tag);
						}
					});
				} else if (index == 2) {
					tag3_text.setText(tag.mName);
					tag3_text.setTag(tag);
					tag3_text.setVisibility(View.VISIBLE);
					tag3_text.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppListActivity.launchForTag(mContext, tag);
						}
					});
				}
			}
		}
	}

	@Override
	protected PackageInfos getPackageInfos() {
		return mPackageInfos;
	}
}
