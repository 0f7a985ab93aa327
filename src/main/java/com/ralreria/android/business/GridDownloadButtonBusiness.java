/*
 * Drives one grid download button. setData reads the item's PackageState from PackageInfos and
 * sets the button's text, style, enabled flag and an Integer command tag. The click listener reads
 * that tag back to start, update, pause, resume or cancel a download, install a finished file, or
 * launch the app. While a download is active, updateProgress turns the download row's byte counts
 * into a percentage. A ContentObserver on that row then sends messages through mDownloadHandler,
 * which call updateProgress again. setViews must run before setData, because setData uses the
 * button without a null check.
 */
package com.ralreria.android.business;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.model.Patch;
import android.liqu.market.model.Ring;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.download.Downloads;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.ui.dialog.DataPackageDialog;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.TextProgressBar;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.ui.util.UIConstants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class GridDownloadButtonBusiness{
	/**
	 * The two message kinds mDownloadHandler understands: redraw the progress bar, or ask the
	 * adapter to redraw its rows.
	 */
	private static final int MSG_DOWNLOAD_PROGRESS = 1;
	private static final int MSG_REFRESH = 2;
	
	private TextProgressBar mDownloadButton;
	private PackageInfos mPackageInfos;
	private BaseAdapter<IItem> mAdapter;
	private Context mContext;
	private IItem mItem;
	private DownloadProgressObserver mDownloadObserver;
	
	
	/**
	 * The column order matters: updateProgress reads the id at index 0, current bytes at 1 and
	 * total bytes at 2.
	 */
	private static final String[] DOWNLOAD_PROJECTION = new String[]{
		"_id",
		"current_bytes",
		"total_bytes"
		};
	
	private Handler mDownloadHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_PROGRESS:
				updateProgress();
				break;
				
			case MSG_REFRESH:
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
		
	};
	
	
	/**
	 * Turns content changes on one download row into MSG_DOWNLOAD_PROGRESS messages, so the
	 * progress query runs through mDownloadHandler rather than inside the observer callback.
	 */
	private static class DownloadProgressObserver extends ContentObserver{

		private final Context mContext;
		private final Uri mDownloadUri;
		private final Handler mHandler;
		/**
		 * Guards against registering the same observer twice when attach events repeat or when
		 * updateProgress and the attach listener both register it.
		 */
		private boolean mHasRegister;

		public DownloadProgressObserver(Context context, Handler handler, Uri downloadUri) {
			// A no-argument Handler binds to the looper of the thread that builds the observer;
			// onChange is delivered there.
			super(new Handler());
			this.mContext = context;
			this.mHandler = handler;
			this.mDownloadUri = downloadUri;
		}
		
		@Override
		public void onChange(boolean selfChange) {
			if(mHandler != null){
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
			}
		}

		private void register() {
			if(mHasRegister){
				LQLog.logD("download uri " + mDownloadUri + " has register progress observer.");
			}else{
				// Passing true also reports changes to URIs below mDownloadUri.
				mContext.getContentResolver().registerContentObserver(mDownloadUri, true, this);
				mHasRegister = true;
				LQLog.logD("register download uri " + mDownloadUri + " progress observer.");
			}
		}

		/**
		 * Clears the flag so a later attach to the window can register the same observer again.
		 */
		private void unregister() {
			mContext.getContentResolver().unregisterContentObserver(this);
			mHasRegister = false;
			LQLog.logD("unregister download uri " + mDownloadUri + " progress observer.");
		}
	
		
	}
	
	
	
	public GridDownloadButtonBusiness(Context context){
		this.mContext = context;
	}
	
	
	/**
	 * Hooks up both listeners once per button. setData later dereferences mDownloadButton, so this
	 * call has to come first.
	 */
	public void setViews(TextProgressBar textProgressBar){
		
		mDownloadButton = textProgressBar;
		
		if(mDownloadButton != null){
			mDownloadButton.setOnClickListener(mOnDownloadClickListener);
			mDownloadButton.addOnAttachStateChangeListener(mOnAttachStateChangeListener);
		}
	}

	/**
	 * The content resolver holds the observer, and through it this object and the screen, so it is
	 * let go while the button is off the window (its screen closed) and taken up again when the
	 * button comes back.
	 */
	private final View.OnAttachStateChangeListener mOnAttachStateChangeListener = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View v) {
			if (mDownloadObserver != null) {
				mDownloadObserver.register();
			}
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			if (mDownloadObserver != null) {
				mDownloadObserver.unregister();
			}
		}
	};
	
	/**
	 * Clears the tag and enabled flag, then picks exactly one state branch. The download states
	 * show a cancel button plus progress. The wait states show install, but only if the file still
	 * exists. Installing and uninstalling are shown disabled. An installed app shows update or
	 * launch, and anything else shows start-download with the size text.
	 */
	public void setData(final BaseAdapter<IItem> adapter, PackageInfos packageInfos, IItem item, int installedVersionCode){
		
		mItem = item;
		
		mPackageInfos = packageInfos;
		mAdapter = adapter;
		
		// The old observer watches the previous item's download row. Dropping it here keeps that
		// row's progress off this button; updateProgress creates a new observer if this item is
		// downloading.
		if(mDownloadObserver != null){
			mDownloadObserver.unregister();
			mDownloadObserver = null;
		}
		
		final TextProgressBar btn = mDownloadButton;
		
		PackageState state = null;
		
		if(packageInfos != null){
			state = packageInfos.getState();
		}
		
		if(state == null){
			state = PackageState.UNKNOW;
		}
		
		// States that set no tag (installing, uninstalling, the market's own package) leave the
		// tag null, and onClick returns early on a null tag.
		btn.setTag(null);
		btn.setEnabled(true);
		
		
		if(state == PackageState.INSTALL_DOWNLOADING || state == PackageState.UPDATE_DOWNLOADING || state == PackageState.INSTALL_DOWNLOADING_PAUSED || state == PackageState.UPDATE_DOWNLOADING_PAUSED){
			
			Uri downloadUri = packageInfos.getDownloadUri();
			
			if(state == PackageState.INSTALL_DOWNLOADING || state == PackageState.UPDATE_DOWNLOADING ||
					state == PackageState.INSTALL_DOWNLOADING_PAUSED || state == PackageState.UPDATE_DOWNLOADING_PAUSED){
				changeButtonStyleToCancel(btn);
				btn.setText(R.string.btn_cancel);
				btn.setTag(UIConstants.CMD_DOWNLOAD_CANCEL);
			}
			
			if(downloadUri != null){
				updateProgress();
			}
			
		}else{
			
			// A wait state needs the downloaded file on disk. If the file is gone, the package
			// record is deleted and the state becomes UNKNOW, so the code below falls through to
			// the update/launch or start-download branch.
			if(state == PackageState.UPDATE_WAIT || state == PackageState.INSTALL_WAIT){
				
				// check it exist
				File downLoadedFile = packageInfos.getDownloadedFile(mContext.getContentResolver());
				if(downLoadedFile == null || !downLoadedFile.exists()){
					state = PackageState.UNKNOW;
					packageInfos.deletePackageInfo(mContext.getContentResolver(), false);
				}
			}

			if(state == PackageState.UPDATE_WAIT || state == PackageState.INSTALL_WAIT){
				
				changeButtonStyleToNormal(btn);
				btn.setText(R.string.btn_install);
				btn.setTag(UIConstants.CMD_INSTALL);
				
			}else if(state == PackageState.INSTALLING || state == PackageState.UPDATING){
				changeButtonStyleToCancel(btn);
				btn.setText(R.string.btn_installing);
				btn.setEnabled(false);
				
			}else if(state == PackageState.UNINSTALLING){
				changeButtonStyleToCancel(btn);
				btn.setText(R.string.btn_uninstalling);
				btn.setEnabled(false);
				
			}else if(installedVersionCode > 0){
				
				// getVersionCode returns -1 for anything that is not an App, so only Apps can
				// reach update. Example: installed 5 and item 6 gives update; installed 6 and item
				// 6 gives launch.
				if(getVersionCode() > installedVersionCode){
					btn.setText(R.string.btn_update);
					
					// first check patch
					if(getPatch() == null){
						changeButtonStyleToImport(btn);
					}else{
						changeButtonStyleToUpdatePatch(btn);
					}
					
					btn.setTag(UIConstants.CMD_UPDATE);
					
				}else{
					
					// 如果是趣市场自身，则点击什么都不做
					if(StringUtil.equals(getPackageName(), MarketConstants.PACKAGE_NAME)){
						btn.setText(R.string.btn_installed);
						changeButtonStyleToCancel(btn);
					}else{
						
						btn.setText(R.string.btn_launch);
						changeButtonStyleToLaunch(btn);
						btn.setTag(UIConstants.CMD_LAUNCH);
					}
					
				}
				
			}else{ // normal
				
				changeButtonStyleToNormal(btn);
				btn.setTag(UIConstants.CMD_DOWNLOAD_START);
				
				// Ring and other non-App items get an empty label.
				btn.setText(mItem instanceof App ? ((App)mItem).mSizeText : "");
			}
		}
		
	}
	
	/**
	 * Every style helper resets the progress to 0, so a bar left over from an earlier state is
	 * cleared before updateProgress draws a new one.
	 */
	private void changeButtonStyleToCancel(TextProgressBar btn){
		btn.setBackgroundResource(R.drawable.list_btn_cancel);
		btn.setProgress(0);
		btn.setTextColor(mContext.getResources().getColor(R.color.list_btn_cancel_text));
	}
	
	private void changeButtonStyleToNormal(TextProgressBar btn){
		btn.setBackgroundResource(R.drawable.list_btn_normal);
		btn.setProgress(0);
		btn.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
	}
	
	private void changeButtonStyleToImport(TextProgressBar btn){
		btn.setBackgroundResource(R.drawable.list_btn_import);
		btn.setProgress(0);
		btn.setTextColor(mContext.getResources().getColor(R.color.colorImport));
	}
	
	private void changeButtonStyleToUpdatePatch(TextProgressBar btn){
		btn.setBackgroundResource(R.drawable.list_btn_update_patch);
		btn.setProgress(0);
		btn.setTextColor(mContext.getResources().getColor(R.color.list_btn_import_text));
	}
	
	private void changeButtonStyleToLaunch(TextProgressBar btn){
		btn.setBackgroundResource(R.drawable.list_btn_launch);
		btn.setProgress(0);
		btn.setTextColor(mContext.getResources().getColor(R.color.colorLaunch));
	}
	
	/**
	 * Looks the patch up by package name in the application-wide store; null means no patch is on
	 * offer for this package.
	 */
	public Patch getPatch() {
		return ((MarketApplication)mContext.getApplicationContext()).getPatch(getPackageName());
	}
	
	/**
	 * Runs from setData and from each observer message. It reads the current state again, so if
	 * the state has left the download states, the bar is not touched.
	 */
	private void updateProgress(){

		PackageInfos packageInfos = mPackageInfos;
		final TextProgressBar btn = mDownloadButton;
		
		PackageState state = packageInfos == null ? PackageState.UNKNOW : packageInfos.getState();
		// Stays -1 when the state is not a download state or the cursor has no row; in that case
		// no new observer is created here.
		int downloadId = -1;

		switch (state) {
		case UPDATE_DOWNLOADING:
		case UPDATE_DOWNLOADING_PAUSED:
		case INSTALL_DOWNLOADING:
		case INSTALL_DOWNLOADING_PAUSED:

			Uri downloadUri = packageInfos.getDownloadUri();
			Cursor cursor = mContext.getContentResolver().query(downloadUri, DOWNLOAD_PROJECTION, null, null, null);
			if(cursor != null){
				
				if(cursor.moveToFirst()){
					downloadId = cursor.getInt(0);
					
					final long currentBytes = cursor.getLong(1);
					final long totalBytes = cursor.getLong(2);
				
					int progress = 0;
					if(totalBytes > 0){
						// Multiplies before dividing so integer division does not floor to 0, and
						// uses long math so large files do not overflow. Example: 512000 of
						// 2048000 bytes gives 51200000 / 2048000 = 25. A total of 0 leaves
						// progress at 0.
						progress = (int)(currentBytes * 100L / totalBytes);
					}
					btn.setProgress(progress);   
					
					btn.setTextColor(Color.GRAY);
				}
				
				cursor.close();
			}
			
			break;	
		}

		final Uri downloadUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, downloadId);
		// Creates the observer the first time a row is found. If one exists for a different URI,
		// it is swapped so that only one row is watched at a time.
		if(mDownloadObserver == null && downloadId >= 0){
			mDownloadObserver = new DownloadProgressObserver(mContext, mDownloadHandler, downloadUri);
			mDownloadObserver.register();
		}else if(mDownloadObserver != null){
			if(!mDownloadObserver.mDownloadUri.equals(downloadUri)){
				mDownloadObserver.unregister();
				mDownloadObserver = null;
				mDownloadObserver = new DownloadProgressObserver(mContext, mDownloadHandler, downloadUri);
				mDownloadObserver.register();
			}
		}

	}
	
	
	protected IItem getItem(){
		return mItem;
	}
	
	/**
	 * Each accessor below reads the field from App or Ring and falls back to 0, null or -1 for any
	 * other item type.
	 */
	private long getSize(){
		if(getItem() instanceof App){
			return ((App)getItem()).mSize;
		}
		
		if(getItem() instanceof Ring){
			return ((Ring)getItem()).mSize;
		}
		
		return 0;
	}
	
	private List<App.DataPackage> getDataPackageList() {
		if(getItem() instanceof App){
			return ((App)getItem()).mDataPackageList;
		}
		
		return null;
	}
	
	public int getVersionCode(){
		if(getItem() instanceof App){
			return ((App)getItem()).mVersionCode;
		}
		
		return -1;
	}
	
	public String getPackageName(){
		if(getItem() instanceof App){
			return ((App)getItem()).mPackageName;
		}
		
		if(getItem() instanceof Ring){
			return ((Ring)getItem()).mPackageName;
		}
		
		return null;
	}
	
	private String getDownloadUrl(){
		if(getItem() instanceof App){
			return ((App)getItem()).mDownloadUrl;
		}
		
		if(getItem() instanceof Ring){
			return ((Ring)getItem()).mDownloadUrl;
		}
		
		return null;
	}
	
	private String getName(){
		if(getItem() instanceof App){
			return ((App)getItem()).mName;
		}
		
		if(getItem() instanceof Ring){
			return ((Ring)getItem()).mName;
		}
		
		return null;
	}

	private String getIconUrl() {
		if(getItem() instanceof App){
			return ((App)getItem()).mIconUrl;
		}
		
		return null;
	}

	private String getVersionName() {
		if(getItem() instanceof App){
			return ((App)getItem()).mVersionName;
		}
		
		return null;
	}
	
	
	protected View.OnClickListener mOnDownloadClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag set in setData decides the action. A null tag means the current state has no
			// click action.
			Integer downloadState = (Integer)v.getTag();
			
			if(downloadState == null){
				return;
			}
			
			if(downloadState == UIConstants.CMD_DOWNLOAD_START || downloadState == UIConstants.CMD_UPDATE){
				
				MobclickAgent.onEvent(mContext, "install");
				
				List<App.DataPackage> packageList= getDataPackageList();
				// Data packages take priority over a patch. In the dialog, position 0 downloads
				// the app itself, and position n downloads element n-1 of the data package list.
				if(packageList != null && packageList.size() > 0){
					
					final App app = ((App)getItem());
					
					DataPackageDialog dialog = new DataPackageDialog(mContext);
					dialog.setApp(app);
					dialog.setDataPackageList(getDataPackageList());
					dialog.setPositiveButton(new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int position) {	
							if(position == 0){
								
								// Pull app
								downloadFile(mContext, 0, getDownloadUrl(), getSize());
								
							}else{
								// Pull pack
								App.DataPackage dataPackage = getDataPackageList().get(position - 1);
								downloadFile(mContext, 1, dataPackage.mDownloadUrl, dataPackage.mSize);
							}
						}
					});
					
					dialog.show();
					
				}else if(downloadState == UIConstants.CMD_UPDATE && getPatch() != null){
					
					// A patch is offered only for updates; a plain start or an update without a
					// patch downloads the full file below.
					Patch patch = getPatch();
					
					downloadFile(v.getContext(), 2, patch.mDownUrl, patch.mSize);
					
				}else{
					downloadFile(v.getContext(), 0, getDownloadUrl(), getSize());
				}
				
			}else if(downloadState == UIConstants.CMD_DOWNLOAD_PAUSE){
				
				if(mPackageInfos != null){
					mPackageInfos.pauseDownload(v.getContext());
					// Pausing, resuming and cancelling change the stored state; the refresh makes
					// the adapter redraw so setData can show the new state.
					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}
				
			}else if(downloadState == UIConstants.CMD_DOWNLOAD_CONTINUE){
				
				if(mPackageInfos != null){
					mPackageInfos.resumeDownload(v.getContext());
					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}
				
			}else if(downloadState == UIConstants.CMD_DOWNLOAD_CANCEL){
				
				if(mPackageInfos != null){
					mPackageInfos.deleteDownload(v.getContext());
					mDownloadHandler.sendEmptyMessage(MSG_REFRESH);
				}
				
			}else if(downloadState == UIConstants.CMD_INSTALL){
				
				// Reads the record again from the resolver by package name rather than using
				// mPackageInfos, so the install uses the stored state at click time.
				PackageInfos packageInfos = PackageInfos.getPackageInfo(v.getContext().getContentResolver(), getPackageName());
				
				if(packageInfos != null){
					GlobalUtil.startAppInstall(v.getContext(), packageInfos);
				}
				
			}else if(downloadState == UIConstants.CMD_LAUNCH){
				
				GlobalUtil.launchApp(v.getContext(), getPackageName(), getName());
				
			}
			
		}
	};
	
	
	/**
	 * Adds the item's name, package, icon and version to the request. On an app download with a
	 * negative id, the listener shows an invalid-APK toast instead of refreshing the list.
	 */
	protected void downloadFile(Context context, int dataPackageType, String url, long size){
		
		Helper.downloadFile(context, dataPackageType, url, getPackageName(), getName(), size, getIconUrl(), getVersionName(), new Helper.OnDownloadFileListener() {
				
				@Override
				public void onDownload(long downloadId, int dataPackageType) {
					
					if(dataPackageType == 0){
						if(downloadId >= 0){
							mAdapter.notifyDataSetChanged();
						}else{
							GlobalUtil.shortToast(mContext, R.string.toast_apk_invalid);
						}
					}else{
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		
	}
}
