/*
 * Presents one list in two sections: in-progress downloads read from a cursor through a
 * DownloadingAdapter delegate, followed by the finished App items. Positions 0 to
 * getDownloadingCount() - 1 map to cursor rows, and later positions map into the downloaded list
 * after subtracting that count. setDownloadingCursor must be called before any method that uses
 * mCursor or mDelegate. The adapter keeps its own list of observers, which its own
 * notifyDataSetChanged, the cursor's data-set changes and completed permanent icon loads all
 * notify; cursor content changes trigger a requery.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqucn.adapter.BaseSectionAdapter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.item.DownloadedItemView;
import com.ralreria.android.ui.view.item.DownloadingItemView;

import java.util.List;
import java.util.Vector;

public class DownloadAdapter extends BaseSectionAdapter<App> {
	/**
	 * Created by setDownloadingCursor; until then getDownloadingCount reports 0.
	 */
	private DownloadingAdapter mDelegate;
	private Cursor mCursor;
	private int mIdIndex;
	private boolean mHasDownloading;
	private boolean mHasDownloaded;
	private List<App> mDownloadedItems;
	/**
	 * Replaces the base class's observer handling; list views register here and are notified
	 * directly.
	 */
	private Vector<DataSetObserver> mDataSetObservable;
	private ChangeObserver mChangeObserver;
	private MyDataSetObserver mMyDataSetObserver;
	private Context context;
	private Drawable mDefaultIcon;

	public DownloadAdapter(Context context, List<App> downloadedItems) {
		super(context, downloadedItems);
		mDownloadedItems = downloadedItems;
		this.context = context;
		mDataSetObservable = new Vector<DataSetObserver>();
		mChangeObserver = new ChangeObserver();
		mMyDataSetObserver = new MyDataSetObserver();
		mDefaultIcon = context.getResources().getDrawable(R.drawable.ic_icon_default);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sec = getSectionForPosition(position);
	    // Section -1 or 0 is treated as the downloading section, but only while isHasDownloading()
	    // is true and the position lies within the cursor.
	    if(sec==-1||sec==0){
	    	if(isHasDownloading() && position < getDownloadingCount()){
	    	    DownloadingItemView itemView = null;
	    	    // The view is also checked by type because a recycled convertView may be a
	    	    // downloaded row from the other section.
	    	    if(convertView == null || !(convertView instanceof DownloadingItemView)){
	    		   itemView = (DownloadingItemView)mDelegate.newView();
	    	    }else{
	    		   itemView = (DownloadingItemView)convertView;
	    	    }
	    	    // bindView reads the cursor's current row, so the cursor must be positioned first.
	    	    // If it is closed or out of range, the downloading view is returned without
	    	    // binding.
	    	    if(!moveCursorToPosition(position)){
	    		    return itemView;
	    	    }
	    	    mDelegate.bindView(itemView, position);
	    	    return itemView;
	    	}
	    }
	    // Reached for every position past the downloading rows, and also for a downloading
	    // position when isHasDownloading() is false.
	    DownloadedItemView itemView = null;
	    if(convertView == null || !(convertView instanceof DownloadedItemView)){
	    	itemView = new DownloadedItemView(getContext());
	    }else{
	    	itemView = (DownloadedItemView)convertView;
	    }
	    App app = getDownloadedItem(position);
	    // The app's own package gets the launcher icon instead of the default icon.
	    if(MarketConstants.PACKAGE_NAME.equals(app.mPackageName)){
	    	// The fourth argument is true only for the first downloaded row; with 2 downloading
	    	// rows, position 2 gives 2 - 2 == 0 and so shows the section header with the list
	    	// size.
	    	itemView.setData(position, app, context.getResources().getDrawable(R.drawable.ic_launcher), position-getDownloadingCount()==0, "已下载（"+mDownloadedItems.size()+"）");
	    }else{
	    	itemView.setData(position, app, mDefaultIcon, position-getDownloadingCount()==0, "已下载（"+mDownloadedItems.size()+"）");
	    }
	    return itemView;
	}

	/**
	 * Each call builds a new delegate over the cursor; getColumnIndexOrThrow throws
	 * IllegalArgumentException if "_id" is missing.
	 */
	public void setDownloadingCursor(Cursor cursor){
		mCursor = cursor;
		mDelegate = new DownloadingAdapter(getContext(), cursor, mIconListener, mDefaultIcon);
		mIdIndex = cursor.getColumnIndexOrThrow("_id");
	}
	
	public void setHasDownloading(boolean hasDownloading){
		mHasDownloading = hasDownloading;
	}
	
	public void setHasDownloaded(boolean hasDownloaded){
		mHasDownloaded = hasDownloaded;
	}
	
	public boolean isHasDownloading(){
		return mHasDownloading;
	}

	@Override
	public int getCount() {
		// The total is the cursor rows plus the downloaded items; with no cursor set it is just
		// the downloaded list.
		return getDownloadingCount() + mDownloadedItems.size();
	}
	
	public int getDownloadingCount(){
		return mDelegate!=null?mDelegate.getCount():0;
	}
	
	public App getDownloadedItem(int position){
		// With 3 downloading rows, position 5 maps to index 2; Math.max clamps a negative result
		// to 0, and mDelegate must already be set.
		return mDownloadedItems.get(Math.max(0, position-mDelegate.getCount()));
	}

	/**
	 * Returns false for a closed cursor, or when moveToPosition cannot reach the row.
	 */
	public boolean moveCursorToPosition(int position) {
		if(mCursor.isClosed()){
			return false;
		}
		return mCursor.moveToPosition(position);
	}

	void refreshData() {
		if(mCursor.isClosed()){
			return;
		}
		// A requery that succeeds notifies the cursor's data-set observers, which reach this
		// adapter's observers through MyDataSetObserver.
		mCursor.requery();
	}

	int getInt(int columnIndex){
		return mCursor.getInt(columnIndex);
	}
	
	long getLong(int columnIndex){
		try{
			// Any exception while reading becomes -1, so callers cannot tell a failed read from a
			// stored -1.
			return mCursor.getLong(columnIndex);
		}catch(Exception e){
			return -1;
		}
	}
	
	String getString(int columnIndex){
		return mCursor.getString(columnIndex);
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.add(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.remove(observer);
	}
	
    /**
     * Must be paired with unregisterContentObserver on the same cursor, so that both observers are
     * removed together.
     */
    public void registerContentObserver(){
    	mCursor.registerContentObserver(mChangeObserver);
		mCursor.registerDataSetObserver(mMyDataSetObserver);
    }

    public void unregisterContentObserver(){
    	mCursor.unregisterContentObserver(mChangeObserver);
		mCursor.unregisterDataSetObserver(mMyDataSetObserver);
    }
	
	@Override
	public void notifyDataSetChanged() {
		// Notifies only this adapter's own observer list and does not call the base
		// implementation.
		for(DataSetObserver o : mDataSetObservable){
			(o).onChanged();
		}
	}
	
	/**
	 * new Handler() binds to the constructing thread's Looper, so onChange runs on that thread;
	 * the constructor needs a thread that has a Looper.
	 */
	private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true means changes made through this same observer also cause a requery.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            refreshData();
        }
    }
    
    private class MyDataSetObserver extends DataSetObserver {
    	@Override
    	public void onChanged() {
    		for(DataSetObserver o : mDataSetObservable){
    			(o).onChanged();
    		}
    	}
    }
    
    private ImageCache.OnIconLoadCompleteListener mIconListener = new ImageCache.OnIconLoadCompleteListener() {
		
		@Override
		public void onLoadComplete(String url, boolean isPermanent,
				Drawable drawable) {
			// Only permanent icon loads refresh the list.
			if(isPermanent){
				notifyDataSetChanged();
			}
		}
	};

	@Override
	protected int getRealPosition(int sectionPosition) {
		return sectionPosition;
	}
}
