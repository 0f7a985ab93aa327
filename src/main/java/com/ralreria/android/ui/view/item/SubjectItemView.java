/*
 * Shows a subject as a full-width image, a title and a count. The image width is worked out once
 * at construction from the screen width minus padding. On each setData, if ImageCache returns a
 * drawable, the image view is sized to that width with its height scaled to keep the drawable's
 * aspect ratio. Otherwise the image is cleared, and the listener passed to ImageCache.get is left
 * to report completion.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.Subject;
import android.liqucn.util.DeviceUtil;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;

public class SubjectItemView extends RelativeLayout {

	private ImageView mIconImageView;

	private TextView mTitleTextView;

	private TextView mNumTextView;

	private int mImageWidth;

	public SubjectItemView(Context context) {
		super(context);
		initSubjectItemView();
	}

	private void initSubjectItemView() {
		LayoutInflater.from(getContext()).inflate(R.layout.subject_item, this);
		mIconImageView = (ImageView) findViewById(R.id.icon);
		mTitleTextView = (TextView) findViewById(R.id.title);
		mNumTextView = (TextView) findViewById(R.id.num);

		// For example, a 1080px screen width with 16px padding gives 1080 - 32 = 1048. The value
		// is fixed at construction.
		mImageWidth = DeviceUtil.getScreenWidth(getContext()) - getResources().getDimensionPixelSize(R.dimen.list_padding) * 2;
	}

	public void setData(Subject item, ImageCache.OnIconLoadCompleteListener iconListener) {
		Drawable d = ImageCache.get(getContext().getApplicationContext(), item.mIconUrl, iconListener, true);
		if (d != null) {
			// Width is divided before multiplying, in float. A 400x200 drawable at width 1048
			// gives 1048 / 400 * 200 = 524.
			int imageHeight = (int) ((float) mImageWidth / d.getIntrinsicWidth() * d.getIntrinsicHeight());
			mIconImageView.setLayoutParams(new RelativeLayout.LayoutParams(mImageWidth, imageHeight));
			mIconImageView.setImageDrawable(d);
		} else {
			// Clearing keeps a recycled row from showing the previous subject's image while this
			// one loads.
			mIconImageView.setImageDrawable(null);
		}

		mTitleTextView.setText(item.mName);
		// The count is turned into a String before display.
		mNumTextView.setText(String.valueOf(item.mNum));
	}
}
