/*
 * Shows a paged list of apps loaded through the cache manager, appending each reply's page to
 * mAppList, which also backs the adapter. onCreate reads the URL, summary flag, view type and jump
 * type from the arguments, and onActivityCreated starts the first load. setupData registers a
 * request under action 256 only while mReachEnd and mIsLoading are both false, and onCacheSuccess
 * or onCacheFailed clears mIsLoading again. An empty next-page URL in a reply sets mReachEnd,
 * which stops further loads until setUrl resets the state and reloads from the first page.
 */
package com.ralreria.android.ui.fragment;

import android.content.Intent;
import android.liqu.market.model.App;
import android.liqu.market.model.AppListWrapper;
import android.liqu.market.model.AppTag;
import android.liqu.market.model.IItem;
import android.liqucn.market.view.FlowLayout;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.listener.CanScroll;
import com.ralreria.android.listener.ScrollListenerListView;
import com.ralreria.android.ui.activity.AppListActivity;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.adapter.AppListAdapter;
import com.ralreria.android.ui.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppListFragment extends BaseAppListFragment {
    /**
     * While mUrl equals this placeholder, setupData returns without sending a request, even if a
     * custom RequestInfo is waiting.
     */
    public static final String URL_DELAY = "http://delay.url";

    /**
     * The view type constants are passed to AppListAdapter in onCreate to choose how rows are
     * drawn.
     */
    public static final int VIEW_TYPE_NORMAL = 0;

    public static final int VIEW_TYPE_RANK = 1;

    public static final int VIEW_TYPE_CHECKBOX = 2;

    public static final int VIEW_TYPE_RANK_DOWNLOAD = 3;

    public static final int VIEW_PADDING_NOCHANGE = -1;

    public static final String EXTRA_SHOW_SUMMARY = "extra_show_summary";

    public static final String EXTRA_VIEW_TYPE = "extra_view_type";

    public static final String EXTRA_JUMP_TYPE = "extra_jump_type";

    public static final int JUMP_TYPE_APP_DETAIL = 1;

    /**
     * Request used once by the next setupData call in place of one built from mUrl, then set back
     * to null.
     */
    private RequestInfo mCustomeRequestInfo;

    public String mUrl;

    private boolean mShowSummary;

    private int mViewType;

    private int mJumpType;

    /**
     * Next-page URL taken from the last reply; null makes setupData request the first page.
     */
    protected String mMoreUrl;

    /**
     * Keyed by package name; onCacheSuccess writes to it only when mViewTypeCheckboxDefault is
     * true.
     */
    private Map<String,IItem> mCheckedItem = null;

    /**
     * Set once a reply carries no next-page URL; cleared only by setUrl.
     */
    protected volatile boolean mReachEnd;

    /**
     * True from request registration until a success or failure callback for this fragment's
     * actions, so setupData cannot queue a second page request meanwhile.
     */
    protected volatile boolean mIsLoading;

    protected List<IItem> mAppList;

    /**
     * URI of the latest registered request; onCacheSuccess drops page replies whose URI differs,
     * such as a reply that arrives after setUrl changed the query.
     */
    protected String mCurrentRequestUrl;
    private View mRootView;
    private boolean mViewTypeCheckboxDefault;
    /**
     * event is the page-name suffix chosen in onResume; time is the text inside mUrl that setUrl
     * swaps out, starting as "day".
     */
    private String event, time="day";
    /**
     * Passed to the list's scroll listener in setupViews, so it must be set before the view is
     * created to take effect.
     */
    private CanScroll scrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the adapter is built because the adapter takes mViewType.
        loadFromArguments(getArguments());
        mMoreUrl = null;
        mAppList = new ArrayList<IItem>();
    
        mAdapter = new AppListAdapter(getActivity(), mAppList, mIconLoadCompleteListener,mViewType);
    }
    
    private void loadFromArguments(Bundle arguments) {
        // Turning the arguments into an Intent gives typed getters with defaults: summary shown,
        // normal view type, and jumps to app detail.
        Intent dummy = BaseActivity.fragmentArgumentsToIntent(getArguments());
        mUrl = dummy.getStringExtra("extra_url");
        mShowSummary = dummy.getBooleanExtra(EXTRA_SHOW_SUMMARY, true);
        mViewType = dummy.getIntExtra(EXTRA_VIEW_TYPE, VIEW_TYPE_NORMAL);
        mJumpType = dummy.getIntExtra(EXTRA_JUMP_TYPE, JUMP_TYPE_APP_DETAIL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
       
        mRootView = inflater.inflate(R.layout.fragment_app_list, null);
        setupViews(inflater, mRootView);

        return mRootView;
    }
    
    @Override
    protected void setupViews(LayoutInflater inflater, View root) {
        super.setupViews(inflater, root);
        getListView().setAdapter(mAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are cast to App; a click opens the detail screen only when the jump type
                // is JUMP_TYPE_APP_DETAIL, and other jump types ignore it.
                App app = (App) parent.getAdapter().getItem(position);
                if(mJumpType == JUMP_TYPE_APP_DETAIL) {
                    Helper.startAppDetailActivity(view.getContext(), app.mPackageName,app.mName);
                }
            }
        });
        getListView().setOnScrollListener(new ScrollListenerListView(getActivity(),scrollListener,getListView()));

    }
    
    @Override
    protected void setupData() {
        if(!mReachEnd && !mIsLoading) {
            if(StringUtil.equals(URL_DELAY, mUrl)) {
                return;
            }
            mIsLoading = true;
            RequestInfo request = null;
            if(mCustomeRequestInfo != null) {
                request = mCustomeRequestInfo;
                mCustomeRequestInfo = null;
            } else {
                // Built from the base URL plus the stored next-page URL, so the first call
                // (mMoreUrl null) fetches page one and later calls fetch the following page.
                request = ApiRequest.getAppListRequest(mUrl, mMoreUrl);
            }
            mCurrentRequestUrl = request.mUri;
            if(request != null) {
                getListView().performLoading();
                // Action 256 marks this fragment's own page requests in onCacheSuccess and
                // onCacheFailed.
                getCacheManager().register(256, request, this);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        //主要为了区分哪页APpListFragment
        if (mUrl != null) {
            // Splits the query on "&"; each matching part overwrites event, so the last match
            // wins, e.g. "a&orderby=new&nodeid=3" gives "nodeid=3", and with no match event stays
            // null and the name ends "_null".
            String[] useTag=this.mUrl.split("&");
            for (int i = 0; i < useTag.length; i++) {
                if (useTag[i].contains("orderby")) {
                    this.event=useTag[i];

                } else if (useTag[i].contains("nodeid")) {
                    this.event=useTag[i];

                } else if (useTag[i].contains("tag_id")) {
                    this.event=useTag[i];

                } else if (useTag[i].contains("op=app_search")) {
                    this.event="Search";
                }
            }
        }
        MobclickAgent.onPageStart(getClass().getSimpleName()+"_"+this.event); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same name as onResume so each page start has a matching end.
        MobclickAgent.onPageEnd(getClass().getSimpleName()+"_"+this.event);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On the search URL no request is sent here; the list stays empty until a reply under
        // SearchResultFragment.REQUEST_APPS reaches onCacheSuccess.
        if("https://appserver.example/request_v10.php?op=app_search".equals(mUrl)) {
            //在搜索页面 如果url 等于SEARCH url 就不更新数据
            return;
        }
        setupData();
    }
    
    @Override
    public void onCacheSuccess(int action, RequestInfo request, Object result) {
        // Replies for any other action are left to the base class.
        if(action != 256 
                && action != SearchResultFragment.REQUEST_APPS) {
            super.onCacheSuccess(action, request, result);
            return;
        }
        // Only this fragment's own page requests (256) carry mCurrentRequestUrl; action 1 is the
        // search reply that SearchResultFragment hands on.
        if(action == 256 && !StringUtil.equals(mCurrentRequestUrl, request.mUri)) {
            return;
        }
        // A null result means the reply could not be parsed into an app list.
        AppListWrapper data = ApiResponse.getAppList((String)result);
        
        if(data == null) {
            // With no rows yet the whole-screen data error is shown; with rows already loaded only
            // the footer shows an error, so the user keeps the list.
            if(mAppList.size() == 0) {
                changeDataErrorViewState(false);
            } else {
                getListView().performLoadError();
            }
            mIsLoading = false;
            return;
        }
        
        if(mViewTypeCheckboxDefault && data.mAppList != null) {
            for(App info : data.mAppList) {
                mCheckedItem.put(info.mPackageName, info);
            }
        }
        
        // First page: tags (if any) are shown above the list and the list scrolls to the top;
        // later pages are only appended.
        if(mAppList.size() == 0) {
            if(data.mAppList != null) {
                if (data.mAppTagList != null && data.mAppTagList.size() > 0) {
                    setupTagView(data.mAppTagList);
                }
                mAppList.addAll(data.mAppList);
               
                mAdapter.notifyDataSetChanged();
                getListView().setSelection(0);
               
            }
        } else {
            if(data.mAppList != null && data.mAppList.size() > 0) {
                mAppList.addAll(data.mAppList);
                
                mAdapter.notifyDataSetChanged();
            
            }
        }
        mIsLoading = false;
        // E.g. a reply whose next-page URL is empty sets mReachEnd and marks the footer finished,
        // so setupData sends nothing more.
        mMoreUrl = data.mMoreUrl;
        if(StringUtil.isEmpty(mMoreUrl)) {
            mReachEnd = true;
            getListView().performLoadFinish();
        } 
    }
    
    @Override
    public void onCacheFailed(int action, RequestInfo request,CacheException exception) {
        // Error code -1 shows the data-error view whatever the action, and clears mIsLoading.
        if(exception.getErrorCode() == -1) {
            changeDataErrorViewState(false);
            mIsLoading = false;
            return;
        }
        if(action != 256 
                && action != SearchResultFragment.REQUEST_APPS) {
            super.onCacheFailed(action, request, exception);
            return;
        }
        
        // Same split as a parse failure: a full error view on an empty list, a footer error once
        // rows exist.
        if(mAppList.size() == 0) {
            changeErrorViewState(false);
        } else {
            getListView().performLoadError();
        }
        mIsLoading = false;
    }
    
    private void setupTagView(List<AppTag> tagList) {
        
        // The stub is found only until its first inflate replaces it, so the tag row is built
        // once, from the first page that has tags.
        ViewStub viewStub = (ViewStub) mRootView.findViewById(R.id.list_tag_viewstub);
        if(viewStub != null) {
            View.OnClickListener listener = new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The AppTag was stored on the view by createTagView; a view without one
                    // ignores the click.
                    AppTag tag = (AppTag) v.getTag();
                    if(tag == null) {
                        return;
                    }
                    AppListActivity.launchForTag(v.getContext(), tag);
                }
            };
            FlowLayout tagsview = (FlowLayout) viewStub.inflate();
            TextView textView = null;
            for(AppTag tag : tagList) {
                textView = createTagView(tag, listener);
                tagsview.addView(textView);
            }
        }
    }
    
    private TextView createTagView(AppTag tag, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        TextView textView = (TextView) inflater.inflate(R.layout.app_tag_item, null);
        textView.setOnClickListener(listener);
        textView.setText(tag.mName);
        textView.setTag(tag);
        return textView;
    }

    public Map<String,IItem> getCheckedItem() {
        return mCheckedItem;
    }

    public void refreshAdapter() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Replaces every occurrence of the previous time text in mUrl, so mUrl must not be null; e.g.
     * time "day", mUrl "...&t=day", setUrl("week") gives "...&t=week" and time becomes "week".
     */
    public void setUrl(String url){
        mReachEnd = false;
        mIsLoading = false;
        mUrl=mUrl.replace(time, url);
        mMoreUrl = null; 
        time=url;
        // Paging state and rows are cleared before reloading, so the next reply takes the
        // first-page path in onCacheSuccess.
        clearList();
        getListView().performLoading();
        setupData();
    }
    
    /**
     * Consumed by the next setupData call; it is not sent while mUrl is the delay placeholder.
     */
    public void setRequestInfo(RequestInfo request) {
        mCustomeRequestInfo = request;
    }
    
    public void clearList() {
        mAppList.clear();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void setScrollListener(CanScroll scrollListener) {
        this.scrollListener=scrollListener;
    }

}
