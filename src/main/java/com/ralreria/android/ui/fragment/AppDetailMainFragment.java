/*
 * Shows one app's detail screen: a header with icon, name, rating and tags, a sticky scrolling
 * layout holding a four-tab pager, and a bottom download or comment bar. Arguments are read in
 * onCreate, views are bound in onCreateView and pre-filled from an optional App item, and the
 * detail request is registered with the cache manager in onActivityCreated. When the response
 * arrives it is parsed into mAppDetail, argument values override the server values, and the pager,
 * header and download helper are rebuilt from it. Scrolling fades in the title bar, while local
 * broadcasts and the application's download count keep the button and title progress bar current.
 * Each listener or receiver is registered in one lifecycle callback and removed in its matching
 * one.
 */
package com.ralreria.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqu.market.model.App;
import android.liqu.market.model.AppDetail;
import android.liqu.market.model.AppTag;
import android.liqu.market.model.IItem;
import android.liqucn.market.view.DetailPagerTitleStrip;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.business.DownloadCountBusiness;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.activity.AppDetailActivity;
import com.ralreria.android.ui.activity.AppListActivity;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.activity.DownloadActivity;
import com.ralreria.android.ui.activity.SearchActivity;
import com.ralreria.android.ui.adapter.BasePagerAdapter;
import com.ralreria.android.ui.util.AnalysisUtil;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.util.ProgressTextDownloadHelper;
import com.ralreria.android.ui.view.AddCommentPopWindow;
import com.ralreria.android.ui.view.FlikerProgressBar;
import com.ralreria.android.ui.view.MyRatingBar;
import com.ralreria.android.ui.view.MyScrollView;
import com.ralreria.android.ui.view.StickyNavLayout;
import com.ralreria.android.ui.view.TextProgressBar;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.util.ImageLoaderHelper;
import com.ralreria.android.util.ImageUtil;
import com.ralreria.android.util.MyConvert;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to three sources: the sticky layout's scroll position, clicks on the title bar buttons,
 * and the application-wide count of running downloads.
 */
