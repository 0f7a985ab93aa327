package com.ralreria.android.cache.exception;

/**
 * Error reported by the server or the cache layer: code, message and the raw response.
 */
public class CacheError {
	public final int mErrorCode;
	public final String mMessage;
	public final String mRaw;

	public CacheError(int errorCode, String message, String raw) {
		mErrorCode = errorCode;
		mMessage = message;
		mRaw = raw;
	}

	@Override
	public String toString() {
		// mRaw is left out; only the code and message are printed.
		return "CacheError[" + mErrorCode + "]: " + mMessage;
	}
}
