/*
 * Shows apps with pending updates and apps whose updates are ignored as two tabs of a ViewPager,
 * each tab backed by a NewManageUpdateListFragment. Data setup runs refreshData, which reads the
 * ignore table off the UI thread and registers an update-list request. The response is split into
 * update and ignore lists, and these are published to Helper's static fields. A patch request is
 * then built from the installed apps, and the pager is rebuilt through setData only once that
 * request finishes or is skipped. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, moves apps between the lists, drops newly installed apps and chains
 * uninstall-then-download for signature conflicts.
 */
package com.ralreria.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqu.market.model.App;
import android.liqu.market.model.AppListWrapper;
import android.liqu.market.model.IItem;
import android.liqu.market.model.IgnoreUpdate;
import android.liqu.market.model.Patch;
import android.liqu.market.util.ApkUtil;
import android.liqucn.adapter.BaseFragmentPagerAdapter;
import android.liqucn.market.view.DetailPagerTitleStrip;
import android.liqucn.util.LQLog;
import android.liqucn.util.NetworkUtil;
import android.liqucn.util.StringUtil;
import android.liqucn.util.codec.MD5;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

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
import com.ralreria.android.ui.activity.UpdateActivity;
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

public class NewUpdateFragment extends BaseFragment{
    /**
     * Both ids go to CacheManager.register with the same listener, which compares them to tell the
     * update-list response from the patch-list response, so the two values must stay different.
     */
    private static final int REQUEST_ID_UPDATE_LIST = 0x0100;
    private static final int REQUEST_ID_PATCH_LIST = 1;

    /** 更新和忽略标题第一项TAB */
    private TextView tab1;
    /** 更新和忽略标题第二项TAB */
    private TextView tab2;

    protected List<IItem> mList;

    private DatabaseHelper mDatabaseHelper;
    /**
     * Apps keyed by package name, held between a SIGNATURES_DOWNLOAD broadcast and the
     * APK_PACKAGE_UNINSTALLED broadcast for the same package, so the new download starts only
     * after the old package is gone.
     */
    private ConcurrentHashMap<String, App> mPendingDownloadMap;
    /**
     * The receiver casts every element of these lists to App. After an update-list response,
     * Helper's static fields point at these same list objects, so in-place removals here are
     * visible through Helper.
     */
    private List<IItem> mUpdateList;
    private List<IItem> mIgnoreList;
    /**
     * Package name to ignored version code, keyed like the database ignore table. The two ignore
     * tasks update it only after their database write succeeds.
     */
    private Map<String, IgnoreUpdate> mIgnoreMap;
    private NewManageUpdateListFragment mUpdateListFragment;
    private NewManageUpdateListFragment mIgnoreListFragment;

    private LinearLayout mContentRootView;
    private DetailPagerTitleStrip pagerTitle;
    private ViewPager mViewPager;
    
    public static Map<String,Integer> positions = new HashMap<String, Integer>();
    public static Map<String,String> appclass = new HashMap<String, String>();

    /**
     * The receiver is registered on the local broadcast manager, so only broadcasts sent
     * in-process through LocalBroadcastManager reach it. It is registered once in onCreate and
     * paired with the unregister in onDestroy.
     */
    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("liqu.intent.action.SIGNATURES_DOWNLOAD");
        filter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
        filter.addAction("liqu.intent.action.UPDATE_IGNORE_ADD");
        filter.addAction("liqu.intent.action.UPDATE_IGNORE_REMOVE");
        filter.addAction("liqu.intent.action.AUTO_UPDATE");
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
        filter.addAction("liqu.intent.action.APK_INSTALLING");

