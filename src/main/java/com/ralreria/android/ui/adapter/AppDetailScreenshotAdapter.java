/*
 * Shows screenshot URLs as item views that all share one size, fixed in the constructor from the
 * screen width and, when known, the screenshot dimensions. Each bind passes the URL, the caller's
 * set of click-shown URLs and a load listener to AppDetailScreenshotItemView, and a successful
 * load calls notifyDataSetChanged so the visible items rebind.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.AppDetail;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.DeviceUtil;
import android.liqucn.util.codec.DensityUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout.LayoutParams;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.item.AppDetailScreenshotItemView;

import java.util.HashSet;
import java.util.List;

public class AppDetailScreenshotAdapter extends BaseAdapter<String> {
    private AppDetail.ScreenshotInfo mScreenshotInfo;
    private int mScreenWidth;
    private int mScreenHeight;
    private HashSet<String> mClickShowUrlSet;

    /**
     * One LayoutParams object is applied to every created item view, so all items have the same
     * size.
     */
    private LayoutParams mLayoutParams = null;

    AppDetailScreenshotItemView itemView = null;
    private ImageCache.OnIconLoadCompleteListener mOnIconLoadCompleteListener =
            new ImageCache.OnIconLoadCompleteListener() {
                @Override
                public void onLoadComplete(String id, boolean success, Drawable drawable) {
                    if (success) {
                        notifyDataSetChanged();
                    }
                }
            };

    public AppDetailScreenshotAdapter(Context context,
                                      final List<String> data,
                                      AppDetail.ScreenshotInfo screenshotInfo,
                                      HashSet<String> clickShowUrlSet) {
        super(context, data);
        mScreenshotInfo = screenshotInfo;
        mClickShowUrlSet = clickShowUrlSet;
        Rect r = DeviceUtil.getScreenRect(getContext());

        // The rect's right and bottom edges are used as the screen width and height.
        mScreenWidth = r.right;
        mScreenHeight = r.bottom;

        // With no usable dimensions, the width fits two items and three gaps, less 35dp, and the
        // height uses an 800:480 ratio. Example: width 1080, gap 20 px, 35dp = 105 px gives (1080
        // - 60) / 2 = 510, minus 105 = 405, and height 405 * 800 / 480 = 675.
        if (mScreenshotInfo == null || mScreenshotInfo.mWidth <= 0 || mScreenshotInfo.mHeight <= 0) {
            int width = (int) (mScreenWidth -
                    getContext().getResources().getDimension(R.dimen.detail_screenshot_gallery_space) * 3) / 2;
            int height;
            DensityUtil densityUtil = new DensityUtil(getContext());
            width = width - densityUtil.dip2px(35);

            height = width * 800 / 480;

            mLayoutParams = new LayoutParams(width, height);
        } else {
            if (mScreenshotInfo.mWidth > mScreenshotInfo.mHeight) {
                // 横屏截图
                int width = (int) (mScreenWidth -
                        getContext().getResources().getDimension(R.dimen.detail_screenshot_gallery_space) * 2) + 1;
                int height;
                height = (int) (mScreenshotInfo.mHeight * ((float) width / mScreenshotInfo.mWidth));

                mLayoutParams = new LayoutParams(width, height);
            } else {
                // 竖屏截图
                int width = (int) (mScreenWidth -
                        getContext().getResources().getDimension(R.dimen.detail_screenshot_gallery_space) * 3) / 2;
                int height;
                DensityUtil densityUtil = new DensityUtil(getContext());
                width = width - densityUtil.dip2px(35);


                height = (int) (mScreenshotInfo.mHeight * ((float) width / mScreenshotInfo.mWidth));

                mLayoutParams = new LayoutParams(width, height);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Layout params are set only on new views; recycled views keep theirs, which holds because
        // every item has the same size.
        if (convertView == null) {
            itemView = new AppDetailScreenshotItemView(getContext());
            itemView.setLayoutParams(mLayoutParams);
        } else {
            itemView = (AppDetailScreenshotItemView) convertView;
        }

        String url = getItem(position);

        itemView.setData(url, mClickShowUrlSet, mOnIconLoadCompleteListener);

        return itemView;
    }

}
