/*
 * Displays one screenshot loaded from a URL, with a loading indicator over it while the request is
 * pending. setData() shows the indicator and starts a Glide request into the image view, and its
 * listener hides the indicator whether the load succeeds or fails. The class also implements
 * Universal Image Loader's ImageLoadingListener, whose callbacks toggle the same indicator: shown
 * on start, hidden on failure, completion or cancellation.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.LoadingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ScreenshotItemView extends RelativeLayout implements ImageLoadingListener {

    private ImageView mScreenshotImageView;
    private View mDefaultImageView;
    private LoadingView loadingView;

    DisplayImageOptions options = null;
    private Context mContext;

    public ScreenshotItemView(Context context) {
        super(context);
        mContext = context;
        initScreenshotItemView();
    }

    private void initScreenshotItemView() {
        LayoutInflater.from(getContext()).inflate(R.layout.screenshot_item, this);

        mScreenshotImageView = findViewById(R.id.screenshot_item_image);
        mDefaultImageView = findViewById(R.id.default_itme_image);
        loadingView = findViewById(R.id.fullscreen_loading_root);
    }

    /**
     * The indicator is made visible before the request starts, so it covers the image view until
     * one of the Glide callbacks below hides it.
     */
    public void setData(String url, ImageCache.OnIconLoadCompleteListener l, boolean focus) {

        loadingView.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingView.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its usual failure handling on the
                        // target instead of treating the failure as handled here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingView.setVisibility(View.GONE);
                        // Returning false likewise lets Glide set the drawable on the image view
                        // itself; returning true would leave the view without the loaded image.
                        return false;
                    }
                })
                .into(mScreenshotImageView);
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        loadingView.setVisibility(View.GONE);
    }

}
