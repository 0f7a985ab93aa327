/*
 * Shows one app's detail page: a header with icon, name, version and download button, a
 * collapsible change log and description, a screenshot gallery, and a pager of three child
 * fragments. Arguments give an app id or package name plus optional item and version overrides.
 * setupData requests the detail, and onCacheSuccess merges the overrides, builds two download
 * helpers and fills every section. The two ProgressDownloadHelper instances drive the header
 * button and a title-bar copy; they are refreshed on resume and on local install or download
 * broadcasts. Scrolling fades in the title bar through setScrollY, and the host activity must be
 * AppDetailActivity2, since share handling and setAppDetail cast to it.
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
import android.liqucn.util.DeviceUtil;
import android.liqucn.util.ViewUtil;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.listener.SetStateBarAlpha;
import com.ralreria.android.ui.activity.AppDetailActivity2;
import com.ralreria.android.ui.activity.AppListActivity;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.activity.DownloadActivity;
import com.ralreria.android.ui.activity.ScreenshotActivity;
import com.ralreria.android.ui.activity.SearchActivity;
import com.ralreria.android.ui.adapter.AppDetailScreenshotAdapter;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.util.ProgressDownloadHelper;
import com.ralreria.android.ui.view.FlatGallery;
import com.ralreria.android.ui.view.MyRatingBar;
import com.ralreria.android.ui.view.NScrollView;
import com.ralreria.android.ui.view.NestedScrollLayout;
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

public class AppDetailMainFragment2 extends BaseFragment implements SetStateBarAlpha, View.OnClickListener {
    private ImageView mBackLeft;
    private TextView mTitle;
    private ImageView mSearchBtn;
    private View mActionBar;
    private ImageView mDownloadBtn;
    private ImageView mShareBtn;
    private NestedScrollLayout mContentRootView;
    private ImageView mIconBarImage;
    private MyRatingBar mBarRatingBar;
    private Button mBarDownloadBtn;
    private TextProgressBar mBarDownloadPro;
    private NScrollView mNScrollView;
    private ImageView mIconImage;
    private ImageView mImageBg;
    private TextView mNameText;
    private TextView mVersionText;
    private Button mDownloadButton;
    private TextProgressBar mDownloadPro;
    private FlatGallery mScreenshotGallery;
    private RelativeLayout mTagLayout;
    private LinearLayout mChangeLogLayout;
    private TextView mChangeVersion;
    private TextView mChangeContent;
    private LinearLayout mIntroductionLayout;
    private TextView mIntroducePackage;
    private TextView mIntroduceDevelop;
    private TextView mIntroduceContent;
    private TextView mChangeAction;
    private LinearLayout mChangeActionView;
    private LinearLayout mIntroduceActionView;
    private TextView mIntroduceAction;
    private ImageView mChangeIcon;
    private ImageView mIntroduceIcon;
    private TabLayout tablayout;
    private ViewPager mViewPager;
    private View mRootView;

    /**
     * Tab titles in pager order; index i labels fragmentList entry i, so both must keep three
     * entries in the same order.
     */
    private final String[] labels = {"技巧攻略", "评论", "历史版本"};

    private AppDetailScreenshotAdapter mScreenshotAdapter;
    private ProgressDownloadHelper mDownloadHelper;
    private ProgressDownloadHelper mBarDownloadHelper;

    /**
     * Optional list item passed by the caller; when present, its name, rating and icon fill the
     * header before the detail response arrives.
     */
    private App mItem;

    /**
     * When positive, this id selects the detail request; otherwise mPackageName does (see
     * setupData).
     */
    private long mAppId;
    private String mPackageName;
    private int mScreenWidth;
    private AppDetail mAppDetail;
    protected List<IItem> mAppList;
    protected String mMoreUrl;
    private int mViewType;
    private static final int REQUEST_ID_APP_DETAIL = 1;
    /**
     * Screenshot URLs shared by the gallery adapter and, on a click, published to the application
     * data store for the screenshot viewer; the same set instance goes to both.
     */
    private HashSet<String> mScreenshotClickToShowUrlSet;
    public static final int SCREEN_ACTIVITY = 2;
    /**
     * When set, the main download button is clicked programmatically once the detail has loaded.
     */
    private boolean isHighDown;
    /**
     * These values come from the arguments and, when non-null, overwrite the matching fields of
     * the parsed AppDetail in onCacheSuccess; version code and date must be numeric strings
     * because they are parsed there.
     */
    private String mPublish_date;
    private String mVersionCode;
    private String mVersionName;
    private String mSize;
    private String mDownloadUrl;
    /**
     * Becomes 1 once the icon images have been requested, so setupAppDetailBasic loads them only
     * when setupViews had no item to load them from.
     */
    private int mTag = 0;
    /**
     * Character limit for the collapsed change log and description, read from an integer resource
     * in onCreate.
     */
    private int mDescMaxWords;

    /**
     * Backing list for the pager adapter, which keeps this same list object, so clearing it here
     * also empties the adapter's pages.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read first because the finish check below and the request in setupData
        // depend on the id and package name.
        loadFromArguments();

        // With neither an id nor a package name there is nothing to request, so the host activity
        // is closed and setup stops.
        if (mAppId == -1 && TextUtils.isEmpty(mPackageName)) {
            getActivity().finish();
            return;
        }

        mDescMaxWords = getResources().getInteger(R.integer.desc_default_words);
        mScreenWidth = DeviceUtil.getScreenRect(getActivity()).right;
        mScreenshotClickToShowUrlSet = new HashSet<String>();
    }

    /**
     * Copies the navigation extras into fields; extra_id falls back to -1 and extra_view_type to 1
     * when missing, and without an arguments bundle nothing is read.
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
        mViewType = getArguments().getInt("extra_view_type", 1);
        isHighDown = getArguments().getBoolean("extra_is_highdown", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; mRootView must be assigned before
        // setupViews, which reads some views from mRootView rather than from its parameter.
        mRootView = inflater.inflate(R.layout.fragment_app_detail_main2, container, false);
        setupViews(inflater, mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the detail request. Observers are registered only for helpers that already exist
        // here, since the helpers themselves are built in setDownloadHelper after the detail
        // arrives.
        setupData();

        if (mBarDownloadHelper != null) {
            mBarDownloadHelper.registerDownloadObserver();
        }
        if (mDownloadHelper != null) {
            mDownloadHelper.registerDownloadObserver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onActivityCreated; the null checks cover a page closed
        // before any detail loaded.
        if (mBarDownloadHelper != null) {
            mBarDownloadHelper.unregisterDownloadObserver();
        }

        if (mDownloadHelper != null) {
            mDownloadHelper.unregisterDownloadObserver();
        }
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        // Reset so that icon loading in setupAppDetailBasic is decided afresh for each new view
        // hierarchy.
        mTag = 0;
        mImageBg = (ImageView) rootView.findViewById(R.id.image_bg);
        mActionBar = mRootView.findViewById(R.id.titlebar_viewstub);
        // mutate gives this background its own drawable state, so the alpha set here and in
        // setScrollY does not change other views using the same drawable; alpha 0 starts the bar
        // fully transparent.
        mActionBar.getBackground().mutate().setAlpha(0);
        mBackLeft = (ImageView) rootView.findViewById(R.id.back_left);
        mIconBarImage = (ImageView) rootView.findViewById(R.id.icon_bar_image);
        // Icon, title and rating in the bar stay hidden until setScrollY shows them.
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
        // Sharing is handled by the host activity's listener; the cast throws ClassCastException
        // if the fragment is hosted by another activity.
        mShareBtn.setOnClickListener(((AppDetailActivity2) getActivity()).mShareClickListener);

        mContentRootView = (NestedScrollLayout) rootView.findViewById(R.id.content_root_appdetail);
        mNScrollView = (NScrollView) rootView.findViewById(R.id.scrollView);
        // The scroll view reports its offset to setScrollY through this listener.
        mNScrollView.setBarAlphaListener(this);

        mIconImage = (ImageView) mRootView.findViewById(R.id.icon_image);
        mNameText = (TextView) rootView.findViewById(R.id.name_text);
        mVersionText = (TextView) rootView.findViewById(R.id.version_text);
        mDownloadButton = (Button) rootView.findViewById(R.id.download_btn);
        mDownloadPro = (TextProgressBar) rootView.findViewById(R.id.download_pro);

        mScreenshotGallery = (FlatGallery) rootView.findViewById(R.id.gallery);
        mScreenshotGallery.setFocusable(false);
        mTagLayout = (RelativeLayout) rootView.findViewById(R.id.tag_layout);
        mChangeLogLayout = (LinearLayout) rootView.findViewById(R.id.change_log_layout);
        mChangeActionView = (LinearLayout) rootView.findViewById(R.id.change_action_view);
        mChangeAction = (TextView) rootView.findViewById(R.id.change_action);
        mChangeIcon = (ImageView) rootView.findViewById(R.id.change_icon);
        mChangeVersion = (TextView) rootView.findViewById(R.id.change_version);
        mChangeContent = (TextView) rootView.findViewById(R.id.change_content);
        mIntroductionLayout = (LinearLayout) rootView.findViewById(R.id.introduction_layout);
        mIntroduceActionView = (LinearLayout) rootView.findViewById(R.id.introduce_action_view);
        mIntroduceAction = (TextView) rootView.findViewById(R.id.introduce_action);
        mIntroduceIcon = (ImageView) rootView.findViewById(R.id.introduce_icon);
        mIntroducePackage = (TextView) rootView.findViewById(R.id.introduce_package);

        mIntroduceDevelop = (TextView) rootView.findViewById(R.id.introduce_develop);
        mIntroduceContent = (TextView) rootView.findViewById(R.id.introduce_content);

        // The view's tag holds the expanded state as a Boolean, and null (before the first click)
        // counts as collapsed. Expanding shows the full rendered update text and collapsing
        // returns to the truncated form, with the label and the 0 or 180 degree icon rotation
        // following the state; the GONE check ignores clicks when the text was short enough to
        // need no toggle.
        mChangeActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangeActionView.getVisibility() == View.GONE) {
                    return;
                }
                Boolean isExpan = (Boolean) v.getTag();
                if (isExpan != null && isExpan) {
                    mChangeContent.setText(getUpdateDetailCollapseText());
                    mChangeAction.setText("展开");
                    mChangeIcon.setRotation(0f);
                    mChangeActionView.setTag(false);
                } else {
                    mChangeContent.setText(Html.fromHtml(mAppDetail.mUpdateFeature));
                    mChangeAction.setText("收起");
                    mChangeIcon.setRotation(180f);
                    mChangeActionView.setTag(true);
                }
            }
        });

        // Same toggle for the description, using this view's own tag and getDetailCollapseText.
        mIntroduceActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIntroduceActionView.getVisibility() == View.GONE) {
                    return;
                }
                Boolean isExpan = (Boolean) v.getTag();
                if (isExpan != null && isExpan) {
                    mIntroduceContent.setText(getDetailCollapseText());
                    mIntroduceAction.setText("展开");
                    mIntroduceIcon.setRotation(0f);
                    mIntroduceActionView.setTag(false);
                } else {
                    mIntroduceContent.setText(Html.fromHtml(mAppDetail.mDescription));
                    mIntroduceAction.setText("收起");
                    mIntroduceIcon.setRotation(180f);
                    mIntroduceActionView.setTag(true);
                }
            }
        });
        tablayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_view);
        // With only three pages, a limit of 3 keeps every child fragment alive when switching
        // tabs.
        mViewPager.setOffscreenPageLimit(3);
        // The title starts from the activity's extra_title extra, is overwritten by the item name
        // below and later by the detail name.
        mTitle.setText(getActivity().getIntent().getStringExtra("extra_title"));
        if (mItem != null) {
            if (mItem.mHot != null) {
                // mHot is a percentage string; the digits before the first "%" are scaled by 0.05
                // onto the rating bar, so "80%" gives 80 × 0.05 = 4.0.
                mBarRatingBar.setRating(Float.parseFloat(mItem.mHot.substring(0, mItem.mHot.indexOf("%"))) * 0.05f);
            }
            mTitle.setText(mItem.mName);
            mNameText.setText(mItem.mName);
            mVersionText.setText(mItem.mVersionName != null ? mItem.mVersionName : "");
            ImageUtil.getBitmapBg(getActivity(), mItem.mIconUrl, mImageBg);
            ImageLoaderHelper.displayListImage(mItem.mIconUrl, mIconBarImage, null);
            ImageLoaderHelper.displayListImage(mItem.mIconUrl, mIconImage, null);
            mTag = 1;
        }

        // changeLoadViewState is called with false here and with true once the detail response
        // arrives.
        changeLoadViewState(false);
    }


    @Override
    protected void setupData() {
        // A positive id is preferred; for any other id, including 0 or -1, the request is made by
        // package name. The result returns through onCacheSuccess or onCacheFailed under
        // REQUEST_ID_APP_DETAIL.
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
        // Install state can change while the page is paused and its receiver is off, so both
        // buttons are re-evaluated on return, but only once a detail exists.
        if (mAppDetail != null) {
            if (mBarDownloadHelper != null) {
                mBarDownloadHelper.setupButtonStatus();
            }

            if (mDownloadHelper != null) {
                mDownloadHelper.setupButtonStatus();
            }
        }

        // Registered here and removed in onPause, so broadcasts refresh the buttons only while the
        // page is in front.
        registerIntentReceivers();
        // Page start and end are reported in onResume and onPause, so each visible period is
        // paired.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterIntentReceivers();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
        // Install, uninstall, install failure and download-finish events all lead to the same
        // button refresh in mReceiver.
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

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object result) {
        if (requestId == REQUEST_ID_APP_DETAIL) {
            changeLoadViewState(true);
            mAppDetail = ApiResponse.getAppDetail((String) result);
            // A response that does not parse into an AppDetail shows the data-error state instead
            // of filling the page.
            if(mAppDetail==null){
                changeDataErrorViewState(false);
            }else {
                // Caller values win over the server's: each non-null argument replaces the parsed
                // field. Version code and date go through Integer.parseInt and Long.parseLong, so
                // those arguments must be plain decimal numbers; for example, "42" becomes 42.
                if (mVersionCode != null) {
                    mAppDetail.mVersionCode = Integer.parseInt(mVersionCode);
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
                if (mSize != null)
                    mAppDetail.mSizeText = mSize;
                // Order matters: the helpers are built first from the merged detail, and then the
                // header text, screenshots and pager are filled from that same object.
                setDownloadHelper();
                setupAppDetailBasic();
                setupAppDetailScreenshot();
                setupViewPager();
            }

        } else {
            // Other request ids are handled by the base fragment.
            super.onCacheSuccess(requestId, requestInfo, result);
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException exception) {
        if (requestId == REQUEST_ID_APP_DETAIL) {
            // 1010: the app does not exist on the server
            if (exception.getErrorCode() == 1010) {
                GlobalUtil.shortToast(getActivity(),R.string.toast_app_not_exists);
                getActivity().finish();
            } else {
                // Other failures show the error view and leave the page open.
                changeErrorViewState(false);
            }
        } else {
            super.onCacheFailed(requestId, requestInfo, exception);
        }
    }

    /**
     * Each helper binds one progress bar and button to mAppDetail, and a helper from an earlier
     * response is released and dropped before its replacement takes the same views. The title-bar
     * helper gets no click listener and the main one an empty listener.
     */
    private void setDownloadHelper() {
        if (mBarDownloadHelper != null) {
            mBarDownloadHelper.release();
            mBarDownloadHelper = null;
        }
        mBarDownloadHelper = new ProgressDownloadHelper(getActivity(), mAppDetail, mBarDownloadPro, mBarDownloadBtn,
                null);
        mBarDownloadHelper.setupButtonStatus();
        if (mDownloadHelper != null) {
            mDownloadHelper.release();
            mDownloadHelper = null;
        }
        mDownloadHelper = new ProgressDownloadHelper(getActivity(), mAppDetail, mDownloadPro, mDownloadButton,
                new ProgressDownloadHelper.OnDownloadButtonClickListener() {
                    @Override
                    public void onClick(int status) {
                    }
                });
        mDownloadHelper.setupButtonStatus();

        // Hands the merged detail to the host activity, which again must be AppDetailActivity2.
        if (getActivity() != null) {
            ((AppDetailActivity2)getActivity()).setAppDetail(mAppDetail);
        }
        // When isHighDown is set, the main button is clicked as if by the user; runOnUiThread
        // keeps the click on the UI thread.
        if (isHighDown) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mDownloadButton.performClick();
                }
            });
        }
    }

    /**
     * Fills the text sections from the detail; icons are loaded here only when mTag is still 0,
     * which means setupViews had no item.
     */
    private void setupAppDetailBasic() {
        mTitle.setText(mAppDetail.mName);
        mNameText.setText(mAppDetail.mName);
        mVersionText.setText(mAppDetail.mVersionName);
        if (mTag == 0) {
            ImageUtil.getBitmapBg(getActivity(), mAppDetail.mIconUrl, mImageBg);
            ImageLoaderHelper.displayListImage(mAppDetail.mIconUrl, mIconBarImage, null);
            ImageLoaderHelper.displayListImage(mAppDetail.mIconUrl, mIconImage, null);
        }
        mTag = 1;

        // Up to six tags fill the six tag text views in order; tags past the sixth are dropped,
        // unused slots keep their layout visibility, and each click opens the app list for that
        // tag.
        if (mAppDetail.mTags != null && mAppDetail.mTags.size() > 0) {
            mTagLayout.setVisibility(View.VISIBLE);
            final TextView[] tagTextViewArray = new TextView[] { (TextView) mRootView.findViewById(R.id.cert1_text),
                    (TextView) mRootView.findViewById(R.id.cert2_text), (TextView) mRootView.findViewById(R.id.cert3_text),
                    (TextView) mRootView.findViewById(R.id.cert4_text), (TextView) mRootView.findViewById(R.id.cert5_text),
                    (TextView) mRootView.findViewById(R.id.cert6_text) };

            for (int i = 0; i < mAppDetail.mTags.size(); i++) {
                if (i >= tagTextViewArray.length) {
                    break;
                }

                final AppTag certTag = mAppDetail.mTags.get(i);
                final TextView tagTextView = tagTextViewArray[i];
                tagTextView.setText(certTag.mName);
                tagTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppListActivity.launchForTag(getActivity(), certTag);
                    }
                });
                ViewUtil.setViewVisibility(tagTextView, View.VISIBLE);
            }
        }

        // Version name, size text and formatted date all go into one formatted string resource.
        mChangeVersion.setText(getString(R.string.app_detail_version, mAppDetail.mVersionName, mAppDetail.mAppSizeText,
                Helper.formatDate(mAppDetail.mDate)));
        // The change log is collapsed only when its raw HTML is longer than mDescMaxWords; shorter
        // text is shown whole with the toggle hidden, and empty text hides the whole section.
        if (!TextUtils.isEmpty(mAppDetail.mUpdateFeature)) {
            if (mAppDetail.mUpdateFeature.length() > mDescMaxWords) {
                mChangeContent.setText(getUpdateDetailCollapseText());
                mChangeActionView.setVisibility(View.VISIBLE);
            } else {
                mChangeContent.setText(Html.fromHtml(mAppDetail.mUpdateFeature));
                mChangeActionView.setVisibility(View.GONE);
            }

        } else {
            mChangeLogLayout.setVisibility(View.GONE);
        }

        mIntroducePackage.setText(getString(R.string.app_detail_package, mAppDetail.mPackageName));
        mIntroduceDevelop.setText(getString(R.string.app_detail_develop, mAppDetail.mDeveloper != null ? mAppDetail.mDeveloper
                : ""));

        // Same rules for the description; with no description, the introduction section is hidden.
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
     * Renders the description HTML and, when the rendered text is longer than mDescMaxWords, keeps
     * its first mDescMaxWords characters with their spans and appends "..."; with a limit of 100,
     * a 150-character text becomes 100 characters plus the ellipsis. Rendered text can be shorter
     * than the raw HTML measured in setupAppDetailBasic, and then it comes back whole.
     */
    private CharSequence getDetailCollapseText() {
        CharSequence dCs = Html.fromHtml(mAppDetail.mDescription);
        if (dCs.length() > mDescMaxWords) {
            dCs = new SpannableStringBuilder().append(dCs, 0, mDescMaxWords).append("...");
        }
        return dCs;
    }

    /**
     * Same truncation, applied to the update feature text.
     */
    private CharSequence getUpdateDetailCollapseText() {
        CharSequence dCs = Html.fromHtml(mAppDetail.mUpdateFeature);
        if (dCs.length() > mDescMaxWords) {
            dCs = new SpannableStringBuilder().append(dCs, 0, mDescMaxWords).append("...");
        }
        return dCs;
    }

    /**
     * Builds the three child pages, each given its data through an Intent turned into fragment
     * arguments: related articles get the app id, comments the whole detail, and history the
     * version list plus the detail. Clearing first leaves exactly these three in the list.
     */
    private void setupViewPager(){
        fragmentList.clear();
        relateArticleListFragment = new RelateArticleListFragment();
        Intent relateIntent = new Intent();
        relateIntent.putExtra("app_id",mAppDetail.mId);
        relateArticleListFragment.setArguments(BaseActivity.intentToFragmentArguments(relateIntent));
        commentFragment = new CommentFragment();
        Intent commentIntent = new Intent();
        commentIntent.putExtra("extra_data",mAppDetail);
        commentFragment.setArguments(BaseActivity.intentToFragmentArguments(commentIntent));
        hisListFragment = new HistoryListFragment();
        Intent hisIntent = new Intent();
        hisIntent.putExtra("hisversion_list", (Serializable) mAppDetail.mHistoryVersion);
        hisIntent.putExtra("app",mAppDetail);
        hisListFragment.setArguments(BaseActivity.intentToFragmentArguments(hisIntent));
        fragmentList.add(relateArticleListFragment);
        fragmentList.add(commentFragment);
        fragmentList.add(hisListFragment);
        final PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per page, so getTabAt(i) returns a tab for each of
        // the three labels.
        tablayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < labels.length; i++) {
            TabLayout.Tab tab = tablayout.getTabAt(i);
            tab.setCustomView(R.layout.tab_text_item);
            TextView itemText = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            itemText.setText(labels[i]);
            // The first page shows initially, so its tab starts selected at the larger 16sp size.
            if (i == 0 ) {
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(true);
                itemText.setTextSize(16f);

            }
        }
        // A selected tab's text is marked selected at 16sp and moves the pager to that page;
        // unselected tabs go back to 14sp, and reselecting does nothing.
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView itemText = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(true);
                itemText.setTextSize(16f);
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView itemText = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(false);
                itemText.setTextSize(14f);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public View[] getContentViews() {
        // The nested scroll layout is the only content view reported to the base fragment.
        return new View[]{mContentRootView};
    }

    /**
     * Broadcasts are ignored until the detail and both helpers exist; after that, any action in
     * the filter simply refreshes both button states.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAppDetail == null || mBarDownloadHelper == null || mDownloadHelper == null) {
                return;
            }
            mBarDownloadHelper.setupButtonStatus();
            mDownloadHelper.setupButtonStatus();

        }
    };

    @Override
    public void onClick(View view) {
        // Back, search and download-manager buttons are dispatched here by id; the share button
        // uses the activity's listener instead.
        int id = view.getId();
        if (id == R.id.back_left) {
            getActivity().onBackPressed();
        } else if (id == R.id.set_confirm) {
            GlobalUtil.startActivity(getActivity(), SearchActivity.class);
        } else if (id == R.id.title_down_button) {
            GlobalUtil.startActivity(getActivity(), DownloadActivity.class);
        }
    }

    @Override
    public void setScrollY(int scrollY) {
        // fade in the title bar while scrolling; its contents show once it is mostly opaque
        int result = Math.abs(scrollY * 100 / MyConvert.dp2px(48));
        // Alpha grows by 100 per 48dp of scroll: if 48dp is 144px, a 300px scroll gives 300 × 100
        // / 144 = 208 by integer division, so the bar contents show, while 100px gives 69 and they
        // stay hidden. Alpha is capped at 250, and abs keeps negative offsets positive.
        mActionBar.getBackground().mutate().setAlpha(result <= 250 ? result : 250);
        if (result > 200) {
            mIconBarImage.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mBarRatingBar.setVisibility(View.VISIBLE);
        } else {
            mIconBarImage.setVisibility(View.INVISIBLE);
            mTitle.setVisibility(View.INVISIBLE);
            mBarRatingBar.setVisibility(View.INVISIBLE);
        }
    }

    private void setupAppDetailScreenshot() {
        // Without screenshots, the gallery gets neither an adapter nor a click listener.
        if (mAppDetail.mScreenshotList == null || mAppDetail.mScreenshotList.size() == 0) {
            return;
        }

        mScreenshotAdapter = new AppDetailScreenshotAdapter(getActivity(), mAppDetail.mScreenshotList,
                mAppDetail.mScreenshotInfo, mScreenshotClickToShowUrlSet);
        mScreenshotGallery.setAdapter(mScreenshotAdapter);
        mScreenshotGallery.setOnItemClickListener(new FlatGallery.OnItemClickListener() {
            @Override
            public void onItemClick(FlatGallery parent, View v, int position) {

                // The shared URL set is stored in application data before launching, and the
                // tapped position tells the viewer which screenshot to open first.
                MarketApplication.getInstance().putData("extra_screenshot_click_to_show_urls",
                        mScreenshotClickToShowUrlSet);

                // Screenshots count as horizontal only when width exceeds height; missing size
                // info counts as vertical.
                boolean isHorizontal = mAppDetail.mScreenshotInfo != null && mAppDetail.mScreenshotInfo.mWidth > mAppDetail.mScreenshotInfo.mHeight;
                Intent intent = new Intent(v.getContext(), ScreenshotActivity.class);
                intent.putExtra("extra_screenshot_list", (Serializable) mAppDetail.mScreenshotList);
                intent.putExtra("extra_position", position);
                intent.putExtra("extra_is_horizontal", isHorizontal);
                startActivityForResult(intent, SCREEN_ACTIVITY);
            }
        });
        // The layout pass runs 100 ms later, after the gallery has its adapter.
        mScreenshotGallery.postDelayed(new Runnable() {
            @Override
            public void run() {
                FlatGallery.performLayout(mScreenshotGallery);
            }
        }, 100);
    }
    /**
     * Serves pages straight from the shared fragment list, in list order.
     */
    private static class PagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments = null;
        private Context context;

        public PagerAdapter(FragmentManager fm, ArrayList<Fragment> arrayList) {
            super(fm);
            this.fragments = arrayList;
            this.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page stale on each data change, so the ViewPager
            // re-creates all pages from the list.
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * The empty body means the base adapter never removes or saves a page fragment when it
         * leaves the offscreen range; with the limit of 3, that range covers all pages anyway.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }
    /**
     * Current child page instances, replaced each time setupViewPager runs.
     */
    private HistoryListFragment   hisListFragment;
    private RelateArticleListFragment relateArticleListFragment;
    private CommentFragment       commentFragment;
}
