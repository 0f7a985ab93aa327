/*
 * Splash screen that gates startup on a stored privacy-agreement flag, then initializes the Umeng
 * SDK, reports boot analytics, starts a config fetch and forwards to MainActivity. onCreate either
 * runs initData directly or shows the agreement dialog; agreeing there, or a RESULT_OK return from
 * a screen linked in the dialog, stores the flag and runs initData. initData stamps mEnterTime
 * before posting MSG_SKIP, and the handler uses that stamp to hold the screen for at least
 * MIN_STAY_TIME. The config response is parsed in cacheListener and stored in the application-wide
 * Configs instance, while a failed request is ignored.
 */
package com.ralreria.android.ui.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.liqu.market.model.Config;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.NetworkUtil;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.SafeHandler;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreria.android.Configs;
import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.dialog.AgreementDialog;
import com.ralreria.android.ui.dialog.QMUITouchableSpan;
import com.ralreria.android.ui.util.AnalysisUtil;
import com.ralreria.android.util.GlobalUtil;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Method;

public class WelcomeActivity extends BaseActivity {
    /**
     * Milliseconds counted from mEnterTime; the handler forwards only once strictly more than this
     * has elapsed.
     */
    private static final long MIN_STAY_TIME = 1000;
    // 最小停留时间，调整进入主页
    private static final int MSG_SKIP = 1;
    /**
     * Request id given to CacheManager and matched in cacheListener to recognise the config
     * response.
     */
    private static final int REQUEST_ID_CONFIG = 1;
    /**
     * These request codes must stay distinct, because onRequestPermissionsResult and
     * onActivityResult branch on them.
     */
    private static final int PERMISSION_REQUESTCODE = 0x00000002;
    private static final int INSTALL_PERMISS_CODE = 0x00000003;
    private static final int BACKGROUND_WINDOWS_PERMISS_CODE = 0x00000004;
    private static final int USER_AGREEMENT_AGREE = 0x00000005;//用户协议同意

