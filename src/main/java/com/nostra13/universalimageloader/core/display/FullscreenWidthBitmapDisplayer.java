/*
 * Shows a bitmap at the view's full width and sets the view's height so the image keeps its aspect
 * ratio, using the screen width when the view has not been measured yet.
 */
package com.nostra13.universalimageloader.core.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.liqucn.util.DeviceUtil;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FullscreenWidthBitmapDisplayer implements BitmapDisplayer{
	private Context mContext;
	
	public FullscreenWidthBitmapDisplayer(Context context){
		mContext = context;
	}
	
	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView) {
		int width = imageView.getWidth();
		if(width <= 0){
			width = DeviceUtil.getScreenWidth(mContext);
		}
		
		// Example: a 400x300 bitmap in a 1080-wide view gives (300/400)*1080 = 810. Float division
		// keeps the fraction until the final cast truncates.
		int height = (int)(((float)bitmap.getHeight()/(float)bitmap.getWidth())*width);
		
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		if(layoutParams == null){
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
		}else{
			layoutParams.height = height;
		}
		imageView.setImageBitmap(bitmap);
		
		return bitmap;
	}

}
