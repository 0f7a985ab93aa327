/*
 * Changes the account password: the button checks that an old password was entered and that the
 * two new entries are non-empty and equal, then registers a change-password request with the cache
 * manager. Results come back to the anonymous listener held in mOnCacheListener, which reacts only
 * to REQUEST_ID_CHANGE_PWD, maps the server message to a toast, and finishes the activity on
 * success.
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

public class ChangePwdActivity extends BaseActivity{
    
    private Button btn_confirm;
    private EditText edit_old,edit_new,edit_repeat;
    private final int REQUEST_ID_CHANGE_PWD = 1;
    
    /**
     * Kept as a field rather than implemented by the activity, and passed explicitly at
     * registration; results for any other request id fall through the default cases untouched.
     */
    private OnCacheListener mOnCacheListener = new OnCacheListener() {
        
        @Override
        public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
            switch (requestId) {
                case REQUEST_ID_CHANGE_PWD:
                    State data = ApiResponse.getState((String)response);
                    // A null state from the parser produces no toast at all, so the user sees
                    // nothing for an unparseable response.
                    if (data != null) {
                        if ("success".equals(data.mMsg)) {
                            GlobalUtil.shortToast(getApplicationContext(), "密码修改成功");
                            finish();
                        } else if ("false".equals(data.mMsg)) {
                            GlobalUtil.shortToast(getApplicationContext(), "原密码不正确");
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
                case REQUEST_ID_CHANGE_PWD:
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
        setContentView(R.layout.activity_change_pwd);
        getActivityHelper().setTitleBarBackButton();
        getActivityHelper().setTitleBarTitle("修改密码");
        initView();
    }

    private void initView() {
        edit_old = (EditText) findViewById(R.id.edit_old_password);
        edit_new = (EditText) findViewById(R.id.edit_new_password);
        edit_repeat = (EditText) findViewById(R.id.edit_repeat_password);
        btn_confirm = (Button) findViewById(R.id.button_change_password);
        
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String mOld = edit_old.getText().toString();
                String mNew = edit_new.getText().toString();
                String mNew_repeat = edit_repeat.getText().toString();
                // Checks run in order: a missing old password is reported first, and only then are
                // the new entries compared.
                if (StringUtil.isNotEmpty(mOld)) {
                    // Empty new fields and mismatched fields share one message, so leaving both
                    // new fields blank shows the mismatch toast; equals compares exact text, so
                    // "abc" and "abc " count as different.
                    if (StringUtil.isNotEmpty(mNew) && StringUtil.isNotEmpty(mNew_repeat) && mNew.equals(mNew_repeat)) {
                        RequestInfo requestInfo = ApiRequest.getChangePwdRequest(
                                getApplicationContext(), mOld, mNew);
                        CacheManager.getInstance(getApplicationContext()).register(REQUEST_ID_CHANGE_PWD, requestInfo,
                                ChangePwdActivity.this.mOnCacheListener);
                    } else {
                        GlobalUtil.shortToast(getApplicationContext(), "两次密码不一致");
                    }
                } else {
                    GlobalUtil.shortToast(getApplicationContext(), "请输入旧密码");
                }
            }
        });
    }

}
