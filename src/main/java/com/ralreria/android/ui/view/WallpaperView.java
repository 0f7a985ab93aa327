/*
 * Horizontally scrolling wallpaper viewer holding one image view scaled to the screen height, so a
 * wide image can be panned. A swipe longer than 70 px that starts at the matching edge, or any
 * such swipe while scrolling is disabled, asks the switch listener for the previous or next
 * wallpaper instead. The scroll listener receives the current offset and image width on every
 * scroll change and after every layout.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.liqucn.util.DeviceUtil;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class WallpaperView extends HorizontalScrollView {

    private ImageView mImageView;

    private int mImageWidth, mImageHeight;
    private int mScreenWidth, mScreenHeight;
    /**
     * The last horizontal offset seen in onScrollChanged, sent to the listener again after each
     * layout.
     */
    private int mScroll;

    private float mLastMotionX;

    /**
     * Edge flags worked out on ACTION_DOWN with a 2 px tolerance and read on the matching up event
     * to decide whether a swipe switches wallpaper.
     */
    private boolean mReachLeft, mReachRight;
    private boolean mEnableScroll = true;

    private OnSwitchWallpaperListener mOnSwitchWallpaperListener;
    private OnScrollChangeListener mOnScrollChangeListener;
    private Context mContext;

    public WallpaperView(Context context) {
        this(context, null);
    }

    public WallpaperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WallpaperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(true);

        // A wrap-content placeholder used until setWallpaperDrawable replaces it with explicit
        // pixel sizes.
        FrameLayout.LayoutParams LP_WW = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        LP_WW.gravity = Gravity.CENTER;
        mImageView = new ImageView(mContext);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setLayoutParams(LP_WW);
        Rect rect = DeviceUtil.getScreenRect(mContext);
        // The right and bottom of DeviceUtil's screen rect are taken as the screen size; the
        // height sets the image scale and the width sets the centre scroll.
        mScreenWidth = rect.right;
        mScreenHeight = rect.bottom;
        addView(mImageView);
    }

    public void setWallpaperDrawable(Drawable d) {
        mImageView.setBackgroundDrawable(d);

       int w =  d.getIntrinsicWidth();
       int h = d.getIntrinsicHeight();
       // Scales both sides by screen height over image height to keep the aspect ratio: on a
       // 1080×1920 screen, a 1000×1000 drawable becomes 1920×1920, leaving 840 px to scroll.
       float wScale=(float)mScreenHeight/(float)h;//算出缩放比例wScale
       mImageWidth=(int) (w*wScale);
       mImageHeight=(int) (h*wScale);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mImageWidth, mImageHeight);
        mImageView.setLayoutParams(layoutParams);
        mImageView.setMinimumWidth(mImageWidth);

        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Removes the view as the drawable's callback, so later invalidations from the drawable no
        // longer redraw mImageView.
        d.setCallback(null);
        requestLayout();
    }

    public void setEnableScroll(boolean scroll) {
        mEnableScroll = scroll;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener l) {
        mOnScrollChangeListener = l;
    }

    public void setOnSwitchWallpaperListener(OnSwitchWallpaperListener l) {
        mOnSwitchWallpaperListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mScroll = l;
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChanged(l, mImageWidth);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChanged(mScroll, mImageWidth);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // An image no wider than the view cannot scroll, so both edges count as reached
                // and the down event is consumed before it reaches the scroll view.
                if (mImageView.getMeasuredWidth() <= getMeasuredWidth()) {
                    mReachLeft = true;
                    mReachRight = true;
                    return true;
                }
                if (getScrollX() <= 2) {
                    mReachLeft = true;
                    mReachRight = false;
                } else if (getScrollX() + getMeasuredWidth() >= mImageView.getMeasuredWidth() - 2) {
                    mReachLeft = false;
                    mReachRight = true;
                } else {
                    mReachLeft = false;
                    mReachRight = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A positive difference means the finger moved left; more than 70 px at the right
                // edge, or with scrolling off, asks for the next wallpaper. Otherwise the swipe
                // only scrolls, so reaching the edge and then switching takes two swipes.
                if (mLastMotionX - ev.getX() > 70.0f) {
                    if (mReachRight || !mEnableScroll) {
                        if (mOnSwitchWallpaperListener != null) {
                            mOnSwitchWallpaperListener.onSwitchToNext();
                        }
                        mReachLeft = false;
                        mReachRight = false;
                    } else {
                        if (getScrollX() + getMeasuredWidth() >= mImageView.getMeasuredWidth() - 2) {
                            mReachLeft = false;
                            mReachRight = true;
                        }
                    }
                } else if (mLastMotionX - ev.getX() < -70.0f) {
                    if (mReachLeft || !mEnableScroll) {
                        if (mOnSwitchWallpaperListener != null) {
                            mOnSwitchWallpaperListener.onSwitchToPrevious();
                        }
                        mReachLeft = false;
                        mReachRight = false;
                    } else {
                        if (getScrollX() <= 2) {
                            mReachLeft = true;
                            mReachRight = false;
                        }
                    }
                } else {
                    mReachLeft = false;
                    mReachRight = false;
                }
                break;
        }

        // With scrolling disabled, events are consumed here so the scroll view never pans, though
        // the swipe checks above still switch wallpaper.
        if (!mEnableScroll) {
            return true;
        }

        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void scrollToLeft() {
        scrollTo(0, 0);
    }

    public void scrollToCenter() {
        // Scrolls to half the width difference; a 1920-wide image on a 1080-wide screen scrolls to
        // 420.
        scrollTo(Math.abs(mImageWidth - mScreenWidth) / 2, 0);
    }

    public void scrollToRight() {
        // HorizontalScrollView clamps scrollTo to its largest offset, so passing the full image
        // width lands at the right end.
        scrollTo(mImageWidth, 0);
    }

    public interface OnScrollChangeListener {
        /**
         * @param l            当前滚动的距离
         * @param bitmapWidth  图片的宽度
         */
        void onScrollChanged(int l, int bitmapWidth);
    }

    /**
     * onSwitchToNext follows a leftward swipe at the right edge, and onSwitchToPrevious follows a
     * rightward swipe at the left edge.
     */
    public interface OnSwitchWallpaperListener {
        void onSwitchToPrevious();

        void onSwitchToNext();
    }
}
