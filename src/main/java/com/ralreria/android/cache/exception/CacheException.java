package com.ralreria.android.cache.exception;

public class CacheException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int mErrorCode;

	/**
	 * Takes the code and message from the error. mRaw is not kept and there is no cause.
	 */
	public CacheException(CacheError error) {
		super(error.mMessage);
		mErrorCode = error.mErrorCode;
	}

	public CacheException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return "CacheException[" + mErrorCode + "]: " + getMessage();
	}
}
