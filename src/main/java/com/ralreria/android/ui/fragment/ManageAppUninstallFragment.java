/*
 * Shows the device's installed apps, newest first, as the uninstall tab of the management screen.
 * onActivityCreated starts a LoadThread that scans the installed apps, drops the market's own
 * entry and sorts a private list. The sorted list is copied into mAppList on the main thread
 * through mManagerHandler, which then sets mLoaded and refreshes the title count and the adapter.
 * A local broadcast receiver keeps mAppList current afterwards by adding or removing single apps,
 * but only once mLoaded is true.
 */
package com.ralreria.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.util.ApkUtil;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.ui.activity.ManageAppUninstallActivity;
import com.ralreria.android.ui.adapter.ManageAppUninstallAdapter;
import com.ralreria.android.ui.util.ComparatorFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 管理时的卸载选卡
 */
public class ManageAppUninstallFragment extends BaseListFragment {

    private BaseAdapter<IItem> mAdapter;// 已安装的列表
    /**
     * Backing list shared with the adapter; it is written on the main thread, and each write is
     * made under its own monitor.
     */
    private List<IItem> mAppList;

    // 加载线程控制
    private LoadThread mLoadThread;
    /**
     * Set on the main thread (posted by LoadThread after the list copy) and read by the handler
     * and the receiver; volatile for the reads from other threads.
     */
    private volatile boolean mLoaded;
    /**
     * The only message the handler reacts to; it is sent by LoadThread and by setupAppData.
     */
    private final int MSG_LOADED = 1;// 异步线程加载完成

    // 排序比较器
    private Comparator<App> mDateComparator;

    /**
     * The adapter wraps mAppList itself, so later edits to that list reach the view through
     * notifyDataSetChanged alone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppList = new ArrayList<IItem>();
        mAdapter = new ManageAppUninstallAdapter(getActivity(), mAppList);
        mDateComparator = ComparatorFactory.createComparator(ComparatorFactory.ORDER_MANAGE_BY_DATE, ComparatorFactory.SORT_ORDER_DESC);

        // Registered here and unregistered in onDestroy, so broadcasts are received for the whole
        // fragment lifetime, not only while it is visible.
        registerIntentReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterIntentReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
        filter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
        filter.addAction("liqu.intent.action.APK_INSTALLING");
        filter.addAction("liqu.intent.action.APK_UNINSTALLING");

        getLocalBroadcastManager().registerReceiver(mApplicationsReceiver, filter);
    }

    private void unregisterIntentReceivers() {
        getLocalBroadcastManager().unregisterReceiver(mApplicationsReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, null);
        setupViews(inflater, root);
        return root;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View root) {
        super.setupViews(inflater, root);
        getListView().setAdapter(mAdapter);
        getListView().performLoadFinish(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupData();
    }

    /**
     * A second call after loading is a no-op, so recreating the view does not rescan.
     */
    @Override
    protected void setupData() {
        if (mLoaded) {
            return;
        }
        changeLoadingViewState(false);
        setupAppData();
    }

    /**
     * Four cases: no thread yet starts one; a finished thread that loaded only resends MSG_LOADED
     * to refresh the views; a finished thread that did not load is replaced by a new one; a
     * running thread is left alone.
     */
    private void setupAppData() {
        if (null == mLoadThread) {
            try {
                mLoadThread = new LoadThread();
                mLoadThread.start();
            } catch (Exception e) {
                LQLog.logE(e.getMessage(), e);
            }
        } else if (!mLoadThread.isAlive()) {
            if (mLoaded) {
                mManagerHandler.sendEmptyMessage(MSG_LOADED);
            } else {
                try {
                    mLoadThread = new LoadThread();
                    mLoadThread.start();
                } catch (Exception e) {
                    LQLog.logE(e.getMessage(), e);
                }
            }
        }
    }

