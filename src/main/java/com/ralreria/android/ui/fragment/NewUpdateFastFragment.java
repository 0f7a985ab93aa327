/*
 * Shows the apps that have updates in two tabs, one for pending updates and one for ignored
 * updates, and moves apps between them. refreshData reads the ignore table and update parameters
 * in the background and registers cache request 256. The success callback splits the returned apps
 * by the ignore table, stores the lists on Helper's static fields, then runs requestPatchList. The
 * page is rebuilt by setData once the patch step succeeds, fails or is skipped. Local broadcasts
 * start the ignore and unignore tasks, the reinstall-after-uninstall flow and list refreshes, and
 * these share mUpdateList, mIgnoreList and mIgnoreMap.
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
import android.liqu.market.model.IgnoreUpdate;
import android.liqu.market.model.Patch;
import android.liqu.market.model.UpdateIgnore;
import android.liqu.market.util.ApkUtil;
import android.liqucn.adapter.BaseFragmentPagerAdapter;
import android.liqucn.market.view.DetailPagerTitleStrip;
import android.liqucn.util.LQLog;
import android.liqucn.util.NetworkUtil;
import android.liqucn.util.StringUtil;
import android.liqucn.util.codec.MD5;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.service.AutoUpdateService;
import com.ralreria.android.ui.activity.UpdateFastActivity;
import com.ralreria.android.ui.dialog.LoadingDialog;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 升级页
 */
@SuppressLint("InflateParams")
public class NewUpdateFastFragment extends BaseFragment {
    /** 补丁列表请求ID */
    private static final int REQUEST_ID_PATCH_LIST = 1;

    /**
     * Hidden by setData while Helper has no loaded lists, and made visible again at each point
     * where the update and patch steps finish.
     */
    private LinearLayout mContentRootView;

    public static Map<String, Integer> positions = new HashMap<String, Integer>();

    public static Map<String, String> appclass = new HashMap<String, String>();

    private ViewPager mViewPager;

    private DetailPagerTitleStrip pagerTitle;

    /**
     * Tab labels whose text, including the item counts, is set by changeNum.
     */
    private TextView tab1, tab2;

    /** 需要升级的列表 */
    private List<IItem> mUpdateList;

    /** 需要忽略升级的列表 */
    private List<IItem> mIgnoreList;

    /** 之前的忽略的列表 */
    private Map<String, IgnoreUpdate> mIgnoreMap;

    /** 可升级的列表 */
    protected List<IItem> mList;
    /** 等待下载签名验证 */
    private ConcurrentHashMap<String, App> mPendingDownloadMap;

    /**
     * Both list fragments are created again on every setData call, so these references always
     * point to the pages of the current adapter.
     */
    private NewManageUpdateListFragment mUpdateListFragment;
    private NewManageUpdateListFragment mIgnoreListFragment;