    /**
     * Wall-clock time of the latest initData call, from which the handler measures the minimum
     * stay.
     */
    private long mEnterTime;
    /**
     * 消息处理Handler
     */
    private SafeHandler mHandler = new SafeHandler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SKIP:
                    // Example: mEnterTime = 5000 and the message is handled at cur = 5300, so 6000
                    // < 5300 is false and it is re-sent with delay 700. Because the test is
                    // strict, a message handled at exactly 6000 is re-sent once more with delay 0
                    // before MainActivity starts.
                    long cur = System.currentTimeMillis();
                    if (mEnterTime + MIN_STAY_TIME < cur) {
                        GlobalUtil.startActivity(WelcomeActivity.this, MainActivity.class);
                        finish();
                    } else {
                        sendEmptyMessageDelayed(MSG_SKIP, mEnterTime + MIN_STAY_TIME - cur);
                    }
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
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_welcome);
        TextView textView = (TextView) findViewById(R.id.textView_welcome);
        textView.setText("Demo Market " + ApkUtil.getVersionName(this) + " For Android");//设置App名称版本
        //判断是否同意过用户须知
        boolean agreement_agree = PreferenceManager.getBoolean(this, "agreement_agree", false);
        if (agreement_agree) {
            initData();
        } else {
            initAgreement();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUESTCODE) {
            // Only the first grant result is checked; a denial or an empty array skips initData
            // entirely, so neither analytics nor the config fetch runs before MainActivity opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();
            } else {
                Toast.makeText(this, "必备权限被拒绝，请手动打开存储权限", Toast.LENGTH_SHORT).show();
                GlobalUtil.startActivity(this, MainActivity.class);
                finish();
            }
        }
    }

    private void initData() {
        // Both values are read from manifest meta-data and cast straight to String.
        String UMENG_APPKEY = (String) ApkUtil.getMetaData(this, "UMENG_APPKEY");
        String UMENG_CHANNEL = (String) ApkUtil.getMetaData(this, "UMENG_CHANNEL");
        //初始化友盟
        UMConfigure.init(this, UMENG_APPKEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null);
        // Stamped before MSG_SKIP is posted so the minimum stay is counted from initialization,
        // not from onCreate.
        mEnterTime = System.currentTimeMillis();
        // 判断网络是否可用，否则跳转进主界面，进行下一步处理
        if (NetworkUtil.isNetworkAvailable(this)) {
            // 是否是首次启动
            if (PreferenceManager.getBoolean(this, "first_boot", true)) {
                // 首次启动
                AnalysisUtil.analysis(
                        CacheManager.getInstance(this),
                        "https://appserver-android.market.example/request_v10.php?op=first_boot");
                PreferenceManager.putBoolean(this, "first_boot", false);
            }
            // 统计启动
            AnalysisUtil.analysis(
                    CacheManager.getInstance(this),
                    "https://appserver-android.market.example/request_v10.php?op=boot");
        }
        // Posted at once; the handler does the waiting, so the config request below still starts
        // from this screen and navigation never waits for its response.
        mHandler.sendEmptyMessage(MSG_SKIP);
        setupConfigData();
    }




    /**
     * Queries an app-op through checkOpNoThrow by reflection; any reflection failure, including
     * the method being absent, is logged and reported as false.
     */
    public boolean canBackgroundStart() {
        AppOpsManager ops = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        try {
            int op = 10021;
            Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            Integer result = (Integer) method.invoke(ops, op, android.os.Process.myUid(), getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e("WelcomeActivity", "not support", e);
        }
        return false;
    }


    /**
     * 开始请求配置信息
     */
    protected void setupConfigData() {
        RequestInfo reqInfo = ApiRequest.getConfigRequest();
        // The response comes back through cacheListener under REQUEST_ID_CONFIG.
        CacheManager.getInstance(this).register(REQUEST_ID_CONFIG, reqInfo, cacheListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Precedence groups this as (RESULT_OK and INSTALL_PERMISS_CODE) or
        // BACKGROUND_WINDOWS_PERMISS_CODE, so returning from the background-window screen runs
        // initData whatever the result code.
        if (resultCode == RESULT_OK && requestCode == INSTALL_PERMISS_CODE ||
                //8.0及以上安装权限打开成功及结束回调，由于系统没有给后台唤醒app做权限，故增加
                (requestCode == BACKGROUND_WINDOWS_PERMISS_CODE)) {
            initData();
        } else if (resultCode == RESULT_OK && requestCode == USER_AGREEMENT_AGREE) {//用户协议与隐私协议，同意返回
            PreferenceManager.putBoolean(this, "agreement_agree", true);
            initData();
        }
    }


    // 以下是为Request设置的Handler

    OnCacheListener cacheListener = new OnCacheListener() {

        @Override
        public void onCacheSuccess(int requestId, RequestInfo reqInfo, Object obj) {
            Config config = null;
            switch (requestId) {
                case REQUEST_ID_CONFIG:
                    String cfg = (String) obj;
                    // A null parse result leaves the stored Configs untouched.
                    config = ApiResponse.getConfig(cfg);
                    if (config != null) {
                        Configs.getInstance(MarketApplication.getInstance()).setConfig(config);

                    }
                    break;
            }
        }

        @Override
        public void onCacheFailed(int requestId, RequestInfo reqInfo, CacheException e) {
            switch (requestId) {
                case REQUEST_ID_CONFIG:
                    break;
            }
        }

    };

    /**
     * 展示阅读隐私政策
     */
    private void initAgreement() {
        // The HTML resource is flattened to plain text so that generateSp's character indices
        // match the text the dialog shows.
        AgreementDialog provale = new AgreementDialog(WelcomeActivity.this, generateSp(Html.fromHtml(getResources().getString(R.string.yinsi)).toString()), null, "个人隐私保护指引");
        provale.setBtName("同意", "不同意")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // Agreeing stores the flag before initData; refusing closes the splash
                            // without ever starting MainActivity.
                            case R.id.tv_dialog_ok:
                                PreferenceManager.putBoolean(WelcomeActivity.this, "agreement_agree", true);
                                initData();
                                break;
                            case R.id.tv_dialog_no:
                                finish();
                                break;
                        }
                    }
                }).show();
    }

    /*使部分文字可点击*/
    private SpannableString generateSp(String str) {
        SpannableString sp = new SpannableString(str);
        int softStart = 0;
        int softEnd = 0;
        // Each search resumes at the end of the previous match, so every occurrence of a title
        // gets its own span and the loop ends when indexOf returns -1. Example: if the
        // 11-character licence title starts at index 10, its span covers 10 to 21 and the next
        // search starts at 21.
        do {
            String softAgreementS = "《软件许可及服务协议》";
            softEnd = str.indexOf(softAgreementS, softEnd);
            if (softEnd <= -1) {
                break;
            }
            final int finalSoftEnd = softEnd;
            softEnd = finalSoftEnd + softAgreementS.length();
            sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.colorFont_0098FA), getResources().getColor(R.color.colorFont_0098FA),
                    getResources().getColor(R.color.white), getResources().getColor(R.color.white)) {
                @Override
                public void onSpanClick(View widget) {
                    //跳转到软件许可及服务协议
                    Intent intent = new Intent(WelcomeActivity.this, UserAgreementActivity.class);
                   // Both links use USER_AGREEMENT_AGREE, so a RESULT_OK from either screen is
                   // treated as agreeing in onActivityResult.
                   startActivityForResult(intent, USER_AGREEMENT_AGREE);

                }
            }, finalSoftEnd, softEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        } while (true);

        do {
            String privateS = "《隐私政策》";
            softStart = str.indexOf(privateS, softStart);
            if (softStart <= -1) {
                break;
            }
            final int finalTempPosition = softStart;
            softStart += privateS.length();
            sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.colorFont_0098FA), getResources().getColor(R.color.colorFont_0098FA),
                    getResources().getColor(R.color.white), getResources().getColor(R.color.white)) {
                @Override
                public void onSpanClick(View widget) {
                    //跳转到隐私政策
                    Intent intent = new Intent(WelcomeActivity.this, YinSiXieYiActivity.class);
                    startActivityForResult(intent, USER_AGREEMENT_AGREE);
                }
            }, finalTempPosition, softStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        } while (true);
        return sp;
    }
}
