/*
 * Centered vertical pair of an animated image above a text label, set from the LoadingView
 * styleable or from setters. The animation is started 200 ms after attachment and again whenever
 * the window regains focus, each time only if a drawable is set.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreria.android.R;

public class LoadingView extends LinearLayout {

	private AnimationDrawable mLoadingAnimDrawable;
	private CharSequence mLoadingText;
	private int mDrawablePadding;
	private ImageView mImageView ;
	private TextView mTextView;

	/**
	 * Built without attributes, so there is no drawable, text or gap until the setters are used.
	 */
	public LoadingView(Context context) {
		super(context);
		initLoadingView();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 属性下标：0 图文间距，1 加载动画，2 加载文字
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingView);
		mLoadingText = a.getString(2);
		// A missing drawable leaves this null and the image empty; a present one has to be an
		// AnimationDrawable for the cast.
		mLoadingAnimDrawable = (AnimationDrawable) a.getDrawable(1);
		mDrawablePadding = a.getDimensionPixelSize(0, 0);
		a.recycle();
		
		initLoadingView();
	}

	private void initLoadingView() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		
		mImageView = new ImageView(getContext());
		mImageView.setImageDrawable(mLoadingAnimDrawable);
		addView(mImageView);
		
		mTextView = new TextView(getContext());
		mTextView.setText(mLoadingText);
		mTextView.setTextSize(16);
		mTextView.setTextColor(0xFF666666);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The gap from attribute 0 becomes the text's top margin, separating it from the image
		// above.
		layoutParams.topMargin = mDrawablePadding;
		mTextView.setLayoutParams(layoutParams);
		addView(mTextView);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			if (mLoadingAnimDrawable != null) {
				mLoadingAnimDrawable.start();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mLoadingAnimDrawable != null) {
					mLoadingAnimDrawable.start();
				}
			}
		}, 200);
	}

	/**
	 * The new drawable is not started here; it starts on the next attach or the next window focus
	 * gain.
	 */
	public void setLoadingDrawable(AnimationDrawable loadingDrawable) {
		mLoadingAnimDrawable = loadingDrawable;
		mImageView.setImageDrawable(loadingDrawable);
	}

	public void setLoadingTextColor(int loadingTextColor) {
		mTextView.setTextColor(loadingTextColor);
	}
}