    private class LoadThread extends Thread {
        @Override
        public void run() {
            // Runs off the main thread and fills a local list, so mAppList is not touched until
            // the post below.
            List<App> tempAppList = ApkUtil.getInstalledAppList(getActivity(), false, false, false);

            // 过滤本应用
            for (Iterator<App> iterator = tempAppList.iterator(); iterator.hasNext(); ) {
                App app = iterator.next();
                // Only the first entry matching the market's own package is removed.
                if (StringUtil.equals(app.mPackageName, MarketConstants.PACKAGE_NAME)) {
                    iterator.remove();
                    break;
                }
            }

            // sort posts the copy into mAppList before this method posts the flag, and both go to
            // the same handler queue, so they run in that order.
            sort(tempAppList);
            // Set on the main thread after the copy that sort posts there, so any reader that sees
            // true also sees the filled list.
            mManagerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLoaded = true;
                }
            });
            mManagerHandler.sendEmptyMessage(MSG_LOADED);
        }
    }

    /**
     * This uses the looper of the thread that builds the fragment. Each message and runnable
     * therefore runs on that thread, one at a time, in the order posted.
     */
    private Handler mManagerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADED:
                    // If the flag runnable has not run yet, the message is re-sent after 100 ms.
                    // It keeps doing so until the list is marked loaded.
                    if (mLoaded) {
                        changeLoadingViewState(true);

                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            ((ManageAppUninstallActivity) activity).changeTitleCount(mAppList.size());
                        }

                        mAdapter.notifyDataSetChanged();
                    } else {
                        sendEmptyMessageDelayed(MSG_LOADED, 100);
                    }
                    break;
            }
        };
    };


    /**
     * Re-sorts mAppList in place on the caller's thread; code is ignored because date order is the
     * only order.
     */
    public void onMoreOperateClick(int code) {
        sort(mAppList);
    }

    /**
     * 排序
     */
    private void sort(List list) {
        sortByDate(list);
    }

    /**
     * 按日期排序
     */
    private void sortByDate(List<App> list) {
        // Date order, the newest first.
        if (list.size() > 0) {
            // The date comparator is built newest first (descending).
            Collections.sort(list, mDateComparator);
        }
        // post to main thread
        mManagerHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mAppList) {
                    // 已在原列表上排序时不能先清空再复制自身
                    if ((Object) list != mAppList) {
                        mAppList.clear();
                        mAppList.addAll(list);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private final BroadcastReceiver mApplicationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logged for every broadcast, before the loaded check.
            Log.e("uninstall", "卸载成功"+mLoaded + intent.getStringExtra("extra_package_name"));

            // Broadcasts that arrive during the initial scan are dropped; the scan result is used
            // as is.
            if (!mLoaded) {
                return;
            }

            String packageName = intent.getStringExtra("extra_package_name");
            String action = intent.getAction();

            // Installing and uninstalling actions reach neither branch and only refresh the
            // adapter.
            if (action.equals("liqu.intent.action.APK_PACKAGE_INSTALLED")) {
                performInstall(context, packageName);
            } else if (action.equals("liqu.intent.action.APK_PACKAGE_UNINSTALLED")) {
                performUninstall(packageName);
            }
            mAdapter.notifyDataSetChanged();
        }

        /**
         * 安装完成后把程序添加到管理数据里
         */
        private void performInstall(Context context, String packageName) {
            App app = ApkUtil.getInstalledApp(context, packageName, true, false, false);
            if (app != null) {
                synchronized (mAppList) {
                    // Inserted at index 0 so the newest install sits at the top, matching the
                    // newest-first order without re-sorting.
                    mAppList.add(0, app);
                }
            }
        }

        /**
         * 卸载完成后把程序从数据中删除
         */
        private void performUninstall(String packagename) {
            synchronized (mAppList) {
                // Each entry is cast to App, so mAppList must hold only App items. Only the first
                // entry with the package name is removed.
                for (Iterator<IItem> it = mAppList.iterator(); it.hasNext(); ) {
                    App a = (App) it.next();
                    if (a.mPackageName.equals(packagename)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    };

    @Override
    public ArrayAdapter getAdapter() {
        return mAdapter;
    }
}
