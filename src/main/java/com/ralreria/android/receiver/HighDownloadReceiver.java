package com.ralreria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.liqu.market.model.App;
import android.liqu.market.websuite.WebSuiteHelper;
import android.liqucn.util.StringUtil;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.activity.AppDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class HighDownloadReceiver extends BroadcastReceiver {

    /**
     * Request id passed to register and checked again in onCacheSuccess, so only this receiver's
     * request opens the detail screen.
     */
    private static final int REQUEST_ID_HIGHDOWN = 0x00000006;
    public static final int VIEW_TYPE_APP = 1;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        mContext = context;
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            WebSuiteHelper.startWebSuiteServer(context);
        } else if (action.equals("liqu.intent.action.HIGHDOWNLOAD")) {
            String url = intent.getStringExtra("url");
            if (!StringUtil.isEmpty(url) && url.startsWith("high://")) {
                // Everything from index 16 onward becomes the package name; a URL shorter than 16
                // characters throws StringIndexOutOfBoundsException here.
                String packageName = url.substring(16, url.length());
                List<String> packageNameList = new ArrayList<>();
                packageNameList.add(packageName);
                // The lookup API takes a list, so the single package is wrapped in a one-element
                // list; the second argument is passed as null.
                RequestInfo requestInfo = ApiRequest.getAppListByPackageRequest(packageNameList, null);
                // The manager is obtained from the application instance, and the result comes back
                // through mOnCacheListener under REQUEST_ID_HIGHDOWN.
                CacheManager.getInstance(MarketApplication.getInstance())
                        .register(REQUEST_ID_HIGHDOWN, requestInfo, mOnCacheListener);
            }
        }
    }

    private OnCacheListener mOnCacheListener = new OnCacheListener() {
        @Override
        public void onCacheSuccess(int requestId, RequestInfo info, Object data) {
            if (requestId == REQUEST_ID_HIGHDOWN) {
                App app = ApiResponse.getAppDetail((String)data);
                // A response that does not parse to an app is dropped without action, and
                // onCacheFailed is empty, so in both cases no screen opens.
                if (app != null) {
                    Intent intent = new Intent(mContext, AppDetailActivity.class);
                    intent.putExtra("extra_id", app.mId);
                    intent.putExtra("extra_title", app.mName);
                    intent.putExtra("extra_view_type", VIEW_TYPE_APP);
                    intent.putExtra("extra_show_go_home", true);
                    intent.putExtra("extra_is_highdown", true);
                    // Started from a receiver context, so a new task is required
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        }

        @Override
        public void onCacheFailed(int requestId, RequestInfo info, CacheException ce) {

        }
    };
}
