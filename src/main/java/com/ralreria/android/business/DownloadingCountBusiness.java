/*
 * Counts downloads the same way DownloadCountBusiness does, but its cursor uses a different status
 * filter. It reuses that class's listener interface, so one listener can serve both counters. A
 * ContentObserver requeries the id cursor on each change and sends the row count to every
 * registered listener. register delivers the current count at once, and destory stops updates.
 */
package com.ralreria.android.business;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.liqucn.business.BaseBusiness;
import android.os.Handler;

import com.ralreria.android.download.DownloadManager;

import java.util.Iterator;
import java.util.Vector;

public class DownloadingCountBusiness extends BaseBusiness{

	private DownloadManager mDownloadManager;
	private Cursor mDownloadingCursor;
	private ContentObserver mContentObserver;
	
	private Vector<DownloadCountBusiness.OnDownloadCountChangeListener> mListeners = new Vector<DownloadCountBusiness.OnDownloadCountChangeListener>();
	
	public DownloadingCountBusiness(Context context){
		DownloadManager.Query query = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		mDownloadManager = DownloadManager.getInstance(context);
		// Only ids are fetched because only getCount is used. The status filter value is the only
		// difference from DownloadCountBusiness.
		mDownloadingCursor = mDownloadManager.query(query.setFilterByStatus(3), new String[]{"_id"});
		mContentObserver = new ContentObserver(new Handler()){
			
			@Override
			public void onChange(boolean selfChange) {
				mDownloadingCursor.requery();
				int count =mDownloadingCursor.getCount();
				Iterator<DownloadCountBusiness.OnDownloadCountChangeListener> iterator = mListeners.iterator();
				while (iterator.hasNext()) {
					iterator.next().onChange(count);
				}
			}

			// Returning true makes changes made through this observer itself also trigger a
			// recount.
			public boolean deliverSelfNotifications() {
				return true;
			}
		};
		mDownloadingCursor.registerContentObserver(mContentObserver);
	}

	public void register(DownloadCountBusiness.OnDownloadCountChangeListener listener){
		mListeners.add(listener);
		if(null!=mDownloadingCursor){
			listener.onChange(mDownloadingCursor.getCount());
		}
		
	}
	
	public void unregister(DownloadCountBusiness.OnDownloadCountChangeListener listener){
		mListeners.remove(listener);
	}
	
	/**
	 * After this, listeners stay registered but receive no further counts.
	 */
	public void destory(){
		mDownloadingCursor.unregisterContentObserver(mContentObserver);
	}

}
