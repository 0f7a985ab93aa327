/*
 * Hosts the app detail pane, an AppDetailMainFragment, in a single-pane activity and offers a
 * share action for the app shown. The static launch overloads build the intent by package name or
 * by numeric id, and each of them sets the view type and the go-home flag. Overloads without a
 * viewType argument pass VIEW_TYPE_APP. A link intent is not shown here but is relaunched by id.
 * setAppDetail stores the loaded details that mShareClickListener reads to build a web share, and
 * until it is called a share click does nothing.
 */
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
import com.ralreria.android.ui.fragment.AppDetailMainFragment;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class AppDetailActivity extends BaseSingleActivity {

    /**
     * Intent extra key for the view type; every launch overload sets it.
     */
    public static final String EXTRA_VIEW_TYPE = "extra_view_type";

    public static final int VIEW_TYPE_APP = 1;
    public static final int VIEW_TYPE_ZHUTI = 2;

    /**
     * Null until setAppDetail is called; the share listener returns early while it is null.
     */
    private AppDetail mAppDetail;

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    public static void launch(Context context, App app) {
        // App-based launch with the view type set to VIEW_TYPE_APP.
        launch(context, app,VIEW_TYPE_APP);    }

    public static void launch(Context context, App app, int viewType){
        Intent intent = new Intent(context, AppDetailActivity.class);
        // Only the package name and display name identify the app here; this overload puts no
        // extra_id.
        intent.putExtra("extra_package_name", app.mPackageName);
        intent.putExtra("extra_title", app.mName);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        intent.putExtra("extra_show_go_home", true);
        context.startActivity(intent);
    }

    public static void launch(Context context, long appId, String appName) {
        launch(context, appId, appName, VIEW_TYPE_APP);
    }

    /**
     * Id-based launch, also the path that onCreate sends link intents down.
     */
    public static void launch(Context context, long appId, String appName, int viewType) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("extra_id", appId);
        intent.putExtra("extra_title", appName);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        intent.putExtra("extra_show_go_home", true);
        context.startActivity(intent);
    }

    public static void launch(Context context, String pkgName, String appName,
                              String versionCode, String versionname, String onlineUrl,
                              String data, String filepath) {
        // Package-plus-version form, with the view type set to VIEW_TYPE_APP.
        launch(context, pkgName, appName, versionCode, versionname, onlineUrl, data, filepath, VIEW_TYPE_APP);
    }

    public static void launch(Context context, String pkgName, String appName,
                              String versionCode, String versionname, String onlineUrl,

                              String data, String filepath, int viewType) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("extra_package_name", pkgName);
        intent.putExtra("extra_title", appName);
        intent.putExtra("extra_version_code", versionCode);
        // This key has no extra_ prefix, unlike the others; readers must use "versionname"
        // exactly.
        intent.putExtra("versionname", versionname);
        intent.putExtra("extra_url", onlineUrl);
        intent.putExtra("extra_data", data);
        intent.putExtra("extra_file", filepath);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        intent.putExtra("extra_show_go_home", true);
        context.startActivity(intent);
    }

    public void setupAppDetailTitle(String title) {
        // Sets the title bar text through the activity helper.
        getActivityHelper().setTitleBarTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent =  getIntent();
        // A view intent from a link is passed on as a new launch by id and this instance closes;
        // a link without a numeric id only closes it.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // Either value is null when the intent has no data Uri or the link lacks that
            // parameter.
            String id = uri == null ? null : uri.getQueryParameter("id");
            String name = uri == null ? null : uri.getQueryParameter("name");
            try {
                // Example: a link with id=42&name=Foo launches a new instance for id 42 titled
                // Foo; a missing or non-numeric id makes Long.parseLong throw
                // NumberFormatException and nothing is launched.
                launch(this, Long.parseLong(id), name, VIEW_TYPE_APP);
            } catch (NumberFormatException e) {
                // no app to open
            }
            // finish runs in both cases, so a link instance never builds its own views.
            finish();
            return;
        }

        // Only non-link launches reach setupViews.
        setupViews();
    }

    @Override
    protected Fragment onCreatePane() {
        // Supplies the fragment shown as this activity's single pane.
        return new AppDetailMainFragment();
    }

    public void setAppDetail(AppDetail appDetail) {
        this.mAppDetail = appDetail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK as well, for share targets that report back
        // through onActivityResult.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    public View.OnClickListener mShareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mAppDetail == null) {
                return;
            }
            String appUrl = mAppDetail.mShareUrl;
            // A null or empty share url falls back to the market home page for the shared link.
            if (StringUtil.isEmpty(appUrl)){
                appUrl = "http://www.market.example";
            }

            UMWeb web = new UMWeb(appUrl);
            if (StringUtil.isEmpty(mAppDetail.mSummary)){
                // The name and version name are joined with no separator, so "Foo" and "1.2"
                // become "Foo1.2" inside the title string.
                web.setTitle(getString(R.string.share_title_content_, mAppDetail.mName +mAppDetail.mVersionName));//标题
                // The description uses mShareUrl itself, not the fallback appUrl, so the text can
                // differ from the shared link.
                web.setDescription(getString(R.string.share_choose_content,mAppDetail.mName,mAppDetail.mShareUrl));//描述
            }else {
                web.setTitle(getString(R.string.share_title_content_, mAppDetail.mName +mAppDetail.mVersionName));//标题
                // With a summary, the summary comes first on its own line, then the same
                // description text.
                web.setDescription(mAppDetail.mSummary + "\n"+ getString(R.string.share_choose_content,mAppDetail.mName,mAppDetail.mShareUrl));//描述
            }
            // The thumbnail is the first screenshot, or the icon when the screenshot list is null
            // or empty.
            String iconUrl= mAppDetail.mScreenshotList!=null && mAppDetail.mScreenshotList.size()>0?mAppDetail.mScreenshotList.get(0) :mAppDetail.mIconUrl;
            UMImage thumb =  new UMImage(AppDetailActivity.this, iconUrl);
            thumb.compressStyle = UMImage.CompressStyle.SCALE;
            web.setThumb(thumb);
            new ShareAction(AppDetailActivity.this)
                    .withMedia(web)
                    .withText(mAppDetail.mSummary + "\n"+ getString(R.string.share_choose_content,mAppDetail.mName,mAppDetail.mShareUrl))//描述
                    .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,
                            SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.DINGTALK,SHARE_MEDIA.EMAIL,SHARE_MEDIA.SMS)
                    .open();
        }
    };

}
