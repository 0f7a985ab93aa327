package com.ralreria.android.listener;

import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.FragmentActivity;

import com.ralreria.android.ui.view.EnhanceListView;
import com.squareup.picasso.Picasso;

/**
 * Scroll listener of an embedded app list: tells the host (CanScroll, may be null) whether the
 * list is at its top, and pauses the icon loads tagged with the activity while the list flings.
 */
public class ScrollListenerListView implements AbsListView.OnScrollListener {

    private final FragmentActivity mActivity;
    private final CanScroll mCanScroll;
    private final EnhanceListView mListView;

    public ScrollListenerListView(FragmentActivity activity, CanScroll canScroll, EnhanceListView listView) {
        mActivity = activity;
        mCanScroll = canScroll;
        mListView = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            // Icon loads tagged with the activity are held while flinging and resumed on
            // touch-scroll or idle; the tag must match the one used for loading.
            Picasso.with(mActivity).pauseTag(mActivity);
        } else {
            Picasso.with(mActivity).resumeTag(mActivity);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mCanScroll != null) {
            View first = mListView.getChildAt(0);
            // At the top only when item 0 shows and its top is not above the padding; a list with
            // no children counts as at top.
            mCanScroll.setScroll(firstVisibleItem == 0 && (first == null || first.getTop() >= mListView.getPaddingTop()));
        }
    }
}
