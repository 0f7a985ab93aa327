/*
 * Starts app downloads from one of three intent inputs and shows DownloadFragment as its single
 * pane. With "extra_url" the package name is parsed from the path and the download starts at once;
 * app metadata is then fetched and attached to that download. With "extra_package_name" the
 * metadata is fetched first and the download starts in onCacheSuccess. A serialized App in
 * "extra_data" is downloaded directly. onCacheSuccess tells the two lookups apart by whether
 * requestInfo.mObject holds a download id.
 */
package com.ralreria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.liqu.market.model.App;
import android.liqu.market.model.AppListWrapper;
import android.liqucn.util.StringUtil;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.download.DownloadManager;
import com.ralreria.android.ui.fragment.DownloadFragment;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseSinglePaneActivity implements OnCacheListener {

    /**
     * The same request id serves both lookup paths; requestInfo.mObject distinguishes them.
     */
    private final int REQUEST_ID_APP = 1;

    /**
     * When set, Back opens MainActivity before this screen closes.
     */
    private boolean mExitToMain;

    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DownloadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivityHelper().setTitleBarTitle(getString(R.string.download_title));
        getActivityHelper().setTitleBarBackButton();
        getActivityHelper().setFloatViewHomeButton();

        mExitToMain = getIntent().getBooleanExtra("extra_exit_to_main", false);

        final String url = getIntent().getStringExtra("extra_url");
        if (StringUtil.isNotEmpty(url)) {
            Toast.makeText(this,url,Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            // For a path "/highdownload/com.example.app/file.apk" the match is at 1, begin becomes
            // 14 (13 is the length of "highdownload/"), end is 29, and the package name is
            // "com.example.app".
            int begin = path.indexOf("highdownload/");
            if (begin != -1) {
                begin = begin + 13;
            }
            int end = path.indexOf("/", begin);
            // A path without the marker or without a following slash starts nothing, leaving only
            // the download list on screen.
            if (begin == -1 || end <= begin) {
                return;
            }
            final String packageName = path.substring(begin, end);
            Helper.downloadFile(this, 0, url, packageName, null, -1, null, null, new Helper.OnDownloadFileListener() {

                @Override
                public void onDownload(long downloadId, int downloadState) {
                    // Metadata is fetched only when downloadState is 0 and downloadId is
                    // non-negative.
                    if (downloadState == 0 && downloadId >= 0) {
                        List<String> list = new ArrayList<String>();
                        list.add(packageName);
                        RequestInfo requestInfo = ApiRequest.getAppListByPackageRequest(list, null);
                        // Storing the id marks this request as the URL path, so onCacheSuccess
                        // updates this download instead of starting a new one.
                        requestInfo.mObject = downloadId;
                        CacheManager cacheManager = CacheManager.getInstance(DownloadActivity.this);
                        cacheManager.register(REQUEST_ID_APP, requestInfo, DownloadActivity.this);
                    }
                }

            });
            // A URL takes precedence; the package name and App extras are not read.
            return;
        }

        final String packageName = getIntent().getStringExtra("extra_package_name");
        if (StringUtil.isNotEmpty(packageName)) {
            List<String> list = new ArrayList<String>();
            list.add(packageName);
            RequestInfo requestInfo = ApiRequest.getAppListByPackageRequest(list, null);
            CacheManager cacheManager = CacheManager.getInstance(this);
            cacheManager.register(REQUEST_ID_APP, requestInfo, this);
        } else {
            // Used only when neither a URL nor a package name was given; with none of the three
            // nothing is downloaded.
            final App app = (App) getIntent().getSerializableExtra("extra_data");
            if (app != null) {
                Helper.downloadFile(this, 0, app.mDownloadUrl, app.mPackageName, app.mName, app.mSize, app.mIconUrl, app.mVersionName, null);
            }
        }
    }

    @Override
    protected Fragment onCreatePane() {
        return new DownloadFragment();
    }

    @Override
    public void onBackPressed() {
        if (mExitToMain) {
            GlobalUtil.startActivity(this, MainActivity.class);
        }

        super.onBackPressed();
    }

    @Override
    public void onCacheSuccess(int reqType, RequestInfo requestInfo, Object data) {
        if (reqType == REQUEST_ID_APP) {
            AppListWrapper wrapper = ApiResponse.getAppList((String) data);
            if (wrapper != null && wrapper.mAppList != null && !wrapper.mAppList.isEmpty()) {
                // Only the first app in the response is used.
                App app = wrapper.mAppList.get(0);
                // A null id means the lookup came from the package name extra, so the download is
                // started here.
                Long downloadId = (Long) requestInfo.mObject;
                if (downloadId == null) {
                    Helper.downloadFile(this, 0, app.mDownloadUrl, app.mPackageName, app.mName, app.mSize, app.mIconUrl, app.mVersionName, null);
                } else {
                    DownloadManager downloadManager = DownloadManager.getInstance(this);
                    downloadManager.updateDownloadInfo(downloadId, app.mName, app.mIconUrl,app.mPackageName);
                }
            }
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException e) {
    }

}
