/*
 * Shows a grid of recommended apps for the device. The server request is built from the names of
 * the installed packages. onCreateView inflates the layout, and setupViews binds the grid to the
 * shared mAppList. onActivityCreated then calls setupData, which gathers the package names off the
 * main thread and registers the request with the cache manager under id 256. The cache listener
 * appends parsed apps to mAppList and switches the loading and error views. Other ids go to the
 * fragment's own handlers. Local broadcasts about installs, uninstalls and finished downloads
 * redraw the grid while the receiver is registered.
 */
package com.ralreria.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqu.market.model.App;
import android.liqu.market.model.AppListWrapper;
import android.liqu.market.model.IItem;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.StringUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.adapter.NecessaryAdapter;
import com.ralreria.android.ui.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/***
 * 装机必备相关列表界面
 */
@SuppressLint("InflateParams") public class NecessaryFragment extends BaseFragment {

    private NecessaryAdapter mAdapter;

    /**
     * The adapter holds this same instance, so addAll followed by notifyDataSetChanged updates the
     * grid. Replacing the list object would disconnect it from the adapter.
     */
    protected List<IItem> mAppList;

    /**
     * 当前请求地址
     */
    protected String mCurrentRequestUrl;

    private GridView appgrid;

    /**
     * This runs after onCreateView, so mAppList and mAdapter already exist before any cache
     * callback can touch them.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupData();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, which is why the class suppresses the
        // InflateParams lint warning.
        View rootView = inflater.inflate(R.layout.fragment_necessary, null);
        setupViews(inflater, rootView);
        return rootView;
    }

    @Override protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);

        appgrid = (GridView) rootView.findViewById(R.id.grid_necessary);

        mAppList = new ArrayList<IItem>();
        mAdapter = new NecessaryAdapter(getActivity(), mAppList, true);
        appgrid.setAdapter(mAdapter);
        appgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This cast assumes every IItem in the list is an App. Any other item type would
                // throw a ClassCastException here.
                App item = (App) parent.getAdapter().getItem(position);
                Helper.startAppDetailActivity(getActivity(), item.mId, item.mName);
            }
        });

        // The view state is set with false here. The success callback sets it with true once a
        // response parses.
        changeLoadingViewState(false);
    }

    @Override protected void setupData() {
        super.setupData();

        new AsyncTask<Void, Void, List<String>>() {

            // The result is null if the fragment is detached when the task runs. onPostExecute
            // still passes that null to the request builder.
            @Override protected List<String> doInBackground(Void... params) {
                List<String> packageNameList = null;
                if (getActivity() != null) {
                    List<App> apkLs = ApkUtil.getInstalledAppList(getActivity(), true, false, false);
                    packageNameList = new ArrayList<String>();
                    for (App app : apkLs) {
                        packageNameList.add(app.mPackageName);
                    }
                }
                return packageNameList;
            }

            @Override protected void onPostExecute(List<String> result) {
                RequestInfo requestInfo = ApiRequest.getRequiredSoftAppListRequest(result);
                // The URI of the latest request is recorded so that onCacheSuccess can drop
                // responses from any earlier request.
                mCurrentRequestUrl = requestInfo.mUri;
                // Id 256 must match the case labels in mOnCacheListener, or the response falls
                // through to the fragment's own handlers.
                getCacheManager().register(256, requestInfo, mOnCacheListener);
            }

        }.execute();
    }

    @Override public void onResume() {
        super.onResume();

        if (mAdapter != null) {
            // The rows are redrawn on resume so install state that changed while the fragment was
            // paused is shown.
            mAdapter.notifyDataSetChanged();
        }

        registerIntentReceivers();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override public void onDestroy() {
        super.onDestroy();

        unregisterIntentReceivers();
    }

    /**
     * The receiver ignores which action fired and redraws the whole grid for each one.
     */
    private BroadcastReceiver mBaseAppListReceiver = new BroadcastReceiver() {

        @Override public void onReceive(Context context, Intent intent) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 注册广播
     */
    private void registerIntentReceivers() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("liqu.intent.action.APK_INSTALLING");
        intent.addAction("liqu.intent.action.APK_UNINSTALLING");
        intent.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
        intent.addAction("liqu.intent.action.APK_PACKAGE_INSTALL_FAIL");
        intent.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
        intent.addAction("liqu.intent.action.DOWNLOAD_FINISH");
        // The local broadcast manager delivers only broadcasts sent inside this app's process.
        getLocalBroadcastManager().registerReceiver(mBaseAppListReceiver, intent);
    }

    /**
     * 解注册广播
     */
    private void unregisterIntentReceivers() {
        getLocalBroadcastManager().unregisterReceiver(mBaseAppListReceiver);
    }

    private OnCacheListener mOnCacheListener = new OnCacheListener() {

        @Override public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object result) {
            switch (requestId) {
                case 256:
                    // Suppose setupData ran twice. The first response then carries the older URI,
                    // which no longer equals mCurrentRequestUrl, so it is ignored.
                    if (!StringUtil.equals(mCurrentRequestUrl, requestInfo.mUri)) {
                        // 如果与当前请求的请求地址不同，就没有必要做处理，抛弃
                        return;
                    }

                    // The cached result is assumed to be the raw response string. A null wrapper
                    // means no app list could be parsed from it.
                    AppListWrapper appListWrapper = ApiResponse.getAppList((String) result);
                    if (appListWrapper == null) {
                        // 没有解析到APP列表，状态：数据错误
                        if (mAppList.size() == 0) {
                            // The data error view appears only when nothing is displayed yet. A
                            // failed parse leaves an existing list untouched.
                            changeDataErrorViewState(false);
                        }
                        // else 如果已经有数据，就不提示异常
                    } else {
                        // 当前列表为空
                        if (mAppList.size() == 0) {
                            // On an empty list, the apps are added even if the response holds zero
                            // of them. The loading state is then set the same way as on the
                            // non-empty path.
                            if (appListWrapper.mAppList != null) {
                                mAppList.addAll(appListWrapper.mAppList);
                                mAdapter.notifyDataSetChanged();
                            }

                            changeLoadingViewState(true);
                        } else {
                            // 已经有APP列表，状态：正常
                            if (appListWrapper.mAppList != null && appListWrapper.mAppList.size() > 0) {
                                // 如果有获取到数据
                                mAppList.addAll(appListWrapper.mAppList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        changeLoadingViewState(true);
                    }
                    break;
                default:
                    // Other request ids go to the fragment's own handler.
                    NecessaryFragment.this.onCacheSuccess(requestId, requestInfo, result);
                    break;
            }
        }

        @Override public void onCacheFailed(int requestId, RequestInfo requestInfo, CacheException excepton) {
            switch (requestId) {
                case 256:
                    // 没有获取到APP列表，状态：网络错误
                    if (mAppList.size() == 0) {
                        // The network error view replaces the grid only when it holds no apps.
                        // Otherwise the current list stays visible.
                        changeErrorViewState(false);
                    } else {

                        getEmptyView();
                    }
                    break;
                default:
                    NecessaryFragment.this.onCacheFailed(requestId, requestInfo, excepton);
                    break;
            }
        }
    };

    @Override public View[] getContentViews() {
        // The grid is the only content view this fragment reports to the base class.
        return new View[] { appgrid };
    }

    @Override public void onPause() {
        super.onPause();
        // This call uses the same simple class name as onPageStart in onResume, so the two calls
        // pair up for the page.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
