/*
 * Lets the user change their nickname. A confirm click reads the text field and, when it is
 * non-empty, registers a user-edit request with the cache manager, using this activity as the
 * listener. When the response state message is "success", the new name is stored under the
 * "user_name" preference and the screen closes. Any other response or a failed request shows a
 * toast and keeps the screen open.
 */
package com.ralreria.android.ui.activity;

import android.liqucn.market.model.State;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.util.GlobalUtil;

/**
 * 修改昵称
 */
public class ChangeNameActivity extends BaseActivity implements OnCacheListener {
	private Button btn_confirm;
	private EditText edit_name;
	private int REQUEST_ID_RESET_ICON = 1;
	private String name;

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		getActivityHelper().setTitleBarBackButton();
		getActivityHelper().setTitleBarTitle("修改昵称");
		initView();
	}

	private void initView() {
		btn_confirm = (Button) findViewById(R.id.button_change_name_confirm);
		edit_name = (EditText) findViewById(R.id.edit_change_name);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is kept in a field so that onCacheSuccess can save the text that was
				// sent rather than reread the edit box.
				name = edit_name.getText().toString();
				// Empty input sends nothing and shows no message.
				if (StringUtil.isNotEmpty(name)) {
					// Only the nickname argument is given, and the other four are passed as null.
					RequestInfo mRequestInfo = ApiRequest
							.getUserEditRequest(getApplicationContext(),
									null, name, null, null, null);
					CacheManager.getInstance(getApplicationContext()).register(
							REQUEST_ID_RESET_ICON, mRequestInfo,
							ChangeNameActivity.this);
				}
			}
		}

		);
	}

	@Override
	public void onCacheFailed(int requestId, RequestInfo requestInfo,
			CacheException error) {
		GlobalUtil.shortToast(getApplicationContext(), "网络请求异常");
	}

	@Override
	public void onCacheSuccess(int requestId, RequestInfo requestInfo,
			Object response) {
		// The response is treated as a String, and a null state counts as failure.
		State state = ApiResponse.getState((String) response);
		if (state != null && "success".equals(state.mMsg)) {
			PreferenceManager.getInstance(getApplicationContext())
					.putSharedString("user_name", name);
			GlobalUtil.shortToast(getApplicationContext(), "修改成功");
			finish();
		} else {
			GlobalUtil.shortToast(getApplicationContext(), "修改失败");
		}
	}
}
