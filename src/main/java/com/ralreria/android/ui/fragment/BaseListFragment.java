/*
 * List-based fragment that refreshes its adapter when icons finish loading or a download-finished
 * broadcast arrives, holding each refresh back while the list scrolls. Refresh requests go through
 * one handler as two message kinds; while the list is scrolling the handler reposts the message
 * every 100 ms until scrolling stops. The download receiver is registered on the local broadcast
 * manager in onResume and removed in onPause. setupViews finds the list, routes its load-more
 * callback to setupData, and getContentViews makes the list the content that the base status
 * switching shows or hides.
 */
package com.ralreria.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.liqucn.util.LQLog;
import android.liqucn.util.SafeHandler;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.EnhanceListView;
import com.ralreria.android.ui.view.LoadingMoreView;

public abstract class BaseListFragment extends BaseFragment {

    /**
     * Two distinct message codes: one for a batch of icon loads and one for a finished download.
     */
    private static final int HANDLE_MESSAGE_UPDATE_ICONS = 512;
    private static final int HANDLE_MESSAGE_UPDATE_SINGLE_ICON = 513;
    private static final String ACTION_DOWNLOAD_FINISH = "liqu.intent.action.DOWNLOAD_FINISH";

    protected SafeHandler mBaseHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MESSAGE_UPDATE_ICONS:
                    // Removing before the delayed resend keeps at most one pending message of this
                    // kind, so a long scroll cannot queue up repeats.
                    if (mListView.isScroll()) {
                        removeMessages(HANDLE_MESSAGE_UPDATE_ICONS);
                        sendEmptyMessageDelayed(HANDLE_MESSAGE_UPDATE_ICONS, 100);
                    } else if (getAdapter() != null) {
                        getAdapter().notifyDataSetChanged();
                    }
                    break;
                case HANDLE_MESSAGE_UPDATE_SINGLE_ICON:
                    // Unlike the batch case, this branch checks that the list exists before asking
                    // whether it scrolls.
                    if (mListView != null && !mListView.isScroll()) {
                        // listview滚动时不刷新
                        if (getAdapter() != null) {
                            getAdapter().notifyDataSetChanged();
                        }
                    } else {
                        removeMessages(HANDLE_MESSAGE_UPDATE_SINGLE_ICON);
                        sendEmptyMessageDelayed(HANDLE_MESSAGE_UPDATE_SINGLE_ICON, 100);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration pairs with the removal in onPause, so broadcasts reach the receiver only
        // while the fragment is resumed.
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
            final String action = intent.getAction();
            LQLog.logD("receive broadcast:" + intent.getAction());

            if (TextUtils.equals(action, ACTION_DOWNLOAD_FINISH)) {
                // Dropping any delayed retry and sending at once moves the refresh forward, and
                // only one message of this kind stays queued.
                mBaseHandler.removeMessages(HANDLE_MESSAGE_UPDATE_SINGLE_ICON);
                mBaseHandler.sendEmptyMessage(HANDLE_MESSAGE_UPDATE_SINGLE_ICON);
            }
        }
    };

    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_FINISH);
        getLocalBroadcastManager().registerReceiver(mReceiver, filter);
    }

    private void unregisterIntentReceivers() {
        getLocalBroadcastManager().unregisterReceiver(mReceiver);
    }

    protected final ImageCache.OnIconLoadCompleteListener mIconLoadCompleteListener = new ImageCache.OnIconLoadCompleteListener() {

        @Override
        public void onLoadComplete(String packageName, boolean success, Drawable icon) {
            if (success) {
                // Many icons loading together collapse into one refresh: only the first success
                // posts, and later ones see the pending message and post nothing.
                if (!mBaseHandler.hasMessages(HANDLE_MESSAGE_UPDATE_ICONS)) {
                    mBaseHandler.sendEmptyMessage(HANDLE_MESSAGE_UPDATE_ICONS);
                }
            } else {
                LQLog.logD("icon drawable load failure: " + packageName);
            }
        }
    };

    private EnhanceListView mListView;

    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        // Expects the list under R.id.list; without it no load-more listener is set and
        // getContentViews returns an array holding null.
        mListView = (EnhanceListView) rootView.findViewById(R.id.list);
        if (mListView != null) {
            mListView.setOnLoadMoreListener(new LoadingMoreView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    setupData();
                }
            });
        }
    }

    public abstract ArrayAdapter getAdapter();

    public EnhanceListView getListView() {
        return mListView;
    }

    @Override
    public View[] getContentViews() {
        return new View[]{mListView};
    }

    /**
     * Reads the list directly, so it needs setupViews to have found the list.
     */
    public boolean isListScroll() {
        return mListView.isScroll();
    }

}
