/*
 * Keeps a live count of downloads that match one status filter and pushes it to registered
 * listeners. The constructor opens a cursor of ids through DownloadManager and watches it with a
 * ContentObserver. On each change the cursor is requeried and its row count is sent to every
 * listener. register reports the current count at once, and destory stops the watching.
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

public class DownloadCountBusiness extends BaseBusiness{

	private DownloadManager mDownloadManager;
	private Cursor mDownloadingCursor;
	private ContentObserver mContentObserver;
	
	private Vector<OnDownloadCountChangeListener> mListeners = new Vector<OnDownloadCountChangeListener>();
	
	public DownloadCountBusiness(Context context){
		DownloadManager.Query query = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		mDownloadManager = DownloadManager.getInstance(context);
		// Only the _id column is fetched because only the row count is used. The status passed to
		// the filter decides which downloads are counted.
		mDownloadingCursor = mDownloadManager.query(query.setFilterByStatus(55), new String[]{"_id"});
		// new Handler() binds to the constructing thread's Looper, so this must be built on a
		// thread that has one, and onChange runs there.
		mContentObserver = new ContentObserver(new Handler()){
			
			@Override
			public void onChange(boolean selfChange) {
				mDownloadingCursor.requery();
				int count =mDownloadingCursor.getCount();
				Iterator<OnDownloadCountChangeListener> iterator = mListeners.iterator();
				while (iterator.hasNext()) {
					iterator.next().onChange(count);
				}
			}

			public boolean deliverSelfNotifications() {
				return true;
			}
		};
		mDownloadingCursor.registerContentObserver(mContentObserver);
	}

	/**
	 * The new listener is called at once with the current count. Adding the same listener twice
	 * gives two calls per change.
	 */
	public void register(OnDownloadCountChangeListener listener){
		mListeners.add(listener);
		if(null!=mDownloadingCursor){
			listener.onChange(mDownloadingCursor.getCount());
		}
		
	}
	
	public void unregister(OnDownloadCountChangeListener listener){
		mListeners.remove(listener);
	}
	
	public void destory(){
		mDownloadingCursor.unregisterContentObserver(mContentObserver);
	}
	
	public static interface OnDownloadCountChangeListener{
		public void onChange(int size);
	}
}
