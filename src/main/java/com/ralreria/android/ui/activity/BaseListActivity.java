/*
 * Provides the base for list screens. onCreate fetches the CacheManager that subclasses register
 * requests with. setupViews looks up the standard full-screen loading, error, data-error and empty
 * views by id, and points their retry and load-more actions back at setupData. The change*State
 * methods then leave at most one of these overlays visible and show or hide the content views.
 * Subclasses must call setContentView before setupViews, and setupViews before the state methods;
 * views that are not found stay null and are skipped.
 */
package com.ralreria.android.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.ui.view.EnhanceListView;
import com.ralreria.android.ui.view.LoadingMoreView;
import com.ralreria.android.util.GlobalUtil;

public abstract class BaseListActivity extends com.ralreria.android.ui.activity.BaseActivity {

    /**
     * Found by R.id.list. It is null in layouts without that id, in which case no load-more is
     * wired and getContentViews holds a null.
     */
    private EnhanceListView mListView;
    private ViewStub mEmptyViewStub;

    public View mLoadingView;
    /**
     * Inflated from the stub only by getEmptyView. Until then it is null, so the state methods
     * leave the empty overlay untouched.
     */
    private View mEmptyView;
    private View mErrorView;
    private View mDataErrorView;

    /**
     * Set in onCreate; getCacheManager returns null before then.
     */
    private CacheManager mCacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCacheManager = CacheManager.getInstance(this);
    }

    protected void setupViews() {
        super.setupViews();

        mLoadingView = findViewById(R.id.fullscreen_loading_root);

        mEmptyViewStub = (ViewStub)findViewById(R.id.fullscreen_empty_viewstub);

        mErrorView = findViewById(R.id.fullscreen_error_root);
        if (mErrorView != null) {
            // Retry shows the loading view first, then reruns the subclass's setupData.
            mErrorView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeLoadingViewState(false);
                    setupData();
                }
            });
            TextView setNetworkButton = (TextView)mErrorView.findViewById(R.id.btn_set_network);
            // setFlags replaces the paint's existing flags with underline plus anti-alias.
            setNetworkButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            setNetworkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtil.startSetNetwork(v.getContext());
                }
            });
        }

        mDataErrorView = findViewById(R.id.fullscreen_data_error_root);
        if (mDataErrorView != null) {
            mDataErrorView.findViewById(R.id.btn_load_data_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeLoadingViewState(false);
                    setupData();
                }
            });
        }

        mListView = (EnhanceListView)findViewById(R.id.list);
        if(mListView != null) {
            // Load-more from the list also calls setupData; the subclass decides what gets
            // fetched.
            mListView.setOnLoadMoreListener(new LoadingMoreView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    setupData();
                }
            });
        }
    }

    /**
     * Inflates at most once, and returns null when the layout has no stub.
     */
    public View getEmptyView() {
        if (mEmptyView == null && mEmptyViewStub != null) {
            mEmptyView = mEmptyViewStub.inflate();
        }
        return mEmptyView;
    }

    /**
     * A null array or null entries are skipped. viewState is a View visibility constant.
     */
    public void changeViewState(int viewState, View... views) {
        if (views == null) return;

        for (View view : views) {
            if (view != null) {
                view.setVisibility(viewState);
            }
        }
    }

    /**
     * True hides every overlay and shows the content. False shows only the loading view and hides
     * the content, which is what the retry handlers use before reloading.
     */
    public void changeLoadingViewState(boolean loadingFinished) {
        if (loadingFinished) {
            changeViewState(View.GONE, mLoadingView);
            changeViewState(View.GONE, mErrorView);
            changeViewState(View.GONE, mEmptyView);
            changeViewState(View.GONE, mDataErrorView);
            changeViewState(View.VISIBLE, getContentViews());
        } else {
            changeViewState(View.VISIBLE, mLoadingView);
            changeViewState(View.GONE, mErrorView);
            changeViewState(View.GONE, mEmptyView);
            changeViewState(View.GONE, mDataErrorView);
            changeViewState(View.GONE, getContentViews());
        }
    }

    /**
     * Same pattern as changeLoadingViewState, except that the failure case shows the network error
     * view.
     */
    public void changeErrorViewState(boolean success) {
        if (success) {
            changeViewState(View.GONE, mErrorView);
            changeViewState(View.GONE, mLoadingView);
            changeViewState(View.GONE, mEmptyView);
            changeViewState(View.GONE, mDataErrorView);
            changeViewState(View.VISIBLE, getContentViews());
        } else {
            changeViewState(View.VISIBLE, mErrorView);
            changeViewState(View.GONE, mLoadingView);
            changeViewState(View.GONE, mEmptyView);
            changeViewState(View.GONE, mDataErrorView);
            changeViewState(View.GONE, getContentViews());
        }
    }

    /**
     * The failure case shows the data-error view, which is used when a response arrived but could
     * not be parsed.
     */
    public void changeDataErrorViewState(boolean success) {
        if (success) {
            changeViewState(View.GONE, mErrorView);
            changeViewState(View.GONE, mLoadingView);
            changeViewState(View.GONE, mEmptyView);
            changeViewState(View.GONE, mDataErrorView);
            changeViewState(View.VISIBLE, getContentViews());
        } else {
            changeViewState(View.VISIBLE, mDataErrorView);
            changeViewState(View.GONE, mErrorView);
            changeViewState(View.GONE, mLoadingView);
            changeViewState(View.GONE, mEmptyView);
            changeViewState(View.GONE, getContentViews());
        }
    }

    /**
     * Passes isEmptyAdded as false, so a true hasItems still shows the loading view rather than
     * the content.
     */
    public void changeEmptyViewState(boolean hasItems) {
        changeEmptyViewState(hasItems, false);
    }

    /**
     * With hasItems true, isEmptyAdded chooses the content (true) or the loading view (false).
     * With hasItems false, only the empty overlay is shown, and only once getEmptyView has
     * inflated it.
     */
    public void changeEmptyViewState(boolean hasItems, boolean isEmptyAdded) {
        if (hasItems) {
            changeViewState(View.GONE, mErrorView);
            changeViewState(View.GONE, mEmptyView);
            changeViewState(View.GONE, mDataErrorView);
            if (isEmptyAdded) {
                changeViewState(View.GONE, mLoadingView);
                changeViewState(View.VISIBLE, getContentViews());
            } else {
                changeViewState(View.VISIBLE, mLoadingView);
                changeViewState(View.GONE, getContentViews());
            }
        } else {
            changeViewState(View.GONE, mDataErrorView);
            changeViewState(View.GONE, mErrorView);
            changeViewState(View.VISIBLE, mEmptyView);
            changeViewState(View.GONE, mLoadingView);
            changeViewState(View.GONE, getContentViews());
        }
    }

    public EnhanceListView getListView() {
        return mListView;
    }

    /**
     * By default the content is just the list, which may be null. Since the method is public and
     * not final, subclasses can return more views.
     */
    public View[] getContentViews() {
        return new View[] { mListView };
    }

    public CacheManager getCacheManager() {
        return mCacheManager;
    }

}