    /** 数据库操作工具类 */
    private DatabaseHelper mDatabaseHelper;
    /**
     * Registered through LocalBroadcastManager, so it only receives actions sent in-process
     * through that manager.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LQLog.logD("广播已接收" + intent.getAction());
            // Every branch calls getAction() on the intent, so an intent without an action would
            // throw here.
            if (intent.getAction().equals("liqu.intent.action.SIGNATURES_DOWNLOAD")) {
                String packageName = intent.getStringExtra("extra_package_name");
                App app = (App) intent.getSerializableExtra("extra_data");

                // Both the package name and the App extra are required; if either is missing,
                // nothing is queued and no uninstall is started.
                if (StringUtil.isEmpty(packageName) || app == null) {
                    return;
                }

                // The entry is stored before the uninstall starts, so it is already present when
                // the uninstall broadcast for that package arrives.
                mPendingDownloadMap.put(packageName, app);

                GlobalUtil.startUninstallActivity(context, packageName);
            } else if (intent.getAction().equals("liqu.intent.action.APK_PACKAGE_UNINSTALLED")) {
                String packageName = intent.getStringExtra("extra_package_name");
                if (StringUtil.isEmpty(packageName)) {
                    return;
                }

                // Only packages queued by the signature branch above start a download; uninstall
                // broadcasts for any other package are ignored.
                App app = mPendingDownloadMap.get(packageName);
                if (app != null) {
                    GlobalUtil.shortToast(context, getString(R.string.update_toast_signatures_download,
                            app.mName));

                    // Downloads the queued App using its own URL, name, size, icon and version
                    // name, after a toast that names the app.
                    Helper.downloadFile(context, 0, app.mDownloadUrl, packageName, app.mName,
                            app.mSize, app.mIconUrl, app.mVersionName,
                            new Helper.OnDownloadFileListener() {

                        @Override
                        public void onDownload(long id, int errorCode) {
                            // The callback only logs, and only when errorCode is 0 and the id is
                            // not negative; failures are not reported here.
                            if (errorCode == 0 && id >= 0) {
                                LQLog.logE("Run here");
                            }
                        }
                    });
                }
            } else if (intent.getAction().equals("liqu.intent.action.UPDATE_IGNORE_ADD")) {
                String packageName = intent.getStringExtra("extra_package_name");
                // If the version extra is absent, -1 is recorded as the ignored version.
                int versionCode = intent.getIntExtra("extra_version_code", -1);
                new UpdateIgnoreAddTask(packageName, versionCode).execute();
            } else if (intent.getAction().equals("liqu.intent.action.UPDATE_IGNORE_REMOVE")) {
                String packageName = intent.getStringExtra("extra_package_name");
                new UpdateCancleIgnoreAddTask(packageName).execute();
            } else if (intent.getAction().equals("liqu.intent.action.AUTO_UPDATE")) {
                // This action only shows a toast; the lists are not changed.
                Toast.makeText(getActivity(), "自动更新", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals("liqu.intent.action.APK_PACKAGE_INSTALLED")) {
                // 安装完成
                mUpdateListFragment.refresh();
                // After an install, both list pages refresh themselves; this fragment's own lists
                // are left unchanged.
                mIgnoreListFragment.refresh();
            }
        }

    };

    /**
     * Registers all seven actions, but onReceive has no branch for APK_INSTALLING, so that
     * broadcast is only logged.
     */
    private void registerIntentReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("liqu.intent.action.SIGNATURES_DOWNLOAD");
        intentFilter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
        intentFilter.addAction("liqu.intent.action.UPDATE_IGNORE_ADD");
        intentFilter.addAction("liqu.intent.action.UPDATE_IGNORE_REMOVE");
        intentFilter.addAction("liqu.intent.action.AUTO_UPDATE");
        intentFilter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
        intentFilter.addAction("liqu.intent.action.APK_INSTALLING");
        LQLog.logD("广播已注册");
        // 使用本地广播注册发送出去的广播
        getLocalBroadcastManager().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Paired with the registration in onCreate and called from onDestroy.
     */
    private void unregisterIntentReceivers() {
        getLocalBroadcastManager().unregisterReceiver(mReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here; setData clears and refills it on every call instead of replacing it.
        mList = new ArrayList<IItem>();
        mPendingDownloadMap = new ConcurrentHashMap<String, App>();
        // Registering in onCreate keeps the receiver active for the fragment's whole life until
        // onDestroy, including while its view is torn down.
        registerIntentReceivers();
        // 启动自动更新的service
        if (getSettings().isAutoUpdate()) {
        	// The service is started only when the auto-update setting is on; this fragment never
        	// stops it.
        	Intent Intentservice = new Intent(getActivity(),AutoUpdateService.class);
        	getActivity().startService(Intentservice);
        }
        // 获取数据库操作工具类对象
        mDatabaseHelper = new DatabaseHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Restored lists are overwritten almost at once, because setData below reloads mUpdateList
        // and mIgnoreList from Helper's static lists.
        if (savedInstanceState != null) {
            mUpdateList = (List<IItem>) savedInstanceState.get("update");
            mIgnoreList = (List<IItem>) savedInstanceState.get("ignore");
        }
        View rootView = inflater.inflate(R.layout.fragment_updateignor_list, null);
        setupViews(inflater, rootView);
        // Builds the page from Helper's last loaded lists, so earlier results show straight away
        // while refreshData fetches new ones.
        setData();
        return rootView;
    }

    @Override
    protected void setupData() {
        super.setupData();
        // Starts the load pipeline, which ends in another setData call.
        refreshData();
    }

    /**
     * The lists are taken from Helper by reference, so the ignore tasks' changes to mUpdateList
     * and mIgnoreList also change Helper's lists. Each call builds new page fragments and a new
     * adapter.
     */
    public void setData() {
        mUpdateList = Helper.updateList;
        mIgnoreList = Helper.ignoreList;
        mIgnoreMap = Helper.ignoreMap;
        if (mUpdateList == null) {
            mUpdateList = new ArrayList<IItem>();
        }
        if (mIgnoreList == null) {
            mIgnoreList = new ArrayList<IItem>();
        }
        if (mIgnoreMap == null) {
            mIgnoreMap = new ConcurrentHashMap<String, IgnoreUpdate>();
        }
        mUpdateListFragment = new NewManageUpdateListFragment(mUpdateList, true);
        mIgnoreListFragment = new NewManageUpdateListFragment(mIgnoreList, false);
        mUpdateListFragment.setShowUpdateAllButton(true);
        mIgnoreListFragment.setShowUpdateAllButton(false);
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(mUpdateListFragment);
        fragmentList.add(mIgnoreListFragment);
        // Binds the two tab labels to the pager as titles for the two pages, in list order.
        pagerTitle.setTitles(fragmentList.size(), mViewPager, new TextView[] { tab1, tab2 });
        mViewPager.setAdapter(new PagerAdapter(getFragmentManager(), fragmentList));

        // Both lists are null on Helper until the first update response is processed. Until then
        // the content is hidden, and a data-error view or a network-error view is shown depending
        // on connectivity.
        if (Helper.updateList != null && Helper.ignoreList != null) {
        } else {
            mContentRootView.setVisibility(View.GONE);
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                changeDataErrorViewState(false);
            } else {
                changeErrorViewState(false);
            }
        }

        //更新标签上的可升级和忽略数量
        changeNum(mUpdateList.size(), mIgnoreList.size());
        // mList holds the update items followed by one UpdateIgnore summary item. For example, 3
        // updates and 2 ignored apps give 4 entries, and the last one has mNum 2.
        mList.clear();
        UpdateIgnore updateIgnore = new UpdateIgnore();
        if (mIgnoreList== null) {
        	updateIgnore.mNum = 0;
        } else {
        	updateIgnore.mNum = mIgnoreList.size();
        }
        mList.addAll(mUpdateList);
        mList.add(updateIgnore);
        // The activity title count covers only pending updates, so ignored apps never add to it.
        // It is 0 when both lists are empty.
        if (mUpdateList.isEmpty() && mIgnoreList.isEmpty()) {
        	if (getActivity() != null) {
        		((UpdateFastActivity) getActivity()).changeTitleCount(0);
            }
        }else {
        	if (getActivity() != null) {
        		((UpdateFastActivity) getActivity()).changeTitleCount(mUpdateList.size());
            }
        }
    }

