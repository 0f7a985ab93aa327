/*
 * Builds the home tab: a row of channel tabs at the top (two fixed entries plus the user's saved
 * channels) and four ranking sections, two shown as horizontal strips and two as full-height
 * vertical lists inside one scroll view. onCreate records the screen width, onCreateView inflates
 * the layout and setupViews wires every view, creates the four lists with their adapters, builds
 * the tabs and subscribes to download-count changes. onActivityCreated then calls setupData, which
 * registers request type 256 with the cache manager. mOnCacheListener refills the four lists in
 * place when the response arrives. Local install and download broadcasts, plus onResume, refresh
 * the vertical lists, and onChange toggles the download indicator.
 */
package com.ralreria.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqu.market.model.App;
import android.liqu.market.model.AppTag;
import android.liqu.market.model.HomePageWrapper;
import android.liqu.market.model.IItem;
import android.liqucn.market.model.ChannelItem;
import android.liqucn.util.NumberUtil;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.business.DownloadCountBusiness;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.database.SQLHelper;
import com.ralreria.android.ui.activity.AppListActivity;
import com.ralreria.android.ui.activity.CategoryActivity;
import com.ralreria.android.ui.activity.DownloadActivity;
import com.ralreria.android.ui.activity.SearchActivity;
import com.ralreria.android.ui.adapter.AppListAdapter;
import com.ralreria.android.ui.adapter.NecessaryAdapter;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.FlikerProgressBar;
import com.ralreria.android.ui.view.HorizontalListView;
import com.ralreria.android.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页tab
 *
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener,
        DownloadCountBusiness.OnDownloadCountChangeListener {
    /**
     * The four item lists are the same objects given to the adapters in setupViews; the cache
     * callback clears and refills them in place so each adapter sees the new rows after
     * notifyDataSetChanged. They stay null until onCreateView has run.
     */
    protected List<IItem> mRjDownloadList;

    protected List<IItem> mRjRiseList;

    protected List<IItem> mYxDownloadList;

    protected List<IItem> mYxRiseList;

    /**
     * Adapters for the two horizontal strips; the two vertical lists use AppListAdapter instead.
     */
    private NecessaryAdapter mRjDownloadAdapter;

    private NecessaryAdapter mYxDownloadAdapter;

    /**
     * Section header views; of these only rj_download and rj_rise are looked up in setupViews.
     */
    private TextView rj_download, rj_rise, yx_download, yx_rise;
    private TextView no_more;

    private AppListAdapter mYxRiseAdapter, mRjRiseAdapter;

    private HorizontalScrollView mColumnHorizontalScrollView;

    private LinearLayout mRadioGroup_content;

    private ImageView button_more_columns;

    private HorizontalListView rj_down_list, yx_down_list;

    private ListView rj_rise_list, yx_rise_list;

    private ImageView search, download_button, img_home_port;

    private TextView search_content_edit;
    private ScrollView scrollView;

    /** 用户选择的栏目列表 **/
    private ArrayList<ChannelItem> userChannelList;

    /**
     * 当前选中的栏目
     **/
    private int columnSelectIndex = 0;

    /** 屏幕宽度 **/
    private int mScreenWidth = 0;

    /** head 下载数 **/
    private FlikerProgressBar progress_bar;

    /**
     * 当前位置
     **/
    private int currentPostion = 0;

    /**
     * 频道管理的请求码
     **/
    public static final int CHANNELREQUEST = 1;
    /**
     * 频道管理的结果码
     **/
    public static final int CHANNELRESULT = 1000;
    /**
     * 详情结果码
     **/
    public static final int CLICKRESULT = 2000;

    /**
     * 标签Fragment是否初始化
     */
    protected boolean isCreated = false;

    /**
     * Kept so initTabColumn can look up the tab container itself when mRadioGroup_content has not
     * been assigned yet.
     */
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read by selectTab to centre the chosen tab on screen.
        mScreenWidth = GlobalUtil.getWindowsWidth(getActivity());
        isCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isCreated is only set at the end of onCreate, so page start and end events are reported
        // only once onCreate has run.
        if (!isCreated) {
            return;
        }

        if (isVisibleToUser) {
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the lists and adapters the cache callback writes into
        // already exist.
        setupData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_homepage, null);
        setupViews(inflater, mRootView);
        return mRootView;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        mColumnHorizontalScrollView = (HorizontalScrollView) view
                .findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) view
                .findViewById(R.id.mRadioGroup_content);
        button_more_columns = (ImageView) view
                .findViewById(R.id.button_more_columns);
        button_more_columns.setOnClickListener(this);
        search = (ImageView) view.findViewById(R.id.button_search);
        search.setOnClickListener(this);
        search_content_edit = (TextView) view.findViewById(R.id.search_content_edit);
        search_content_edit.setOnClickListener(this);
        download_button = (ImageView) view.findViewById(R.id.download_button);
        download_button.setOnClickListener(this);
        progress_bar = (FlikerProgressBar) view.findViewById(R.id.progress_bar);
        img_home_port = (ImageView) view.findViewById(R.id.img_home_port);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        rj_download = (TextView) view.findViewById(R.id.rj_download);
        rj_down_list = (HorizontalListView) view
                .findViewById(R.id.rj_down_list);
        // setGridViewHeight later fixes this strip's height from its first item.
        rj_down_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRjDownloadList = new ArrayList<IItem>();
        mRjDownloadAdapter = new NecessaryAdapter(getActivity(), mRjDownloadList, true);
        rj_down_list.setAdapter(mRjDownloadAdapter);
        rj_down_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cast expects every item in the adapter to be an App; the other three click
                // listeners rely on the same rule.
                App app = (App) parent.getAdapter().getItem(position);
                Helper.startAppDetailActivity(getActivity(),
                        app.mPackageName,
                        app.mName);

            }
        });

        rj_rise = (TextView) view.findViewById(R.id.rj_rise);

        rj_rise_list = (ListView) view.findViewById(R.id.rj_rise_list);
        // Dividers are removed so the height summed in setListViewHeight, which counts rows only,
        // fits the list exactly.
        rj_rise_list.setDivider(null);
        rj_rise_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRjRiseList = new ArrayList<IItem>();
        mRjRiseAdapter = new AppListAdapter(getActivity(), mRjRiseList, null, 0);
        mRjRiseAdapter.setShowSummary(true);
        rj_rise_list.setAdapter(mRjRiseAdapter);
        rj_rise_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                App app = (App) parent.getAdapter().getItem(position);
                Helper.startAppDetailActivity(getActivity(),
                        app.mPackageName,
                        app.mName);

            }
        });

        yx_down_list = (HorizontalListView) view
                .findViewById(R.id.yx_down_list);
        yx_down_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mYxDownloadList = new ArrayList<IItem>();
        mYxDownloadAdapter = new NecessaryAdapter(getActivity(), mYxDownloadList, true);
        yx_down_list.setAdapter(mYxDownloadAdapter);
        yx_down_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                App app = (App) parent.getAdapter().getItem(position);
                Helper.startAppDetailActivity(getActivity(),
                        app.mPackageName,
                        app.mName);


            }
        });

        yx_rise_list = (ListView) view.findViewById(R.id.yx_rise_list);
        yx_rise_list.setDivider(null);
        yx_rise_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mYxRiseList = new ArrayList<IItem>();
        mYxRiseAdapter = new AppListAdapter(getActivity(), mYxRiseList, null, 0);
        mYxRiseAdapter.setShowSummary(true);
        yx_rise_list.setAdapter(mYxRiseAdapter);
        yx_rise_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                App app = (App) parent.getAdapter().getItem(position);
                Helper.startAppDetailActivity(getActivity(),
                        app.mPackageName,
                        app.mName);

            }
        });

        no_more = (TextView) view.findViewById(R.id.no_more);
        // Builds the tabs now, because mRadioGroup_content has just been found.
        setChangelView();
        //设置监听
        MarketApplication global = (MarketApplication) this.getActivity()
                .getApplication();
        // Paired with the unregister call in onDestroy; until then onChange receives the count of
        // downloads in progress.
        global.registerDownloadingCountChangeListener(this);
        // Set to false here and to true as soon as a type 256 response reaches the cache listener.
        changeLoadViewState(false);
    }

    /**
     * URI of the home page request; the cache callback ignores a type 256 result whose URI differs
     * from it.
     */
    protected String mCurrentRequestUrl;

    @Override
    protected void setupData() {
        super.setupData();
        RequestInfo info = ApiRequest.getHomePageRequest();
        mCurrentRequestUrl = info.mUri;
        // 256 is the request type that mOnCacheListener handles itself; any other type is passed
        // on to the fragment's own onCacheSuccess.
        getCacheManager().register(256,
                info,
                mOnCacheListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the vertical lists on return to the screen so their rows reflect install or
        // download changes made while the fragment was paused; the horizontal strips are not
        // refreshed here.
        if (mRjRiseAdapter != null) {
            mRjRiseAdapter.notifyDataSetChanged();
        }
        if (mYxRiseAdapter != null) {
            mYxRiseAdapter.notifyDataSetChanged();
        }
        //注册广播
        registerIntentReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterIntentReceivers();
        MarketApplication.getInstance().unregisterDownloadingCountChangeListener(this);
    }

    /**
     * Treats every registered action the same way and only redraws the two vertical list adapters.
     */
    private BroadcastReceiver mBaseAppListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mRjRiseAdapter != null) {
                mRjRiseAdapter.notifyDataSetChanged();
            }
            if (mYxRiseAdapter != null) {
                mYxRiseAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 注册广播
     */
    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
        // Six app-defined actions covering install, uninstall, install failure and download
        // finish.
        filter.addAction("liqu.intent.action.APK_INSTALLING");
        filter.addAction("liqu.intent.action.APK_UNINSTALLING");
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALL_FAIL");
        filter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
        filter.addAction("liqu.intent.action.DOWNLOAD_FINISH");
        // Registered with the local broadcast manager, so only broadcasts sent inside this app's
        // process arrive.
        getLocalBroadcastManager().registerReceiver(mBaseAppListReceiver, filter);
    }

    /**
     * 取消广播注册
     */
    private void unregisterIntentReceivers() {
        getLocalBroadcastManager().unregisterReceiver(mBaseAppListReceiver);
    }

    /**
     * 固定在最前面的两个栏目
     */
    private String[] initData = new String[]{"必备", "分类"};

    /**
     * 当栏目项发生变化时候调用
     */
    public void setChangelView() {
        initColumnData();
        initTabColumn();
    }

    /**
     * 获取Column栏目 数据
     */
    private void initColumnData() {
        // initTabColumn reads this list, and onActivityResult replaces it later with the list
        // returned by the channel screen.
        userChannelList = (ArrayList<ChannelItem>) SQLHelper.getInstance(getActivity()).getUserChannel();
    }

    /**
     * 初始化Column栏目项
     */
    private void initTabColumn() {
        // If setupViews has not run yet, the container is found through mRootView; with no root
        // view the method returns and builds nothing.
        if (mRadioGroup_content == null){
            if (mRootView == null) {
                return;
            }
            mRadioGroup_content = (LinearLayout) mRootView.findViewById(R.id.mRadioGroup_content);
        }
        mRadioGroup_content.removeAllViews();
        // Two fixed tabs come first, then one per saved channel: with 3 channels, count is 5 and
        // tabs 2 to 4 show channels 0 to 2 (index i - 2).
        int count = userChannelList.size() + 2;
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            TextView columnTextView = new TextView(getActivity());
            columnTextView.setTextAppearance(getActivity(),
                    R.style.top_category_scroll_view_item_text);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(25, 20, 25, 20);
            // The view id equals the tab's position; tab clicks go to the listener below rather
            // than to the fragment's onClick.
            columnTextView.setId(i);
            if (i == 0 || i == 1) {
                columnTextView.setText(initData[i]);
            } else {
                columnTextView.setText(userChannelList.get(i - 2).getName());
            }
            columnTextView.setTextColor(getResources().getColorStateList(
                    R.color.top_category_scroll_text_color_day));
            // Only the tab at columnSelectIndex starts selected; selectTab changes that index.
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the clicked tab selected and every other one unselected, then opens a
                    // screen by position: 0 opens list type 1 with a fixed request URL, 1 opens
                    // type 3 with an empty URL, and any later tab builds an AppTag from channel i
                    // - 2, turning its id into an int with NumberUtil.toInt.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);
                            if (i == 0) {
                                AppListActivity.launchType(getActivity(),
                                        "必备", 1,
                                        "https://appserver-android.market.example/request_v10.php?op=bibei");
                            } else if (i == 1) {
                                AppListActivity.launchType(getActivity(),
                                        "分类", 3,
                                        "");
                            } else {
                                final AppTag tag = new AppTag();
                                tag.mName = userChannelList.get(i - 2).getName();
                                tag.mId = NumberUtil.toInt(userChannelList.get(i - 2).getId());
                                AppListActivity.launchForTag(getActivity(), tag);
                            }
                        }
                    }
                }
            });
            // Adding at index i keeps child order equal to the ids set above, which the click
            // handler and selectTab use as positions.
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        // Centres the chosen tab: targetScrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2, so a
        // tab at left 400 with width 120 on a 720-wide screen gives 400 + 60 - 360 = 100. Negative
        // targets for tabs near the start leave the row at its left edge, because
        // HorizontalScrollView clamps the scroll position.
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            mColumnHorizontalScrollView.scrollTo(0, 0);
            if (checkView != null) {
                int tabWidth = checkView.getMeasuredWidth();
                int tabLeft = checkView.getLeft();
                int targetScrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
                mColumnHorizontalScrollView.smoothScrollTo(targetScrollX, 0);
            }
        }
        //判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    @Override
    public View[] getContentViews() {
        // The scroll view holding all four sections is the single content view passed to the base
        // class.
        return new View[]{scrollView};
    }

    /**
     * 以第一项的高度作为横向列表的高度
     */
    private void setGridViewHeight(ListAdapter adapter, HorizontalListView mGridView) {
        // Only item 0 is measured, so callers check that the list is not empty first; measure(0,
        // 0) passes UNSPECIFIED for both sides, so the item reports its natural size.
        View listItem = adapter.getView(0, null, mGridView);
        listItem.measure(0, 0); // 计算子项View 的宽高
        int totalHeight = listItem.getMeasuredHeight();

        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        params.height = totalHeight;

        mGridView.setLayoutParams(params);
    }

    /**
     * 根据ListView的所有子项的高度设置其高度
     *
     * @param listAdapter
     */
    private void setListViewHeight(ListAdapter listAdapter, ListView mListView) {
        // Sums every row's natural height so the ListView, nested in the page's ScrollView, shows
        // all rows without scrolling itself: 20 rows of 150 px give a height of 3000.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()
            // 返回数据项的数目
            View listItem = listAdapter.getView(i, null, mListView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.width=ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        mListView.setLayoutParams(params);

    }

    /**
     * Fragment Data 数据回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        栏目数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both result codes replace the channel list from the "userchannel" extra and rebuild the
        // tabs; CHANNELRESULT reads the position from "currentpage" and CLICKRESULT from
        // "postion", and selectTab receives that raw value.
        if (requestCode == CHANNELREQUEST) {
            if (resultCode == CHANNELRESULT) {
                userChannelList = (ArrayList<ChannelItem>) data.getSerializableExtra("userchannel");
                initTabColumn();
                int position = data.getIntExtra("currentpage", 0);
                if (position >= userChannelList.size()) {
                    currentPostion = userChannelList.size() - 1;
                } else {
                    currentPostion = position;
                }
                currentPostion = position;
                selectTab(position);

            } else if (resultCode == CLICKRESULT) {
                userChannelList = (ArrayList<ChannelItem>) data.getSerializableExtra("userchannel");
                initTabColumn();
                int position = data.getIntExtra("postion", 0);
                if (position >= userChannelList.size()) {
                    currentPostion = userChannelList.size() - 1;
                } else {
                    currentPostion = position;
                }
                currentPostion = position;
                selectTab(position);

            }
        }
        // The base class handles the result after the tabs have been rebuilt.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 顶部按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // The more-columns button starts CategoryActivity for a result, passing currentPostion as
        // "pageris", and its answer returns to onActivityResult under CHANNELREQUEST. The search
        // icon and the search text share one case, and the download button starts
        // DownloadActivity.
        switch (v.getId()) {
            case R.id.button_more_columns:
                MobclickAgent.onEvent(getActivity(), "more_tags");
                Intent intent_more_column = new Intent(getActivity(), CategoryActivity.class);
                intent_more_column.putExtra("pageris", currentPostion);
                startActivityForResult(intent_more_column, CHANNELREQUEST);
                break;

            case R.id.button_search:
            case R.id.search_content_edit:
                MobclickAgent.onEvent(getActivity(), "search");
                GlobalUtil.startActivity(getActivity(), SearchActivity.class);
                break;
            case R.id.download_button:
                Intent downloadIntent = new Intent(getActivity(), DownloadActivity.class);
                startActivity(downloadIntent);
                break;
        }
    }

    @Override
    public void onChange(final int count) {
        // With at least one active download the progress bar and image are shown; at zero the bar
        // becomes INVISIBLE, keeping its space, while the image becomes GONE.
        if (count > 0) {
            if (progress_bar != null) {
                progress_bar.setVisibility(View.VISIBLE);
            }
            img_home_port.setVisibility(View.VISIBLE);
        } else {
            if (progress_bar != null) {
                progress_bar.setVisibility(View.INVISIBLE);
            }
            img_home_port.setVisibility(View.GONE);
        }
    }

    /**
     * 首页应用缓存回调接口监听
     */
    private OnCacheListener mOnCacheListener = new OnCacheListener() {
        // Handles the home page response (type 256) by parsing it and refilling all four lists;
        // other types go to the fragment's own handler.
        public void onCacheSuccess(int requestType, RequestInfo requestInfo,
                                   Object obj) {
            switch (requestType) {
                case 256:
                    changeLoadViewState(true);
                    // A response for any other URI is dropped, but the loading state above has
                    // already been changed.
                    if (StringUtil.equals(mCurrentRequestUrl, requestInfo.mUri)) {
                        HomePageWrapper data = ApiResponse.getHomePage((String) obj);
                        // When parsing fails, the data error view is shown only if one of the rj
                        // lists is empty, so rows from an earlier load stay on screen.
                        if (data == null) {
                            if (mRjDownloadList.size() == 0 || mRjRiseList.size() == 0) {
                                changeDataErrorViewState(false);
                            }
                            return;
                        }
                        // All four lists are cleared before any refill, so a new response never
                        // mixes with old rows.
                        mRjDownloadList.clear();
                        mRjRiseList.clear();
                        mYxDownloadList.clear();
                        mYxRiseList.clear();
                        //必备-软件下载排行 20条
                        mRjDownloadList.addAll(data.mRjDownload.size() > 19 ? data.mRjDownload.subList(0, 20) : data.mRjDownload);
                        mRjDownloadAdapter.notifyDataSetChanged();
                        // Height is set only for a non-empty strip, because setGridViewHeight
                        // measures item 0.
                        if (mRjDownloadList.size() > 0) {
                            setGridViewHeight(mRjDownloadAdapter, rj_down_list);
                        }

                        //必备-软件上升排行 20条
                        mRjRiseList.addAll(data.mRjRise.size() > 19 ? data.mRjRise.subList(0, 20) : data.mRjRise);
                        mRjRiseAdapter.notifyDataSetChanged();
                        if (mRjRiseList.size() > 0) {
                            // Height is recomputed after each refill, since the row count can
                            // change between responses.
                            setListViewHeight(mRjRiseAdapter, rj_rise_list);
                        }

                        //游戏-游戏下载排行 20条
                        mYxDownloadList.addAll(data.mYxDownload.size() > 19 ? data.mYxDownload.subList(0, 20) : data.mYxDownload);
                        mYxDownloadAdapter.notifyDataSetChanged();
                        if (mYxDownloadList.size() > 0) {
                            setGridViewHeight(mYxDownloadAdapter, yx_down_list);
                        }

                        //游戏-游戏上升排行 20条
                        mYxRiseList.addAll(data.mYxRise.size() > 19 ? data.mYxRise.subList(0, 20) : data.mYxRise);
                        mYxRiseAdapter.notifyDataSetChanged();
                        if (mYxRiseList.size() > 0) {
                            setListViewHeight(mYxRiseAdapter, yx_rise_list);
                        }
                        // Shown once all four sections have been filled.
                        no_more.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    // Request types other than 256 are not handled here and go to the fragment's
                    // own onCacheSuccess.
                    HomePageFragment.this.onCacheSuccess(requestType, requestInfo, obj);
                    break;
            }
        }

        public void onCacheFailed(int requestType, RequestInfo requestInfo,
                                  CacheException e) {
            switch (requestType) {
                case 256:
                    // When both rj lists already hold data, getEmptyView is called; otherwise the
                    // data error view is shown.
                    if (mRjDownloadList.size() != 0 && mRjRiseList.size() != 0) {
                        getEmptyView();
                    } else {
                        changeDataErrorViewState(false);
                    }
                    break;
                default:
                    // Failures of any other request type switch to the general error view.
                    changeErrorViewState(false);
                    break;
            }
        }
    };
}
