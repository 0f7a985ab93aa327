/*
 * Holds one pending cache delivery: the request, a notify ID, the listener and whether to call it
 * on the UI thread, plus a result set later. Equality and hashing use the four final fields and
 * ignore mResult.
 */
package com.ralreria.android.cache;

import org.apache.http.util.LangUtils;

public final class CacheNote {

	final RequestInfo mInfo;

	Object mResult;
	
	final int mNotifyID;

	final OnCacheListener mCacheListener;

	final boolean mInUIThread;
	
	CacheNote(RequestInfo info,int notifyID,OnCacheListener onCacheListener,boolean inUIThread) {
		this.mInfo = info;
		this.mNotifyID = notifyID;
		this.mCacheListener = onCacheListener;
		this.mInUIThread = inUIThread;
	}
	
	@Override
	public boolean equals(Object o) {
		
		if (this == o) {
			return true;
		}
		// A null or non-CacheNote argument throws inside the try and yields false.
		try {
			CacheNote note = (CacheNote) o;
			if(!LangUtils.equals(this.mInfo, note.mInfo)) {
				return false;
			}
			if(this.mNotifyID != note.mNotifyID) {
				return false;
			}
			if(this.mInUIThread != note.mInUIThread) {
				return false;
			}
			if(!LangUtils.equals(this.mCacheListener, note.mCacheListener)) {
				return false;
			}
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = LangUtils.HASH_SEED;
		
		hash = LangUtils.hashCode(hash, mInfo);
		hash = LangUtils.hashCode(hash, mNotifyID);
		hash = LangUtils.hashCode(hash, mInUIThread);
		hash = LangUtils.hashCode(hash, mCacheListener);
		
		return hash;
	}
}
