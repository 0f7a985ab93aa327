/*
 * Base layout for rows that show an icon. setIcon chooses between the in-memory ImageCache, a
 * local file and a cache-backed load, falling back to a default drawable. GetImageFileTask
 * resolves an item's cached image file on its own thread and stores it on the item.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqu.market.model.Banner;
import android.liqu.market.model.IItem;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreria.android.Settings;
import com.ralreria.android.cache.ImageCache;

import java.io.File;

public class BaseIconItemView extends LinearLayout {

	public BaseIconItemView(Context context) {		
		super(context);
	}
	
	public BaseIconItemView(Context context, AttributeSet attrs) {		
		super(context, attrs);
	}
	
	public BaseIconItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Convenience form with no local file, so only the cache and loader paths apply.
	 */
	protected void setIcon(String iconUrl,  ImageView iconImage, Drawable defaultIcon, ImageCache.OnIconLoadCompleteListener listener) {
		setIcon(iconUrl, iconImage, defaultIcon, null, listener);
	}
	
	/**
	 * 
	 * @param iconUrl
	 * @param iconImage
	 * @param defaultIcon
	 * @param file
	 * @param listener
	 * @return 图标取自缓存或网络且没有本地文件时为true
	 */
	protected boolean setIcon(String iconUrl,  ImageView iconImage, Drawable defaultIcon, File file, ImageCache.OnIconLoadCompleteListener listener) {
		BitmapDrawable cachedIcon = ImageCache.get(iconUrl);
		// Return value by case: cached with no existing file gives true; cached with an existing
		// file gives false. Not cached with a file shows it only when Settings allows images, else
		// the default, and gives false. Not cached without a file gives true only if
		// ImageCache.get returns a drawable at once.
		if (cachedIcon == null) {
			//本地文件已经存在
			if (file != null &&file.exists()) {
				//依赖Settings显示图标
				if(Settings.getInstance(getContext()).isShowImage())
				{
					iconImage.setImageURI(Uri.fromFile(file));
				}
				else {
					iconImage.setImageDrawable(defaultIcon);
				}
				
				return false;
			} else {
				//如果不在缓存中，则尝试通过缓存加载
				Drawable icon = ImageCache.get(getContext().getApplicationContext(), iconUrl, listener, true);
				if (icon != null) {
					iconImage.setImageDrawable(icon);
					return true;
				}
				//缺省图标
				iconImage.setImageDrawable(defaultIcon);
			}
		} else {
			//在缓存中，则直接从缓存显示
			iconImage.setImageDrawable(cachedIcon);
			
			//本地文件已经存在
			if (file != null && file.exists()) {
				return false;
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only App and Banner items are handled, and mIconFile is set only when the resolved file
	 * exists.
	 */
	static class GetImageFileTask extends Thread {
		
		private Context mContext;
		private IItem mItem;
		GetImageFileTask(Context context, IItem item) {
			mContext = context;
			mItem = item;
		}
		@Override
		public void run() {
			if(mItem instanceof App) {
				App app = (App)mItem;
				File file = ImageCache.getImageFile(mContext, app.mIconUrl);
				if(file !=null && file.exists()) {
					app.mIconFile = file;
				}

			} else if(mItem instanceof Banner) {
				Banner banner = (Banner)mItem;
				File file = ImageCache.getImageFile(mContext, banner.mImageUrl);
				if(file !=null && file.exists()) {
					banner.mIconFile = file;
				}
			}
		}
		
	}
}
