package com.nostra13.universalimageloader.core;

/**
 * Stand-in for universal-image-loader's DisplayImageOptions, which is not served with the members
 * the code calls (onlyUseCache is a local addition): placeholders, cache use and cache-only loading.
 * ImageLoader hands them to the served picasso loader.
 */
public final class DisplayImageOptions {

	final int stubImage;
	final int imageForEmptyUri;
	final int imageOnFail;
	final boolean cacheInMemory;
	final boolean cacheOnDisc;
	final boolean onlyUseCache;

	private DisplayImageOptions(Builder builder) {
		stubImage = builder.stubImage;
		imageForEmptyUri = builder.imageForEmptyUri;
		imageOnFail = builder.imageOnFail;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisc = builder.cacheOnDisc;
		onlyUseCache = builder.onlyUseCache;
	}

	public boolean isOnlyUseCache() {
		return onlyUseCache;
	}

	public static class Builder {
		private int stubImage;
		private int imageForEmptyUri;
		private int imageOnFail;
		private boolean cacheInMemory;
		private boolean cacheOnDisc;
		private boolean onlyUseCache;

		public Builder showStubImage(int resId) {
			stubImage = resId;
			return this;
		}

		public Builder showImageForEmptyUri(int resId) {
			imageForEmptyUri = resId;
			return this;
		}

		public Builder showImageOnFail(int resId) {
			imageOnFail = resId;
			return this;
		}

		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		public Builder cacheOnDisc() {
			cacheOnDisc = true;
			return this;
		}

		/** Load only from the caches, never from the network. */
		public Builder onlyUseCache(boolean onlyUseCache) {
			this.onlyUseCache = onlyUseCache;
			return this;
		}

		public Builder cloneFrom(DisplayImageOptions options) {
			stubImage = options.stubImage;
			imageForEmptyUri = options.imageForEmptyUri;
			imageOnFail = options.imageOnFail;
			cacheInMemory = options.cacheInMemory;
			cacheOnDisc = options.cacheOnDisc;
			onlyUseCache = options.onlyUseCache;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
