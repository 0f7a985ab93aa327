package com.ralreria.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A BaseFragment for pager pages: lazyLoad runs once the view exists and the page is visible to
 * the user, and again each time it becomes visible.
 */
public abstract class LazyLoadFragment extends BaseFragment {

    private boolean mViewCreated;

    protected abstract int setContentView();

    protected abstract void lazyLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setContentView(), container, false);
        setupViews(inflater, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the check because the visibility hint can arrive before the view exists; that
        // first load then happens here instead.
        mViewCreated = true;
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mViewCreated) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so a visibility change while the view is gone does not load into it; the next
        // onViewCreated loads again.
        mViewCreated = false;
        super.onDestroyView();
    }
}
