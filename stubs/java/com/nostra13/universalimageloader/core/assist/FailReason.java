package com.nostra13.universalimageloader.core.assist;

/**
 * Stand-in for universal-image-loader's FailReason (1.8 API), which is not served as the code
 * needs it: why a load failed.
 */
public class FailReason {

	public enum FailType {
		IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN
	}

	private final FailType type;
	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

	public FailType getType() {
		return type;
	}

	public Throwable getCause() {
		return cause;
	}
}
