/*
 * Binds one app-update entry of a list: its icon, installed and offered versions, update date, a
 * category label, a collapsible feature text, and the auto-update, ignore and cancel-ignore
 * controls. The constructor inflates the row and loads the auto-update records from DatabaseHelper
 * once. setData is then called for each app the recycled row shows. Category labels and expanded
 * rows are remembered in the static maps NewUpdateFragment.appclass and
 * NewUpdateFragment.positions, both keyed by app name, so they survive rebinding. Ignore actions
 * go out as local broadcasts carrying package name and version code, while auto-update toggles
 * write to the database and start or stop AutoUpdateService.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.model.IgnoreUpdate;
import android.liqu.market.util.ApkUtil;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.DateUtil;
import android.liqucn.util.StringUtil;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.Settings;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.service.AutoUpdateService;
import com.ralreria.android.ui.adapter.AppInfoProvider;
import com.ralreria.android.ui.fragment.NewUpdateFragment;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UpdateItemView extends BaseAppItemView {

    protected TextView mVersionTextView;
    private TextView mUpdateVersionTextView;
    private TextView mUpdateTimeTextView;
    private TextView mUpdateClassTextView;
    private TextView mUpdateIntroTextView;
    private TextView mUpdateIgnoreTextView;
    private TextView mUpdateCancleIgnoreTextView;
    private TextView mUpdateAutoTextView;
    private ImageView expand;
    private RelativeLayout expandintro;
    /**
     * Currently bound app; the field-held ignore listeners read it at click time, so they act on
     * the latest bound app.
     */
    private App mItem;

    private Context mContext;
    private PackageInfos mPackageInfos;
    public PackageInfos[] mPackageInfosArray;
    private AppInfoProvider appInfoProvider;
    private MarketApplication application;

    /**
     * Character limit, not a word limit, of the collapsed feature text, applied by
     * getDetailCollapseText.
     */
    private int mDescMaxWords = 37;
    /**
     * True while the row is collapsed; setData sets it, and the expand click handler reads it to
     * decide which way to toggle, then flips it.
     */
    private boolean noexpand = true;
    /**
     * Snapshot of auto-update records, read in the constructor and refreshed after each toggle,
     * used only to pick the checkbox icon while binding.
     */
    private List<IgnoreUpdate> autoPackages;
    private DatabaseHelper helper;

    public UpdateItemView(Context context, BaseAdapter<IItem> adapter) {
        super(context, adapter);

        mContext = context;
        // Must run before anything touches the view fields, since it inflates the layout and looks
        // them up.
        initAppItemView();

        helper = new DatabaseHelper(getContext());
        autoPackages = helper.getAllAutoUpdate();

        appInfoProvider = new AppInfoProvider(getContext());
        application = MarketApplication.getInstance();
    }

    private void initAppItemView() {
        setupViews(R.layout.update_item);

        mVersionTextView = (TextView) findViewById(R.id.version);
        mUpdateVersionTextView = (TextView) findViewById(R.id.update_version);
        mUpdateTimeTextView = (TextView) findViewById(R.id.update_time);
        mUpdateClassTextView = (TextView) findViewById(R.id.update_class);
        mUpdateIntroTextView = (TextView) findViewById(R.id.update_intro);
        mUpdateAutoTextView = (TextView) findViewById(R.id.update_auto);
        mUpdateIgnoreTextView = (TextView) findViewById(R.id.update_ignore);
        mUpdateCancleIgnoreTextView = (TextView) findViewById(R.id.update_cancle_ignore);

        expand = (ImageView) findViewById(R.id.update_expand_down);
        expandintro = (RelativeLayout) findViewById(R.id.update_expand);

        // Attached once because the listener reads mItem at click time; the cancel-ignore listener
        // is instead reattached in each setData.
        mUpdateIgnoreTextView.setOnClickListener(mOnIgnoreClickListener);
    }

    public void setData(final App app,final int position, Drawable icon, ImageCache.OnIconLoadCompleteListener l,final boolean isIgnore) {
        mItem = app;
        
        // 异步图片加载
        if(!StringUtil.isEmpty(app.mIconUrl)) {
            Picasso.with(mContext)
                    .load(app.mIconUrl)
                    .into(mIconImageView);
        }
        mTitleTextView.setText(app.mName);
        // An empty or missing installed version name shows only the offered version; otherwise the
        // row reads installed then offered, e.g. "1.2" and " -> 1.3".
        if(!StringUtil.isEmpty(ApkUtil.getVersionName(getContext(), mItem.mPackageName))){
        	mVersionTextView.setText(ApkUtil.getVersionName(getContext(), mItem.mPackageName));
        	mUpdateVersionTextView.setText(" -> " + app.mVersionName);
        }else{
        	mVersionTextView.setText(app.mVersionName);
        	mUpdateVersionTextView.setText("");
        }
        mUpdateTimeTextView.setText("更新时间：" + DateUtil.format(app.mDate, "yyyy-MM-dd"));

       // A cached label wins, even an empty one, so the classification below runs once per app
       // name while the map exists. Otherwise the checks go in order: system app, then recently
       // used (with the major-update suffix when the first version segments differ), then major
       // update alone, else blank. Each result is cached when the map is non-null. With a null
       // package name and no cached label, the text is left as the recycled row had it.
       if(NewUpdateFragment.appclass != null && NewUpdateFragment.appclass.get(app.mName) != null){
    	   mUpdateClassTextView.setText(NewUpdateFragment.appclass.get(app.mName));
       }else if(app.mPackageName != null){         
         if(ApkUtil.SystemApp(getContext(), app.mPackageName)){
        	 	mUpdateClassTextView.setText("系统应用");
        	 	if(NewUpdateFragment.appclass != null){
        	 		NewUpdateFragment.appclass.put(app.mName, "系统应用");
        	 	}
         }else if (appInfoProvider.isLatest(getContext(), app.mPackageName)) {
        	 	mUpdateClassTextView.setText("最近经常使用");
        	 	if(NewUpdateFragment.appclass != null){
        	 		NewUpdateFragment.appclass.put(app.mName, "最近经常使用");
        	 	}
        	 	// Compares only first version segments via submitVersion, e.g. installed "v2.0"
        	 	// against offered "3.1" gives "2" vs "3", so the suffix is added.
        	 	if(!submitVersion(app.mVersionName).equals(submitVersion(ApkUtil.getVersionName(getContext(), app.mPackageName)))){
					
        	 		mUpdateClassTextView.setText("最近经常使用    重大更新");
            	 	if(NewUpdateFragment.appclass != null){
            	 		NewUpdateFragment.appclass.put(app.mName, "最近经常使用    重大更新");
            	 	}
				}
			}else{
				if(!submitVersion(app.mVersionName).equals(submitVersion(ApkUtil.getVersionName(getContext(), app.mPackageName)))){
					
        	 		mUpdateClassTextView.setText("重大更新");
            	 	if(NewUpdateFragment.appclass != null){
            	 		NewUpdateFragment.appclass.put(app.mName, "重大更新");
            	 	}
				}else{
					mUpdateClassTextView.setText("");
            	 	if(NewUpdateFragment.appclass != null){
            	 		NewUpdateFragment.appclass.put(app.mName, "");
            	 	}
				}
			}
        }

        mUpdateIgnoreTextView.setText("忽略更新");
        mUpdateCancleIgnoreTextView.setText("取消忽略");
        mUpdateAutoTextView.setText("  自动更新");
        
		// Linear scan of the snapshot, skipping null entries. The icon is sized to 32 by 32 pixels
		// because setCompoundDrawables draws using the drawable's own bounds.
		boolean autoListContains = false;
		for(IgnoreUpdate ig : autoPackages){
			if(ig != null && ig.mPackageName.equals(app.mPackageName)){
				autoListContains = true;
				break;
			}
		}
		if(autoListContains){
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.auto_select);
			drawable.setBounds(0,0,32,32);
			mUpdateAutoTextView.setCompoundDrawables(drawable,null,null,null);
		}else{
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.auto_unselect);
			drawable.setBounds(0,0,32,32);
			mUpdateAutoTextView.setCompoundDrawables(drawable,null,null,null);
		}
		
		mUpdateCancleIgnoreTextView.setOnClickListener(mOnCancleIgnoreClickListener);
		// A new listener is created on each bind, capturing this call's app. Removing the last
		// auto-update entry also stops AutoUpdateService and clears the setting; adding any entry
		// starts the service and sets the setting.
		mUpdateAutoTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(helper.isAutoUpdate(app.mPackageName)){
					helper.removeFromAutoUpdate(app.mPackageName);
					Drawable drawable = getContext().getResources().getDrawable(R.drawable.auto_unselect);
					drawable.setBounds(0,0,32,32);
					mUpdateAutoTextView.setCompoundDrawables(drawable,null,null,null);
					// Queried after the removal, so a null or empty result means no package is
					// left for automatic updating.
					if(helper.getAllAutoUpdate() == null || helper.getAllAutoUpdate().size() == 0){
						Intent i = new Intent(getContext(), AutoUpdateService.class);
						getContext().stopService(i);
						Settings.getInstance(getContext()).setAutoUpdate(false);
					}
				}else{
					helper.addToAutoUpdate(app.mPackageName,app.mVersionCode);
					Drawable drawable = getContext().getResources().getDrawable(R.drawable.auto_select);
					drawable.setBounds(0,0,32,32);
					mUpdateAutoTextView.setCompoundDrawables(drawable,null,null,null);
					Intent i = new Intent(getContext(), AutoUpdateService.class);
					getContext().startService(i);
					Settings.getInstance(getContext()).setAutoUpdate(true);
				}
				// Refreshes the snapshot so the next bind of this row shows the new state.
				autoPackages = helper.getAllAutoUpdate();
			}
		});

        // The row opens expanded only when positions maps this app name to this exact position, so
        // a recycled row showing another index stays collapsed. Expanded rows show the auto and
        // ignore controls for normal apps, or only cancel-ignore for ignored ones.
        if(NewUpdateFragment.positions != null && NewUpdateFragment.positions.size() > 0 && NewUpdateFragment.positions.get(app.mName) != null && position == NewUpdateFragment.positions.get(app.mName)){
            expand.setImageResource(R.drawable.up);
            if(isIgnore){
            	mUpdateAutoTextView.setVisibility(View.GONE);
            	mUpdateIgnoreTextView.setVisibility(View.GONE);
            	mUpdateCancleIgnoreTextView.setVisibility(View.VISIBLE);
            }else{
            	mUpdateAutoTextView.setVisibility(View.VISIBLE);
            	mUpdateIgnoreTextView.setVisibility(View.VISIBLE);
            	mUpdateCancleIgnoreTextView.setVisibility(View.GONE);
            }
            // Html.fromHtml strips the markup before the full feature text is shown.
            mUpdateIntroTextView.setText("新版特性：" + Html.fromHtml(app.mUpdateFeature).toString().trim());
            noexpand = false;
        }else{
            	
            expand.setImageResource(R.drawable.down);
            mUpdateAutoTextView.setVisibility(View.GONE);
        	mUpdateIgnoreTextView.setVisibility(View.GONE);
        	mUpdateCancleIgnoreTextView.setVisibility(View.GONE);
        	// Collapsed rows show at most mDescMaxWords characters plus "...", on one ellipsized
        	// line.
        	mUpdateIntroTextView.setText("新版特性：" + getDetailCollapseText(app.mUpdateFeature));
            mUpdateIntroTextView.setSingleLine(true);
            mUpdateIntroTextView.setEllipsize(TextUtils.TruncateAt.END);
            noexpand = true;
        }

        mSizeTextView.setText(app.mAppSizeText);
        mSizeTextView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        mSizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        mPatchSizeTextView.setText(null);
        // Runs after the expand branch, so ignored rows never show the ignore or auto controls,
        // expanded or not.
        if(isIgnore){
        	mUpdateIgnoreTextView.setClickable(false);
        	mUpdateIgnoreTextView.setVisibility(View.GONE);
        	mUpdateAutoTextView.setVisibility(View.GONE);
        }else{
        	mUpdateIgnoreTextView.setClickable(true);
        }

        // Installed version code of the package, passed with the offered item to setButton and
        // setSizeView.
        final int versionCode = ApkUtil.getVersionCode(getContext(), mItem.mPackageName);
        // Kept for getPackageInfos and replaced on every bind.
        mPackageInfos = PackageInfos.getPackageInfo(mContext.getContentResolver(), app.mPackageName);

        mButtonBusiness.setCheckSignature(true);

        setButton(versionCode, mItem);
        setSizeView(versionCode, app.mAppSizeText);

        // Recreated on each bind so it captures this call's app, position and isIgnore. Expanding
        // stores the name-to-position pair in positions so the state survives rebinding;
        // collapsing removes it.
        expandintro.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(noexpand){
		            expand.setImageResource(R.drawable.up);	
		            if(!isIgnore){
		            	mUpdateAutoTextView.setVisibility(View.VISIBLE);
		        		mUpdateIgnoreTextView.setVisibility(View.VISIBLE);
		            }else{
		            	mUpdateCancleIgnoreTextView.setVisibility(View.VISIBLE);
		            }
		            mUpdateIntroTextView.setText("新版特性：" + Html.fromHtml(app.mUpdateFeature).toString().trim());
		            mUpdateIntroTextView.setSingleLine(false);
		            noexpand = false;
		            NewUpdateFragment.positions.put(app.mName, position);
				}else{
		            expand.setImageResource(R.drawable.down);
		            mUpdateAutoTextView.setVisibility(View.GONE);
		    		mUpdateIgnoreTextView.setVisibility(View.GONE);
		    		mUpdateCancleIgnoreTextView.setVisibility(View.GONE);
		            mUpdateIntroTextView.setText("新版特性：" +getDetailCollapseText(app.mUpdateFeature));
		            mUpdateIntroTextView.setSingleLine(true);
		            mUpdateIntroTextView.setEllipsize(TextUtils.TruncateAt.END);
					noexpand = true;
		            NewUpdateFragment.positions.remove(app.mName);
				}
			}
		});

    }
    
    private CharSequence getDetailCollapseText(String text) {
        // Length is measured on the rendered text, so HTML tags do not count toward the limit.
        final Spanned spanned = Html.fromHtml (text);

        // Example: a 50-character feature text becomes its first 37 characters plus "...", 40 in
        // total; text of 37 or fewer characters is returned unchanged.
        if (spanned.length()>mDescMaxWords) {  //超出最大字数时截断
            return new SpannableStringBuilder().append(spanned, 0, mDescMaxWords)
                    .append("...");
        }
        return spanned;
    }

    @Override
    protected PackageInfos getPackageInfos() {
        // Record from the most recent setData; null before the first bind.
        return mPackageInfos;
    }


	private OnClickListener mOnIgnoreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Sent only within the app through LocalBroadcastManager, with the package name and
        	// the offered version code of the bound item.
        	Intent intent = new Intent("liqu.intent.action.UPDATE_IGNORE_ADD");
            intent.putExtra("extra_package_name", mItem.mPackageName);
            intent.putExtra("extra_version_code", mItem.mVersionCode);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            // Drops the expanded state so the entry reappears collapsed.
            NewUpdateFragment.positions.remove(mItem.mName);
        }
    };
    
    private OnClickListener mOnCancleIgnoreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Counterpart of the ignore broadcast; the expanded state in positions is left
        	// unchanged here.
        	Intent intent = new Intent("liqu.intent.action.UPDATE_IGNORE_REMOVE");
            intent.putExtra("extra_package_name", mItem.mPackageName);
            intent.putExtra("extra_version_code", mItem.mVersionCode);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    };
    
    /**
     * Reduces a version name to its part before the first dot, dropping that part's first
     * character when it is longer than one, so "v2.1.0" yields "2" and "3.5" yields "3". Used only
     * for the major-update test.
     */
    private String submitVersion(String s){
    	String[] versions = s.split("\\.");
    	if(versions[0].length() > 1){
    		return versions[0].substring(1, versions[0].length());
    	}else{
    		return versions[0];
    	}
    }
}
