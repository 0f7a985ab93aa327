package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.ralreria.android.listener.SetStateBarAlpha;

/**
 * Scroll view of the detail page: reports its offset to the title bar, gives the ViewPager inside
 * it the view's height minus the view just above it (the tabs stay on top once the header is
 * gone), and scrolls the header away before a nested list scrolls.
 */
public class NScrollView extends NestedScrollView {
	private SetStateBarAlpha mBarAlphaListener;

	public NScrollView(Context context) {
		super(context);
	}

	public NScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBarAlphaListener(SetStateBarAlpha listener) {
		mBarAlphaListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mBarAlphaListener != null) {
			mBarAlphaListener.setScrollY(t);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View pager = findPager(this);
		if (pager == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) pager.getParent();
		int index = parent.indexOfChild(pager);
		int height = getMeasuredHeight() - (index > 0 ? parent.getChildAt(index - 1).getMeasuredHeight() : 0);
		if (height > 0 && pager.getLayoutParams().height != height) {
			pager.getLayoutParams().height = height;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private static View findPager(View view) {
		if (view instanceof ViewPager) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findPager(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
		if (dy > 0 && canScrollVertically(1)) {
			int before = getScrollY();
			scrollBy(0, dy);
			consumed[1] = getScrollY() - before;
		} else {
			super.onNestedPreScroll(target, dx, dy, consumed, type);
		}
	}
}
