/*
 * Shows a paged, pull-to-refresh list of questions for the user-installed (non-system) apps on the
 * device. setupData gathers package names in a background task, builds a request from them and the
 * current next-page URL, records its URI and registers it with the CacheManager. The answer comes
 * back through onCacheSuccess, which appends the page, stores the next-page URL and adjusts the
 * pull modes, or through onCacheFailed, which shows an error view. mIsLoading and mReachEnd gate
 * setupData so one page loads at a time and none after the last, while a pull-down resets paging
 * and makes the next successful page replace the list.
 */
package com.ralreria.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.liqu.market.model.IItem;
import android.liqu.market.util.ApkUtil;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.market.model.Ask;
import android.liqucn.market.model.AskListWrapper;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.activity.AskDetailActivity;
import com.ralreria.android.ui.adapter.QuestionlistAdapter;
import com.ralreria.android.ui.view.LoadingMoreView;
import com.ralreria.android.ui.view.PullToRefreshBase;
import com.ralreria.android.ui.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class QuestionFragment extends BaseListFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    
    public static final int VIEW_TYPE_RECOMMEND = 1;
    
    /**
     * Request id given to CacheManager.register and checked in both callbacks to tell
     * question-list results from those left to the base class.
     */
    public static final int REQUST_ID_ASK_LIST = 1;
    
    private View mRootView;
    
    protected BaseAdapter mAdapter;
    
    /**
     * Backing list shared with mAdapter; it is changed in place (addAll, clear) and followed by
     * notifyDataSetChanged, so the adapter keeps seeing the same list.
     */
    protected List<IItem> mAskList;
    
    private PullToRefreshListView list_question;
    
    /**
     * Footer shown only after the last page; it is removed before each possible re-add so it
     * appears at most once.
     */
    LoadingMoreView moreView = null;
    
    public static final String URL_DELAY = "http://delay.url";
    
    /**
     * URI of the latest request; a response with any other URI is dropped, so a page from an older
     * request is not appended after a newer one was issued.
     */
    protected String mCurrentRequestUrl;
    
    /**
     * Next-page URL from the last response; an empty string asks for the first page, and an empty
     * value in a response marks the end of the list.
     */
    protected String mMoreUrl;
    
    /**
     * Set when a load starts and cleared in the success and failure branches; while it is true,
     * setupData does nothing.
     */
    protected volatile boolean mIsLoading;
    
    protected volatile boolean mReachEnd;
    
    /**
     * Set by a pull-down so the next successful callback clears the old items before adding the
     * fresh page.
     */
    private boolean isPullDown = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_question, null);
        setupViews(inflater, mRootView);
        return mRootView;
    }
    
    @Override
    protected void setupData() {
        super.setupData();
        // A pull-up while a page is in flight, or after the last page, starts no request.
        if (mReachEnd || mIsLoading) {
            return;
        }
        mIsLoading = true;
        // Collect installed package names off the UI thread, then request questions for them
        new AsyncTask<Void, Void, List<String>>() {
            
            @Override
            protected List<String> doInBackground(Void... params) {
                return getInstalledAppPackageList(getActivity());
            }
            
            @Override
            protected void onPostExecute(List<String> result) {
                // Runs on the UI thread, so mMoreUrl is read here, after the package scan, rather
                // than when setupData was called.
                RequestInfo requestInfo = ApiRequest.getAskListByPackageRequest(result, mMoreUrl,
                        QuestionFragment.this.getActivity());
                LQLog.logE(requestInfo.mUri);
                mCurrentRequestUrl = requestInfo.mUri;
                // The result returns through onCacheSuccess or onCacheFailed with
                // REQUST_ID_ASK_LIST.
                CacheManager.getInstance(getActivity()).register(REQUST_ID_ASK_LIST, requestInfo,
                        QuestionFragment.this);
            }
        }.execute();
    }
    
    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        moreView = new LoadingMoreView(getActivity());
        moreView.mLoadViewImage.setVisibility(View.GONE);
        mAskList = new ArrayList<IItem>();
        mAdapter = new QuestionlistAdapter(getActivity(), mAskList, mIconLoadCompleteListener);
        list_question = (PullToRefreshListView) rootView.findViewById(R.id.listView_question_list);
        // BOTH allows pull-down reload and pull-up paging; onCacheSuccess narrows this to
        // PULL_FROM_START once the end is reached.
        list_question.setMode(PullToRefreshBase.Mode.BOTH);
        list_question.setOnRefreshListener(this);
        list_question.setAdapter(mAdapter);
        
        list_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(QuestionFragment.this.getActivity(), "question_info");
                // Reads the item through the parent's adapter, so the position is resolved against
                // the adapter the list view actually holds, which can wrap mAdapter once a footer
                // view is added.
                Ask ask = (Ask) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), AskDetailActivity.class);
                intent.putExtra("askid", ask.mAsk_id);
                startActivity(intent);
                
            }
        });
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets paging so the first request starts from page one with an empty list.
        mAskList.clear();
        mMoreUrl = "";
        mReachEnd = false;
        setupData();
        changeLoadingViewState(false);
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
        // A pending pull-down replaces the current items with this response's page.
        if (isPullDown) {
            mAskList.clear();
            isPullDown = false;
        }
        if (requestId == REQUST_ID_ASK_LIST) {
            // Stale response: its URI differs from mCurrentRequestUrl.
            if (!StringUtil.equals(mCurrentRequestUrl, requestInfo.mUri)) {
                return;
            }
            AskListWrapper ask = ApiResponse.getAskList((String) response);
            if (ask == null) {
                // Parse failure: with nothing shown, the full data-error view appears; otherwise
                // only the footer reports the error.
                if (mAskList.size() == 0) {
                    changeDataErrorViewState(false);
                } else {
                    moreView.performLoadError();
                }
                mIsLoading = false;
                
            } else {
                // First page: fill the list and scroll back to the top.
                if (mAskList.size() == 0) {
                    if (ask.mAsk_list != null) {
                        mAskList.addAll(ask.mAsk_list);
                        mAdapter.notifyDataSetChanged();
                        list_question.getRefreshableView().setSelection(0);
                    }
                    changeLoadingViewState(true);
                    list_question.onRefreshComplete();
                } else {
                    if (ask.mAsk_list != null && ask.mAsk_list.size() > 0) {
                        mAskList.addAll(ask.mAsk_list);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mIsLoading = false;
                mMoreUrl = ask.mMoreUrl;
                // The footer is removed first and re-added only at the end, so repeated pages
                // never stack copies.
                list_question.getRefreshableView().removeFooterView(moreView);
                // E.g. a response whose next-page URL is empty sets mReachEnd, shows the finished
                // footer and turns off pull-up, so later setupData calls return at once.
                if (StringUtil.isEmpty(mMoreUrl)) {
                    mReachEnd = true;
                    list_question.onRefreshComplete();
                    list_question.getRefreshableView().addFooterView(moreView, null, false);
                    moreView.performLoadFinish();
                    list_question.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    list_question.setMode(PullToRefreshBase.Mode.BOTH);
                }
                changeLoadingViewState(true);
                list_question.onRefreshComplete();
                
            }
        } else {
            super.onCacheSuccess(requestId, requestInfo, response);
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException error) {
        // Error code -1 shows the data-error view for any request; for the question list it also
        // clears mIsLoading, and the refresh animation is finished.
        if (error.getErrorCode() == -1) {
            changeDataErrorViewState(false);
            if (requestId == REQUST_ID_ASK_LIST) {
                mIsLoading = false;
            }
            list_question.onRefreshComplete();
        } else {
            // Other error codes: the question list shows the error view only when no items are
            // shown; other request ids go to the base class.
            if (requestId == REQUST_ID_ASK_LIST) {
                if (mAskList.size() == 0) {
                    changeErrorViewState(false);
                }
                mIsLoading = false;
            } else {
                super.onCacheFailed(requestId, requestInfo, error);
            }
            list_question.onRefreshComplete();
        }
    }
    
    /**
     * The null check allows a call before setupViews has created the adapter.
     */
    public void refreshAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public ArrayAdapter getAdapter() {
        return mAdapter;
    }
    
    /**
     * Returns package names of apps that ApkUtil.isSystemApp rejects; any exception returns the
     * names gathered so far, possibly none, and the result is never null.
     */
    public List<String> getInstalledAppPackageList(Context context) {
        List<String> packageList = new ArrayList<String>();
        PackageManager pm = null;
        List<ApplicationInfo> installedAppList = null;
        
        try {
            pm = context.getPackageManager();
            installedAppList = pm.getInstalledApplications(0);
            
            if (installedAppList != null) {
                for (ApplicationInfo appInfo : installedAppList) {
                    if (!ApkUtil.isSystemApp(appInfo))
                    {
                        packageList.add(appInfo.packageName);
                    }
                }
            }
        } catch (Exception e) {
        }
        return packageList;
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets paging to the first page and flags replacement; setupData still returns early if
        // a load is already running.
        isPullDown = true;
        mMoreUrl = "";
        mReachEnd = false;
        setupData();
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // At the end no request is made; only the refresh indicator is stopped.
        if (mReachEnd) {
            list_question.onRefreshComplete();
        } else {
            setupData();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking keyed by the class's simple name; onPause ends the same page name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
    
}
