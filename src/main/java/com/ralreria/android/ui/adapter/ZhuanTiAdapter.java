/*
 * Builds ZhuanTi topic rows. Each row has a background image from the topic's icon URL, the topic
 * title, the first related app shown on its own, and a nested grid of the remaining related apps
 * backed by NecessaryAdapter. Tapping the featured icon or a grid cell opens that app's detail
 * screen. The adapter keeps its own list reference for getCount, getItem and getItemId. setIcon
 * fills images as view backgrounds from ImageCache and uses the default drawable while none is
 * available.
 */
package com.ralreria.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.model.ZhuanTi;
import android.liqucn.adapter.BaseAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.util.Helper;

import java.io.File;
import java.util.List;

@SuppressLint("InflateParams")
public class ZhuanTiAdapter extends BaseAdapter<IItem> {

	private List<IItem> datas;
	private Context context;
	WindowManager wm;
	int width, height;
	private ImageCache.OnIconLoadCompleteListener mIconListener;
	private Drawable mDefaultDrawable;

	public ZhuanTiAdapter(Context context, List<IItem> list,ImageCache.OnIconLoadCompleteListener iconListener) {
		super(context, list);
		this.datas=list;
	    this.context=context;
	    this.mIconListener = iconListener;
		this.mDefaultDrawable = context.getResources().getDrawable(R.drawable.ic_screenshot_default);

	    wm=(WindowManager)context.
                getSystemService(Context.WINDOW_SERVICE);
                width=wm.getDefaultDisplay().getWidth();
                height=wm.getDefaultDisplay().getHeight();
	}

	@Override
	public int getCount() {
		
		return datas.size();
	}

	@Override
	public IItem getItem(int position) {
		
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is read after casting to ZhuanTi, so every entry must be a ZhuanTi.
		ZhuanTi app=(ZhuanTi) datas.get(position);
		return app.mId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder=null;
		if(convertView==null)
		{
			viewHolder=new ViewHolder();
			
			convertView=LayoutInflater.from(context).inflate(R.layout.zhuanti_item, null);
			viewHolder.background=(ImageView) convertView.findViewById(R.id.background);
			viewHolder.more_btn=(ImageView) convertView.findViewById(R.id.more_btn);
			viewHolder.image_necessary=(ImageView) convertView.findViewById(R.id.image_necessary);
			viewHolder.txt_necessary_name=(TextView) convertView.findViewById(R.id.txt_necessary_name);
			viewHolder.zhuanti_title=(TextView) convertView.findViewById(R.id.zhuanti_title);
			viewHolder.apps_relate=(GridView) convertView.findViewById(R.id.apps_relate);
			// Turns off the over-scroll effect on the nested grid.
			viewHolder.apps_relate.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
			convertView.setTag(viewHolder);
		}else
		{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		ZhuanTi item = (ZhuanTi) getItem(position);
		setIcon(item.mIconUrl,viewHolder.background, mDefaultDrawable, mIconListener);
		// The first related app is shown as the featured one and the rest go in the grid; a
		// null or empty list leaves the featured app and grid blank.
		final List reList=item.mReList;
		// With a null or empty list the recycled row's previous text, click handler and grid
		// are cleared.
		if(reList!=null && !reList.isEmpty())
		{
			App app=(App) reList.get(0);
			// The click handler reads reList.get(0) again when tapped, from the list captured when
			// this row was bound.
			viewHolder.image_necessary.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					App item=(App) reList.get(0);
					Helper.startAppDetailActivity(context, item.mId, item.mName);
				}
			});
			setIcon(app.mIconUrl,viewHolder.image_necessary, mDefaultDrawable, mIconListener);
			viewHolder.txt_necessary_name.setText(app.mName);
			viewHolder.zhuanti_title.setText(item.mName);
			// subList(1, size) is a view backed by reList that skips the featured app. With four
			// related apps the grid gets three; with one app it gets an empty list.
			List reList2=reList.subList(1, reList.size());
			// A fresh grid adapter is created on every bind, so a recycled row never shows the
			// previous topic's apps.
			NecessaryAdapter relateAdapter=new NecessaryAdapter(context, reList2,true);
			viewHolder.apps_relate.setAdapter(relateAdapter);
			viewHolder.apps_relate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position here counts within the grid's sublist, so grid cell 0 is reList
					// index 1.
					App item=(App) parent.getAdapter().getItem(position);
					Helper.startAppDetailActivity(context, item.mId,item.mName);
				}
			});
		}
		else
		{
			viewHolder.image_necessary.setOnClickListener(null);
			// Shows the default drawable in place of a featured app's icon.
			viewHolder.image_necessary.setBackground(mDefaultDrawable);
			viewHolder.txt_necessary_name.setText("");
			viewHolder.zhuanti_title.setText(item.mName);
			viewHolder.apps_relate.setAdapter(null);
			viewHolder.apps_relate.setOnItemClickListener(null);
		}
		return convertView;
	}
	class ViewHolder
	{
		ImageView background,more_btn,image_necessary;
		TextView txt_necessary_name,zhuanti_title;
		GridView apps_relate;
	}
	/**
	 * Passes a null file, so this overload never takes the branch that checks for an existing
	 * download.
	 */
	protected void setIcon(String iconUrl, ImageView iconView,
			Drawable defaultIcon, ImageCache.OnIconLoadCompleteListener l) {
		this.setIcon(iconUrl, iconView, defaultIcon, null, l);
	}
	protected boolean setIcon(String iconUrl, ImageView iconView,
			Drawable defaultIcon, File downloaded,
			ImageCache.OnIconLoadCompleteListener iconListener) {
		// The result is true when the second lookup supplies a drawable, or when the first lookup
		// hits and downloaded is null or missing. It is false when the default icon is used, or
		// when the first lookup hits and the downloaded file exists.
		boolean newLoaded = false;
		Drawable d = ImageCache.get(iconUrl);
		if (d == null) {
			// Tried only when the URL-only lookup finds nothing; the listener is handed on with
			// this call. If this lookup also returns null, the default icon is set.
			d = ImageCache.get(context.getApplicationContext(), iconUrl,
					iconListener, true);
			if (d == null) {
				iconView.setBackground(defaultIcon);
			} else {
				iconView.setBackground(d);
				newLoaded = true;
			}
		} else {
			iconView.setBackground(d);
			if (downloaded == null || !downloaded.exists()) {
				newLoaded = true;
			}
		}
		return newLoaded;
	}

	
}