    /**
     * 保存管理界面的数据
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The casts work for the ArrayList instances this class creates for both lists.
        outState.putSerializable("update", (Serializable) mUpdateList);
        outState.putSerializable("ignore", (Serializable) mIgnoreList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        mContentRootView = (LinearLayout) rootView.findViewById(R.id.content_root);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        pagerTitle = (DetailPagerTitleStrip) rootView.findViewById(R.id.pager_title);
        tab1 = (TextView) rootView.findViewById(R.id.detail_tab1);
        tab2 = (TextView) rootView.findViewById(R.id.detail_tab2);
    }

    /**
     * A count is appended in parentheses only when it is positive. For example, num1 3 gives the
     * update label plus "(3)", and 0 gives the plain label. Nothing is set while detached.
     */
    public void changeNum(int num1, int num2) {
        if (getActivity() != null) {
            tab1.setText(num1 > 0 ? getActivity().getResources().getString(
                    R.string.manage_update_tab_update)
                    + "(" + num1 + ")" : getActivity().getResources().getString(
                            R.string.manage_update_tab_update));
            tab2.setText(num2 > 0 ? getActivity().getResources().getString(
                    R.string.manage_update_tab_ignore)
                    + "(" + num2 + ")" : getActivity().getResources().getString(
                            R.string.manage_update_tab_ignore));
        }
    }

