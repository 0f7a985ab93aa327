/*
 * Binds a Gift to a row: its icon, title, an end-date label, the remaining percentage as both text
 * and progress bar, and a button whose label depends on whether a code has already been received.
 * The views are looked up once at construction, so setData can be called again on a recycled row
 * and only updates their contents.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.Gift;
import android.liqucn.util.StringUtil;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;

public class GiftItemView extends BaseIconItemView {

	protected ImageView mIconImageView;

	protected TextView mTitleTextView;

	protected TextView mDateTextView;

	protected TextView mDownloadSppedText;

	protected ProgressBar mDownloadProgress;

	protected Button mDownloadButton;

	private Gift mItem;

	public GiftItemView(Context context) {
		super(context);
		initAppItemView();
	}

	private void initAppItemView() {
		LayoutInflater.from(getContext()).inflate(R.layout.gift_item, this);
		mIconImageView = (ImageView) findViewById(R.id.icon);
		mTitleTextView = (TextView) findViewById(R.id.title);
		mDateTextView = (TextView) findViewById(R.id.date);
		mDownloadSppedText = (TextView) findViewById(R.id.download_speed_text);
		mDownloadProgress = (ProgressBar) findViewById(R.id.download_progressbar);
		mDownloadButton = (Button) findViewById(R.id.download_button);
		// A default label; setData also sets the label for every gift.
		mDownloadButton.setText(R.string.gift_btn_get);
	}

	public void setData(Gift gift, Drawable defaultIcon, ImageCache.OnIconLoadCompleteListener iconListener) {
		mItem = gift;

		setIcon(mItem.mIconUrl, mIconImageView, defaultIcon, iconListener);
		mTitleTextView.setText(mItem.mTitle);
		// A fixed label prefix is joined to the raw end-date value with no formatting.
		mDateTextView.setText("截止日期：" + gift.mDateEnd);
		mDownloadSppedText.setText("剩余：" + gift.mPercent+"%");
		// The same mPercent feeds both the text and the bar, so the two always agree; the bar's
		// maximum comes from the layout.
		mDownloadProgress.setProgress(gift.mPercent);
		// A null, empty or whitespace-only code counts as not received, so the button offers the
		// get action. Any other code switches it to the see label.
		if(StringUtil.isEmptyOrWhitespace(gift.mReceivedCode)){
			mDownloadButton.setText(R.string.gift_btn_get);
		}else{
			mDownloadButton.setText(R.string.gift_btn_see);
		}
	}
}
