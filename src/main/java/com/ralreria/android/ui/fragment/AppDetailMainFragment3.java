/*
 * Shows an app's detail page: a header with icon, name, rating and download buttons, expandable
 * changelog and description, tags, screenshots, related apps, and a tabbed pager of history,
 * comments and articles. The launch arguments supply an app id or package name, and the app item
 * if one is passed fills the header at once. setupData then asks the cache manager for the full
 * detail, and onCacheSuccess fills every section and builds the download helper. The helper is
 * refreshed on resume and on local install and download broadcasts. Scroll events from the scroll
 * view fade in the title bar through setScrollY.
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
import android.liqucn.util.ViewUtil;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.listener.SetStateBarAlpha;
import com.ralreria.android.scroll.common.fragment.ArticleRecyclerFragment;
import com.ralreria.android.scroll.common.fragment.CommentRecyclerFragment;
import com.ralreria.android.scroll.common.fragment.HistoryRecyclerFragment;
import com.ralreria.android.ui.view.NScrollView;
import com.ralreria.android.ui.view.NestedScrollLayout;
import com.ralreria.android.ui.activity.AppDetailActivity3;
import com.ralreria.android.ui.activity.AppListActivity;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.activity.DownloadActivity;
import com.ralreria.android.ui.activity.ScreenshotActivity;
import com.ralreria.android.ui.activity.SearchActivity;
import com.ralreria.android.ui.adapter.AppDetailScreenshotAdapter;
import com.ralreria.android.ui.adapter.RelateAppAdapter;
import com.ralreria.android.ui.util.DProgressDownloadHelper;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.FlatGallery;
import com.ralreria.android.ui.view.MyRatingBar;
import com.ralreria.android.ui.view.TextProgressBar;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.util.ImageLoaderHelper;
import com.ralreria.android.util.ImageUtil;
import com.ralreria.android.util.MyConvert;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * App detail main fragment.
 */
