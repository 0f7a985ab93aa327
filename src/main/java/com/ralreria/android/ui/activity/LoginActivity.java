/*
 * Signs a user in, either with a phone number and password or through a QQ, WeChat or Sina Weibo
 * account. Taps are routed through onClick. A password login builds a request, registers it with
 * CacheManager under REQUEST_ID_USER_LOGIN, and gets its result back asynchronously in
 * mOnCacheListener. There, the server's message code picks a toast, and on success the login flag
 * and user data are saved. Social logins hand off to UMengShare and close the screen once its
 * callback delivers the account values.
 */
package com.ralreria.android.ui.activity;

import android.liqucn.market.model.UserInfo;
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
import com.ralreria.android.ui.fragment.MyManagerFragment;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.ui.popup.UMengShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	private EditText edit_phone;
	private EditText edit_pwd;
	private Button button_login;
	private TextView text_register;
	private TextView text_find_pwd;
	/**
	 * Id attached to the login request; both listener callbacks compare against it to ignore
	 * results for other requests.
	 */
	private final int REQUEST_ID_USER_LOGIN = 1;
	private TextView qq;
	private TextView weixin;
	private TextView sina;

	private UMengShare umeng;

	@Override
	protected int getStatusBarColor()
	{
		return getResources().getColor(R.color.default_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getActivityHelper().setTitleBarBackButton();
		getActivityHelper().setTitleBarTitle("返回");
		// Must run after setContentView, because every findViewById inside it needs the inflated
		// layout.
		initView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with the page-end call in onPause so the analytics library can time each visit to
		// this screen.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	private void initView()
	{
		// Created before any click handler is attached, since the three social login cases call it
		// directly.
		umeng = new UMengShare(this);
		this.edit_phone = (EditText) findViewById(R.id.edit_login_phone);
		this.edit_pwd = (EditText) findViewById(R.id.edit_login_password);
		this.button_login = (Button) findViewById(R.id.btn_login);
		this.text_register = (TextView) findViewById(R.id.textview_user_register);
		this.text_find_pwd = (TextView) findViewById(R.id.textview_find_pwd);
		this.button_login.setOnClickListener(this);
		this.text_register.setOnClickListener(this);
		this.text_find_pwd.setOnClickListener(this);
		this.qq = (TextView) findViewById(R.id.qq_login);
		this.weixin = (TextView) findViewById(R.id.weixin_login);
		this.sina = (TextView) findViewById(R.id.sina_login);
		qq.setOnClickListener(this);
		weixin.setOnClickListener(this);
		sina.setOnClickListener(this);
	}

	/**
	 * Holds the trimmed phone number from the most recent login tap; it is overwritten on each
	 * tap.
	 */
	private String phone = null;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_login:
			phone = edit_phone.getText().toString().trim();
			String password = edit_pwd.getText().toString().trim();
			// Both fields are trimmed before this check, so surrounding spaces never reach the
			// request; a missing value shows a toast instead of sending anything.
			if (StringUtil.isNotEmpty(phone) && StringUtil.isNotEmpty(password))
			{
				RequestInfo requestInfo = ApiRequest.getLoginRequest(getApplicationContext(), phone, password);
				// Registration only queues the request; the result arrives later in onCacheSuccess
				// or onCacheFailed on mOnCacheListener.
				CacheManager.getInstance(this).register(REQUEST_ID_USER_LOGIN, requestInfo, this.mOnCacheListener);
			}
			else
			{
				GlobalUtil.shortToast(this.getApplicationContext(), "用户名或密码不能为空");
			}
			break;
		case R.id.textview_user_register:
			Bundle bundle = new Bundle();
			// Passes type 1 to the registration screen, then finish() removes this screen so Back
			// from registration does not return here.
			bundle.putInt("type", 1);
			GlobalUtil.startActivity(this, UserRegisterActivity.class, bundle);
			finish();
			break;
		case R.id.textview_find_pwd:
			GlobalUtil.startActivity(this, FindPwdActivity.class);
			break;
		case R.id.qq_login:
			MobclickAgent.onEvent(this, "qq_login");

			// The callback stores the platform and the returned key/value map as temporary user
			// info before closing this screen; the same pattern repeats for the other two
			// platforms.
			umeng.mLogin(SHARE_MEDIA.QQ, new UMengShare.UmLogin()
			{
				@Override
				public void onCompletLogin(SHARE_MEDIA share_media, Map<String, String> values)
				{
					MyManagerFragment.saveUserTempInfo(share_media, values);
					finish();
				}
			});
			break;
		case R.id.weixin_login:
			MobclickAgent.onEvent(this, "weixin_login");

			umeng.mLogin(SHARE_MEDIA.WEIXIN, new UMengShare.UmLogin()
			{
				@Override
				public void onCompletLogin(SHARE_MEDIA share_media, Map<String, String> values)
				{
					MyManagerFragment.saveUserTempInfo(share_media, values);
					finish();
				}
			});
			break;
		case R.id.sina_login:
			MobclickAgent.onEvent(this, "sina_login");

			umeng.mLogin(SHARE_MEDIA.SINA, new UMengShare.UmLogin()
			{
				@Override
				public void onCompletLogin(SHARE_MEDIA share_media, Map<String, String> values)
				{
					MyManagerFragment.saveUserTempInfo(share_media, values);
					finish();
				}
			});
			break;
		default:
			break;

		}

	}

	/**
	 * Handles the result of the login request: reports the server's message and
	 * stores the user on success.
	 */
	private OnCacheListener mOnCacheListener = new OnCacheListener()
	{
		@Override
		public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response)
		{
			if (requestId == REQUEST_ID_USER_LOGIN)
			{
				// Assumes the response object is the raw String body; if parsing yields null, no
				// toast is shown at all.
				UserInfo info = ApiResponse.getUserInfo((String) response);
				if (info != null)
				{
					// Dispatches on the server message code. Only "success" writes the "login"
					// preference flag, saves the user and finishes; any unrecognised code falls
					// through to the generic error toast.
					if ("success".equals(info.mMsg))
					{
						GlobalUtil.shortToast(getApplicationContext(), "登录成功");
						PreferenceManager.getInstance(getApplicationContext()).putSharedBoolean("login", true);
						MyManagerFragment.saveUserInfo(info);
						finish();
					}
					else if ("phone_not_exist".equals(info.mMsg))
					{
						GlobalUtil.shortToast(getApplicationContext(), "手机号不存在");
					}
					else if ("password_error".equals(info.mMsg))
					{
						GlobalUtil.shortToast(getApplicationContext(), "密码错误");
					}
					else
					{
						GlobalUtil.shortToast(getApplicationContext(), "未知错误");
					}
				}
			}

		}

		@Override
		public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException cacheException)
		{
			if (requestId == REQUEST_ID_USER_LOGIN)
			{
				// Every failure for this request gets the same network-error toast, whatever the
				// exception carries.
				GlobalUtil.shortToast(getApplicationContext(), "网络异常，请稍后重试");
			}
		}

	};

}
