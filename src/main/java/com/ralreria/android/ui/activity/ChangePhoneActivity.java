/*
 * Lets the user change the phone model stored for their account: the confirm button sends the
 * typed model in a user-edit request through the shared cache manager, with this activity as the
 * listener. The typed text is kept in a field so the success callback can save that same value in
 * shared preferences under the key "model" before closing the screen.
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

public class ChangePhoneActivity extends BaseActivity implements OnCacheListener{

    private Button btn_confirm;
    private EditText edit_newphone;
    /**
     * Request id handed to the cache manager; the callbacks below never check it, so every result
     * delivered to this listener is treated as the model update.
     */
    private int REQUEST_ID_RESET_MODEl = 1;
    private String phone_model;
    
    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        getActivityHelper().setTitleBarBackButton();
        getActivityHelper().setTitleBarTitle("修改手机型号");
        initView();
    }

    private void initView() {
        
        edit_newphone = (EditText) findViewById(R.id.edit_change_phone);
        btn_confirm = (Button) findViewById(R.id.button_change_next);
        
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Stored before sending because onCacheSuccess reads it later; a second click
                // overwrites it, so the saved value is the text from the latest click.
                phone_model = edit_newphone.getText().toString();
                // Empty input sends nothing and shows no message.
                if (StringUtil.isNotEmpty(phone_model)) {
                    // Only the phone model argument is filled; the other four fields are passed as
                    // null.
                    RequestInfo requestInfo = ApiRequest.getUserEditRequest(
                            getApplicationContext(), null, null, phone_model, null, null);
                    CacheManager.getInstance(getApplicationContext()).register(
                            REQUEST_ID_RESET_MODEl, requestInfo,
                            ChangePhoneActivity.this);
                }
            }
        });
    }
    
    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo,
            CacheException error) {
        GlobalUtil.shortToast(getApplicationContext(), "网络请求异常");
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo,
            Object response) {
        // Only a parsed state whose message is exactly "success" counts; a null state or any other
        // message shows the failure toast and keeps the screen open.
        State state = ApiResponse.getState((String)response);
        if (state != null && "success".equals(state.mMsg)) {
            GlobalUtil.shortToast(getApplicationContext(), "修改成功");
            PreferenceManager.getInstance(getApplicationContext()).putSharedString("model", phone_model);
            finish();
        } else {
            GlobalUtil.shortToast(getApplicationContext(), "修改失败");
        }
    }
}
