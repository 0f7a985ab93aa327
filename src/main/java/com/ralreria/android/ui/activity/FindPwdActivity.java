/*
 * Handles a forgotten password: the user enters a phone number and the button registers a
 * send-password request with the cache manager. The anonymous listener in mOnCacheListener handles
 * only REQUEST_ID_SEND_PWD, turning the server's message into a toast and closing the screen once
 * the password was sent.
 */
package com.ralreria.android.ui.activity;

import android.liqucn.market.model.State;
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

public class FindPwdActivity extends BaseActivity{
    
    private Button btn_confirm;
    private EditText edit_phone;
    /**
     * The only request this screen sends; both callbacks switch on it.
     */
    private final int REQUEST_ID_SEND_PWD = 1;
    
    /**
     * Results for any other request id hit the default cases and are ignored; a network failure
     * shows a retry message instead.
     */
    private OnCacheListener mOnCacheListener = new OnCacheListener() {
        
        @Override
        public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
            switch (requestId) {
                case REQUEST_ID_SEND_PWD:
                    State data = ApiResponse.getState((String)response);
                    // A null parsed state shows no toast and leaves the screen open.
                    if (data != null) {
                        // Message "success" means the password was sent to the phone, "false"
                        // means the number is not registered, and anything else is an unknown
                        // error.
                        if ("success".equals(data.mMsg)) {
                            GlobalUtil.shortToast(getApplicationContext(), "密码已发的到您手机上，注意查收");
                            finish();
                        } else if ("false".equals(data.mMsg)) {
                            GlobalUtil.shortToast(getApplicationContext(), "手机号未注册");
                        } else {
                            GlobalUtil.shortToast(getApplicationContext(), "未知错误");
                        }
                    }
                    break;
                    
                default:
                    break;
            }
        }
        
        @Override
        public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
            switch (requestId) {
                case REQUEST_ID_SEND_PWD:
                    GlobalUtil.shortToast(getApplicationContext(), "网络异常，请稍后重试");
                    break;

                default:
                    break;
            }
        }
    };
    
    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        getActivityHelper().setTitleBarBackButton();
        getActivityHelper().setTitleBarTitle("忘记密码");
        initView();
    }

    private void initView() {
        edit_phone = (EditText) findViewById(R.id.edit_findpwd_phone);
        btn_confirm = (Button) findViewById(R.id.button_findpwd_confirm);
        
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String phone = edit_phone.getText().toString();
                // Only emptiness is checked, not the format of the number; an empty field sends
                // nothing and shows no message.
                if (StringUtil.isNotEmpty(phone)) {
                    RequestInfo requestInfo = ApiRequest.getSendPwdRequest(getApplicationContext(), phone);
                    // The listener is passed explicitly because the activity itself does not
                    // implement OnCacheListener.
                    CacheManager.getInstance(getApplicationContext()).register(REQUEST_ID_SEND_PWD, requestInfo,
                            FindPwdActivity.this.mOnCacheListener);
                }
            }
        });
    }

}