public class AppDetailMainFragment extends BaseFragment implements
        MyScrollView.OnScrollListener, View.OnClickListener,
        DownloadCountBusiness.OnDownloadCountChangeListener {
    /**
     * The only request id this fragment handles itself; callbacks with any other id are passed to
     * the base class.
     */
    private static final int REQUEST_ID_APP_DETAIL = 1;

    BasePagerAdapter adapter;
    private View mRootView;
    private StickyNavLayout mContentRootView;
    private TextView mTitle;
    private View mViewStub;
    private ImageView mImgView, mBackLeft, mSearchBtn, mShareBtn,
            title_down_button;
    private RelativeLayout tag_layout;
    private Button mAddComment;
    private FlikerProgressBar progress_bar;
    private View mButtonRootView;
    private App mItem;

    private MyRatingBar mRatingBar;
    /**
     * Holds the four tab fragments in tab order: detail, related articles, comments, version
     * history; rebuilt on every response.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private DetailPagerTitleStrip pagerTitle;
    private ViewPager mViewPager;
    private Button mDownloadButton;
    private TextProgressBar mDownloadProgressBar;
    private ProgressTextDownloadHelper mDownloadHelper;
    /**
     * Together with the next four fields, these are optional argument strings that replace the
     * matching server values in onCacheSuccess when they are non-null.
     */
    private String mVersionCode;
    private String mVersionName;
    private String mSize;
    private String mDownloadUrl;
    private String mPublish_date;
    /**
     * Defaults to -1 when the argument is absent; only a positive id is used for the request,
     * otherwise the package name is.
     */
    private long mAppId;
    private String mPackageName;
    private View mButtonComment;

    protected String mMoreUrl;
    protected List<IItem> mAppList;
    /**
     * Passed on to the detail tab unchanged; defaults to 1 when the argument is absent.
     */
    private int mViewType;

    private AppDetailFragment detailFragment;
    private RelateArticleListFragment1 relateArticleListFragment;
    private CommentFragment commentFragment;
    private HistoryListFragment hisListFragment;

    private AppDetail mAppDetail;
    /**
     * 0 until an icon has been loaded, 1 afterwards, so setupAppDetailBasic does not reload the
     * icon that setupViews already showed from mItem.
     */
    private int mTag = 0;
    /**
     * When true, the download button is clicked automatically once the detail has loaded.
     */
    private boolean isHighDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFromArguments();

        // With neither an id nor a package name there is nothing to request, so the host activity
        // is closed.
        if (mAppId == -1 && TextUtils.isEmpty(mPackageName)) {
            getActivity().finish();
        }
    }

    private void loadFromArguments() {
        if (getArguments() == null) {
            return;
        }

        // Each value is optional; a missing key leaves the field null, except the id and view
        // type, which get defaults.
        mItem = (App) getArguments().getSerializable("extra_item");
        mAppId = getArguments().getLong("extra_id", -1);
        mPackageName = getArguments().getString("extra_package_name");
        mVersionCode = getArguments().getString("extra_version_code");
        mVersionName = getArguments().getString("versionname");
        mPublish_date = getArguments().getString("extra_data");
        mSize = getArguments().getString("extra_file");
        mDownloadUrl = getArguments().getString("extra_url");
        mViewType = getArguments().getInt("extra_view_type", 1);
        isHighDown = getArguments().getBoolean("extra_is_highdown", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The observer is registered here only if setupData produced a response, and so created
        // the helper, before returning; otherwise setupAppDetail creates the helper later and
        // calls setupButtonStatus on it directly.
        setupData();
        if (mDownloadHelper != null) {
            mDownloadHelper.registerDownloadObserver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases what onActivityCreated and setupViews registered, so the helper and the
        // application no longer hold references to this fragment.
        if (mDownloadHelper != null) {
            mDownloadHelper.unregisterDownloadObserver();
        }
        MarketApplication.getInstance().unregisterDownloadingCountChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_app_detail_main,
                container, false);
        setupViews(inflater, mRootView);

        return mRootView;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        // Reset so a recreated view starts without an icon until one is loaded below or in
        // setupAppDetailBasic.
        mTag = 0;
        mBackLeft = (ImageView) rootView.findViewById(R.id.back_left);
        mTitle = (TextView) rootView.findViewById(R.id.title_txt);
        // Hidden at first; onScroll shows it once the content has scrolled far enough.
        mTitle.setVisibility(View.INVISIBLE);
        mShareBtn = (ImageView) rootView.findViewById(R.id.title_share_button);
        mSearchBtn = (ImageView) rootView.findViewById(R.id.set_confirm);
        title_down_button = (ImageView) rootView
                .findViewById(R.id.title_down_button);
        progress_bar = (FlikerProgressBar) rootView
                .findViewById(R.id.progress_bar);

        mImgView = (ImageView) rootView.findViewById(R.id.imgView);
        tag_layout = (RelativeLayout) rootView.findViewById(R.id.tag_layout);

        mViewStub = mRootView.findViewById(R.id.titlebar_viewstub);
        // mutate gives this view its own drawable state, so setting alpha 0 makes this title bar
        // transparent without changing other views that share the same background resource.
        mViewStub.getBackground().mutate().setAlpha(0);

        mBackLeft.setOnClickListener(this);
        mTitle.setOnClickListener(this);
        // The cast requires the host to be AppDetailActivity; sharing is handled by the activity
        // rather than this fragment's onClick.
        mShareBtn.setOnClickListener(((AppDetailActivity) getActivity()).mShareClickListener);
        mSearchBtn.setOnClickListener(this);
        title_down_button.setOnClickListener(this);

        mTitle.setText(getActivity().getIntent()
                .getStringExtra("extra_title"));
        mRatingBar = (MyRatingBar) mRootView.findViewById(R.id.ratingBar);
        // Fills the header from the list item the caller passed in, so something is shown before
        // the detail request completes.
        if (mItem != null) {
            // mHot is a percentage string, and the number before "%" is scaled to a five-star
            // rating; for example "80%" gives 80 × 0.05 = 4.0 stars.
            if (mItem.mHot != null)
                mRatingBar.setRating(Float.parseFloat(mItem.mHot.substring(0,
                        mItem.mHot.indexOf("%"))) * 0.05f);
            ((TextView) mRootView.findViewById(R.id.name_text)).setText(mItem.mName);
            ((TextView) mRootView.findViewById(R.id.version_text)).setText(mItem.mVersionName != null ? mItem.mVersionName : "");
            ((TextView) mRootView.findViewById(R.id.size_text)).setText(mItem.mAppSizeText != null ? mItem.mAppSizeText : "");
            ((TextView) mRootView.findViewById(R.id.date_text)).setText(mItem.mDate > 0 ? Helper.formatDate(mItem.mDate) : "");
            mRootView.findViewById(R.id.official).setVisibility(
                    mItem.mIsGuanfang ? View.VISIBLE : View.GONE);

            ImageUtil.getBitmapBg(getActivity(), mItem.mIconUrl, mImgView);
            // Dims the blurred background image so the header text stays readable over it.
            mImgView.setAlpha(0.4f);
            ImageView imageView = (ImageView) mRootView.findViewById(R.id.icon_image);
            ImageLoaderHelper.displayListImage(mItem.mIconUrl,
                    imageView, null);
            // Marks the icon as already loaded so setupAppDetailBasic skips loading it a second
            // time.
            mTag = 1;
        }

        mContentRootView = (StickyNavLayout) rootView.findViewById(R.id.content_root_appdetail);
        mContentRootView.setScrollListener(this);
        mButtonRootView = rootView.findViewById(R.id.button_root);
        mButtonComment = rootView.findViewById(R.id.button_comment);
        mAddComment = (Button) rootView.findViewById(R.id.button_add_comment);
        // The pop-up gets the current detail and comment tab, both of which are assigned in
        // onCacheSuccess and setupViewPager.
        mAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCommentPopWindow addCommentPopWindow = new AddCommentPopWindow(getActivity(),
                        mAppDetail, commentFragment);
                addCommentPopWindow.setAttribute();
                addCommentPopWindow.initView();
                addCommentPopWindow.showAtLocation(mRootView,
                        Gravity.BOTTOM, 0, 0);
            }
        });

        mDownloadButton = (Button) rootView.findViewById(R.id.app_download_button);
        mDownloadProgressBar = (TextProgressBar) rootView
                .findViewById(R.id.app_download_progressbar);
        pagerTitle = (DetailPagerTitleStrip) mRootView.findViewById(R.id.pager_title);
        mViewPager = (ViewPager) rootView.findViewById(R.id.app_detail_view_pager);
        // With four pages, a limit of three keeps every tab alive whichever one is shown.
        mViewPager.setOffscreenPageLimit(3);

        // Called with false before the request and with true in onCacheSuccess.
        changeLoadViewState(false);

        // register download count change listener
        MarketApplication application = (MarketApplication) getActivity().getApplication();
        // Undone in onDestroy; each callback goes to onChange.
        application.registerDownloadingCountChangeListener(this);

    }

    @Override
    protected void setupData() {
        // Id takes precedence; the package-name request is used when the id is 0 or the default
        // -1.
        if (mAppId > 0) {
            getCacheManager()
                    .register(
                            REQUEST_ID_APP_DETAIL,
                            ApiRequest.getAppDetailRequest(
                                    MarketApplication.getInstance(), mAppId),
                            this);
        } else {
            getCacheManager().register(
                    REQUEST_ID_APP_DETAIL,
                    ApiRequest.getAppDetailRequest(
                            MarketApplication.getInstance(), mPackageName),
                    this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is unregistered while paused, so download or install events may have been
        // missed; refreshing here brings the button back up to date.
        if (mAppDetail != null && mDownloadHelper != null) {
            mDownloadHelper.setupButtonStatus();
        }
        registerIntentReceivers();

        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterIntentReceivers();

        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Registered in onResume and removed in onPause, so broadcasts are handled only while the
     * fragment is in the foreground.
     */
    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("liqu.intent.action.DOWNLOAD_FINISH");
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mReceiver, filter);
    }

    private void unregisterIntentReceivers() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(android.content.Context context,
                              android.content.Intent intent) {
            final String action = intent.getAction();

            // A finished download changes the button only once the detail and helper exist.
            if (TextUtils.equals(action, "liqu.intent.action.DOWNLOAD_FINISH")) {
                if (mAppDetail != null && mDownloadHelper != null) {
                    mDownloadHelper.setupButtonStatus();
                }

            }
            // An installed package also changes what the button should show, for example from
            // install to open.
            if (TextUtils.equals(action,
                    "liqu.intent.action.APK_PACKAGE_INSTALLED")) {
                if (mDownloadHelper != null) {
                    mDownloadHelper.setupButtonStatus();
                }
            }
        }
    };

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo,
                               Object data) {
        if (requestId == REQUEST_ID_APP_DETAIL) {
            // Called with true as soon as the response arrives, even if it cannot be parsed.
            changeLoadViewState(true);

            mAppDetail = ApiResponse.getAppDetail((String) data);
            // Unparseable data switches to the data-error state instead of building the page.
            if (mAppDetail == null) {
                changeDataErrorViewState(false);
            } else {
                FragmentActivity activity = getActivity();
                // Values passed in by the caller win over the server's; for example an
                // "extra_data" argument of "1700000000000" replaces mDate with that number.
                if (mVersionCode != null) {
                    mAppDetail.mVersionCode = Integer
                            .parseInt(mVersionCode);
                }
                if (mVersionName != null) {
                    mAppDetail.mVersionName = mVersionName;
                }
                if (mDownloadUrl != null) {
                    mAppDetail.mDownloadUrl = mDownloadUrl;
                }
                if (mPublish_date != null) {
                    mAppDetail.mDate = Long.parseLong(mPublish_date);
                }
                if (mSize != null) {
                    mAppDetail.mSizeText = mSize;
                }
                // The activity gets the detail so its own actions, such as sharing, can use it.
                if (activity != null) {
                    ((AppDetailActivity) activity).setAppDetail(mAppDetail);
                }
                setupAppDetail();

                // Reports the view to the analytics URL carried in the response.
                AnalysisUtil.analysis(getCacheManager(),
                        mAppDetail.mAnalyticsRequestUrl);
            }
        } else {
            super.onCacheSuccess(requestId, requestInfo, data);
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo,
                              CacheException exception) {
        // Error code 1010 means the app does not exist, so the user is told and the screen closes;
        // any other failure shows the error view, which the base class can retry from.
        if (requestId == REQUEST_ID_APP_DETAIL) {
            // 1010: the app does not exist
            if (exception.getErrorCode() == 1010) {
                GlobalUtil.shortToast(getActivity(),
                        R.string.toast_app_not_exists);
                getActivity().finish();
            } else {
                changeErrorViewState(false);
            }
        } else {
            super.onCacheFailed(requestId, requestInfo, exception);
        }
    }

    private void setupAppDetail() {
        // Tabs are built before the header because the header code below only fills views and does
        // not depend on the pager.
        setupViewPager();
        setupAppDetailBasic();

        mButtonRootView.setVisibility(View.VISIBLE);
        // A response handled before this one leaves a helper behind; it is released so that only
        // one helper drives the button.
        if (mDownloadHelper != null) {
            mDownloadHelper.release();
            mDownloadHelper = null;
        }

        mDownloadHelper = new ProgressTextDownloadHelper(getActivity(),
                mAppDetail, mDownloadProgressBar, mDownloadButton,
                new ProgressTextDownloadHelper.OnDownloadButtonClickListener() {
                    @Override
                    public void onClick(int type) {
                    }
                });

        // 手动更新下载按钮状态
        mDownloadHelper.setupButtonStatus();

        if (getActivity() != null) {
            ((AppDetailActivity) getActivity()).setAppDetail(mAppDetail);
        }
        // runOnUiThread runs the click at once when already on the UI thread, and otherwise posts
        // it there.
        if (isHighDown) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDownloadButton.performClick();
                }
            });
        }
    }

    private void setupViewPager() {
        // Cleared first so a repeated response does not leave stale fragments or tab views from an
        // earlier build.
        fragmentList.clear();
        pagerTitle.removeAllViews();
        mViewPager.removeAllViewsInLayout();

        // Each tab gets its arguments through an Intent converted by BaseActivity, so the tabs
        // read their extras the same way activities do.
        detailFragment = new AppDetailFragment();
        Intent intent1 = new Intent();
        intent1.putExtra("extra_data", mAppDetail);
        intent1.putExtra("extra_view_type", mViewType);
        detailFragment.setArguments(BaseActivity
                .intentToFragmentArguments(intent1));

        relateArticleListFragment = new RelateArticleListFragment1();
        Intent intent2 = new Intent();
        intent2.putExtra("article_list",
                (Serializable) mAppDetail.mRelateArticles);
        relateArticleListFragment.setArguments(BaseActivity
                .intentToFragmentArguments(intent2));

        commentFragment = new CommentFragment();
        Intent intent3 = new Intent();
        intent3.putExtra("extra_data", mAppDetail);
        commentFragment.setArguments(BaseActivity
                .intentToFragmentArguments(intent3));

        hisListFragment = new HistoryListFragment();
        Intent intent4 = new Intent();
        intent4.putExtra("hisversion_list",
                (Serializable) mAppDetail.mHistoryVersion);
        intent4.putExtra("app", mAppDetail);
        hisListFragment.setArguments(BaseActivity
                .intentToFragmentArguments(intent4));

        fragmentList.add(detailFragment);
        fragmentList.add(relateArticleListFragment);
        fragmentList.add(commentFragment);
        fragmentList.add(hisListFragment);
        // The four title views must match the four fragments in order; the strip is given the
        // pager so it can follow it.
        pagerTitle.setTitles(fragmentList.size(), mViewPager, new TextView[]{
                (TextView) mRootView.findViewById(R.id.detail_tab1),
                (TextView) mRootView.findViewById(R.id.detail_tab2),
                (TextView) mRootView.findViewById(R.id.detail_tab3),
                (TextView) mRootView.findViewById(R.id.detail_tab4)});

        // ViewPager does not report selection of its first page, so the strip is told about page 0
        // directly.
        pagerTitle.getOnPageChangeListener().onPageSelected(0);
        mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager(),
                fragmentList));
        // Each pager callback is forwarded to the strip's listener so tab highlighting stays in
        // step with the pager.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerTitle.getOnPageChangeListener().onPageSelected(position);
                // On the comment tab the bottom bar depends on the download button's label: when
                // it equals the literal label the download bar stays, otherwise the comment bar
                // replaces it.
                if (position == 2) {
                    if ("下载".equals(mDownloadButton
                            .getText())) {
                        mButtonComment.setVisibility(View.GONE);
                        mButtonRootView.setVisibility(View.VISIBLE);
                    } else {
                        mButtonComment.setVisibility(View.VISIBLE);
                        mButtonRootView.setVisibility(View.GONE);
                    }
                } else if (position == 3) {
                    mButtonComment.setVisibility(View.GONE);
                    mButtonRootView.setVisibility(View.GONE);
                } else {
                    mButtonComment.setVisibility(View.GONE);
                    mButtonRootView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pagerTitle.getOnPageChangeListener().onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pagerTitle.getOnPageChangeListener().onPageScrollStateChanged(
                        state);
            }
        });
    }

    private void setupAppDetailBasic() {
        // The header is only filled while the fragment is attached; the calls after this block run
        // either way.
        if (mAppDetail != null && getActivity() != null) {
            mTitle.setText(mAppDetail.mName);
            ((TextView) mRootView.findViewById(R.id.name_text))
                    .setText(mAppDetail.mName);
            ((TextView) mRootView.findViewById(R.id.version_text))
                    .setText(mAppDetail.mVersionName);
            ((TextView) mRootView.findViewById(R.id.category_text))
                    .setText(mAppDetail.mCategory + " ｜ ");
            ((TextView) mRootView.findViewById(R.id.size_text))
                    .setText(mAppDetail.mAppSizeText);
            ((TextView) mRootView.findViewById(R.id.date_text))
                    .setText(Helper.formatDate(mAppDetail.mDate));
            // Same scaling as in setupViews, with an empty value shown as 3 stars; the second
            // argument is passed to MyRatingBar, whose behaviour is not shown here.
            if (!StringUtil.isEmpty(mAppDetail.mHot)) {
                mRatingBar.setRating(Float.parseFloat(mAppDetail.mHot
                        .substring(0, mAppDetail.mHot.indexOf("%"))) * 0.05f, 0);
            } else {
                mRatingBar.setRating(
                        Float.parseFloat(String.valueOf(3.0)), 0);
            }
            mRootView.findViewById(R.id.official).setVisibility(
                    mAppDetail.mIsGuanfang ? View.VISIBLE : View.GONE);
            ((TextView) mRootView.findViewById(R.id.official_content))
                    .setText(mAppDetail.mDeveloper);
        }

        // Only loads the icon when setupViews had no App item to show it from.
        if (mTag == 0) {
            ImageUtil
                    .getBitmapBg(getActivity(), mAppDetail.mIconUrl, mImgView);
            ImageView imageView = (ImageView) mRootView
                    .findViewById(R.id.icon_image);
            ImageLoaderHelper.displayListImage(
                    mAppDetail.mIconUrl, imageView, null);
        }
        mImgView.setAlpha(0.4f);
        // Transparent again because the header was just rebuilt at the top of the scroll.
        mViewStub.getBackground().mutate().setAlpha(0);
        mTag = 1;

        // At most six tags are shown, one per cert text view; any further tags are skipped by the
        // i < 6 check.
        if (mAppDetail.mTags != null && mAppDetail.mTags.size() > 0) {
            tag_layout.setVisibility(View.VISIBLE);
            TextView[] tvs = new TextView[]{
                    (TextView) mRootView.findViewById(R.id.cert1_text),
                    (TextView) mRootView.findViewById(R.id.cert2_text),
                    (TextView) mRootView.findViewById(R.id.cert3_text),
                    (TextView) mRootView.findViewById(R.id.cert4_text),
                    (TextView) mRootView.findViewById(R.id.cert5_text),
                    (TextView) mRootView.findViewById(R.id.cert6_text)};
            for (int i = 0; i < mAppDetail.mTags.size(); i++) {
                if (i < 6) {
                    final AppTag appTag = mAppDetail.mTags.get(i);
                    TextView tv = tvs[i];
                    tv.setText(appTag.mName);
                    // Each tag opens an app list filtered by that tag; appTag is final so the
                    // listener can capture it.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppListActivity.launchForTag(getActivity(), appTag);
                        }
                    });
                    ViewUtil.setViewVisibility(tv, View.VISIBLE);
                }
            }
        }

    }

    @Override
    public View[] getContentViews() {
        // The sticky layout is the content that the base class shows or hides around its loading
        // and error states.
        return new View[]{mContentRootView};
    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_left:
                getActivity().onBackPressed();
                break;
            case R.id.set_confirm:
                GlobalUtil.startActivity(getActivity(), SearchActivity.class);
                break;
            case R.id.title_down_button:
                GlobalUtil
                        .startActivity(getActivity(), DownloadActivity.class);
                break;
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // scrollY is the vertical offset reported by the sticky layout.
        int mScrollY = scrollY;

        // 标题栏高度 48dp
        int header = MyConvert.dp2px(48);

        // 计算百分比
        int precent = Math.abs(mScrollY * 100 / header);

        // Capped at 250, just under the 255 drawable maximum, so the bar never becomes fully
        // opaque.
        mViewStub.getBackground().mutate()
                .setAlpha(precent <= 250 ? precent : 250);

        // The title appears only after scrolling more than twice the bar height.
        if (precent > 200) {
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onChange(int downloadCount) {
        // The title bar's progress bar shows whenever any download is running and is hidden when
        // the count drops to zero.
        if (downloadCount > 0) {
            if (progress_bar != null) {
                progress_bar.setVisibility(View.VISIBLE);
            }
        } else {
            if (progress_bar != null) {
                progress_bar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Serves the pages straight from the shared fragment list, so changing the list changes what
     * the pager shows.
     */
    private static class PagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fs = null;
        private Context context;

        public PagerAdapter(FragmentManager fm, ArrayList<Fragment> fs) {
            super(fm);
            this.fs = fs;
            // Marks the adapter's data as changed as soon as it is constructed.
            this.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fs.get(position);
        }

        @Override
        public int getCount() {
            return fs.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has changed, so all of them are
            // rebuilt whenever the data set changes.
            return POSITION_NONE;
        }
    }
}
