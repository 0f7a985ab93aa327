/*
 * Holds the adapter shared by app-list fragments and redraws it on resume and whenever a local
 * broadcast about installing, uninstalling or downloading an APK arrives. The receiver is
 * registered in onResume and removed in onPause, so broadcasts are only seen while the fragment is
 * resumed.
 */
package com.ralreria.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqucn.adapter.BaseAdapter;
import android.widget.ArrayAdapter;

public class BaseAppListFragment extends BaseListFragment {
    
    protected BaseAdapter mAdapter;
    
    @Override
    public void onResume() {
        super.onResume();
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        registerIntentReceivers();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        unregisterIntentReceivers();
    }
    
    /**
     * Six actions are listed; any of them redraws the list, so rows can refresh their install or
     * download state.
     */
    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
		filter.addAction("liqu.intent.action.APK_INSTALLING");
		filter.addAction("liqu.intent.action.APK_UNINSTALLING");
		filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
		filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALL_FAIL");
		filter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
		filter.addAction("liqu.intent.action.DOWNLOAD_FINISH");
		getLocalBroadcastManager().registerReceiver(mBaseAppListReceiver, filter);
    }
    
    private void unregisterIntentReceivers() {
        getLocalBroadcastManager().unregisterReceiver(mBaseAppListReceiver);
    }
    
    private BroadcastReceiver mBaseAppListReceiver = new BroadcastReceiver() {
    
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter may not exist yet if a subclass has not built it.
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            } 
        }
    };
    
    @Override
    public ArrayAdapter getAdapter() {
        return mAdapter;
    }
    

}
