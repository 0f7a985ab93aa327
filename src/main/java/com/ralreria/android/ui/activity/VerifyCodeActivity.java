/*
 * Second step of the phone flow: receives the phone number and REGISTER/BIND mode from
 * UserRegisterActivity, checks the typed code against the one stored in shared preferences under
 * "code", and sends either a register or a bind request with the chosen password. A
 * java.util.Timer posts a message to mHandler once a second, and the handler counts the resend
 * button down from 60 and re-enables it at the end. All three request types share one listener
 * that tells them apart by id. A successful register or bind stores the phone, clears the stored
 * code and closes the screen.
 */
package com.ralreria.android.ui.activity;

import android.graphics.Color;
import android.liqu.market.model.UserState;
import android.liqucn.market.model.State;
import android.liqucn.market.model.UserInfo;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener{

	private EditText edit_code,edit_pwd;
	
	private Button  btn_code, btn_confirm;
	
	private TextView text_phone;
	
	private String phone = null;
	
	/**
	 * Any value other than REGISTER is treated as binding throughout this screen.
	 */
	private int type;
	
	/**
	 * These ids only need to be distinct within this activity, since the shared listener switches
	 * on them.
	 */
	private final int REQUEST_ID_ADD_USER = 1;
	private final int REQUEST_ID_BIND_PHONE = 2;
	private final int REQUEST_ID_SEND_CODE = 3;
	
	protected int getStatusBarColor(){
		return getResources().getColor(R.color.default_background);
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_verifycode);
		type = this.getIntent().getExtras().getInt(UserRegisterActivity.TYPE);
		getActivityHelper().setTitleBarBackButton();
		if (type == UserRegisterActivity.REGISTER) {
			getActivityHelper().setTitleBarTitle("使用手机号注册");
		}else{
			getActivityHelper().setTitleBarTitle("绑定手机号");
		}
		
		phone = this.getIntent().getExtras().getString("phone");
		initView();
		// Starts the first countdown; timer is already non-null here, so no new code is requested,
		// the previous screen having just sent one.
		setRepeatCode();
	}
	private void initView(){
		text_phone = (TextView) findViewById(R.id.textview_verify_phone);
		text_phone.setText("验证手机："+phone);
		btn_code = (Button) findViewById(R.id.button_repeat_code);
		btn_confirm = (Button) findViewById(R.id.button_register_confirm);
		edit_code = (EditText) findViewById(R.id.edit_register_code);
		edit_pwd = (EditText) findViewById(R.id.edit_register_pwd);
		btn_confirm.setOnClickListener(this);
		btn_code.setOnClickListener(this);
	}
	
	/**
	 * Non-null while a countdown may run; the handler sets it to null after cancelling, and
	 * setRepeatCode reads null as the signal to request a new code.
	 */
	private Timer timer = new Timer();
	/**
	 * Seconds shown on the button: the first tick shows 60s and ticks continue down to 0s; on that
	 * 61st tick time drops to -1, so the button gets the resend label, is re-enabled and time goes
	 * back to 60.
	 */
	private int time = 60;
	
	// Counts down once per tick; re-enables the resend button when the countdown runs out
	Handler mHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is posted, by the TimerTask, so the views are updated on the
			// handler's thread rather than on the timer thread.
			if (msg.what == 1) {
				btn_code.setText("剩余"+time+"s");
				btn_code.setTextColor(Color.GRAY);
				btn_code.setEnabled(false);
				time--;
				if(time < 0) {
					btn_code.setText("重发验证码");
					btn_code.setTextColor(getResources().getColor(R.color.colorPrimary));
					time = 60;
					btn_code.setEnabled(true);
					// A cancelled Timer cannot be scheduled again, so it is dropped and the next
					// setRepeatCode creates a fresh one.
					timer.cancel();
					timer = null;
				}
			}
		}
	};
	
	private void setRepeatCode() {
		// A new task on each call, since a TimerTask can be scheduled only once.
		TimerTask timerTask = new TimerTask() {  
	        @Override  
	        public void run() {  
	        	mHandler.sendEmptyMessage(1);
	        }  
	    };
	    
	    // A null timer means a previous countdown finished, so a new code is requested
	    if (timer == null) {
	    	timer = new Timer();
	    	RequestInfo request = ApiRequest.getSendCodeRequest(getApplicationContext(), phone);
			CacheManager.getInstance(this).register(REQUEST_ID_SEND_CODE, request, mOnCacheListener);
		}
	    // First tick after 50 ms, then one every second.
	    timer.schedule(timerTask, 50, 1000);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_repeat_code:
			// The handler keeps this button disabled during a countdown and re-enables it only
			// after clearing timer, so a click here requests a fresh code.
			setRepeatCode();
			break;
		case R.id.button_register_confirm:
			// Defaults to an empty string; since the typed code must be non-empty, a missing
			// stored code never matches.
			String local_code = PreferenceManager.getInstance(getApplicationContext()).getSharedString("code", "");
			String code = edit_code.getText().toString();
			if (StringUtil.isNotEmpty(code) && local_code.equals(code)) {
				String pwd = edit_pwd.getText().toString();
				if (StringUtil.isNotEmpty(pwd)) {
					RequestInfo request = null;
					if (type == UserRegisterActivity.REGISTER) {
						request = ApiRequest.getRegisterRequest(getApplicationContext(), phone, pwd);
						CacheManager.getInstance(this).register(REQUEST_ID_ADD_USER, request, mOnCacheListener);
					}else{
						request = ApiRequest.getBindPhoneRequest(getApplicationContext(), phone, pwd);
						CacheManager.getInstance(this).register(REQUEST_ID_BIND_PHONE, request, mOnCacheListener);
					}
					
				}else {
					GlobalUtil.shortToast(getApplicationContext(), "请设置密码");
				}
			}else {
				GlobalUtil.shortToast(getApplicationContext(), "验证码不正确");
			}
			break;
		default:
			break;
		}
	}
	
	private OnCacheListener mOnCacheListener = new OnCacheListener() {
		
		@Override
		public void onCacheSuccess(int id, RequestInfo request, Object result) {
			if (id == REQUEST_ID_ADD_USER) {
				UserInfo state = ApiResponse.getUserInfo((String)result);
				if (state != null) {
					if ("success".equals(state.mMsg)) {
						// Marks the user as logged in with the returned id, and clearing "code"
						// stops the same code from passing another confirm.
						PreferenceManager.getInstance(getApplicationContext()).putSharedString("user_id", state.mUser_id);
						PreferenceManager.getInstance(getApplicationContext()).putSharedString("phone", phone);
						PreferenceManager.getInstance(getApplicationContext()).putSharedBoolean("login", true);
						PreferenceManager.getInstance(getApplicationContext()).putSharedString("code", "");
						VerifyCodeActivity.this.finish();
					}else {
						GlobalUtil.shortToast(getApplicationContext(), "未知错误");
					}
				}
			}else if (id == REQUEST_ID_BIND_PHONE) {
				State state = ApiResponse.getState((String)result);
				if (state != null) {
					if ("success".equals(state.mMsg)) {
						// Binding only updates the stored phone and leaves login state and user id
						// as they were.
						PreferenceManager.getInstance(getApplicationContext()).putSharedString("phone", phone);
						PreferenceManager.getInstance(getApplicationContext()).putSharedString("code", "");
						VerifyCodeActivity.this.finish();
					}else {
						GlobalUtil.shortToast(getApplicationContext(), "未知错误");
					}
				}
			}else if (id == REQUEST_ID_SEND_CODE) {
				UserState state = ApiResponse.getCode((String)result);
				if (state != null) {
					if ("success".equals(state.mMsg)) {
						// A resend replaces the stored code, so only the newest code passes the
						// confirm check.
						PreferenceManager.getInstance(getApplicationContext()).putSharedString("code", state.mData);
					}
				}
			}
		}
		
		@Override
		public void onCacheFailed(int id, RequestInfo request, CacheException exception) {
			// Only a failed register shows a toast; failed bind and send-code requests are not
			// reported.
			if (id == REQUEST_ID_ADD_USER) {
				GlobalUtil.shortToast(getApplicationContext(), "网络异常，请稍后重试");
			}
		}
	};
	
	
}
