/*
 * Shows one article: a WebView renders the article page from the URL passed in the launching
 * intent, while two cached API requests fill a list of related apps and a list of related articles
 * below it. onCreate reads the extras, then setupViews binds the views and adapters, and setupData
 * sets up the WebView and registers both requests. Results come back through mOnCacheListener,
 * which also builds the share object the share buttons need. Choosing a related article rewrites
 * articleUrl, articleId and articleTitle in place and reruns setupViews and setupData on the same
 * screen. A local broadcast receiver, registered on resume and unregistered on destroy, redraws
 * the related-app rows.
 */
package com.ralreria.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqu.market.model.App;
import android.liqu.market.model.Article;
import android.liqu.market.model.IItem;
import android.liqu.market.model.RelateArticleWrapper;
import android.liqucn.market.model.ArticleComment;
import android.liqucn.market.model.ArticleDetail;
import android.liqucn.util.NetworkUtil;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.R;
import com.ralreria.android.Settings;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.adapter.AppListAdapter;
import com.ralreria.android.ui.adapter.ArticleRelateArticleListAdapter;
import com.ralreria.android.ui.popup.UMengShare;
import com.ralreria.android.ui.util.Helper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ArticleDetailActivity extends BaseListActivity implements
        View.OnClickListener {

    /**
     * Request ids given to the cache manager; mOnCacheListener switches on them to tell the detail
     * response from the related-article response.
     */
    private static final int REQUEST_ID_ARTICLEDETAIL = 1;
    private static final int REQUEST_ID_ARTICLE_RELATE = 2;
    private static final int REQUEST_ID_ARTICLE_UP = 3;

    private ListView mArticleRelateApps;
    private AppListAdapter mRAppAdapter;
    /**
     * Backing list shared with mRAppAdapter. It is cleared and refilled in place, so the adapter
     * sees new rows after notifyDataSetChanged.
     */
    private List<IItem> mRAppList;
    private WebView mWebView;
    private TextView mWeixin, mWchat, mQzone;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ListView relate_articles;
    /**
     * Backing list shared with mAdapter, refilled in place from the related-article response.
     */
    public List mArticleList;
    protected ArticleRelateArticleListAdapter mAdapter;
    /**
     * Three slots filled by setRelateData, which never writes past this length.
     */
    private TextView[] relatetxt = new TextView[3];
    private LinearLayout relatetxt_title;
    private ArticleDetail articleDetail;
    private ArticleComment articleComment;
    /**
     * setupData loads only while this is null or empty; getRelateArticle resets it to "" before
     * reloading.
     */
    private String mMoreUrl;
    /**
     * These defaults are overwritten in onCreate from the intent extras. articleId is also the
     * substring that gets swapped inside articleUrl when moving to another article.
     */
    private String articleId = "30368";
    private String articleUrl = "30368";
    private String articleTitle = "";
    /**
     * Null until the detail response arrives. Every share path checks for null, so sharing does
     * nothing before then.
     */
    private UMengShare mShare;

    /**
     * Listens only on the app-local broadcast manager, for install, uninstall, install-failure and
     * download-finished actions. Called from onResume.
     */
    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("liqu.intent.action.APK_INSTALLING");
        filter.addAction("liqu.intent.action.APK_UNINSTALLING");
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALL_FAIL");
        filter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
        filter.addAction("liqu.intent.action.DOWNLOAD_FINISH");
        mLocalBroadcastManager.registerReceiver(mBaseAppListReceiver, filter);
    }

    private void unregisterIntentReceivers() {
        mLocalBroadcastManager.unregisterReceiver(mBaseAppListReceiver);
    }

    /**
     * Any of those actions only calls notifyDataSetChanged on the related-app adapter so its rows
     * are redrawn. The null check covers a broadcast that arrives before setupViews has created
     * the adapter.
     */
    private BroadcastReceiver mBaseAppListReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mRAppAdapter != null) {
                mRAppAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    /**
     * Static entry point. The three extras it writes use the same keys that onCreate reads back.
     */
    public static void launch(Context context, String articleId, String url,
            String title) {
        Intent in = new Intent(context, ArticleDetailActivity.class);
        in.putExtra("articleid", articleId);
        in.putExtra("articleUrl", url);
        in.putExtra("articleTitle", title);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articleId = getIntent().getStringExtra("articleid");
        articleUrl = getIntent().getStringExtra("articleUrl");
        articleTitle = getIntent().getStringExtra("articleTitle");
        // In night mode, colour query parameters are appended with "&", so the incoming URL has to
        // carry a query string already. For example, "...?id=5" becomes "...?id=5&bgcolor=...".
        if (Settings.getInstance(this).isNightMode()) {
            articleUrl = articleUrl + "&bgcolor=1b1f28&fontcolor=a3a3b6";
        }
        // Must be set before onResume, because registerIntentReceivers uses it.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        setContentView(R.layout.activity_articledetail);
        // setupViews has to run first, because setupData uses mWebView and the adapters it
        // creates.
        setupViews();
        setupData();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerIntentReceivers();
        // Page-start here and page-end in onPause form an analytics pair keyed by the simple class
        // name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    /**
     * Binds the title bar, WebView, share buttons and both lists. getRelateArticle calls it again,
     * so each call replaces both backing lists and adapters with new empty ones and sets fresh
     * listeners.
     */
    protected void setupViews() {
        super.setupViews();
        getActivityHelper().setTitleBarBackButton();
        getActivityHelper().setTitleBarSearchButton();
        // Uses a fixed title string when no title extra was passed.
        if (!StringUtil.isEmpty(articleTitle)) {
            getActivityHelper().setTitleBarTitle(articleTitle);
        } else {
            getActivityHelper().setTitleBarTitle("文章详情");
        }
        getActivityHelper().setTitleBarShareButton(mShareClickListener);
        mWebView = (WebView) findViewById(R.id.article_web);
        mWebView.setFocusable(false);
        mWeixin = (TextView) findViewById(R.id.article_detail_weixin);
        mWchat = (TextView) findViewById(R.id.article_detail_wchat);
        mQzone = (TextView) findViewById(R.id.article_detail_qq);
        relatetxt_title = (LinearLayout) findViewById(R.id.txt_relate_title);
        relate_articles = (ListView) findViewById(R.id.relate_articles);
        mArticleList = new ArrayList();
        mAdapter = new ArticleRelateArticleListAdapter(this, mArticleList);
        relate_articles.setAdapter(mAdapter);
        // Tapping a related article switches this screen to it. The old id inside articleUrl is
        // replaced by the new id, and then both lists and the page are reloaded. For example,
        // articleUrl "...?id=100" with articleId "100" and chosen id "200" becomes "...?id=200".
        // String.replace swaps every occurrence of the old id.
        relate_articles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Article addapp = (Article)parent.getAdapter().getItem(position);
                articleUrl = articleUrl.replace(articleId, addapp.mArticleId);
                articleId = addapp.mArticleId;
                articleTitle = addapp.mArticleTitle;
                getRelateArticle();
            }
        });
        mArticleRelateApps = (ListView) findViewById(R.id.article_relate_apps);
        mArticleRelateApps.setDivider(null);
        mArticleRelateApps.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRAppList = new ArrayList<IItem>();
        mRAppAdapter = new AppListAdapter(this, mRAppList, null, 0);
        mRAppAdapter.setShowSummary(true);
        mArticleRelateApps.setAdapter(mRAppAdapter);
        // Related-app rows open the app detail screen by package name and display name.
        mArticleRelateApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                App app = (App) parent.getAdapter().getItem(position);
                Helper.startAppDetailActivity(ArticleDetailActivity.this,
                        app.mPackageName, app.mName);
            }
        });
        mWchat.setOnClickListener(this);
        mWeixin.setOnClickListener(this);
        mQzone.setOnClickListener(this);

    }

    /**
     * Proceeds only while mMoreUrl is empty. It reloads the WebView through setHeadView and
     * registers the detail and related-article requests under their ids, so the results arrive in
     * mOnCacheListener. The base class retry buttons also call this.
     */
    protected void setupData() {
        super.setupData();
        if (!StringUtil.isNotEmpty(mMoreUrl)) {
            setHeadView();
            RequestInfo reqInfo = ApiRequest.getArticleDetailRequest(
                    getApplicationContext(), articleId);
            getCacheManager().register(REQUEST_ID_ARTICLEDETAIL, reqInfo, mOnCacheListener);
            RequestInfo artRelateReqInfo = ApiRequest.getRelateArticle(articleId);
            getCacheManager().register(REQUEST_ID_ARTICLE_RELATE, artRelateReqInfo, mOnCacheListener);
        }

    }
    
    // Sizes the list to the sum of its item heights so it shows in full inside a scrolling parent.
    private void setListViewHeight(ListAdapter listAdapter, ListView listView) { 
        // Each row is built with getView and no recycled view, then measured with 0,0, which is
        // unspecified in both dimensions, so its natural height is used. For example, rows of 120,
        // 96 and 120 px give a height of 336.
        int totalHeight = 0; 
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView); 
            listItem.measure(0, 0); 
            totalHeight += listItem.getMeasuredHeight(); 
        } 
        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
        // Width is forced to match the parent; only the height comes from the sum.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight; 
        listView.setLayoutParams(params); 
    }
    /**
     * Enables JavaScript and DOM storage, turns zoom off, uses a single-column layout and blocks
     * network images until onPageFinished lifts the block. It then loads articleUrl, or shows the
     * loading view when offline.
     */
    private void setHeadView() {

        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(true);

        mWebView.setBackgroundResource(R.color.transparent);
        // The "imagelistener" bridge exposes JSObject.openImage to scripts in the page.
        mWebView.addJavascriptInterface(new JSObject(this), "imagelistener");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps the bridge only on pages whose host matches articleUrl's host and removes
                // it elsewhere. The new URL is then loaded in the same view.
                if (isArticleHost(url)) {
                    view.addJavascriptInterface(new JSObject(ArticleDetailActivity.this), "imagelistener");
                } else {
                    view.removeJavascriptInterface("imagelistener");
                }
                view.loadUrl(url);
                return false;
            }
            
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Runs for every resource the page requests, so the asset script is passed to the
                // WebView many times per page.
                addImageClickListener();
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Lifts the image block set above and swaps the loading view for the content.
                settings.setBlockNetworkImage(false);
                changeLoadingViewState(true);
            }

        });
        // When offline, the URL is never loaded and the screen stays on the loading view with the
        // content hidden.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            mWebView.loadUrl(articleUrl);
        } else {
            changeLoadingViewState(false);
        }
    }

    /**
     * Compares hosts case-insensitively, so "A.b" and "a.B" match. A null URL, or an articleUrl
     * with no host, counts as no match.
     */
    private boolean isArticleHost(String url) {
        if (articleUrl == null || url == null) {
            return false;
        }
        String host = Uri.parse(articleUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Shows the related title when any entries exist and fills at most relatetxt.length text
     * views; entries past the third are ignored.
     */
    private void setRelateData() {
        if (articleDetail.mRelateAticles.size() > 0) {
            ViewUtil.setViewVisibility(relatetxt_title, View.VISIBLE);
        }
        for (int i = 0; i < articleDetail.mRelateAticles.size() && i < relatetxt.length; i++) {
            ViewUtil.setViewVisibility(relatetxt[i], View.VISIBLE);
            ViewUtil.setText(relatetxt[i],
                    articleDetail.mRelateAticles.get(i).mArticleInfoTitle);

        }

    }

    /**
     * The three related-text ids switch to entries 0, 1 and 2 of articleDetail.mRelateAticles, the
     * same way a list tap does. They need articleDetail to be set and that index to exist. The
     * share ids pass a share target to mShare and do nothing until the detail response has built
     * mShare.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_relate_fi:
                articleUrl = articleUrl.replace(
                        articleId,
                        articleDetail.mRelateAticles.get(0).mArticleInfoIndexId);
                articleId = articleDetail.mRelateAticles.get(0).mArticleInfoIndexId;
                articleTitle = articleDetail.mRelateAticles.get(0).mArticleInfoTitle;
                getRelateArticle();
                break;

            case R.id.txt_relate_tw:
                articleUrl = articleUrl.replace(
                        articleId,
                        articleDetail.mRelateAticles.get(1).mArticleInfoIndexId);
                articleId = articleDetail.mRelateAticles.get(1).mArticleInfoIndexId;
                articleTitle = articleDetail.mRelateAticles.get(1).mArticleInfoTitle;
                getRelateArticle();
                break;
            case R.id.txt_relate_th:
                articleUrl = articleUrl.replace(
                        articleId,
                        articleDetail.mRelateAticles.get(2).mArticleInfoIndexId);
                articleId = articleDetail.mRelateAticles.get(2).mArticleInfoIndexId;
                articleTitle = articleDetail.mRelateAticles.get(2).mArticleInfoTitle;
                getRelateArticle();
                break;

            case R.id.article_detail_weixin:
                if (mShare != null) {
                    mShare.shareClick(SHARE_MEDIA.WEIXIN);
                }
                break;
            case R.id.article_detail_wchat:
                if (mShare != null) {
                    mShare.shareClick(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                break;
            case R.id.article_detail_qq:
                if (mShare != null) {
                    mShare.shareClick(SHARE_MEDIA.QQ);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reruns view setup and clears mMoreUrl so the guard in setupData passes. It then reloads the
     * WebView and both requests with the updated id and URL.
     */
    private void getRelateArticle() {
        setupViews();
        mMoreUrl = "";
        setupData();
    }

    /**
     * The title-bar share button opens the share panel only after the detail response has arrived.
     */
    private View.OnClickListener mShareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mShare != null && articleDetail != null) {
                mShare.showShare();
            }
        }
    };

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onResume.
        unregisterIntentReceivers();
    }

    OnCacheListener mOnCacheListener = new OnCacheListener() {

        @Override
        public void onCacheSuccess(int requestId, RequestInfo requestInfo,
                Object result) {
            switch (requestId) {
                case REQUEST_ID_ARTICLEDETAIL:
                    // A null parse result shows the data-error view and leaves both lists as they
                    // were.
                    articleDetail = ApiResponse.getArticleDetail((String) result);
                    if (articleDetail == null) {
                        changeDataErrorViewState(false);
                        return;
                    }
                    // Builds the share object from the article's share URI and title, with the
                    // launcher icon as thumbnail. It replaces any earlier mShare.
                    String articleShareUrl = articleDetail.mArticleInfo.mShareUri;
                    UMWeb web = new UMWeb(articleShareUrl);
                    web.setTitle(articleDetail.mArticleInfo.mArticleInfoTitle);
                    web.setThumb(new UMImage(ArticleDetailActivity.this, R.drawable.ic_launcher));
                    mShare = new UMengShare(ArticleDetailActivity.this, web);
                    // Refills the shared list in place; null related apps leave it empty.
                    mRAppList.clear();
                    if (articleDetail.mRelateApps != null) {
                        mRAppList.addAll(articleDetail.mRelateApps);
                    }
                    mRAppAdapter.notifyDataSetChanged();
                    // The list is resized only when it has rows; with none, it keeps its previous
                    // height.
                    if (mRAppList.size() > 0) {                        
                        setListViewHeight(mRAppAdapter, mArticleRelateApps);
                    }                    
                    break;
                case REQUEST_ID_ARTICLE_RELATE:
                    RelateArticleWrapper relateArticles = ApiResponse.getRelateArticleList((String) result);
                    // A null wrapper or an empty list leaves the previous related articles and the
                    // title visibility unchanged.
                    if (relateArticles == null) {
                        return;
                    }
                    if (relateArticles.mRelateArticles != null && relateArticles.mRelateArticles.size() > 0) {
                        ViewUtil.setViewVisibility(relatetxt_title, View.VISIBLE);
                        mArticleList.clear();
                        mArticleList.addAll(relateArticles.mRelateArticles);
                        mAdapter.notifyDataSetChanged();
                        setListViewHeight(mAdapter, relate_articles);
                    }                    
                    break;
            }
        }

        @Override
        public void onCacheFailed(int requestId, RequestInfo requestInfo,
                CacheException e) {

            // Only a detail failure shows the network error view; a related-article failure leaves
            // the screen as it is.
            switch (requestId) {
                case REQUEST_ID_ARTICLEDETAIL:
                    changeErrorViewState(false);
                    break;
            }
        }
    };
    /**
     * Reads "imageload.js" from the assets and passes its text to loadUrl. An empty result, which
     * includes a read failure, is skipped.
     */
    private void addImageClickListener() {
        String str = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(str)) {
            mWebView.loadUrl(str);
        }
    }

    // 注入js函数监听
    public class JSObject {
        /**
         * Used to start the image viewer from the bridge call.
         */
        private Context context;

        public JSObject(Context context) {
            this.context = context;
        }

        // 点击图片回调方法
        // 必须添加注解,否则无法响应
        @JavascriptInterface
        public void openImage(String urlList, int index) {
            // Starts the image viewer with the URL-list string exactly as the page sent it, plus
            // the tapped index; nothing is parsed here.
            Intent i = new Intent();
            i.putExtra("image_urls", urlList);
            i.putExtra("position", index);
            i.setClass(context, ShowWebImageActivity.class);
            context.startActivity(i);
        }
    }
    /**
     * Joins the lines with no separator, so line breaks are dropped. Any exception prints a stack
     * trace and returns "".
     */
    private String getFromAssets(String fileName){
        try {
            InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) );
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String result="";
            while((line = bufReader.readLine()) != null)
                result += line;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