    /**
     * Casts the host to UpdateFastActivity without a null check, so it must run while attached to
     * that activity. It also broadcasts the new update count.
     */
    public void refreshListState() {//更新完每一个软件，检查列表数量为0时显示
        if (mUpdateList.isEmpty()) {
            changeEmptyViewState(false);
        }
        ((UpdateFastActivity) getActivity()).changeTitleCount(mUpdateList.size());
        Helper.sendUpdateNumChangeBroadcast(LocalBroadcastManager.getInstance(getActivity()),
                mUpdateList.size());
    }
    @Override
    public View[] getContentViews() {
        return super.getContentViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerIntentReceivers from onCreate.
        unregisterIntentReceivers();
    }

    // ************************** 缓存逻辑 ***************************

    /**
     * 刷新数据
     */
    protected void refreshData() {
        // Reads the ignore map and builds the update parameters off the main thread. The request
        // itself is registered in onPostExecute on the main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                mIgnoreMap = mDatabaseHelper.getIgnoreUpdateMap();
                return Helper.getUpdateParams(getActivity());
            }

            @Override
            protected void onPostExecute(String result) {
                // With empty parameters no request is made, and the update page shows its empty
                // state.
                if (StringUtil.isEmpty(result)) {
                    mUpdateListFragment.changeEmptyViewState(false);
                } else {
                    RequestInfo requestInfo = ApiRequest.getAppUpdateListRequest(result);

                    // The response comes back to mOnCacheListener under cache ID 256.
                    CacheManager.getInstance(getActivity()).register(
                            256, requestInfo, mOnCacheListener);
                }
            }

        }.execute();
    }

    private OnCacheListener mOnCacheListener = new OnCacheListener() {

        @Override
        public void onCacheSuccess(int cacheID, RequestInfo request, Object data) {
            // Cache ID 256 is the update-list request and REQUEST_ID_PATCH_LIST is the patch
            // request. A successful update list does not show the page by itself. It only starts
            // the patch request, and the page is rebuilt when that patch request succeeds or
            // fails, or at once when there is no patch request to make.
            if (cacheID == 256) {
                // A null wrapper or a null app list is treated as a data error, and no patch
                // request is made.
                AppListWrapper appListWrapper = ApiResponse.getAppList((String) data);
                List<App> appList;

                if (appListWrapper != null
                        && (appList = appListWrapper.mAppList) != null) {
                    // Any app whose package name is in the ignore table goes to the ignored list,
                    // whatever version the table records for it.
                    Map<String, IgnoreUpdate> ignoreMap = new DatabaseHelper(
                            getActivity()).getIgnoreUpdateMap();
                    mUpdateList = new ArrayList<IItem>();
                    mIgnoreList = new ArrayList<IItem>();
                    for (App app : appList) {
                        if (ignoreMap.containsKey(app.mPackageName)) {
                            mIgnoreList.add(app);
                        } else {
                            mUpdateList.add(app);
                        }
                        IgnoreUpdate ignoreUpdate = ignoreMap.get(app.mPackageName);
                        if (ignoreUpdate != null
                                && ignoreUpdate.mVersionCode == app.mVersionCode) {
                        }
                    }

                    // Stored on Helper so that setData, here or in a recreated fragment, builds
                    // the pages from these lists.
                    Helper.updateList = mUpdateList;
                    Helper.ignoreList = mIgnoreList;
                    Helper.ignoreMap = ignoreMap;
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                            .getInstance(getActivity());
                    // Broadcasts the number of pending updates, without ignored apps, and then
                    // starts the patch step with the full app list.
                    Helper.sendUpdateNumChangeBroadcast(localBroadcastManager, mUpdateList.size());

                    // 开始请求补丁列表
                    requestPatchList(appList);
                } else {
                    NewUpdateFastFragment.this.changeDataErrorViewState(false);
                }
            } else if (cacheID == REQUEST_ID_PATCH_LIST) {
                // Patches are saved to the database and to the application object. Any exception
                // is only logged, and the page is still shown.
                List<Patch> patchList = ApiResponse.getPatchList((String) data);
                if (patchList != null && patchList.size() > 0) {
                    try {
                        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
                        dbHelper.addToPatach(patchList);
                        MarketApplication app = (MarketApplication) getActivity().getApplication();
                        app.putPatch(patchList);
                    } catch (Exception e) {
                        LQLog.logE(e.toString(), e);
                    }
                }
                // Same finish as the patch-failure and no-patch paths: show the content, change
                // the loading view, rebuild the pages, and push the update list to the update
                // page.
                mContentRootView.setVisibility(View.VISIBLE);
                changeLoadingViewState(true);
                setData();
                mUpdateListFragment.setData(mUpdateList);
            }
        }

        @Override
        public void onCacheFailed(int cacheID, RequestInfo request,
                CacheException error) {
            // A failed update list shows this fragment's error view. Error code 1010 passes null
            // data to the update page, and any other code shows that page's error view.
            if (cacheID == 256) {
                NewUpdateFastFragment.this.changeErrorViewState(false);
                if (error.getErrorCode() == 1010) {
                    mUpdateListFragment.setData(null);
                } else {
                    mUpdateListFragment.changeErrorViewState(false);
                }
            } else if (cacheID == REQUEST_ID_PATCH_LIST) {
                // A failed patch request does not block the page; it is built from the update
                // lists already loaded.
                mContentRootView.setVisibility(View.VISIBLE);
                changeLoadingViewState(true);
                setData();
                mUpdateListFragment.setData(mUpdateList);
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // UMENG分析接口
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // UMENG分析接口
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    /**
     * Builds one comma-separated record per installed app as package|file MD5|offered
     * versionCode|installed versionCode. For example, two listed apps with only the first
     * installed give a single record with no comma.
     */
    private void requestPatchList(final List<App> list) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                StringBuffer sb = new StringBuffer();
                for (App app : list) {
                    try {
                        App installedApp = ApkUtil.getInstalledApp(getActivity(),
                                app.mPackageName, true, false, false);
                        // Apps that are not installed add nothing, so they get no patch lookup.
                        if (installedApp != null) {
                            // A comma comes before every record except the first.
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(app.mPackageName).append("|");
                            // Hashes the whole installed APK file found at mFilePath, which is why
                            // this runs in doInBackground.
                            sb.append(MD5.getFileMD5(new File(installedApp.mFilePath))).append("|");
                            sb.append(app.mVersionCode).append("|");
                            sb.append(installedApp.mVersionCode);
                        }
                    } catch (Exception e) {
                        // An exception for one app is logged and the loop goes on with the next
                        // app.
                        LQLog.logE(e.toString(), e);
                    }
                }
                return sb.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                // When no listed app is installed the string is empty, no patch request is
                // registered and the page is shown directly.
                if (result.length() > 0) {
                    // Registered under REQUEST_ID_PATCH_LIST, so the shared listener sends the
                    // response to its patch branch.
                    RequestInfo requestInfo = ApiRequest.getPatchListRequest(result);
                    CacheManager.getInstance(getActivity()).register(REQUEST_ID_PATCH_LIST,
                            requestInfo, mOnCacheListener);
                } else {
                    mContentRootView.setVisibility(View.VISIBLE);
                    changeLoadingViewState(true);
                    setData();
                    mUpdateListFragment.setData(mUpdateList);
                }
            }

        }.execute();
    }

    /**
     * 添加到忽略升级列表
     */
    private class UpdateIgnoreAddTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Shown from onPreExecute and dismissed in onPostExecute, so it covers the database write.
         */
        private LoadingDialog mDialog;

        private String mPackageName;

        private int mVersionCode;

        public UpdateIgnoreAddTask(String packageName, int versionCode) {
            mPackageName = packageName;
            mVersionCode = versionCode;
        }

        @Override
        protected void onPreExecute() {
            // Created on the main thread before the background write starts.
            mDialog = new LoadingDialog(getActivity());
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mDialog != null) {
                mDialog.dismiss();
            }

            if (result) {
                // The in-memory state changes only after the database write succeeds. On failure
                // the lists stay as they were and a toast is shown.
                mIgnoreMap.put(mPackageName, new IgnoreUpdate(mPackageName, mVersionCode));

                for (Iterator<IItem> i = mUpdateList.iterator(); i.hasNext();) {
                    // The cast relies on the update list holding only App items, as the
                    // update-list callback fills it.
                    App app = (App) i.next();
                    if (StringUtil.equals(app.mPackageName, mPackageName)) {
                        i.remove();
                        // The app is inserted at the front of the ignored list. For example,
                        // updates [A,B,C] and ignored [X] become [A,C] and [B,X] when B is
                        // ignored, and both tabs then show (2).
                        mIgnoreList.add(0, app);
                        mUpdateListFragment.setData(mUpdateList);
                        mIgnoreListFragment.setData(mIgnoreList);
                        changeNum(mUpdateList.size(), mIgnoreList.size());
                        refreshListState();
                        // Only the first matching package is moved; if the package is not in the
                        // update list, only the map changes.
                        break;
                    }
                }
            } else {
                GlobalUtil.shortToast(getActivity(), R.string.toast_ignore_update_failure);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            IgnoreUpdate ignoreUpdate = new IgnoreUpdate();
            ignoreUpdate.mPackageName = mPackageName;
            ignoreUpdate.mVersionCode = mVersionCode;
            // The stored record carries the version code from the broadcast, which is -1 when that
            // extra was absent.
            return new DatabaseHelper(getActivity()).addToIgnoreUpdate(ignoreUpdate);
        }

    }

    /**
     * 取消忽略
     */
    private class UpdateCancleIgnoreAddTask extends AsyncTask<Void, Void, Boolean> {

        private LoadingDialog mDialog;

        private String mPackageName;

        public UpdateCancleIgnoreAddTask(String packageName) {
            mPackageName = packageName;
        }

        @Override
        protected void onPreExecute() {
            mDialog = new LoadingDialog(getActivity());
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mDialog != null) {
                mDialog.dismiss();
            }

            if (result) {
                // The reverse of the ignore task: after a successful delete, the first matching
                // app is removed from the ignored list and appended to the end of the update list.
                mIgnoreMap.remove(mPackageName);

                for (Iterator<IItem> i = mIgnoreList.iterator(); i.hasNext();) {
                    App app = (App) i.next();
                    if (StringUtil.equals(app.mPackageName, mPackageName)) {
                        i.remove();
                        // For example, updates [A] and ignored [B,X] become [A,B] and [X] when B
                        // is unignored.
                        mUpdateList.add(app);
                        mUpdateListFragment.setData(mUpdateList);
                        mIgnoreListFragment.setData(mIgnoreList);
                        changeNum(mUpdateList.size(), mIgnoreList.size());
                        refreshListState();
                        break;
                    }
                }
            } else {
                GlobalUtil.shortToast(getActivity(), R.string.toast_ignore_update_failure);
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread, and its boolean result decides whether the lists change.
            return new DatabaseHelper(getActivity()).removeFromIgnoreUpdate(mPackageName);
        }

    }

    private static class PagerAdapter extends BaseFragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm, fragmentList);
        }

        /**
         * Because super is not called, a page leaving the pager is never removed, so both list
         * fragments keep their views and state while the user swipes.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁页面
        }

    }
}
