package com.nostra13.universalimageloader.core;

import android.content.Context;

/**
 * Stand-in for universal-image-loader's ImageLoaderConfiguration, which is not served as the code
 * needs it: the application context and the options used when a call passes none.
 */
public final class ImageLoaderConfiguration {

	final Context context;
	final DisplayImageOptions defaultDisplayImageOptions;

	private ImageLoaderConfiguration(Builder builder) {
		context = builder.context;
		defaultDisplayImageOptions = builder.defaultDisplayImageOptions != null
				? builder.defaultDisplayImageOptions : new DisplayImageOptions.Builder().build();
	}

	public static ImageLoaderConfiguration createDefault(Context context) {
		return new Builder(context).build();
	}

	public static class Builder {
		private final Context context;
		private DisplayImageOptions defaultDisplayImageOptions;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
			defaultDisplayImageOptions = options;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
