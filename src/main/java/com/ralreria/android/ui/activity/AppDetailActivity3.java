/*
 * Hosts AppDetailMainFragment3 as its single pane to show one app's details and to share them.
 * Unlike AppDetailActivity, every launch overload here identifies the app by numeric id, and the
 * App overload also puts the whole App object into the intent. A link intent with a numeric id is
 * relaunched through the id overload, and the link instance closes. The share listener reads the
 * details stored by setAppDetail and does nothing until they are set.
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
import com.ralreria.android.ui.fragment.AppDetailMainFragment3;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class AppDetailActivity3 extends BaseSingleActivity {

    /**
     * Intent extra key for the view type, set by each launch overload of this class.
     */
    public static final String EXTRA_VIEW_TYPE = "extra_view_type";

    public static final int VIEW_TYPE_APP = 1;
    public static final int VIEW_TYPE_ZHUTI = 2;

    /**
     * Null until setAppDetail runs; the share listener checks for this first.
     */
    private AppDetail mAppDetail;

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    public static void launch(Context context, App app) {
        // Passes VIEW_TYPE_APP as the view type.
        launch(context, app,VIEW_TYPE_APP);    }

    public static void launch(Context context, App app, int viewType){
        Intent intent = new Intent(context, AppDetailActivity3.class);
        // The App object itself goes under extra_item; for this putExtra call to compile, App must
        // be Parcelable or Serializable.
        intent.putExtra("extra_item", app);
        // extra_id and extra_title repeat values that are also inside extra_item.
        intent.putExtra("extra_id", app.mId);
        intent.putExtra("extra_title", app.mName);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        intent.putExtra("extra_show_go_home", true);
        context.startActivity(intent);
    }

    public static void launch(Context context, long appId, String appName) {
        // Id-only shortcut with VIEW_TYPE_APP.
        launch(context, appId, appName, VIEW_TYPE_APP);
    }

    public static void launch(Context context, long appId, String appName, int viewType) {
        Intent intent = new Intent(context, AppDetailActivity3.class);
        intent.putExtra("extra_id", appId);
        intent.putExtra("extra_title", appName);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        intent.putExtra("extra_show_go_home", true);
        context.startActivity(intent);
    }

    public static void launch(Context context, long appId, String appName,
                              String versionCode, String versionname, String onlineUrl,String data,String filepath) {
        // Carries version and file details alongside the id, with VIEW_TYPE_APP as the view type.
        launch(context, appId, appName, versionCode, versionname, onlineUrl, data, filepath, VIEW_TYPE_APP);
    }

    public static void launch(Context context, long appId, String appName,
                              String versionCode, String versionname, String onlineUrl,

                              String data, String filepath, int viewType) {
        Intent intent = new Intent(context, AppDetailActivity3.class);
        intent.putExtra("extra_id", appId);
        intent.putExtra("extra_title", appName);
        intent.putExtra("extra_version_code", versionCode);
        // Unprefixed key "versionname"; a reader has to match it exactly.
        intent.putExtra("versionname", versionname);
        intent.putExtra("extra_url", onlineUrl);
        intent.putExtra("extra_data", data);
        intent.putExtra("extra_file", filepath);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        intent.putExtra("extra_show_go_home", true);
        context.startActivity(intent);
    }

    public void setupAppDetailTitle(String title) {
        // Title bar text goes through the activity helper.
        getActivityHelper().setTitleBarTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent =  getIntent();
        // A link intent is relaunched by id and this screen closes; a link without a numeric id
        // only closes it.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // Null if the intent has no data Uri or the query lacks the parameter.
            String id = uri == null ? null : uri.getQueryParameter("id");
            String name = uri == null ? null : uri.getQueryParameter("name");
            try {
                // Example: id=7&name=Bar opens a new instance for app 7 titled Bar; a null or
                // non-numeric id throws NumberFormatException, which is swallowed.
                launch(this, Long.parseLong(id), name, VIEW_TYPE_APP);
            } catch (NumberFormatException e) {
                // no app to open
            }
            // The link instance always closes, whether or not a new screen was started.
            finish();
            return;
        }

        // Reached only for launches that are not link intents.
        setupViews();
    }

    @Override
    protected Fragment onCreatePane() {
        // The pane differs from AppDetailActivity only in this fragment class.
        return new AppDetailMainFragment3();
    }

    public void setAppDetail(AppDetail appDetail) {
        this.mAppDetail = appDetail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the share SDK handle results that come back from share targets.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    public View.OnClickListener mShareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mAppDetail == null) {
                return;
            }
            String appUrl = mAppDetail.mShareUrl;
            // An empty or null share url is replaced with the market home page.
            if (StringUtil.isEmpty(appUrl)){
                appUrl = "http://www.market.example";
            }

            UMWeb web = new UMWeb(appUrl);
            if (StringUtil.isEmpty(mAppDetail.mSummary)){
                // Name and version name are joined directly, for example "Bar" and "2.0" give
                // "Bar2.0".
                web.setTitle(getString(R.string.share_title_content_, mAppDetail.mName +mAppDetail.mVersionName));//标题
                // Uses the raw mShareUrl, not appUrl, inside the description.
                web.setDescription(getString(R.string.share_choose_content,mAppDetail.mName,mAppDetail.mShareUrl));//描述
            }else {
                web.setTitle(getString(R.string.share_title_content_, mAppDetail.mName +mAppDetail.mVersionName));//标题
                // A present summary goes on the first line, ahead of the standard description.
                web.setDescription(mAppDetail.mSummary + "\n"+ getString(R.string.share_choose_content,mAppDetail.mName,mAppDetail.mShareUrl));//描述
            }
            // First screenshot if there is one, else the icon url.
            String iconUrl= mAppDetail.mScreenshotList!=null && mAppDetail.mScreenshotList.size()>0?mAppDetail.mScreenshotList.get(0) :mAppDetail.mIconUrl;
            UMImage thumb =  new UMImage(AppDetailActivity3.this, iconUrl);
            thumb.compressStyle = UMImage.CompressStyle.SCALE;
            web.setThumb(thumb);
            new ShareAction(AppDetailActivity3.this)
                    .withMedia(web)
                    .withText(getString(R.string.share_title_content_, mAppDetail.mName +mAppDetail.mVersionName)+ "\n"+ getString(R.string.share_choose_content,mAppDetail.mName,mAppDetail.mShareUrl))//描述
                    .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN_FAVORITE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,
                            SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.DINGTALK,SHARE_MEDIA.EMAIL,SHARE_MEDIA.SMS)
                    .open();
        }
    };

}
