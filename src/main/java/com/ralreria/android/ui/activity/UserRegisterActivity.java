/*
 * Collects a phone number and asks the server to send a verification code, either to register a
 * new account or to bind a phone to an existing one, depending on the integer passed in the
 * launching intent's extras under TYPE. A click on the register button reads the number into a
 * field and registers a send-code request with CacheManager, and the listener later reads that
 * field back. On a success reply the returned code is stored in shared preferences under "code",
 * and the phone and mode are forwarded to VerifyCodeActivity before this screen closes.
 */
package com.ralreria.android.ui.activity;

import android.liqu.market.model.UserState;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;

public class UserRegisterActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_register;

	private EditText edit_phone;

	private TextView text_login;

	/**
	 * Extras key shared with VerifyCodeActivity for passing the REGISTER or BIND mode.
	 */
	public static final String TYPE = "type";

	private int type;

	public static final int REGISTER = 1;
	public static final int BIND = 2;

	protected int getStatusBarColor(){
		return getResources().getColor(R.color.default_background);
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register);  
		getActivityHelper().setTitleBarBackButton();

		// The launching intent must carry extras, otherwise getExtras() returns null here; any
		// value other than BIND gets the registration title.
		type = this.getIntent().getExtras().getInt(TYPE);
		if (type == BIND) {
			getActivityHelper().setTitleBarTitle("绑定手机号");
		}else {
			getActivityHelper().setTitleBarTitle("使用手机号注册");
		}
		initView();
	}
	private void initView(){
		edit_phone = (EditText) findViewById(R.id.edit_register_phone);
		text_login = (TextView) findViewById(R.id.textview_user_login);
		btn_register = (Button) findViewById(R.id.button_register);
		// In binding mode the link to the login screen is hidden.
		if (type == BIND) {
			text_login.setVisibility(View.GONE);
		}
		text_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
	/**
	 * Set on each register click and read later by the listener, so the number forwarded is the
	 * one last submitted.
	 */
	private String phone = null;
	/**
	 * Tag that CacheManager passes back to the listener, which acts only on this id.
	 */
	private final int REQUEST_ID_SEND_CODE = 1;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_register:
			phone = edit_phone.getText().toString();
			if (StringUtil.isNotEmpty(phone)) {
				RequestInfo request = ApiRequest.getSendCodeRequest(this.getApplicationContext(), phone);
				CacheManager.getInstance(this).register(REQUEST_ID_SEND_CODE, request, mOnCacheListener);
			}else {
				GlobalUtil.shortToast(this.getApplicationContext(), "手机号不能为空");
			}
			break;
		case R.id.textview_user_login:
			GlobalUtil.startActivity(this, LoginActivity.class);
			// Finishing removes this screen, so pressing back from the login screen does not
			// return here.
			this.finish();
			break;

		default:
			break;
		}
	}
	
	private OnCacheListener mOnCacheListener = new OnCacheListener() {
		
		@Override
		public void onCacheSuccess(int id, RequestInfo request, Object result) {
			if (id == REQUEST_ID_SEND_CODE) {
				UserState state = ApiResponse.getCode((String)result);
				// A reply that parses to null shows nothing at all.
				if (state != null) {
					if ("success".equals(state.mMsg)) {
						GlobalUtil.shortToast(getApplicationContext(), "验证码已发送，请注意查收");
						// VerifyCodeActivity compares the user's typed code against this stored
						// value.
						PreferenceManager.getInstance(getApplicationContext()).putSharedString("code", state.mData);
				
						Bundle bundle = new Bundle();
						bundle.putString("phone", phone);
						// Any type other than REGISTER is forwarded as BIND.
						if (type == REGISTER) {
							bundle.putInt(TYPE, REGISTER);
						}else {
							bundle.putInt(TYPE, BIND);
						}
						GlobalUtil.startActivity(UserRegisterActivity.this, VerifyCodeActivity.class, bundle);
						
						UserRegisterActivity.this.finish();
					}else if ("phone_exist".equals(state.mMsg)) {
						GlobalUtil.shortToast(getApplicationContext(), "手机号已存在，请直接登录");
					}else {
						GlobalUtil.shortToast(getApplicationContext(), "未知错误");
					}	
				}
				
				
			}
		}
		
		@Override
		public void onCacheFailed(int id, RequestInfo request, CacheException exception) {
			if (id == REQUEST_ID_SEND_CODE) {
				GlobalUtil.shortToast(getApplicationContext(), "网络异常，请稍后重试");
			}
		}
	};
}
