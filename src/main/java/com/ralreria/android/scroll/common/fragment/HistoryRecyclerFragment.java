/*
 * Displays an app's version history through HistoryRecyclerAdapter with stable ids, using the
 * serializable hisversion_list and app extras from the fragment arguments. While the fragment is
 * resumed, it listens on the local broadcast manager for install, uninstall and download-finish
 * actions and redraws every row on each one. The receiver is registered in onResume and
 * unregistered in onPause, which keeps the two calls paired.
 */
package com.ralreria.android.scroll.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqu.market.model.App;
import android.liqu.market.model.AppDetail;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreria.android.R;
import com.ralreria.android.scroll.common.adapter.HistoryRecyclerAdapter;
import com.ralreria.android.ui.activity.BaseActivity;

import java.util.List;

public class HistoryRecyclerFragment extends Fragment {

    HistoryRecyclerAdapter adapter;
    private RecyclerView recyclerView;

    private List<App> mHisVersionList;
    private AppDetail mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFromArguments(getArguments());
    }
    private void loadFromArguments(Bundle arguments) {
        Intent intent = BaseActivity.fragmentArgumentsToIntent(arguments);
        mHisVersionList = (List<App>) intent.getSerializableExtra("hisversion_list");
        mApp = (AppDetail) intent.getSerializableExtra("app");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = inflate.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HistoryRecyclerAdapter(getActivity(), mHisVersionList);
        // The detail is set before the adapter is attached, because version rows read it as soon
        // as they are bound.
        adapter.setApp(mApp);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        return inflate;
    }


    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null){
            // Redraws on return, because broadcasts sent while the fragment was paused were not
            // received.
            adapter.notifyDataSetChanged();
        }
        registerIntentReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterIntentReceivers();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("liqu.intent.action.APK_INSTALLING");
        filter.addAction("liqu.intent.action.APK_UNINSTALLING");
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALL_FAIL");
        filter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
        filter.addAction("liqu.intent.action.DOWNLOAD_FINISH");
        // LocalBroadcastManager delivers only broadcasts sent through the same manager in this
        // process, so system-wide broadcasts with these actions do not arrive here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    private void unregisterIntentReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }
}
