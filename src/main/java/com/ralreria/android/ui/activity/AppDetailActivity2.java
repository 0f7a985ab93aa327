package com.ralreria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.liqu.market.model.App;
import android.liqu.market.model.AppDetail;
import android.liqucn.util.StringUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralreria.android.R;
import com.ralreria.android.ui.fragment.AppDetailMainFragment2;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 应用详情界面
 */
public class AppDetailActivity2 extends BaseSingleActivity {

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    public static final int VIEW_TYPE_APP = 1;
    public static final int VIEW_TYPE_ZHUTI = 2;

    public static final String EXTRA_VIEW_TYPE = "extra_view_type";

    private AppDetail mAppDetail;

    public static void launch(Context context, App app) {
        launch(context, app, VIEW_TYPE_APP);
    }

    /**
     * The App object and its id and name are all sent as extras. The id is read from app.mId, so
     * app must not be null.
     */
    public static void launch(Context context, App app, int viewType) {
        Intent intent = new Intent(context, AppDetailActivity2.class);
        intent.putExtra("extra_item", app);
        intent.putExtra("extra_id", app.mId);
        intent.putExtra("extra_title", app.mName);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        // Every launch variant sets this flag, so the go-home action is always offered.
        intent.putExtra("extra_show_go_home", true);
        context.startActivity(intent);
    }

    public static void launch(Context context, long appId, String appName) {
        launch(context, appId, appName, VIEW_TYPE_APP);
    }

    public static void launch(Context context, long appId, String appName, int viewType) {
        Intent intent = new Intent(context, AppDetailActivity2.class);
        intent.putExtra("extra_id", appId);
        intent.putExtra("extra_title", appName);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        intent.putExtra("extra_show_go_home", true);
        context.startActivity(intent);
    }

    public static void launch(Context context, long appId, String appName, String appVersionCode,
                              String appVersionName, String appFileUrl, String appMd5, String installedAppId) {
        launch(context, appId, appName, appVersionCode, appVersionName, appFileUrl, appMd5, installedAppId, VIEW_TYPE_APP);
    }

    public static void launch(Context context, long appId, String appName, String appVersionCode,
                              String appVersionName, String appFileUrl, String appMd5, String installedAppId, int viewType) {

        Intent intent = new Intent(context, AppDetailActivity2.class);
        intent.putExtra("extra_id", appId);
        intent.putExtra("extra_title", appName);
        intent.putExtra("extra_version_code", appVersionCode);
        // This key has no "extra_" prefix, unlike the other keys, and the reader must use exactly
        // the same string.
        intent.putExtra("versionname", appVersionName);
        intent.putExtra("extra_url", appFileUrl);
        // The MD5 value is stored under "extra_data" and the installed app id under "extra_file".
        // The key names do not match their contents.
        intent.putExtra("extra_data", appMd5);
        intent.putExtra("extra_file", installedAppId);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        intent.putExtra("extra_show_go_home", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When opened by a VIEW deep link, the query's id and name are forwarded to a new launch
        // of this same activity and this instance closes; a link without a numeric id only
        // closes it.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            String id = uri == null ? null : uri.getQueryParameter("id");
            String name = uri == null ? null : uri.getQueryParameter("name");
            try {
                launch(this, Long.parseLong(id), name, VIEW_TYPE_APP);
            } catch (NumberFormatException e) {
                // no app to open
            }
            finish();
            return;
        }

        this.setupViews();
    }

    @Override
    protected Fragment onCreatePane() {
        return new AppDetailMainFragment2();
    }

    public void setupAppDetailTitle(String title) {
        getActivityHelper().setTitleBarTitle(title);
    }

    public void setAppDetail(AppDetail detail) {
        mAppDetail = detail;
    }

    public View.OnClickListener mShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The share action does nothing until setAppDetail has supplied the detail data.
            if (mAppDetail == null)
                return;

            // The fallback URL is used only as the link target. The description and text below
            // still use mShareUrl as it is, even when it is empty.
            String targetUrl = StringUtil.isEmpty(mAppDetail.mShareUrl) ? "http://www.appstore.example" : mAppDetail.mShareUrl;

            UMWeb web = new UMWeb(targetUrl);

            if (StringUtil.isEmpty(mAppDetail.mSummary)) {
                web.setTitle(getString(R.string.share_title_content_, mAppDetail.mName + mAppDetail.mVersionName));
                web.setDescription(getString(R.string.share_choose_content, mAppDetail.mName, mAppDetail.mShareUrl));
            } else {
                web.setTitle(getString(R.string.share_title_content_, mAppDetail.mName + mAppDetail.mVersionName));
                web.setDescription(mAppDetail.mSummary + "\n" + getString(R.string.share_choose_content, mAppDetail.mName, mAppDetail.mShareUrl));
            }


            String thumbUrl = null;
            // The first screenshot is preferred as the share thumbnail, and the icon is used when
            // there are no screenshots.
            if (mAppDetail.mScreenshotList != null && mAppDetail.mScreenshotList.size() > 0) {
                thumbUrl = mAppDetail.mScreenshotList.get(0);
            } else {
                thumbUrl = mAppDetail.mIconUrl;
            }
            UMImage image = new UMImage(AppDetailActivity2.this, thumbUrl);
            image.compressStyle = UMImage.CompressStyle.SCALE;    //压缩方式
            web.setThumb(image);

            new ShareAction(AppDetailActivity2.this)
                    .withMedia(web)
                    .withText(getString(R.string.share_title_content_, mAppDetail.mName + mAppDetail.mVersionName) + "\n" + getString(R.string.share_choose_content, mAppDetail.mName, mAppDetail.mShareUrl))
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.DINGTALK, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS)
                    .open();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sharing SDK needs the activity result forwarded to it to finish its third-party
        // sharing and auth callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
