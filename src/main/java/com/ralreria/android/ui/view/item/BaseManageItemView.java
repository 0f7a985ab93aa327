/*
 * Base for management list rows. setupViews collects the icon, title, size, version and date
 * views, and the changeButtonStyleTo methods restyle an action button. Each style method sets a
 * background drawable together with its matching text colour, so switching styles on a recycled
 * row replaces both.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreria.android.R;

public class BaseManageItemView extends RelativeLayout {

	public BaseManageItemView(Context context) {
		super(context);
	}

	protected ImageView mIconImageView;
	protected TextView mTitleTextView;
	protected TextView mSizeTextView;
	protected TextView mVersionTextView;
	protected TextView mDateTextView;

	/**
	 * Subclasses must inflate a layout defining these ids before calling this; otherwise the
	 * fields stay null.
	 */
	protected void setupViews() {
		mIconImageView = (ImageView)findViewById(R.id.icon);
		mTitleTextView = (TextView)findViewById(R.id.title);
		mSizeTextView = (TextView)findViewById(R.id.size);
		mVersionTextView = (TextView)findViewById(R.id.version);
		mDateTextView = (TextView)findViewById(R.id.date);
	}
	protected void changeButtonStyleToCancel(Button button) {
		button.setBackgroundResource(R.drawable.list_btn_cancel);
		button.setTextColor( getResources().getColor( R.color.list_btn_cancel_text ) );
	}
	
	protected void changeButtonStyleToNormal(Button button) {
		button.setBackgroundResource(R.drawable.list_btn_normal);
		button.setTextColor( getResources().getColor(R.color.colorPrimary));
	}
	
	protected void changeButtonStyleToImport(Button button) {
		button.setBackgroundResource(R.drawable.list_btn_import);
		button.setTextColor( getResources().getColor(R.color.colorImport));
	}
	
	/**
	 * Reads the colour through getContext().getResources(), which gives the same Resources as
	 * getResources() in the other style methods.
	 */
	protected void changeButtonStyleToLaunch(Button button) {
		button.setBackgroundResource(R.drawable.list_btn_launch);
		button.setTextColor( getContext().getResources().getColor(R.color.colorLaunch));
	}
}
