package com.ralreria.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurred background images loaded with Glide.
 */
public class ImageUtil {

    private static final int DEFAULT_RADIUS = 25;

    /** the image at url, blurred, as the view's picture */
    public static void getBitmapBg(Context context, String url, ImageView view) {
        Glide.with(context).load(url).transform(new BlurTransformation(DEFAULT_RADIUS)).into(view);
    }

    /** like getBitmapBg, showing placeholder until the image is there */
    public static void setViewBlur(Context context, String url, int placeholder, ImageView view) {
        Glide.with(context).load(url).placeholder(placeholder).transform(new BlurTransformation(DEFAULT_RADIUS)).into(view);
    }

    /** topic card background: the image blurred with radius (px), placeholder until loaded */
    public static void setZhuanTiBc(Context context, String url, int placeholder, ImageView view, int radius) {
        Glide.with(context).load(url).placeholder(placeholder).transform(new BlurTransformation(radius)).into(view);
    }

    /** Scales the bitmap down by 4 and runs three box blur passes over it. */
    private static class BlurTransformation extends BitmapTransformation {
        private static final int SCALE = 4;
        private final int mRadius;

        BlurTransformation(int radius) {
            mRadius = radius;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // The blur runs at a quarter size. max(1) keeps an image under 4 px wide or high at
            // one pixel.
            int w = Math.max(1, toTransform.getWidth() / SCALE), h = Math.max(1, toTransform.getHeight() / SCALE);
            Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
            int[] px = new int[w * h], tmp = new int[w * h];
            small.getPixels(px, 0, w, 0, 0, w, h);
            // Only a scaled copy is freed, since Glide owns toTransform.
            if (small != toTransform) small.recycle();
            // The radius shrinks with the image: the default 25 becomes 6 px.
            int r = Math.max(1, mRadius / SCALE);
            // Each pass blurs rows, then columns through the transpose. Three box passes give a
            // smoother, near-Gaussian falloff.
            for (int pass = 0; pass < 3; pass++) {
                blurRows(px, tmp, w, h, r);
                // Swapping w and h blurs the transposed columns and writes the result back upright
                // into px.
                blurRows(tmp, px, h, w, r);
            }
            // The result stays at a quarter size, not outWidth x outHeight.
            Bitmap out = pool.get(w, h, Bitmap.Config.ARGB_8888);
            out.setPixels(px, 0, w, 0, 0, w, h);
            return out;
        }

        /** box blur of each row of in (w x h), written transposed to out (h x w) */
        private static void blurRows(int[] in, int[] out, int w, int h, int r) {
            // The window holds 2r + 1 pixels; r = 6 gives 13.
            int div = 2 * r + 1;
            for (int y = 0; y < h; y++) {
                int row = y * w, a = 0, red = 0, g = 0, b = 0;
                for (int i = -r; i <= r; i++) {
                    // Pixels past the row ends repeat the first or last pixel.
                    int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                }
                for (int x = 0; x < w; x++) {
                    // Write the average, then slide the window: add pixel x + r + 1 and drop pixel
                    // x - r, both clamped to the row.
                    out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                    int pin = in[row + Math.min(x + r + 1, w - 1)], pout = in[row + Math.max(x - r, 0)];
                    a += (pin >>> 24) - (pout >>> 24);
                    red += ((pin >> 16) & 0xff) - ((pout >> 16) & 0xff);
                    g += ((pin >> 8) & 0xff) - ((pout >> 8) & 0xff);
                    b += (pin & 0xff) - (pout & 0xff);
                }
            }
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The radius is part of the key, so each radius is cached apart. This must stay in
            // line with equals and hashCode.
            messageDigest.update(("ImageUtil.Blur" + mRadius).getBytes(Charset.forName("UTF-8")));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation && ((BlurTransformation) o).mRadius == mRadius;
        }

        @Override
        public int hashCode() {
            return "ImageUtil.Blur".hashCode() + mRadius;
        }
    }
}
