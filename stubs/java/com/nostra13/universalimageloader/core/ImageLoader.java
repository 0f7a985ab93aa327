package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for universal-image-loader's ImageLoader, which is not served with the API the code
 * uses: the calls keep UIL's contract (init first, listener order, empty-URI image) and the
 * loading itself is done by the served picasso library.
 */
public class ImageLoader {

	private static volatile ImageLoader sInstance;
	private ImageLoaderConfiguration mConfiguration;
	// Picasso holds targets weakly; loadImage keeps them here until they finish.
	private final Set<Target> mTargets = new HashSet<Target>();

	public static ImageLoader getInstance() {
		if (sInstance == null) {
			synchronized (ImageLoader.class) {
				if (sInstance == null) {
					sInstance = new ImageLoader();
				}
			}
		}
		return sInstance;
	}

	protected ImageLoader() {
	}

	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
		}
		if (mConfiguration == null) {
			mConfiguration = configuration;
		}
	}

	public void displayImage(final String uri, final ImageView imageView, DisplayImageOptions options,
			final ImageLoadingListener listener) {
		options = checkOptions(options);
		if (listener != null) {
			listener.onLoadingStarted(uri, imageView);
		}
		if (TextUtils.isEmpty(uri)) {
			Picasso.with(mConfiguration.context).cancelRequest(imageView);
			if (options.imageForEmptyUri != 0) {
				imageView.setImageResource(options.imageForEmptyUri);
			} else {
				imageView.setImageDrawable(null);
			}
			if (listener != null) {
				listener.onLoadingComplete(uri, imageView, null);
			}
			return;
		}
		RequestCreator request = request(uri, options);
		if (options.stubImage != 0) {
			request.placeholder(options.stubImage);
		} else {
			request.noPlaceholder();
		}
		if (options.imageOnFail != 0) {
			request.error(options.imageOnFail);
		}
		// onLoadingCancelled is never called here, unlike UIL, which calls it when the view is
		// taken over by another load.
		request.into(imageView, new Callback() {
			@Override
			public void onSuccess() {
				if (listener != null) {
					Drawable d = imageView.getDrawable();
					listener.onLoadingComplete(uri, imageView, d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null);
				}
			}

			@Override
			public void onError() {
				if (listener != null) {
					// Every failure is reported as UNKNOWN with no cause, unlike UIL, which names
					// the kind of failure and its exception.
					listener.onLoadingFailed(uri, imageView, new FailReason(FailReason.FailType.UNKNOWN, null));
				}
			}
		});
	}

	/** Loads the bitmap without a view; the listener gets a null view. */
	public void loadImage(final String uri, DisplayImageOptions options, final ImageLoadingListener listener) {
		options = checkOptions(options);
		if (listener != null) {
			listener.onLoadingStarted(uri, null);
		}
		if (TextUtils.isEmpty(uri)) {
			if (listener != null) {
				listener.onLoadingComplete(uri, null, null);
			}
			return;
		}
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				mTargets.remove(this);
				if (listener != null) {
					listener.onLoadingComplete(uri, null, bitmap);
				}
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				mTargets.remove(this);
				if (listener != null) {
					listener.onLoadingFailed(uri, null, new FailReason(FailReason.FailType.UNKNOWN, null));
				}
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		mTargets.add(target);
		request(uri, options).into(target);
	}

	private DisplayImageOptions checkOptions(DisplayImageOptions options) {
		if (mConfiguration == null) {
			throw new IllegalStateException("ImageLoader must be init with configuration before using");
		}
		return options != null ? options : mConfiguration.defaultDisplayImageOptions;
	}

	private RequestCreator request(String uri, DisplayImageOptions options) {
		RequestCreator request = Picasso.with(mConfiguration.context).load(uri);
		if (!options.cacheInMemory) {
			request.memoryPolicy(MemoryPolicy.NO_STORE);
		}
		if (options.onlyUseCache) {
			request.networkPolicy(NetworkPolicy.OFFLINE);
		} else if (!options.cacheOnDisc) {
			request.networkPolicy(NetworkPolicy.NO_STORE);
		}
		return request;
	}
}
