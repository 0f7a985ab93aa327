/*
 * Base class for fragments that show items in an EnhanceGridView; subclasses supply the adapter
 * through getAdapter. Finished icon loads, and any 513 message, make the adapter redraw through
 * mBaseHandler. Scrolling near the end of the grid calls setupData to fetch more.
 */
package com.ralreria.android.ui.fragment;

import android.graphics.drawable.Drawable;
import android.liqucn.util.LQLog;
import android.liqucn.util.SafeHandler;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.EnhanceGridView;

/**
 * 所有具有途标排列数据的BaseFragment的父类
 */
public abstract class BaseGridFragment extends BaseFragment {
	
	private EnhanceGridView mEnhanceGridView;

	
	/**
	 * 更新icon所有的gridview item
	 */
	protected final ImageCache.OnIconLoadCompleteListener mIconLoadCompleteListener = new ImageCache.OnIconLoadCompleteListener() {
		@Override
		public void onLoadComplete(String url, boolean success,
				Drawable drawable) {
			if (success) {
				// Removing a pending 512 before sending a new one turns a burst of icon loads into
				// one redraw instead of one per icon.
				mBaseHandler.removeMessages(512);
				mBaseHandler.sendEmptyMessage(512);
			} else {
				LQLog.logD("icon drawable load failure: " + url);
			}
		}
	};
	
	protected SafeHandler mBaseHandler= new SafeHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 512:
				getAdapter().notifyDataSetChanged();
				break;
			case 513:
				getAdapter().notifyDataSetChanged();
				break;
				default:
					break;
			}
			
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setupViews(LayoutInflater inflater, View rootView) {
		super.setupViews(inflater, rootView);
		mEnhanceGridView = (EnhanceGridView) rootView.findViewById(R.id.grid);
		mEnhanceGridView.setOnScrollListener(new GridViewOnScrollListener());
	}
	
	public EnhanceGridView getEnhanceGridView() {
		return mEnhanceGridView;
	}
	
	@Override
	public View[] getContentViews() {
		return new View[]{mEnhanceGridView};
	}
	
	
	public abstract ArrayAdapter getAdapter();
	
	class GridViewOnScrollListener implements EnhanceGridView.OnScrollListener {
		@Override
		public void onScroll(int l, int t, int oldl, int oldt) {
			GridView gridView = mEnhanceGridView.getGridView();
			int lastPosition = gridView.getLastVisiblePosition();
			int count = gridView.getCount();
			//剩余不多于9个item时，继续拉数据
			if(count - lastPosition <= 9){  
				setupData();
			}
		}
	}
}
