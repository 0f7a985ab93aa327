/*
 * Lists screenshot URLs as ScreenshotItemView rows, each built for either horizontal or vertical
 * display. One icon-load listener is shared by every row. When any image loads successfully, the
 * listener redraws the whole list so that rows rebind with the loaded image.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.item.ScreenshotItemView;

import java.util.List;

public class ScreenshotAdapter extends BaseAdapter<String> {
    /**
     * Failed loads trigger no refresh, so those rows keep whatever they showed before.
     */
    private ImageCache.OnIconLoadCompleteListener mOnIconLoadCompleteListener = new ImageCache.OnIconLoadCompleteListener() {

        @Override
        public void onLoadComplete(String url, boolean isSuccess, Drawable drawable) {
            if (isSuccess) {
                notifyDataSetChanged();
            }
        }
    };
    /**
     * Fixed at construction and passed to every row; there is no setter to change it later.
     */
    private boolean mIsHorizontal;

    public ScreenshotAdapter(Context context, List<String> datas, boolean isHorizontal) {
        super(context, datas);
        mIsHorizontal = isHorizontal;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScreenshotItemView view;
        if (convertView == null) {
            view = new ScreenshotItemView(getContext());
        } else {
            // Recycled views are cast without a check, so the list must only hold rows created
            // here.
            view = (ScreenshotItemView) convertView;
        }

        String item = getItem(position);
        view.setData(item, mOnIconLoadCompleteListener, mIsHorizontal);
        return view;
    }
}