        LQLog.logD("广播已注册");
        getLocalBroadcastManager().registerReceiver(mReceiver, filter);
    }

    private void unregisterIntentReceivers() {
        getLocalBroadcastManager().unregisterReceiver(mReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mPendingDownloadMap is created before the receiver is registered because the
        // SIGNATURES_DOWNLOAD branch writes into it. mDatabaseHelper must exist before
        // refreshData's background task reads the ignore table.
        super.onCreate(savedInstanceState);

        mList = new ArrayList<IItem>();
        mPendingDownloadMap = new ConcurrentHashMap<String, App>();
        registerIntentReceivers();
        if(getSettings().isAutoUpdate()){
            Intent intent = new Intent(getActivity(), AutoUpdateService.class);
            getActivity().startService(intent);
        }
        mDatabaseHelper = new DatabaseHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mUpdateList = (List<IItem>) savedInstanceState.get("update");
            mIgnoreList = (List<IItem>) savedInstanceState.get("ignore");
        }
        final View view = inflater.inflate(R.layout.fragment_updateignor_list, null);
        // setupViews has to run before setData, since setData uses the pager, title strip, both
        // tabs and the content root that setupViews looks up.
        setupViews(inflater, view);
        setData();
        return view;
    }

    @Override
    protected void setupData() {
        super.setupData();
        // Starts the asynchronous load chain, which ends by calling setData again with fresh
        // lists.
        refreshData();
    }

    /**
     * 设置适配器等
     */
    public void setData(){
        // Takes the lists from Helper's static fields and falls back to new empty collections when
        // they are null. Each call builds two new tab fragments and a new adapter, so later
        // setData calls on mUpdateListFragment reach the latest update tab.
        mUpdateList = Helper.updateList;
        mIgnoreList = Helper.ignoreList;
        mIgnoreMap = Helper.ignoreMap;
        if (mUpdateList == null){
            mUpdateList = new ArrayList<IItem>();
        }
        if (mIgnoreList == null) {
            mIgnoreList = new ArrayList<IItem>();
        }
        if( mIgnoreMap == null) {
            mIgnoreMap = new ConcurrentHashMap<String, IgnoreUpdate>();
        }

        mUpdateListFragment = new NewManageUpdateListFragment(mUpdateList, true);
        mIgnoreListFragment = new NewManageUpdateListFragment(mIgnoreList, false);
        // The update-all button is shown only when at least one update exists; the ignore tab
        // never shows it.
        if (mUpdateList.size() > 0) {
            mUpdateListFragment.setShowUpdateAllButton(true);
        }
        mIgnoreListFragment.setShowUpdateAllButton(false);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(mUpdateListFragment);
        fragments.add(mIgnoreListFragment);
        pagerTitle.setTitles(fragments.size(), mViewPager, new TextView[]{tab1,tab2});
        mViewPager.setAdapter(new PagerAdapter(getFragmentManager(), fragments));

        // Helper's fields are checked here rather than the local ones, which were already replaced
        // by empty lists above. A null means no update-list response has been stored yet, so the
        // content is hidden and an error view is shown: a data error when the network is up, a
        // network error otherwise.
        if (Helper.updateList == null || Helper.ignoreList == null) {
            mContentRootView.setVisibility(View.GONE);
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                changeDataErrorViewState(false);
            } else {
                changeErrorViewState(false);
            }
        }
        changeNum(mUpdateList.size(),mIgnoreList.size());
        // The activity title counts only pending updates; ignored apps are never added to it. For
        // example, 3 updates and 2 ignored apps give tab labels with (3) and (2) and a title count
        // of 3. The host activity must be an UpdateActivity or the cast fails.
        if (mUpdateList.isEmpty()&&mIgnoreList.isEmpty()) {
            if (getActivity() != null) {
                ((UpdateActivity) getActivity()).changeTitleCount(0);
            }
        } else {
            if (getActivity() != null) {
                ((UpdateActivity) getActivity()).changeTitleCount(mUpdateList.size());
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each cast throws ClassCastException if the list is not Serializable. The lists this
        // class builds are ArrayLists, which are.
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
        tab2 = (TextView)rootView.findViewById(R.id.detail_tab2);

    }

    /**
     * The count is appended in parentheses only when it is positive. For example, 0 updates gives
     * the plain update label and 4 gives the label followed by (4). Nothing changes while the
     * fragment is detached.
     */
    public void changeNum(int updatecont,int ignorecont){
        if(getActivity()!=null){
            if(updatecont>0){
                tab1.setText(getActivity().getResources().getString(R.string.manage_update_tab_update)+"("+updatecont+")");
            }else{
                tab1.setText(getActivity().getResources().getString(R.string.manage_update_tab_update));
            }
            if(ignorecont>0){
                tab2.setText(getActivity().getResources().getString(R.string.manage_update_tab_ignore)+"("+ignorecont+")");
            }else{
                tab2.setText(getActivity().getResources().getString(R.string.manage_update_tab_ignore));
            }
        }
    }

    //忽略和取消忽略后刷新列表状态
    public void refreshListState(){
        if (mUpdateList.isEmpty()) {
            changeEmptyViewState(false);
        }
        ((UpdateActivity)getActivity()).changeTitleCount(mUpdateList.size());
        Helper.sendUpdateNumChangeBroadcast(LocalBroadcastManager.getInstance(getActivity()), mUpdateList.size());
    }

    @Override
    public View[] getContentViews() {
        return super.getContentViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterIntentReceivers();
    }

    protected void refreshData() {
        // The background step loads the ignore table into mIgnoreMap and builds the request
        // parameter string. Back on the UI thread, an empty string means there is nothing to
        // query, so the update tab shows its empty view. Otherwise the update-list request is
        // registered, and its result arrives in mOnCacheListener.
        final AsyncTask<Void, Void, String> asycTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                mIgnoreMap = mDatabaseHelper.getIgnoreUpdateMap();
                return Helper.getUpdateParams(getActivity());
            }

            @Override
            protected void onPostExecute(String param) {
                if (StringUtil.isEmpty(param)) {
                    mUpdateListFragment.changeEmptyViewState(false);
                    return;
                }
                RequestInfo requestInfo = ApiRequest.getAppUpdateListRequest(param);
                CacheManager.getInstance(getActivity()).register(REQUEST_ID_UPDATE_LIST, requestInfo, mOnCacheListener);
            }
        };
        asycTask.execute();
    }

    private static class PagerAdapter extends BaseFragmentPagerAdapter{

        public PagerAdapter(FragmentManager fm,
                            List<Fragment> fragments) {
            super(fm, fragments);
        }

        /**
         * super is not called, so pages that leave the pager are not destroyed by the adapter and
         * both tab fragments keep their state.
         */
        @Override
        public void destroyItem(ViewGroup container, int arg1, Object arg2) {
        }
    }
    /**
     * Shared by both requests and told apart by id. The update-list result only fills the lists
     * and then starts the patch request; the views are rebuilt when the patch request succeeds
     * or fails, or directly when there is no patch request to make.
     */
    private OnCacheListener mOnCacheListener = new OnCacheListener() {

        @Override
        public void onCacheSuccess(int id, RequestInfo requestInfo, Object content) {
            if (id == REQUEST_ID_UPDATE_LIST) {
                String string = (String) content;
                AppListWrapper appListWrapper = ApiResponse.getAppList(string);
                // A response that cannot be parsed leaves the lists and Helper unchanged and shows
                // the data-error view.
                if (appListWrapper == null || appListWrapper.mAppList == null) {
                    changeDataErrorViewState(false);
                    return;
                }

                // The ignore table is read again here with a new DatabaseHelper instead of reusing
                // mIgnoreMap from refreshData.
                Map<String, IgnoreUpdate> ignoreUpdateMap = new DatabaseHelper(getActivity()).getIgnoreUpdateMap();

                mUpdateList = new ArrayList<IItem>();
                mIgnoreList = new ArrayList<IItem>();
                for (App app : appListWrapper.mAppList) {
                    // An app goes to the ignore list whenever its package is in the ignore table,
                    // whatever the version. For example, table {a: 5} and response [a v6, b v2]
                    // give ignore [a] and update [b].
                    if (ignoreUpdateMap.containsKey(app.mPackageName)) {
                        mIgnoreList.add(app);
                    } else {
                        mUpdateList.add(app);
                    }
                    IgnoreUpdate ignoreUpdate = ignoreUpdateMap.get(app.mPackageName);
                    if(ignoreUpdate == null) {
                        continue;
                    }
                    if(ignoreUpdate.mVersionCode < app.mVersionCode) {
                    }
                }

                // Helper's fields are set before the patch step, so setData, called later, reads
                // these new lists. The update count is broadcast right away.
                Helper.updateList = mUpdateList;
                Helper.ignoreList = mIgnoreList;
                Helper.ignoreMap = ignoreUpdateMap;
                Helper.sendUpdateNumChangeBroadcast(LocalBroadcastManager.getInstance(getActivity()), mUpdateList.size());

                // The whole response list, ignored apps included, is used to build the patch
                // request.
                requestPatchList(appListWrapper.mAppList);
            } else if(id == REQUEST_ID_PATCH_LIST) {
                String string = (String) content;
                List<Patch> patchList = ApiResponse.getPatchList(string);

                // Patches are stored both in the database and on the application object. Any
                // exception is only logged, and the views are still rebuilt below.
                if (patchList != null && patchList.size() > 0) {
                    try {
                        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
                        dbHelper.addToPatach(patchList);

                        MarketApplication application = (MarketApplication) (getActivity().getApplication());
                        application.putPatch(patchList);

                    } catch (Exception e) {
                        LQLog.logE(e.toString(), e);
                    }
                }
                // This rebuild sequence also runs after a patch failure and when no patch request
                // is made: show the content, change the loading view, rebuild the tabs, then load
                // the update list into the new update tab.
                mContentRootView.setVisibility(View.VISIBLE);
                changeLoadingViewState(true);
                setData();

                mUpdateListFragment.setData(mUpdateList);
            }
        }

        @Override
        public void onCacheFailed(int id, RequestInfo requestInfo, CacheException e) {
            if (id == REQUEST_ID_UPDATE_LIST) {
                changeDataErrorViewState(false);
                // Error code 1010 gives the update tab an empty list; any other code shows the
                // update tab's error view. The outer data-error view is shown in both cases.
                if (e.getErrorCode() == 1010) {
                    mUpdateListFragment.setData(new ArrayList<IItem>());
                } else {
                    mUpdateListFragment.changeErrorViewState(false);
                }
            } else if(id == REQUEST_ID_PATCH_LIST) {
                // A failed patch request does not block the update list; the same rebuild runs as
                // on success.
                mContentRootView.setVisibility(View.VISIBLE);
                changeLoadingViewState(true);
                setData();

                mUpdateListFragment.setData(mUpdateList);

            }
        }
    };

    /**
     * Shows a loading dialog, writes the ignore row off the UI thread, and on success records the
     * package in mIgnoreMap and moves its app to the front of the ignore list. A false result only
     * shows a failure toast.
     */
    private class UpdateIgnoreAddTask extends AsyncTask<Void, Void, Boolean> {

        private LoadingDialog mDialog;
        private String mPackageName;
        private int mVersionCode;

        public UpdateIgnoreAddTask(String packageName, int versionCode) {
            mPackageName = packageName;
            mVersionCode= versionCode;
        }

        @Override
        protected void onPreExecute() {
            mDialog = new LoadingDialog(getActivity());
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mDialog != null) mDialog.dismiss();
            if(result){
                mIgnoreMap.put(mPackageName, new IgnoreUpdate(mPackageName, mVersionCode));
                Iterator<IItem> itr = mUpdateList.iterator();
                while (itr.hasNext()) {
                    App app = (App) itr.next();
                    // Only the first matching app is moved. Both tabs, the counts, the title and
                    // the broadcast are refreshed only when a match is found; otherwise only
                    // mIgnoreMap changes.
                    if (StringUtil.equals(app.mPackageName, mPackageName)) {
                        itr.remove();
                        mIgnoreList.add(0, app);
                        mUpdateListFragment.setData(mUpdateList);
                        mIgnoreListFragment.setData(mIgnoreList);
                        changeNum(mUpdateList.size(),mIgnoreList.size());
                        refreshListState();
                        return;
                    }
                }
            }else{
                GlobalUtil.shortToast(getActivity(),R.string.toast_ignore_update_failure);
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            IgnoreUpdate ignoreUpdate = new IgnoreUpdate();
            ignoreUpdate.mPackageName = mPackageName;
            ignoreUpdate.mVersionCode = mVersionCode;
            return new DatabaseHelper(getActivity()).addToIgnoreUpdate(ignoreUpdate);
        }

    }

    /**
     * Mirror of UpdateIgnoreAddTask: it deletes the ignore row, then moves the matching app from
     * the ignore list to the end of the update list and removes its entry from mIgnoreMap.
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
        protected void onPostExecute(Boolean  result) {
            if (mDialog != null) mDialog.dismiss();
            if(result){
                mIgnoreMap.remove(mPackageName);
                Iterator<IItem> itr = mIgnoreList.iterator();
                while (itr.hasNext()) {
                    App app = (App) itr.next();
                    if (StringUtil.equals(app.mPackageName, mPackageName)) {
                        itr.remove();
                        mUpdateList.add(app);
                        mUpdateListFragment.setData(mUpdateList);
                        mIgnoreListFragment.setData(mIgnoreList);
                        changeNum(mUpdateList.size(),mIgnoreList.size());
                        refreshListState();
                        return;
                    }

                }
            }else{
                GlobalUtil.shortToast(getActivity(),R.string.toast_ignore_update_failure);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return new DatabaseHelper(getActivity()).removeFromIgnoreUpdate(mPackageName);
        }

    }

    /**
     * 更新应用接收广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The app is stored and the installed package is sent to uninstall. The download waits
            // for the APK_PACKAGE_UNINSTALLED broadcast for the same package name.
            if (intent.getAction().equals("liqu.intent.action.SIGNATURES_DOWNLOAD")) {
                String packageName = intent.getStringExtra("extra_package_name");
                App app = (App) intent.getSerializableExtra("extra_data");
                if (StringUtil.isEmpty(packageName) || app == null) {
                    return;
                }

                mPendingDownloadMap.put(packageName, app);

                GlobalUtil.startUninstallActivity(context, packageName);
            } else if (intent.getAction().equals("liqu.intent.action.APK_PACKAGE_UNINSTALLED")) {
                final String packageName = intent.getStringExtra("extra_package_name");
                if (StringUtil.isEmpty(packageName)) {
                    return;
                }

                // Only uninstalls that have a stored entry, recorded by the signature branch
                // above, lead to a download; other uninstall broadcasts return here.
                final App app = mPendingDownloadMap.get(packageName);
                if (app == null) {
                    return;
                }

                GlobalUtil.shortToast(context, getString(R.string.update_toast_signatures_download, app.mName));

                // The download is built entirely from the stored App's fields. The listener only
                // logs.
                Helper.downloadFile(context, 0, app.mDownloadUrl, packageName, app.mName, app.mSize, app.mIconUrl, app.mVersionName, new Helper.OnDownloadFileListener() {
                    @Override
                    public void onDownload(long id, int status) {
                        if (status == 0 && id >= 0L) {
                            LQLog.logE("Run here");
                        }
                    }
                });
            } else if(intent.getAction().equals("liqu.intent.action.UPDATE_IGNORE_ADD")) {
                String packageName = intent.getStringExtra("extra_package_name");
                // When the extra is missing the version code is -1, and it is stored as given.
                int versionCode = intent.getIntExtra("extra_version_code", -1);
                new UpdateIgnoreAddTask(packageName,versionCode).execute();
            }else if(intent.getAction().equals("liqu.intent.action.UPDATE_IGNORE_REMOVE")) {
                String packageName = intent.getStringExtra("extra_package_name");
                new UpdateCancleIgnoreAddTask(packageName).execute();
            }else if(intent.getAction().equals("liqu.intent.action.AUTO_UPDATE")){
                Toast.makeText(getActivity(), "自动更新", Toast.LENGTH_SHORT).show();
            }else if (intent.getAction().equals("liqu.intent.action.APK_PACKAGE_INSTALLED")) {
                // Removes the first update entry with the installed package and writes the list
                // back to Helper. packageName is the receiver of equals, so this branch needs the
                // package extra.
                String packageName = intent.getStringExtra("extra_package_name");
                if ((mUpdateList != null)&&(mUpdateList.size()>0)) {
                    for (int i = 0; i < mUpdateList.size(); i++) {
                        App updateApp = (App) mUpdateList.get(i);
                        if (packageName.equals(updateApp.mPackageName)) {
                            mUpdateList.remove(i);
                            break;
                        }
                    }
                    Helper.updateList = mUpdateList;
                }
                // The tabs and counts are refreshed even when the update list was empty and
                // nothing was removed.
                mUpdateListFragment.setData(mUpdateList);
                mIgnoreListFragment.refresh();
                changeNum(mUpdateList.size(),mIgnoreList.size());
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking pairs the start in onResume with the end in onPause, using the class's
        // simple name as the page key.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
    /**
     * Builds one entry per listed app that is installed, in the form package|MD5 of the installed
     * APK file|new version code|installed version code. Entries are joined by commas, for example
     * "a|<md5>|6|5,b|<md5>|3|2". Apps that are not installed, or that throw, are skipped.
     */
    private void requestPatchList(final List<App> list) {
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                StringBuffer stringBuffer = new StringBuffer();
                for (App app : list) {
                    try {
                        App installedApp = ApkUtil.getInstalledApp(getActivity(), app.mPackageName, true, false, false);
                        if (installedApp == null) {
                            continue;
                        }
                        // The comma is written only before the second and later entries, so a
                        // single installed app gives one entry with no separator.
                        if (stringBuffer.length() > 0) {
                            stringBuffer.append(",");
                        }
                        stringBuffer.append(app.mPackageName);
                        stringBuffer.append("|");
                        stringBuffer.append(MD5.getFileMD5(new File(installedApp.mFilePath)));
                        stringBuffer.append("|");
                        stringBuffer.append(app.mVersionCode);
                        stringBuffer.append("|");
                        stringBuffer.append(installedApp.mVersionCode);
                    } catch (Exception e) {
                        LQLog.logE(e.toString(), e);
                    }
                }
                return stringBuffer.toString();
            }

            @Override
            protected void onPostExecute(String param) {
                // If no listed app is installed the string stays empty and no patch request is
                // made, so the views are rebuilt here directly.
                if (param.length() > 0) {
                    RequestInfo requestInfo = ApiRequest.getPatchListRequest(param);
                    CacheManager.getInstance(getActivity()).register(REQUEST_ID_PATCH_LIST, requestInfo, mOnCacheListener);
                } else {
                    mContentRootView.setVisibility(View.VISIBLE);
                    changeLoadingViewState(true);
                    setData();
                    mUpdateListFragment.setData(mUpdateList);
                }
            }
        };
        asyncTask.execute();
    }
}
