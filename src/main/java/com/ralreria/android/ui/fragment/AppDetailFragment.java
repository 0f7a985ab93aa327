/*
 * Shows the detail page of one app, taken as a Serializable under "extra_data" in the fragment
 * arguments. onCreate reads the arguments, then onCreateView runs setupViews, which fills the
 * category, up to 4 hot apps, the description with an expand and collapse toggle, update notes,
 * permission and privacy links, and a screenshot gallery. It then seeds up to 8 related apps from
 * the detail itself. setupData can later request related apps with id 256, and a successful
 * response replaces that grid. mIsLoading and mReachEnd gate that request, and the set of revealed
 * screenshot URLs is shared between this fragment, the screenshot adapter and the application
 * object.
 */
package com.ralreria.android.ui.fragment;

import android.content.Intent;
import android.liqu.market.model.App;
import android.liqu.market.model.AppDetail;
import android.liqu.market.model.IItem;
import android.liqu.market.model.RelateAppWrapper;
import android.liqucn.util.DeviceUtil;
import android.liqucn.util.StringUtil;
import android.liqucn.util.ViewUtil;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.activity.AppDetailAgreementActivity;
import com.ralreria.android.ui.activity.ScreenshotActivity;
import com.ralreria.android.ui.adapter.AppDetailScreenshotAdapter;
import com.ralreria.android.ui.adapter.NecessaryAdapter;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.FlatGallery;
import com.ralreria.android.util.MyConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppDetailFragment extends LazyLoadFragment {

    /**
     * Request code for the screenshot viewer launched from the gallery when images are shown;
     * onActivityResult only passes results to the base class.
     */
    public static final int SCREEN_ACTIVITY = 999;
    private AppDetail mAppDetail;

    /**
     * Character limit read from resources. It decides when the description is truncated and where
     * the collapsed text is cut.
     */
    private int mDescMaxWords;

    private View mRootView;
    //详情里的数据
    private LinearLayout detail_hot;
    private TextView category_text;
    private TextView guess_like;
    private GridView hot_list;
    private GridView guess_list;
    private TextView permission_detail;
    private TextView yinsi_detail;
    //相关应用
    protected List<IItem> mHotList;
    protected List<IItem> mGuessList;
    /**
     * Set when the related-apps request is registered, and cleared on success, parse failure or
     * failure for id 256, so only one request runs at a time.
     */
    private volatile boolean mIsLoading;
    /**
     * Set only when there is no app detail, which makes setupData never request related apps.
     */
    private volatile boolean mReachEnd;
    private NecessaryAdapter mHotAdapter;
    private NecessaryAdapter mGuessAdapter;

    //详情截图的数据
    private AppDetailScreenshotAdapter mScreenshotAdapter;
    private View mScreenshotRootView;
    private TextView mDescTextView;
    private TextView mDescMoreButton;
    private View mUpdateDescRootView;
    private TextView mUpdateDescTextView;
    private TextView mUpdateDescMoreButton;
    private FlatGallery mScreenshotGallery;
    private View mScreenshotIndicator;
    /**
     * URLs of screenshots the user tapped to reveal while images are turned off. The same set goes
     * to the adapter and is stored in the application data before the viewer opens.
     */
    private HashSet<String> mScreenshotClickToShowUrlSet;
    /**
     * Right edge of the screen rectangle, used as the screen width for the gallery indicator.
     */
    private int mScreenWidth;

    /**
     * Defaults to 1; the value 2 replaces the description title text.
     */
    private int mViewType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppDetail = (AppDetail) getArguments().getSerializable("extra_data");

        mDescMaxWords = getResources().getInteger(R.integer.desc_default_words);
        mViewType = getArguments().getInt("extra_view_type", 1);
        mScreenWidth = DeviceUtil.getScreenRect(getActivity()).right;
        mScreenshotClickToShowUrlSet = new HashSet<>();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mScreenshotAdapter != null) {
            mScreenshotAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_app_detail, container, false);
        setupViews(inflater, mRootView);
        if (mAppDetail != null) {
            setRelateApps();
        } else {
            mReachEnd = true;
        }

        return mRootView;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);

        detail_hot = view.findViewById(R.id.detail_hot);
        category_text = view.findViewById(R.id.category_text);
        guess_like = view.findViewById(R.id.guess_like);
        category_text.setText(mAppDetail.mCategory);
        hot_list = view.findViewById(R.id.hot_list);
        hot_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        hot_list.setFocusable(false);
        guess_list = view.findViewById(R.id.guess_list);
        guess_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        guess_list.setFocusable(false);

        mHotList = new ArrayList<>();
        // Only the first 4 hot apps are shown; for example, 6 hot apps gives a grid of 4.
        if (mAppDetail.mHotApps.size() > 4) {
            mHotList.addAll(mAppDetail.mHotApps.subList(0, 4));
        } else {
            mHotList.addAll(mAppDetail.mHotApps);
        }

        mHotAdapter = new NecessaryAdapter(getActivity(), mHotList, true);
        hot_list.setAdapter(mHotAdapter);
        hot_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                App app = (App) (parent.getAdapter().getItem(position));
                Helper.startAppDetailActivity(getActivity(), app);
            }
        });
        // setGridViewHeight measures item 0, so it is only called when the list has at least one
        // entry; otherwise the whole hot section is hidden.
        if (mHotList.size() > 0) {
            setGridViewHeight(mHotAdapter, hot_list);
            detail_hot.setVisibility(View.VISIBLE);
        } else {
            detail_hot.setVisibility(View.GONE);
        }

        mGuessList = new ArrayList<>();
        mGuessAdapter = new NecessaryAdapter(getActivity(), mGuessList, true);
        guess_list.setAdapter(mGuessAdapter);
        guess_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                App app = (App) (parent.getAdapter().getItem(position));
                Helper.startAppDetailActivity(getActivity(), app);
            }
        });

        mScreenshotRootView = view.findViewById(R.id.detail_screenshot_root);

        mDescTextView = view.findViewById(R.id.desc_txt);
        mDescTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mDescMoreButton = view.findViewById(R.id.more_btn);
        mDescMoreButton.setText(getString(R.string.btn_detail_more));
        mDescMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against handling a click while the button is hidden, such as when the
                // description is short or empty.
                if (mDescMoreButton.getVisibility() == View.GONE) {
                    return;
                }

                // A null tag counts as collapsed, so the first tap expands to the full HTML. The
                // tag is then true while expanded and false after collapsing again.
                Boolean tag = (Boolean) view.getTag();
                if (tag != null && tag) {
                    mDescTextView.setText(getDetailCollapseText());
                    mDescMoreButton.setText(getString(R.string.btn_detail_more));
                    mDescMoreButton.setTag(false);
                } else {
                    mDescTextView.setText(Html.fromHtml(mAppDetail.mDescription));
                    mDescMoreButton.setText(getString(R.string.btn_detail_less));
                    mDescMoreButton.setTag(true);
                }
            }
        });
        permission_detail = view.findViewById(R.id.permission_detail);
        yinsi_detail = view.findViewById(R.id.yinsi_detail);
        // The entry is hidden only for a non-null empty list. A null list leaves it visible, and
        // the click handler then does nothing.
        if (mAppDetail.mPermissions != null && mAppDetail.mPermissions.size() == 0) {
            permission_detail.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(mAppDetail.privacyAgreement)) {
            yinsi_detail.setVisibility(View.GONE);
        }
        //权限说明
        permission_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAppDetail.mPermissions != null && mAppDetail.mPermissions.size() > 0) {
                    Intent intent = new Intent(getActivity(), AppDetailAgreementActivity.class);
                    intent.putExtra("permission_list",
                            (Serializable) mAppDetail.mPermissions);
                    startActivity(intent);
                }
            }
        });
        //隐私说明
        yinsi_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(mAppDetail.privacyAgreement)) {
                    Helper.openBrowser(getActivity(), mAppDetail.privacyAgreement);
                }
            }
        });

        // update desc
        mUpdateDescRootView = view.findViewById(R.id.detail_update_desc_root);
        mUpdateDescTextView = view.findViewById(R.id.update_desc_txt);
        mUpdateDescTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mUpdateDescMoreButton = view.findViewById(R.id.update_more_btn);
        mUpdateDescMoreButton.setText(getString(R.string.btn_detail_more));

        // gallery
        mScreenshotGallery = view.findViewById(R.id.gallery);
        mScreenshotGallery.setFocusable(false);

        mScreenshotIndicator = view.findViewById(R.id.screenshot_indicator);

        setupAppDesc();
        setupAppDetailScreenshot();
        if (mViewType == 2) {
            ViewUtil.setText((TextView) mRootView.findViewById(R.id.desc_title_text), R.string.zhuti_detail_desc);
        }
    }

    /**
     * Sizes the grid to show every row at once, assuming 4 columns. The first item is measured
     * with unspecified constraints, and the row count is the item count divided by 4, rounded up.
     * For example, 6 items gives 6 / 4 + 1 = 2 rows and 8 items gives 2 rows. 10dp is then added
     * to the total height.
     */
    private void setGridViewHeight(ListAdapter adapter, GridView gridView) {
        // Expects the adapter to hold at least one item, because item 0 sets the height of every
        // row.
        View view = adapter.getView(0, null, gridView);
        view.measure(0, 0);
        int height;
        if (adapter.getCount() % 4 > 0) {
            height = (view.getMeasuredHeight()) * (adapter.getCount() / 4 + 1);
        } else {
            height = (view.getMeasuredHeight()) * (adapter.getCount() / 4);
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height + MyConvert.dp2px(10.0F);
        gridView.setLayoutParams(params);
    }

    /**
     * Cuts the rendered text, not the raw HTML, at mDescMaxWords characters and appends "..."; for
     * example, with a limit of 100, a 150-character rendering becomes its first 100 characters
     * plus "...". Text at or under the limit is returned whole.
     */
    private CharSequence getDetailCollapseText() {
        Spanned s = Html.fromHtml(mAppDetail.mDescription);

        return s.length() > mDescMaxWords ? new SpannableStringBuilder().append(s, 0, mDescMaxWords).append("...") : s;
    }

    private CharSequence getUpdateDetailCollapseText() {
        Spanned s = Html.fromHtml(mAppDetail.mUpdateFeature);

        return s.length() > mDescMaxWords ? new SpannableStringBuilder().append(s, 0, mDescMaxWords).append("...") : s;
    }

    private void setupAppDesc() {
        if (!TextUtils.isEmpty(mAppDetail.mDescription)) {
            // This threshold uses the raw HTML string length, while getDetailCollapseText compares
            // the rendered length. Markup can therefore make the button appear even when the
            // collapsed text is not cut.
            if (mAppDetail.mDescription.length() > mDescMaxWords) {
                mDescTextView.setText(getDetailCollapseText());

                mDescMoreButton.setVisibility(View.VISIBLE);
            } else {
                mDescTextView.setText(Html.fromHtml(mAppDetail.mDescription));

                mDescMoreButton.setVisibility(View.GONE);
            }
        } else {
            mDescMoreButton.setVisibility(View.GONE);
        }

        // Update notes are always shown in full, and their section is hidden when they are empty
        // or null.
        if (!TextUtils.isEmpty(mAppDetail.mUpdateFeature)) {
            mUpdateDescTextView.setText(Html.fromHtml(mAppDetail.mUpdateFeature));

            mUpdateDescRootView.setVisibility(View.VISIBLE);
        } else {
            mUpdateDescRootView.setVisibility(View.GONE);
        }

    }

    private void setupAppDetailScreenshot() {
        // With no screenshots the section is hidden and mScreenshotAdapter stays null, which is
        // why onResume checks it before refreshing.
        if (mAppDetail.mScreenshotList == null || mAppDetail.mScreenshotList.size() == 0) {
            mScreenshotRootView.setVisibility(View.GONE);

            return;
        }

        mScreenshotAdapter = new AppDetailScreenshotAdapter(getActivity(), mAppDetail.mScreenshotList, mAppDetail.mScreenshotInfo, mScreenshotClickToShowUrlSet);
        mScreenshotGallery.setAdapter(mScreenshotAdapter);
        mScreenshotGallery.setOnScrollChangeListener(new FlatGallery.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int currentScroll, int range) {
                mScreenshotAdapter.getCount();
                LinearLayout.LayoutParams params;
                // The indicator width is 26% of the screen width for landscape screenshots (width
                // greater than height) and about 67% otherwise. Its left margin is the scrolled
                // fraction times the screen width; for example, on a 1080 px screen, a scroll of
                // 300 out of 1200 gives 0.25 × 1080 = 270 px.
                if (mAppDetail.mScreenshotInfo != null && mAppDetail.mScreenshotInfo.mWidth > mAppDetail.mScreenshotInfo.mHeight) {
                    params = new LinearLayout.LayoutParams((int) (mScreenWidth * 0.26), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    params = new LinearLayout.LayoutParams((int) (mScreenWidth * 0.6699999999999999), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.leftMargin = (int) (currentScroll / (range * 1.0f) * mScreenWidth);
                mScreenshotIndicator.setLayoutParams(params);
            }
        });
        mScreenshotGallery.setOnItemClickListener(new FlatGallery.OnItemClickListener() {
            @Override
            public void onItemClick(FlatGallery parent, View view, int position) {
                // Gallery items are screenshot URLs as strings.
                String screenshotUrl = (String) parent.getAdapter().getItem(position);
                // With images on, a tap opens ScreenshotActivity for a result. With images off,
                // the first tap on a URL only adds it to the revealed set and redraws the adapter,
                // and a later tap on that URL opens the viewer through Helper.
                boolean isShowImage = getSettings().isShowImage();
                if (isShowImage) {
                    // The revealed set is stored under this key in the application object before
                    // each launch of the viewer.
                    MarketApplication.getInstance().putData("extra_screenshot_click_to_show_urls", mScreenshotClickToShowUrlSet);
                    boolean isHorizontal = mAppDetail.mScreenshotInfo != null && mAppDetail.mScreenshotInfo.mWidth > mAppDetail.mScreenshotInfo.mHeight;

                    Intent intent = new Intent(view.getContext(), ScreenshotActivity.class);
                    intent.putExtra("extra_screenshot_list", (Serializable) mAppDetail.mScreenshotList);
                    intent.putExtra("extra_position", position);
                    intent.putExtra("extra_is_horizontal", isHorizontal);
                    startActivityForResult(intent, SCREEN_ACTIVITY);
                } else {
                    if (mScreenshotClickToShowUrlSet.contains(screenshotUrl)) {
                        MarketApplication.getInstance().putData("extra_screenshot_click_to_show_urls", mScreenshotClickToShowUrlSet);
                        boolean isHorizontal = mAppDetail.mScreenshotInfo != null && mAppDetail.mScreenshotInfo.mWidth > mAppDetail.mScreenshotInfo.mHeight;
                        Helper.startScreenshotActivity(view.getContext(), mAppDetail.mScreenshotList, position, isHorizontal);
                    } else {
                        mScreenshotClickToShowUrlSet.add(screenshotUrl);
                        mScreenshotAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Calls FlatGallery.performLayout once, 100 ms after setup, through the gallery's message
        // queue rather than right away.
        mScreenshotGallery.postDelayed(new Runnable() {
            @Override
            public void run() {
                FlatGallery.performLayout(mScreenshotGallery);
            }
        }, 100);
    }

    /**
     * Seeds the related-app grid from the list inside the app detail, keeping at most the first 8
     * entries. It needs mGuessList, mGuessAdapter and the grid view from setupViews, which
     * onCreateView calls first. An empty list hides the header.
     */
    private void setRelateApps() {
        if (mAppDetail.mRelateAppList.size() > 0) {
            mGuessList.clear();
            if (mAppDetail.mRelateAppList.size() > 8) {
                mGuessList.addAll(mAppDetail.mRelateAppList.subList(0, 8));
            } else {
                mGuessList.addAll(mAppDetail.mRelateAppList);
            }
            mGuessAdapter.notifyDataSetChanged();
            setGridViewHeight(mGuessAdapter, guess_list);
            guess_like.setVisibility(View.VISIBLE);
        } else {
            guess_like.setVisibility(View.GONE);
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_app_detail;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void setupData() {
        // Does nothing while a request is in flight or after mReachEnd is set. The request uses
        // the app's id, and the answer arrives in onCacheSuccess or onCacheFailed under id 256.
        if (!mReachEnd && !mIsLoading) {
            mIsLoading = true;

            RequestInfo request = ApiRequest.getRelateApps(mAppDetail.mId);

            // 256: request id of the related apps
            getCacheManager().register(256, request, this);
        }
    }

    @Override
    public void onCacheSuccess(int responseCode, RequestInfo request, Object data) {
        if (responseCode == 256) {
            // A null parse result only ends the loading state and keeps the grid seeded from the
            // detail.
            RelateAppWrapper relateAppWrapper = ApiResponse.getRelateAppList((String) data);
            if (relateAppWrapper == null) {
                mIsLoading = false;
                return;
            }
            // A non-empty response replaces the current grid with at most 8 entries. An empty or
            // null list hides the header but leaves mGuessList as it was.
            if (relateAppWrapper.mRelateAppList != null && relateAppWrapper.mRelateAppList.size() > 0) {
                mGuessList.clear();
                if (relateAppWrapper.mRelateAppList.size() > 8) {
                    mGuessList.addAll(relateAppWrapper.mRelateAppList.subList(0, 8));
                } else {
                    mGuessList.addAll(relateAppWrapper.mRelateAppList);
                }
                mGuessAdapter.notifyDataSetChanged();
                setGridViewHeight(mGuessAdapter, guess_list);
                guess_like.setVisibility(View.VISIBLE);
            } else {
                guess_like.setVisibility(View.GONE);
            }
            mIsLoading = false;

            return;
        }

        super.onCacheSuccess(responseCode, request, data);
    }

    @Override
    public void onCacheFailed(int responseCode, RequestInfo request, CacheException e) {
        // Clearing the flag on failure lets a later setupData call try again. Other ids go to the
        // base class.
        if (responseCode == 256) {
            mIsLoading = false;

            return;
        }

        super.onCacheFailed(responseCode, request, e);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
