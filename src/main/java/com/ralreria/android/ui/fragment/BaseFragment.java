/*
 * Base fragment that gives subclasses shared singletons and switches a full-screen status overlay
 * (loading, network error, data error, empty) against the subclass's content views. onCreate
 * fetches the broadcast manager, cache manager and settings from the host activity. setupViews
 * looks up whichever status views the layout contains and wires their retry buttons to setupData.
 * Each change*State method makes one of those views visible and hides the rest. Subclasses
 * override getContentViews to name their content, setupData to load, and the cache callbacks to
 * receive results; onDestroy unregisters the fragment from the cache manager.
 */
package com.ralreria.android.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.R;
import com.ralreria.android.Settings;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.util.GlobalUtil;

public abstract class BaseFragment extends Fragment implements OnCacheListener {

    private Settings mSettings;
    private LocalBroadcastManager mLocalBroadcastManager;
    private CacheManager mCacheManager;
    /**
     * Holds the empty layout until getEmptyView inflates it; after that mEmptyView holds the
     * inflated view.
     */
    private ViewStub mEmptyViewStub;

    /**
     * Filled by setupViews from the root view; each stays null when the layout lacks its id, and
     * changeViewState then skips it.
     */
    private View mErrorView;
    private View mDataErrorView;
    public View mLoadingView;
    private View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the host activity, so this runs only once the fragment is attached; until it runs,
        // the three getters below return null.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mCacheManager = CacheManager.getInstance(getActivity());
        mSettings = Settings.getInstance(getActivity());
    }

    /**
     * Subclasses call this from onCreateView with their inflated root; until then the status
     * fields are null and the change*State calls leave them untouched.
     */
    protected void setupViews(LayoutInflater inflater, View rootView) {
        mLoadingView = rootView.findViewById(R.id.fullscreen_loading_root);
        mEmptyViewStub = (ViewStub) rootView.findViewById(R.id.fullscreen_empty_viewstub);

        mErrorView = rootView.findViewById(R.id.fullscreen_error_root);
        if (mErrorView != null) {
            View retryView = mErrorView.findViewById(R.id.btn_retry);
            // Retry first hides every status view and shows the content views, then asks the
            // subclass to load again.
            retryView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changeEmptyView();
                    setupData();
                }
            });

            TextView setNetwok = (TextView) mErrorView.findViewById(R.id.btn_set_network);
            // setFlags replaces the paint's whole flag set, leaving only underline and
            // anti-aliasing.
            setNetwok.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            setNetwok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GlobalUtil.startSetNetwork(v.getContext());
                }
            });
        }
        mDataErrorView = rootView.findViewById(R.id.fullscreen_data_error_root);

        if (mDataErrorView != null) {
            View retryView = mDataErrorView.findViewById(R.id.btn_load_data_retry);
            retryView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    changeEmptyView();
                    setupData();
                }
            });
        }

    }

    public View getEmptyView() {
        // A ViewStub can be inflated only once, so the result is kept and later calls return the
        // same view; with no stub in the layout this returns null.
        if (mEmptyView == null && mEmptyViewStub != null) {
            mEmptyView = mEmptyViewStub.inflate();
        }

        return mEmptyView;
    }

    protected void setupData() {
    }

    /**
     * With a single View argument Java wraps it in a one-element array, so a null view gives
     * {null} and the loop skips it; an array from getContentViews is passed as is, and a null
     * array returns here.
     */
    public void changeViewState(int visibility, View... viewArray) {
        if (viewArray == null) {
            return;
        }
        for (View view : viewArray) {
            if (view == null)
                continue;
            view.setVisibility(visibility);
        }
    }

    /**
     * Once content exists (true), only the content views show; otherwise the loading view shows
     * and the content views are hidden.
     */
    public void changeLoadingViewState(boolean hasContent) {
        if (hasContent) {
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
     * Same as changeLoadingViewState except that false leaves the content views as they are, so
     * the loading view shows without hiding existing content.
     */
    public void changeLoadViewState(boolean hasContent) {
        if (hasContent) {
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
        }
    }

    public void changeErrorViewState(boolean hasContent) {
        if (hasContent) {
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

    public void changeDataErrorViewState(boolean hasContent) {
        if (hasContent) {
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
     * Treats the call as not a load-more, so true shows the loading view rather than the content.
     */
    public void changeEmptyViewState(boolean hasContent) {
        changeEmptyViewState(hasContent, false);
    }

    /**
     * With content, loadMore true shows the content views, while false shows the loading view and
     * hides content; without content, the empty view is inflated if needed and shown alone.
     */
    public void changeEmptyViewState(boolean hasContent, boolean loadMore) {
        if (hasContent) {
            changeViewState(View.GONE, mErrorView);
            changeViewState(View.GONE, mEmptyView);
            changeViewState(View.GONE, mDataErrorView);
            if (loadMore) {
                changeViewState(View.GONE, mLoadingView);
                changeViewState(View.VISIBLE, getContentViews());
            } else {
                changeViewState(View.VISIBLE, mLoadingView);
                changeViewState(View.GONE, getContentViews());
            }
        } else {
            changeViewState(View.GONE, mDataErrorView);
            changeViewState(View.GONE, mErrorView);
            // getEmptyView inflates the stub on first use when the layout has one.
            changeViewState(View.VISIBLE, getEmptyView());
            changeViewState(View.GONE, mLoadingView);
            changeViewState(View.GONE, getContentViews());
        }
    }

    /**
     * Has the same effect as changeLoadingViewState(true); the retry buttons call it before
     * setupData.
     */
    public void changeEmptyView() {
        changeViewState(View.GONE, mErrorView);
        changeViewState(View.GONE, mEmptyView);
        changeViewState(View.GONE, mDataErrorView);
        changeViewState(View.GONE, mLoadingView);
        changeViewState(View.VISIBLE, getContentViews());
    }

    /**
     * Returning null makes every content-view change a no-op; subclasses return the views that
     * hold their data.
     */
    public View[] getContentViews() {
        return null;
    }

    public LocalBroadcastManager getLocalBroadcastManager() {
        return mLocalBroadcastManager;
    }

    public CacheManager getCacheManager() {
        return mCacheManager;
    }

    public Settings getSettings() {
        return mSettings;
    }

    @Override
    public void onDestroy() {
        // Stops cache results from reaching this fragment once it is destroyed; done before super
        // so the listener is gone before teardown continues.
        mCacheManager.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCacheSuccess(int id, RequestInfo info, Object response) {
    }

    @Override
    public void onCacheFailed(int id, RequestInfo info, CacheException e) {
    }
}
