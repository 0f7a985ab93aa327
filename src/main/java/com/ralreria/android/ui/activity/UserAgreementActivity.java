/*
 * Shows the user agreement text, parsed from an HTML string resource, in a text view. The back
 * image closes the screen.
 */
package com.ralreria.android.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;

/**
 * 用户协议界面
 */
public class UserAgreementActivity extends BaseActivity {
	// 返回前一页面(x)按钮、内容文本、接受用户协议按钮
	private ImageView back;
	private TextView agreement;
	private TextView agree_button;

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreement);

		// All three views come from activity_useragreement; the agree button is looked up, but no
		// listener is attached to it here.
		back = (ImageView) findViewById(R.id.back_left);
		agreement = (TextView) findViewById(R.id.agreement);
		agree_button = (TextView) findViewById(R.id.agree_button);
		agreement.setText(Html.fromHtml(getResources().getString(
				R.string.yonghuxieyi)));// 将String类型文字去除为html标签格式

		// The back (x) image only finishes the activity, so no result is set for the caller.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