public class AppDetailMainFragment3 extends BaseFragment implements
        SetStateBarAlpha, View.OnClickListener {

    /**
     * Request id passed to the cache manager; onCacheSuccess and onCacheFailed check it to tell
     * the detail response apart from requests handled by the base class.
     */
    private static final int REQUEST_ID_APP_DETAIL = 1;
    /**
     * Request code used when the screenshot viewer is started from a gallery click.
     */
    public static final int SCREEN_ACTIVITY = 2;

    /**
     * Defaults to -1 when the argument is missing; setupData uses it only when it is positive and
     * otherwise falls back to mPackageName.
     */
    private long mAppId;
    private String mPackageName;

    /**
     * Item passed by the caller; when present, setupViews fills the header from it before the
     * detail request returns.
     */
    private App mItem;

    /**
     * Version, date, size and URL strings from the arguments; onCacheSuccess copies each non-null
     * one over the matching field of the parsed detail.
     */
    private String mVersionCode;
    private String mVersionName;
    private String mPublish_date;
    private String mSize;
    private String mDownloadUrl;
    /**
     * When true, setDownloadHelper clicks the download button as soon as the helper is built.
     */
    private boolean isHighDown;
    /* From App Detail */
    private AppDetail mAppDetail;

    /* Load URL */
    protected String mMoreUrl;

    protected List<IItem> mAppList;

    /**
     * Created in setDownloadHelper after a detail response and bound to both the inline and
     * title-bar download buttons and progress bars.
     */
    private DProgressDownloadHelper mDownloadHelper;

    /* Detail */
    /**********************************************************************************************/
    private View mRootView;
    private TextView mTitle;

    private RecyclerView relate_list;
    private TextProgressBar mDownloadPro;
    private Button mDownloadButton;
    private Button mBarDownloadBtn;
    private TextProgressBar mBarDownloadPro;
    private NScrollView mNScrollView;

    private NestedScrollLayout mContentRootView;

    private FlatGallery mScreenshotGallery;
    private AppDetailScreenshotAdapter mScreenshotAdapter;
    /**
     * One set instance is shared by the screenshot adapter and the gallery click handler, which
     * publishes it to the application data store before opening the viewer.
     */
    private HashSet<String> mScreenshotClickToShowUrlSet;

    private View mActionBar;
    private ImageView mBackLeft;
    private ImageView mIconBarImage;
    private MyRatingBar mBarRatingBar;
    private ImageView mDownloadBtn;
    private ImageView mSearchBtn;

    private ImageView mShareBtn;

    private TabLayout tablayout;

    private TextView mNameText;
    private MyRatingBar mRatingBar;
    private TextView mVersionText;
    private ImageView mIconImage;
    private ImageView mImageBg;

    private RelativeLayout mTagLayout;
    private LinearLayout mChangeLogLayout;
    private LinearLayout mChangeActionView;
    private TextView mChangeAction;
    private ImageView mChangeIcon;
    private LinearLayout mIntroductionLayout;
    private LinearLayout mIntroduceActionView;
    private TextView mIntroduceAction;
    private ImageView mIntroduceIcon;
    private TextView mIntroduceContent;
    private TextView mChangeContent;
    private TextView mChangeVersion;
    private ViewPager mViewPager;
    /**
     * Holds the three tab pages in tab order; the pager adapter keeps a reference to this same
     * list rather than its own copy.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    /**
     * Tab titles, applied by index to the tabs from setupViewPager, so their order and count must
     * match fragmentList.
     */
    private final String[] labels = {"详情", "评论", "攻略"};

    /**
     * Character limit above which the changelog and description start collapsed with a toggle;
     * read from an integer resource.
     */
    private int mDescMaxWords;
    /**
     * Set to 1 once the icon and blurred background have been loaded, so setupAppDetailBasic does
     * not load them a second time when the header already came from mItem.
     */
    private int mTag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadFromArguments();

        // Without an id or a package name no detail request can be built, so the host activity is
        // closed and nothing else is set up.
        if (mAppId == -1 && TextUtils.isEmpty(mPackageName)) {
            getActivity().finish();
            return;
        }

        mDescMaxWords = getResources().getInteger(R.integer.desc_default_words);

        mScreenshotClickToShowUrlSet = new HashSet<String>();

    }

    /**
     * Reads the launch arguments into fields; with no arguments every field keeps its default and
     * mAppId stays 0.
     */
    private void loadFromArguments() {
        if (getArguments() == null) {
            return;
        }
        mItem = (App) getArguments().getSerializable("extra_item");
        mAppId = getArguments().getLong("extra_id", -1);
        mPackageName = getArguments().getString("extra_package_name");
        mVersionCode = getArguments().getString("extra_version_code");
        mVersionName = getArguments().getString("versionname");
        mPublish_date = getArguments().getString("extra_data");
        mSize = getArguments().getString("extra_file");
        mDownloadUrl = getArguments().getString("extra_url");
        isHighDown = getArguments().getBoolean("extra_is_highdown",false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the inflated root in mRootView, which setupViews and later callbacks use for
        // lookups and invalidation.
        mRootView = inflater.inflate(R.layout.fragment_app_detail_main3, container, false);
        setupViews(inflater, mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupData();

        if (mDownloadHelper != null) {
            mDownloadHelper.registerDownloadObserver();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mDownloadHelper != null) {
            mDownloadHelper.unregisterDownloadObserver();
        }

    }

    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        // Resets the icon-loaded flag so that only this call or a later detail response loads the
        // header images.
        super.setupViews(inflater, rootView);
        mTag = 0;
        /* Toolbar */
        mImageBg = (ImageView) rootView.findViewById(R.id.image_bg);
        /* Toolbar */
        mActionBar =  mRootView.findViewById(R.id.titlebar_viewstub);
        // The title-bar background starts fully transparent and is mutated so alpha changes from
        // setScrollY do not affect other users of the same drawable.
        mActionBar.getBackground().mutate().setAlpha(0);
        mBackLeft = (ImageView) rootView.findViewById(R.id.back_left);

        mIconBarImage = (ImageView) rootView.findViewById(R.id.icon_bar_image);
        // Icon, title and bar rating start hidden; setScrollY reveals them after the page has been
        // scrolled past the header.
        mIconBarImage.setVisibility(View.INVISIBLE);
        mTitle = (TextView) rootView.findViewById(R.id.title_txt);
        mTitle.setVisibility(View.INVISIBLE);
        mBarRatingBar = (MyRatingBar) mRootView.findViewById(R.id.bar_ratingBar);
        mBarRatingBar.setVisibility(View.INVISIBLE);
        mBarDownloadBtn = (Button) rootView.findViewById(R.id.bar_download_btn);
        mBarDownloadPro = (TextProgressBar) rootView.findViewById(R.id.bar_download_pro);

        mSearchBtn = (ImageView) rootView.findViewById(R.id.set_confirm);
        mDownloadBtn = (ImageView) rootView.findViewById(R.id.title_down_button);
        mShareBtn = (ImageView) rootView.findViewById(R.id.title_share_button);
        mBackLeft.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        // Sharing is handled by the host activity's listener, which assumes the host is
        // AppDetailActivity3.
        mShareBtn.setOnClickListener(((AppDetailActivity3) getActivity()).mShareClickListener);

        /* Detail */
        mContentRootView = (NestedScrollLayout) rootView.findViewById(R.id.content_root_appdetail);

        mNScrollView = (NScrollView) rootView.findViewById(R.id.scrollView);
        // The scroll view reports its offset through setScrollY on this fragment.
        mNScrollView.setBarAlphaListener(this);

        mIconImage = (ImageView) mRootView.findViewById(R.id.icon_image);
        mNameText = (TextView) rootView.findViewById(R.id.name_text);
        mRatingBar = (MyRatingBar) rootView.findViewById(R.id.ratingBar);
        mVersionText = (TextView) rootView.findViewById(R.id.version_text);

        mDownloadButton = (Button) rootView.findViewById(R.id.download_btn);
        mDownloadPro = (TextProgressBar) rootView.findViewById(R.id.download_pro);

        mScreenshotGallery = (FlatGallery) rootView.findViewById(R.id.gallery);
        mScreenshotGallery.setFocusable(false);
        mTagLayout = (RelativeLayout) rootView.findViewById(R.id.tag_layout);


        mChangeLogLayout = (LinearLayout) rootView.findViewById(R.id.change_log_layout);
        mChangeActionView = (LinearLayout) rootView.findViewById(R.id.change_action_view);
        mChangeAction =  (TextView) rootView.findViewById(R.id.change_action);
        mChangeIcon = (ImageView) rootView.findViewById(R.id.change_icon);
        mChangeVersion = (TextView) rootView.findViewById(R.id.change_version);
        mChangeContent = (TextView) rootView.findViewById(R.id.change_content);

        mIntroductionLayout = (LinearLayout) rootView.findViewById(R.id.introduction_layout);
        mIntroduceActionView = (LinearLayout) rootView.findViewById(R.id.introduce_action_view);
        mIntroduceAction =  (TextView) rootView.findViewById(R.id.introduce_action);
        mIntroduceIcon = (ImageView) rootView.findViewById(R.id.introduce_icon);
        mIntroduceContent = (TextView) rootView.findViewById(R.id.introduce_content);
        // The view's tag holds the current state: true means expanded. A null tag counts as
        // collapsed, so the first tap expands the full HTML text and the next tap restores the
        // truncated text.
        mChangeActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setupAppDetailBasic hides the toggle when the text is short enough, so taps on a
                // hidden toggle do nothing.
                if (mChangeActionView.getVisibility() == View.GONE) {
                    return;
                }
                Boolean isCollapse = (Boolean) v.getTag();
                if (isCollapse != null && isCollapse) {
                    mChangeContent.setText(getUpdateDetailCollapseText());
                    mChangeAction.setText("展开");
                    mChangeIcon.setRotation(0.0f);
                    mChangeActionView.setTag(false);
                } else {
                    mChangeContent.setText(Html.fromHtml(mAppDetail.mUpdateFeature));
                    mChangeAction.setText("收起");
                    mChangeIcon.setRotation(180.0f);
                    mChangeActionView.setTag(true);
                }
                mRootView.invalidate();
            }
        });
        // Same expand and collapse toggle as the changelog, applied to the description text.
        mIntroduceActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIntroduceActionView.getVisibility() == View.GONE) {
                    return;
                }
                Boolean isCollapse = (Boolean) v.getTag();
                if (isCollapse != null && isCollapse) {
                    mIntroduceContent.setText(getDetailCollapseText());
                    mIntroduceAction.setText("展开");
                    mIntroduceIcon.setRotation(0.0f);
                    mIntroduceActionView.setTag(false);
                } else {
                    mIntroduceContent.setText(Html.fromHtml(mAppDetail.mDescription));
                    mIntroduceAction.setText("收起");
                    mIntroduceIcon.setRotation(180.0f);
                    mIntroduceActionView.setTag(true);
                }
                mRootView.invalidate();
            }
        });
        relate_list= (RecyclerView)rootView.findViewById(R.id.relate_apps);
        tablayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_view);
        // With three pages, a limit of 3 keeps every tab's fragment alive instead of recreating
        // neighbours on swipe.
        mViewPager.setOffscreenPageLimit(3);

        // The title starts with the intent's title extra and is replaced by the item name when an
        // item was passed.
        mTitle.setText(getActivity().getIntent().getStringExtra("extra_title"));
        if (mItem != null) {
            if(mItem.mHot!=null) {
                // The hot value is a percentage string turned into a 0–5 rating; for example "80%"
                // parses to 80, and 80 × 0.05 gives 4.0 stars.
                mBarRatingBar.setRating(Float.parseFloat(mItem.mHot.substring(0, mItem.mHot.indexOf("%"))) * 0.05f);
                mRatingBar.setRating(Float.parseFloat(mItem.mHot.substring(0, mItem.mHot.indexOf("%"))) * 0.05f);
            }
            mTitle.setText(mItem.mName);

            mNameText.setText(mItem.mName);
            mVersionText.setText(mItem.mVersionName != null ? mItem .mVersionName : "");

            ImageUtil.getBitmapBg(getActivity(), mItem.mIconUrl, mImageBg);
            ImageLoaderHelper.displayListImage(mItem.mIconUrl, mIconBarImage, null);
            ImageLoaderHelper.displayListImage(mItem.mIconUrl, mIconImage, null);
            // Marks the icon images as loaded so the detail response does not reload them.
            mTag = 1;
        }

        changeLoadViewState(false);
    }

    @Override
    protected void setupData() {
        // A positive id takes priority; otherwise the request is built from the package name. The
        // response arrives in onCacheSuccess or onCacheFailed with this fragment as listener.
        if (mAppId > 0) {
            getCacheManager().register(REQUEST_ID_APP_DETAIL,
                    ApiRequest.getAppDetailRequest(MarketApplication.getInstance(), mAppId), this);
        } else {
            getCacheManager().register(REQUEST_ID_APP_DETAIL,
                    ApiRequest.getAppDetailRequest(MarketApplication.getInstance(), mPackageName), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The install state can change while paused and receivers are registered only between
        // onResume and onPause, so the button status is refreshed here once the detail and helper
        // exist.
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
     * Listens on the local broadcast manager for install, uninstall and download-finish actions;
     * each one only triggers a button status refresh.
     */
    private void registerIntentReceivers() {
        /* Register with initial filters */
        IntentFilter filter = new IntentFilter();
        filter.addAction("liqu.intent.action.APK_INSTALLING");
        filter.addAction("liqu.intent.action.APK_UNINSTALLING");
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALL_FAIL");
        filter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
        filter.addAction("liqu.intent.action.DOWNLOAD_FINISH");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    private void unregisterIntentReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive before the detail response have no helper to update, so they
            // are ignored.
            if (mAppDetail == null || mDownloadHelper == null) {
                return;
            }

            mDownloadHelper.setupButtonStatus();
        }
    };

    /**
     * On the detail response the parsed object is patched with caller-supplied values before the
     * helper is built, so the buttons use the caller's version, URL, date and size instead of the
     * server's. A response that cannot be parsed switches to the data error view.
     */
    @Override
    public void onCacheSuccess(int requestId, RequestInfo request, Object response) {
        if (requestId == REQUEST_ID_APP_DETAIL) {
            changeLoadViewState(true);

            mAppDetail =  ApiResponse.getAppDetail((String) response);
            if (mAppDetail == null) {
                changeDataErrorViewState(false);
            } else {
                if(mVersionCode != null) {
                    // Version code and publish date arrive as strings and are parsed into int and
                    // long here; the date string is stored as the detail's numeric date field.
                    mAppDetail.mVersionCode = Integer.parseInt(mVersionCode);
                }
                if(mVersionName != null) {
                    mAppDetail.mVersionName = mVersionName;
                }
                if(mDownloadUrl != null) {
                    mAppDetail.mDownloadUrl = mDownloadUrl;
                }
                if(mPublish_date != null) {
                    mAppDetail.mDate = Long.parseLong(mPublish_date);
                }
                if(mSize != null) {
                    mAppDetail.mSizeText = mSize;
                }
                // The helper is created before the sections are filled; the sections read only
                // mAppDetail and do not depend on the helper.
                setDownloadHelper();

                setupAppDetailBasic();
                setupAppDetailScreenshot();
                setupViewPager();
            }

        } else {
            super.onCacheSuccess(requestId, request, response);
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo request, CacheException ex) {
        if (requestId == REQUEST_ID_APP_DETAIL) {
            // 1010: the app does not exist
            if (ex.getErrorCode() == 1010) {
                GlobalUtil.shortToast(getActivity(), R.string.toast_app_not_exists);
                getActivity().finish();
            } else {
                changeErrorViewState(false);
            }
        } else {
            super.onCacheFailed(requestId, request, ex);
        }
    }

    /**
     * Releases any previous helper before creating a new one, so a repeated response does not
     * leave two helpers bound to the same buttons and progress bars.
     */
    private void setDownloadHelper() {
        if (mDownloadHelper != null) {
            mDownloadHelper.release();
            mDownloadHelper = null;
        }

        // The trailing null is passed as the helper's last constructor argument.
        mDownloadHelper = new DProgressDownloadHelper(getActivity(), mAppDetail, mDownloadPro,
                mDownloadButton,mBarDownloadPro,mBarDownloadBtn,null);
        mDownloadHelper.setupButtonStatus();

        // Hands the detail to the host activity, which the share listener wired in setupViews
        // belongs to.
        if (getActivity() != null) {
            ((AppDetailActivity3) getActivity()).setAppDetail(mAppDetail);
        }
        if(isHighDown){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Simulates a tap on the inline download button after the helper has set up
                    // the button state, starting the download without user action.
                    mDownloadButton.performClick();
                }
            });
        }
    }

    /**
     * Setup App detail info.
     */
    private void setupAppDetailBasic() {
        mTitle.setText(mAppDetail.mName);
        mNameText.setText(mAppDetail.mName);
        mVersionText.setText(mAppDetail.mVersionName);
        // Icons are loaded from the detail only if mItem did not already supply them.
        if(mTag == 0) {
            ImageUtil.getBitmapBg(getActivity(), mAppDetail.mIconUrl, mImageBg);
            ImageLoaderHelper.displayListImage(mAppDetail.mIconUrl, mIconBarImage, null);
            ImageLoaderHelper.displayListImage(mAppDetail.mIconUrl, mIconImage, null);
        }
        mTag = 1;
        if ( mAppDetail.mTags != null  && mAppDetail.mTags.size() > 0 ) {
            mTagLayout.setVisibility(View.VISIBLE);

            // Six fixed tag views; tags past the sixth are ignored, and views without a tag keep
            // their layout visibility.
            TextView[] tvArr = new TextView[]{
                    (TextView) mRootView.findViewById(R.id.cert1_text),
                    (TextView) mRootView.findViewById(R.id.cert2_text),
                    (TextView) mRootView.findViewById(R.id.cert3_text),
                    (TextView) mRootView.findViewById(R.id.cert4_text),
                    (TextView) mRootView.findViewById(R.id.cert5_text),
                    (TextView) mRootView.findViewById(R.id.cert6_text),
            };
            for ( int k = 0; k < mAppDetail.mTags.size(); k++ ) {
                if ( k < tvArr.length ) {
                    final AppTag certTag = mAppDetail.mTags.get(k);
                    TextView tv = tvArr[k];
                    tv.setText(certTag.mName);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppListActivity.launchForTag(getActivity(), certTag);
                        }
                    });
                    ViewUtil.setViewVisibility(tv, View.VISIBLE);
                }
            }
        }


        // The version line combines version name, size text and the formatted date in the
        // resource's format string.
        mChangeVersion.setText(getString(R.string.app_detail_version, mAppDetail.mVersionName,
                mAppDetail.mAppSizeText, Helper.formatDate(mAppDetail.mDate)));

        if (!TextUtils.isEmpty(mAppDetail.mUpdateFeature)) {
            // The limit is compared with the raw HTML length here, while the collapse helpers
            // compare the rendered length; for example, with a limit of 100, 120 characters of
            // HTML that render to 90 characters show the toggle, but the collapsed text is not
            // cut.
            if (mAppDetail.mUpdateFeature.length() > mDescMaxWords) {
                mChangeContent.setText(getUpdateDetailCollapseText());
                mChangeActionView.setVisibility(View.VISIBLE);
            } else {
                mChangeContent.setText(Html.fromHtml(mAppDetail.mUpdateFeature));
                mChangeActionView.setVisibility(View.GONE);
            }
        } else {
            // An empty changelog hides the whole section, toggle included.
            mChangeLogLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mAppDetail.mDescription)) {
            if (mAppDetail.mDescription.length() > mDescMaxWords) {
                mIntroduceContent.setText(getDetailCollapseText());
                mIntroduceActionView.setVisibility(View.VISIBLE);
            } else {
                mIntroduceContent.setText(Html.fromHtml(mAppDetail.mDescription));
                mIntroduceActionView.setVisibility(View.GONE);
            }
        } else {
            mIntroductionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the description HTML and, if the rendered text is longer than the limit, keeps the
     * first mDescMaxWords characters plus "..."; with a limit of 100 and 150 rendered characters
     * the result is 103 characters long.
     */
    private CharSequence getDetailCollapseText() {
        CharSequence desc = Html.fromHtml(mAppDetail.mDescription);
        if (desc.length() > mDescMaxWords) {
            return new SpannableStringBuilder().append(desc, 0, mDescMaxWords).append("...");
        }
        return desc;
    }

    /**
     * Same truncation as getDetailCollapseText, applied to the update notes.
     */
    private CharSequence getUpdateDetailCollapseText() {
        CharSequence desc = Html.fromHtml(mAppDetail.mUpdateFeature);
        if (desc.length() > mDescMaxWords) {
            return new SpannableStringBuilder().append(desc, 0, mDescMaxWords).append("...");
        }
        return desc;
    }


    /**
     * Fills the related-apps row and builds the three tab pages. Each page gets its data through
     * an Intent converted to fragment arguments: history versions plus the app, the comment URL,
     * and related articles.
     */
    private void setupViewPager() {
        RelateAppAdapter adapter = new RelateAppAdapter(getActivity(), mAppDetail.mRelateAppList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        relate_list.setLayoutManager(mLayoutManager);
        relate_list.setAdapter(adapter);
        // The pager adapter shares this list, so it is cleared and refilled before a new adapter
        // is set; a repeated response does not append duplicate pages.
        fragmentList.clear();// 添加顺序fragment
        HistoryRecyclerFragment fragment1 = new HistoryRecyclerFragment();
        Intent intent = new Intent();
        intent.putExtra("hisversion_list",(Serializable) mAppDetail.mHistoryVersion);
        intent.putExtra("app",mAppDetail);
        Bundle bundle = BaseActivity.intentToFragmentArguments(intent);
        fragment1.setArguments(bundle);
        CommentRecyclerFragment fragment2 = new CommentRecyclerFragment();
        Intent intent2 = new Intent();
        intent2.putExtra("relate_comment_url",mAppDetail.mCommentListUrl);
        Bundle bundle2 = BaseActivity.intentToFragmentArguments(intent2);
        fragment2.setArguments(bundle2);
        ArticleRecyclerFragment fragment3 = new ArticleRecyclerFragment();
        Intent intent3 = new Intent();
        intent3.putExtra("relate_article_list",(Serializable) mAppDetail.mRelateArticles);
        Bundle bundle3 = BaseActivity.intentToFragmentArguments(intent3);
        fragment3.setArguments(bundle3);

        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);
        // Child fragment manager ties the page fragments to this fragment's lifecycle.
        mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager(),fragmentList));
        // 将TabLayout和ViewPaper关联起来。
        tablayout.setupWithViewPager(mViewPager);
        // Tabs come from setupWithViewPager, one per page; each gets a custom text view, and the
        // first starts selected at size 16 while the others stay at 14.
        for (int i = 0; i <labels.length; i++) {
            TabLayout.Tab tab = tablayout.getTabAt(i);
            tab.setCustomView(R.layout.tab_text_item);
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            textView.setText(labels[i]);

            if (i==0)//默认选中第一个，并设置字号
            {
                textView.setSelected(true);
                textView.setTextSize(16);
            }
        }
        // Selected tabs use size 16 and the selected state; unselected tabs go back to size 14.
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //不选中是恢复默认颜色
                TextView view = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(false);
                view.setTextSize(14);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                TextView view = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(true);
                view.setTextSize(16);
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public View[] getContentViews() {
        return new View[] {
                mContentRootView
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                // Back, search and download tabs are handled here; share goes to the activity's
                // listener set in setupViews.
                getActivity().onBackPressed();
                break;

            case R.id.set_confirm:
                GlobalUtil.startActivity(getActivity(), SearchActivity.class);
                break;

            case R.id.title_down_button:
                GlobalUtil.startActivity(getActivity(), DownloadActivity.class);
                break;

        }
    }

    @Override
    public void setScrollY(int scroll) {
        int y = 100 * scroll / MyConvert.dp2px(48);
        int x = Math.abs(y);
        mActionBar.getBackground().mutate()
                .setAlpha(x <= 250 ? x : 250);
        if(x > 200) {
            mIconBarImage.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mBarRatingBar.setVisibility(View.VISIBLE);
        }
        else {
            mIconBarImage.setVisibility(View.INVISIBLE);
            mTitle.setVisibility(View.INVISIBLE);
            mBarRatingBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Setup screenshot gallery
     */
    private void setupAppDetailScreenshot() {
        // Without screenshots the gallery is left without an adapter and no click handler is
        // installed.
        if (mAppDetail.mScreenshotList == null || mAppDetail.mScreenshotList.size() == 0) {
            return;
        }

        mScreenshotAdapter = new AppDetailScreenshotAdapter(
                getActivity(), mAppDetail.mScreenshotList, mAppDetail.mScreenshotInfo,
                mScreenshotClickToShowUrlSet);
        mScreenshotGallery.setAdapter(mScreenshotAdapter);
        mScreenshotGallery.setOnItemClickListener(new FlatGallery.OnItemClickListener() {
            @Override
            public void onItemClick(FlatGallery parent, View view, int position) {
                // Publishes the shared URL set under a fixed key in the application data store
                // before starting the viewer.
                MarketApplication.getInstance().putData(
                        "extra_screenshot_click_to_show_urls",
                        mScreenshotClickToShowUrlSet);

                // Screenshots count as horizontal only when size info exists and the width exceeds
                // the height; square or missing info counts as vertical.
                boolean isHorizontal = mAppDetail.mScreenshotInfo != null
                        && mAppDetail.mScreenshotInfo.mWidth > mAppDetail.mScreenshotInfo.mHeight;
                Intent intent = new Intent(view.getContext(), ScreenshotActivity.class);
                intent.putExtra("extra_screenshot_list",
                        (Serializable) mAppDetail.mScreenshotList);
                intent.putExtra("extra_position", position);
                intent.putExtra("extra_is_horizontal", isHorizontal);
                startActivityForResult(intent, SCREEN_ACTIVITY);
            }
        });
        // Forces a gallery layout 100 ms after the adapter is set.
        mScreenshotGallery.postDelayed(new Runnable() {
            @Override
            public void run() {
                FlatGallery.performLayout(mScreenshotGallery);
            }
        }, 100);
    }

    /**
     * Serves the outer fragment's page list to the ViewPager; it does not copy the list, so
     * changes to fragmentList show up here.
     */
    private static class PagerAdapter extends FragmentStatePagerAdapter {
        private Context context;
        // 提供viewpaper的界面数据
        private ArrayList<Fragment> fragments = null;

        /**
         * The page list is stored as passed; the context field is not assigned.
         */
        public PagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> list) {
            super(fragmentManager);
            this.fragments = list;
            notifyDataSetChanged();
        }

        /**
         * Skipping the superclass call keeps each page fragment attached when it leaves the
         * offscreen window.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // keep pages alive
            return;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Reporting every page as gone makes the pager rebuild all pages whenever the data set
         * changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

}
