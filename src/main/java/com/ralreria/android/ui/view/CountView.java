/*
 * Shows a small count badge: a white, centred, 12dp number on a badge background. It starts hidden
 * and fades in over 200 ms each time show is called.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.ralreria.android.R;

public class CountView extends TextView {

	private Animation mAnim;
	private int mNum;

	public CountView(Context context) {
		super(context);
		initCountView();
	}

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCountView();
	}

	public CountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCountView();
	}

	private void initCountView() {
		mAnim = new AlphaAnimation(0, 1);
		mAnim.setDuration(200);

		setBackgroundResource(R.drawable.tab_count_bg);
		setTextColor(getResources().getColor(android.R.color.white));
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		setGravity(Gravity.CENTER);

		// Starts GONE, so the badge takes no layout space until show is called.
		hide();
	}

	public void setNum(int num) {
		mNum = num;
		// The text is updated even while hidden, so a later show displays the latest number.
		setText(String.valueOf(mNum));
	}

	public int getNum() {
		return mNum;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Replays the fade from fully transparent on every call, even if the badge is already
		// visible.
		startAnimation(mAnim);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public boolean isHide() {
		return getVisibility() == View.GONE;
	}

}
