/*
 * Shows a list of apps with pending updates, or, when built with false, a list whose empty state
 * reads as having no ignored items, and lets the user queue every update, cancel them, or turn on
 * automatic updating. The list given to the constructor or restored from saved state is kept in
 * data, copied into mData by setData, and shown through a NewUpdateAdapter. Bulk work runs off the
 * main thread, in a plain Thread for update-all and in AsyncTasks for cancel, and reports back
 * through mDownloadHandler or onProgressUpdate so the adapter is refreshed on the UI thread. The
 * package state from PackageInfos decides which items are skipped or cancelled, and a patch held
 * by the application replaces the full download when present.
 */
package com.ralreria.android.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.model.IgnoreUpdate;
import android.liqu.market.model.Patch;
import android.liqu.market.model.UpdateIgnore;
import android.liqu.market.util.ApkUtil;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.download.DownloadManager;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.provider.PackageState;
import com.ralreria.android.service.AutoUpdateService;
import com.ralreria.android.ui.adapter.NewUpdateAdapter;
import com.ralreria.android.ui.dialog.NormalDialog;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.AlphaLoadingView;
import com.ralreria.android.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that owns the update list, the update-all button and the auto-update banner; setupViews
 * must run before setData, because setData reads mUpdateAllButton and the list view.
 */
public class NewManageUpdateListFragment extends BaseListFragment implements View.OnClickListener {

    /**
     * Message what-codes for mDownloadHandler: the signature dialog, hiding the loading overlay,
     * and a refresh after a download is queued.
     */
    private static final int REQUEST_ID_SIGNATURE = 888;
    private static final int REQUEST_ID_LOADING = 666;
	private static final int REQUEST_ID_DOWNLOAD = 999;

    /**
	 * 是否更新列表
	 */
	private boolean updatefragment=false;
	
	private Button mUpdateAllButton;//全部更新按钮
	private ImageView close;//关闭按钮
	private TextView openauto;//一键开启
	private RelativeLayout autoupdate;
	
	//下载者的Handler
	private Handler mDownloadHandler = new Handler() {
		
		// The no-argument Handler binds to the looper of the thread that builds the fragment, so
		// messages sent from the update-all thread, the timer or download callbacks are handled on
		// that thread.
		public void handleMessage(Message msg) {
			
        	switch(msg.what) {
        	case REQUEST_ID_DOWNLOAD: {
        		if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}break;
            case REQUEST_ID_LOADING: {
                mLoadingView.setVisibility(View.GONE);
            }break;
            // This message must carry the check status in arg1 and the App in obj; only statuses 2
            // and 3 produce a dialog.
            case REQUEST_ID_SIGNATURE: {
                showSignatureDialog(getActivity(), msg.arg1, (App) msg.obj);
            }break;
		}
		}
		
	};
	
    private boolean isShowUpdateAllBtn;
    private Map<String, IgnoreUpdate> mIgnoreMap;
    /**
     * Source list from the constructor or the saved bundle; setData copies it into mData, and the
     * AsyncTasks rebuild the screen from it when they finish.
     */
    List<IItem> data;

    /**
     * Redraws the rows on return, so they reflect downloads that changed while the screen was
     * paused.
     */
    public void onResume() {
        super.onResume();
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same "date" key that onSaveInstanceState writes, so a recreated fragment
        // regains its list.
        if(savedInstanceState != null) {
            data = (List<IItem>) savedInstanceState.getSerializable("date");
        }
        // Views are set up first, because setData then needs the button, the empty view and the
        // list view.
        View contentView = inflater.inflate(R.layout.fragment_update_list, null);
        setupViews(inflater, contentView);
        setData(data);
        return contentView;
    }

    private AlphaLoadingView mLoadingView;
    @Override
    protected void setupViews(LayoutInflater inflater, View contentView) {
        super.setupViews(inflater, contentView);
        openauto = (TextView) contentView.findViewById(R.id.txt_auto_open);
        close = (ImageView) contentView.findViewById(R.id.img_auto_close);
        autoupdate = (RelativeLayout) contentView.findViewById(R.id.auto_update);
        openauto.setOnClickListener(this);
        mLoadingView = (AlphaLoadingView) contentView.findViewById(R.id.fullscreen_loading_view);
        // The banner is shown only on the update list and only once "autoupdate" has been stored
        // as false, since a missing value counts as true; onClick always stores true, so after one
        // tap the banner stays hidden.
        if(updatefragment){
        	if(Utils.getInstance(getActivity()).getBoolean("autoupdate",true)){
        	autoupdate.setVisibility(View.GONE);
        	}
        }else{
    			autoupdate.setVisibility(View.GONE);
    	}
    	
        close.setOnClickListener(this);
        
        getListView().setDividerHeight(0);
        // Only App rows open the detail screen; UpdateIgnore rows are matched but do nothing.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = parent.getAdapter().getItem(position);
                if(o instanceof App) {
                    App app = (App)parent.getAdapter().getItem(position);
                    Helper.startAppDetailActivity(view.getContext(),app.mPackageName, app.mName,
                    		String.valueOf(app.mVersionCode),
                            app.mVersionName,
                            app.mDownloadUrl,
                            String.valueOf(app.mDate),
                            app.mSizeText);
                }else if(o instanceof  UpdateIgnore){

                }
            }
        });
        getListView().performLoadFinish(true);
        mUpdateAllButton = (Button)contentView.findViewById(R.id.manage_button);

        /*本地提示框*/
        final NormalDialog d = new NormalDialog(getActivity());
        d.setTitle(R.string.dialog_alert_title);
        d.setMessage(R.string.update_dialog_update_message);
        // Confirming switches the button to its cancel state before the downloads are queued, so a
        // second tap cancels them.
        d.setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mUpdateAllButton.setText(getActivity().getResources().getString(R.string.update_button_cancle_all));
                mUpdateAllButton.setBackgroundResource(R.drawable.all_update_btn_change);
                updateAll();
            }
        });

        d.setNegativeButton(R.string.btn_cancel,null);

        mUpdateAllButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The mode is chosen by comparing the button's current text with this literal: a
                // match asks for confirmation, and any other text turns off the update-all setting
                // and cancels the active downloads.
                if(mUpdateAllButton.getText().toString().equals("一键更新")){
                    if(!d.isShowing()){
                        d.show();
                    }
                }else{
                    getSettings().setUpdateAll(false);
                    cancleAll();//取消下载的app
                    mUpdateAllButton.setText(getActivity().getResources().getString(R.string.update_button_update_all));
                    mUpdateAllButton.setBackgroundResource(R.drawable.all_update_btn);
                }
            }

        });

        mUpdateAllBtnRoot = (RelativeLayout) contentView.findViewById(R.id.update_all_btn_root);
        // Set through setShowUpdateAllButton, which must be called before the view is created to
        // take effect here.
        if(isShowUpdateAllBtn) {
            mUpdateAllBtnRoot.setVisibility(View.VISIBLE);
        }else {
            mUpdateAllBtnRoot.setVisibility(View.GONE);
        }

    }
	
   private Timer mTimer;

   /**
    * Shows the full-screen overlay and hides it after getDelay() seconds through a
    * REQUEST_ID_LOADING message, because TimerTask runs on its own thread and cannot touch views.
    */
   private void showLoading() {
           mLoadingView.setVisibility(View.VISIBLE);
           mTimer = new Timer();
           mTimer.schedule(new TimerTask() {
               @Override
               public void run() {
                   mDownloadHandler.sendEmptyMessage(REQUEST_ID_LOADING);
               }
           } , (getDelay() * 1000));
   }

   /**
    * Lists under 40 items give no delay; otherwise it is one second per 20 items, rounded down by
    * integer division, so 40 items give 2 s and 59 items also give 2 s.
    */
   private long getDelay() {
           long delay = 0;
           if(mData.size() >= 40) {
               delay = (mData.size() / 20);
           }
           return delay;
   }

	public NewManageUpdateListFragment() {
		
	}
	
	/**
	 * The flag selects the update list (true) or the other list, which changes the banner and the
	 * empty-state text.
	 */
	public NewManageUpdateListFragment(List<IItem> data,boolean  b){
		this.data = data;
		updatefragment=b;
	}
	
    public void setShowUpdateAllButton(boolean isShow) {
        isShowUpdateAllBtn = isShow;
    }

    /**
     * Copies into mData instead of keeping the caller's list, so the adapter's backing list keeps
     * one identity across calls.
     */
    public void setData(List<IItem> data) {
		mData.clear();
		mData.addAll(data);
        if(getActivity() != null) {
            // The button offers update-all only when no item is already downloading, paused or
            // installing; otherwise it offers cancel.
            if (canUpdateAll()){
                mUpdateAllButton.setText(getActivity().getResources().getString(R.string.update_button_update_all));
                mUpdateAllButton.setBackgroundResource(R.drawable.all_update_btn);
            }else{
                mUpdateAllButton.setText(getActivity().getResources().getString(R.string.update_button_cancle_all));
                mUpdateAllButton.setBackgroundResource(R.drawable.all_update_btn_change);
            }
        }
        // Shares the static ignore map from Helper with the adapter, which reads it as it stands
        // when the adapter is built.
        mIgnoreMap = Helper.ignoreMap;
		if(mData != null && mData.size() > 0) {
			changeEmptyViewState(true, true);
			// The adapter is built once and then only notified; the AsyncTasks set it to null
			// first so that their setData call builds a new one.
			if(mAdapter == null) {
                if(getActivity() != null) {
                    mAdapter = new NewUpdateAdapter(getActivity(), mData, mIconLoadCompleteListener, mIgnoreMap);
                    getListView().setAdapter(mAdapter);
                }
			}else {
				refresh();
			}
		}else {
			// With no items, the empty view text depends on the mode and the update-all button is
			// hidden.
			changeEmptyViewState(false);
			TextView v = (TextView) getEmptyView();
            if(v != null) {
                if(updatefragment){
                    v.setText("暂无更新内容");
                }else{
                    v.setText("暂无忽略内容");
                }
            }
            if(mUpdateAllButton != null) {
                mUpdateAllButton.setVisibility(View.GONE);
            }
			
		}
	}	
    /**
     * Left null until setData has items and an attached activity; refresh and the handler check
     * for null before using it.
     */
    public BaseAdapter<IItem> mAdapter;
    public void refresh() {
        if(mAdapter != null) {
        	mAdapter.notifyDataSetChanged();
        }
        
    };
    
    @Override
    public void  onSaveInstanceState(Bundle outState) {
    	// Saves data, not mData, so a restore gets back the list the fragment was given.
    	outState.putSerializable("date", (Serializable) data);
    	super.onSaveInstanceState(outState);
    }
    private RelativeLayout mUpdateAllBtnRoot;
    /**
     * The working list behind the adapter; every entry is cast to App elsewhere, so it may hold
     * only App objects.
     */
    private List<IItem> mData = new ArrayList<IItem>();
   
    
    @Override
    public ArrayAdapter getAdapter() {
    	return mAdapter;
    }

    /**
     * Returns false on the first App whose state is an install or update that is downloading,
     * paused or running; the waiting states do not block it here, while downloadThread and
     * cancleAll do treat them as active.
     */
    private boolean canUpdateAll() {

        if(mData == null) {
            return true;
        }else {
    		for(IItem item : mData) {

    			final App app = (App)item;
    			PackageState packageState = PackageInfos.getPackageState(MarketApplication.getInstance(),app.mPackageName);
    			if (packageState != null &&
    					(packageState == PackageState.INSTALL_DOWNLOADING || packageState == PackageState.INSTALL_DOWNLOADING_PAUSED ||
    					packageState == PackageState.INSTALLING ||  packageState == PackageState.UPDATE_DOWNLOADING ||
    					packageState == PackageState.UPDATE_DOWNLOADING_PAUSED || packageState == PackageState.UPDATING)) {

    				return false;
    			}
    		}
    		return true;
        }
    }
    
    
    /**
     * Returns null when the directory is missing or cannot be listed; otherwise it collects
     * regular files whose names end with the extension and stops at five, so a folder with seven
     * matches yields the first five in listing order.
     */
    public static List<File> getAllFiles(String path, String extension){
        final int MAX_NUM = 5;

            File dir = new File(path);
            if(!dir.exists()){
                return null;
            }

        File[] files = dir.listFiles();
        if(files == null){
            return null;
        }

        List<File> filterList = new ArrayList<File>();
        for(File file : files){
            if(file.isFile() && file.getName().endsWith(extension)){
                String name = file.getName();
                String abPath = file.getAbsolutePath();
                filterList.add(file);
                if(filterList.size() >= MAX_NUM){
                    return filterList;
                }
            }else if(file.isDirectory()){
                getAllFiles(file.getAbsolutePath(), extension);
            }
        }

        return filterList;
    }

    /**
     * Works on a snapshot of mData, so a setData call during the loop does not change the set of
     * items being queued.
     */
    private void updateAll() {
    	final List<IItem> items = new ArrayList<IItem>(mData);
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < items.size(); i++) {
					downloadThread(items.get(i));
				}
			}
		}).start();
    	
    }
    
    
    /**
     * Queues one app's download unless it is already in one of the eight active or waiting states,
     * so running update-all twice does not queue an app a second time.
     */
    private void downloadThread(final IItem item) {
		final App app = (App) item;
		// The application context outlives this screen, so leaving it does not stop the queueing
		// the user asked for.
		final MarketApplication application = MarketApplication.getInstance();
		
		PackageState packageState= PackageInfos.getPackageState(application, app.mPackageName);
		if (packageState != null && 
				(packageState == PackageState.INSTALL_DOWNLOADING ||
				packageState == PackageState.INSTALL_DOWNLOADING_PAUSED || 
				packageState == PackageState.INSTALL_WAIT ||
				packageState == PackageState.INSTALLING ||
				packageState == PackageState.UPDATE_DOWNLOADING ||
				packageState == PackageState.UPDATE_DOWNLOADING_PAUSED || 
				packageState == PackageState.UPDATE_WAIT ||
				packageState == PackageState.UPDATING)) {
			
			return;
		}
		
		
	    // A patch for the package switches to download type 2 with the patch URL; without one,
	    // type 0 fetches the full APK from the app's own URL.
	    final Patch patch = application.getPatch(app.mPackageName);
		if(patch == null){
			 Helper.downloadFile(application,
					 0,
					 app.mDownloadUrl, 
					 app.mPackageName, 
					 app.mName,
					 app.mIconUrl, 
					 app.mVersionName, 
			 new Helper.OnDownloadFileListener() {
				@Override
				public void onDownload(long downloadId, int status) {
					// A zero status counts only when an id of zero or more came back; any non-zero
					// status also marks the app as updating and refreshes the list.
					if (status == 0) {
						if (downloadId >= 0) {
							app.isUpdate = true;
							mDownloadHandler.sendEmptyMessage(REQUEST_ID_DOWNLOAD);
						}
					}else {
						app.isUpdate = true;
						mDownloadHandler.sendEmptyMessage(REQUEST_ID_DOWNLOAD);
					}
				}
		        
		     });
		}else{
			Helper.downloadFile(application,
					2,
					patch.mDownUrl, 
					app.mPackageName, 
					app.mName,
					app.mIconUrl, 
					app.mVersionName,
			   new Helper.OnDownloadFileListener() {
						@Override
						public void onDownload(long downloadId, int status) {
							if (status == 0) {
								if (downloadId >= 0) {
									app.isUpdate = true;
									mDownloadHandler.sendEmptyMessage(REQUEST_ID_DOWNLOAD);
								}
							}else {
								app.isUpdate = true;
								mDownloadHandler.sendEmptyMessage(REQUEST_ID_DOWNLOAD);
							}
						}
				        
				     });
		}
    }
    
    /**
     * Queues each idle item through DownloadManager on a background thread, publishing progress
     * after each one so the adapter refreshes on the UI thread.
     */
    private void update() {
    	new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {

				// getActivity() is read on the worker thread, so the fragment must still be
				// attached while this loop runs.
				final MarketApplication app = (MarketApplication) getActivity().getApplication();
				
				for(IItem item : mData) {
					
					final App aa = (App) item;
					//如果是安装和更新状态不下载。
					PackageState packageState = PackageInfos.getPackageState(getActivity(), aa.mPackageName);
				
					if (packageState != null && 
							(packageState == PackageState.INSTALL_DOWNLOADING ||
							packageState == PackageState.INSTALL_DOWNLOADING_PAUSED || 
							packageState == PackageState.INSTALL_WAIT ||
							packageState == PackageState.INSTALLING ||
							packageState == PackageState.UPDATE_DOWNLOADING ||
							packageState == PackageState.UPDATE_DOWNLOADING_PAUSED || 
							packageState == PackageState.UPDATE_WAIT ||
							packageState == PackageState.UPDATING)) {
						
						continue;
					}else {
					
						final Patch patch = app.getPatch(aa.mPackageName);
						if(patch == null){

                            DownloadManager.getInstance(getActivity()).downloadFile(
                                    0,
                                    aa.mDownloadUrl,
                                    aa.mName,
                                    aa.mPackageName,
                                    aa.mIconUrl,
                                    aa.mVersionName
                            );

						}else{

                            DownloadManager.getInstance(getActivity()).downloadFile(
                                    2,
                                    patch.mDownUrl,
                                    aa.mName,
                                    aa.mPackageName,
                                    aa.mIconUrl,
                                    aa.mVersionName
                            );
						}
                        // Called only for items that were queued; skipped items do not trigger a
                        // refresh.
                        publishProgress();
					}
				}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values) {
				Log.e("update","onProgressUpdate");
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			protected void onPostExecute(Void result) {
				Log.e("update","onPostExecute");
				// Clearing the adapter makes setData build a new one from data instead of only
				// notifying the old one.
				mAdapter=null;
				setData(data);
			}
			
		}.execute();
    }
    
    //取消所有下载的更新
    private void cancleAll() {
    	
    	// For every item in an active or waiting state, removes its download record on a
    	// background thread and then rebuilds the list.
    	new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				for (int i = 0; i < mData.size(); i++) {
					App aa = (App) mData.get(i);
	    			 PackageState packageState= PackageInfos.getPackageState(MarketApplication.getInstance(), aa.mPackageName);
	    			 // This uses the same eight states as downloadThread, so anything update-all
	    			 // could have queued is cancelled.
	    			 if (packageState != null && 
	    	    				(packageState == PackageState.INSTALL_DOWNLOADING ||
	    	    				packageState == PackageState.INSTALL_DOWNLOADING_PAUSED || 
	    	    				packageState == PackageState.INSTALL_WAIT ||
	    	    				packageState == PackageState.INSTALLING ||
	    	    				packageState == PackageState.UPDATE_DOWNLOADING ||
	    	    				packageState == PackageState.UPDATE_DOWNLOADING_PAUSED || 
	    	    				packageState == PackageState.UPDATE_WAIT ||
	    	    				packageState == PackageState.UPDATING)) {
	    				 
	    				 //移除
	    				 PackageInfos packageInfo = PackageInfos.getPackageInfo(MarketApplication.getInstance().getContentResolver(), aa.mPackageName);
	    				 if(packageInfo != null) {
		    				 packageInfo.deleteDownload(MarketApplication.getInstance()); //清楚下载内容
	    				 }
		    			}
	    			 
	    			 // Runs for every item, cancelled or not, so the list refreshes once per row.
	    			 publishProgress();
	    		}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... values) {
				if(mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// As in update, the adapter is dropped so setData rebuilds it and the button text
				// is recomputed by canUpdateAll.
				mAdapter=null;
				setData(data);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		
		// Both banner actions hide the banner and store "autoupdate" as true, which keeps
		// setupViews from showing it again.
		switch (v.getId()) {
		case R.id.img_auto_close:
			autoupdate.setVisibility(View.GONE);
			Utils.getInstance(getActivity()).save("autoupdate", true);
			break;
		case R.id.txt_auto_open:
			
			autoupdate.setVisibility(View.GONE);
			boolean isOnAll = true;
			DatabaseHelper mDbHelper = new DatabaseHelper(getActivity());
			
			// Auto-update is treated as fully on when the auto-update table holds as many rows as
			// the list has items; for example, 3 rows and 3 items turn it off, while 2 rows and 3
			// items turn it on.
			if (mDbHelper.getAllAutoUpdate().size() == mData.size()) {
				isOnAll = false;
			}
			
			if (!isOnAll) {
				Intent intent = new Intent(getActivity(), AutoUpdateService.class);
	    		getActivity().stopService(intent);
	    		getSettings().setAutoUpdate(false);
			}else {
				
				if (mData != null && mData.size() > 0) {

    				// Adds every listed app with its version code before the service starts, so
    				// the service has the full set when it begins.
    				for (int i = 0; i < mData.size(); i++) {
    					
    					DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
    					dbHelper.addToAutoUpdate(((App)mData.get(i)).mPackageName, ((App)mData.get(i)).mVersionCode);

					}
    				
				}
				
				Intent intent = new Intent(getActivity(), AutoUpdateService.class);
				getActivity().startService(intent);
				
				getSettings().setAutoUpdate(true);
			}
			
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			
			Utils.getInstance(getActivity()).save("autoupdate", true);
			break;
		default:
			break;
		}
	}


    /**
     * Status 2 offers to fetch a build whose signature matches; status 3, for system apps, only
     * informs; status 0 or 1 shows nothing.
     */
    private void showSignatureDialog(final Context context, int status, final App app) {
        NormalDialog d = null;
        if (status == 2) {
            d = new NormalDialog(context);
            d.setTitle(R.string.update_dialog_signatures_title);
            d.setMessage(context.getString(R.string.update_dialog_signatures_not_match, app.mName));
            d.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The OK button sends a local broadcast with the package name and the App
                    // itself, for a receiver in this process to start the matching download.
                    final Intent signaturesDownloadIntent = new Intent("liqu.intent.action.SIGNATURES_DOWNLOAD");
                    signaturesDownloadIntent.putExtra("extra_package_name", app.mPackageName);
                    signaturesDownloadIntent.putExtra("extra_data", app);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(signaturesDownloadIntent);
                }
            });
            d.setNegativeButton(R.string.btn_cancel, null);

        }else if (status == 3) {
            d = new NormalDialog(context);
            d.setTitle(R.string.update_dialog_signatures_title);
            d.setMessage(context.getString(R.string.update_dialog_signatures_not_match_system, app.mName));
            d.setPositiveButton(R.string.btn_ok, null);
        }
        if(d != null) {
            d.show();
        }
    }
    /**
     * Returns 0 when the package or its signature cannot be read, 1 when the installed signature
     * equals app.mSignatures, 3 for a mismatch on a system app, and 2 for a mismatch on any other
     * app.
     */
    private int checkSignatures(Context context, final App app) {
        int checkResult = 0;//不进行校验
        boolean isSystemApp = false;
        String apkPath = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(app.mPackageName, 0);
            apkPath = ai.sourceDir;//当前应用程序所在地址
            // The system flag is read here while ApplicationInfo is at hand, because only a
            // mismatch later needs it.
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isSystemApp = true;
            }
        }catch(Exception e) {
            LQLog.logW(e.getMessage(), e);
        }

        // If the lookup failed and left apkPath null, the check is skipped and the result stays 0.
        if(StringUtil.isNotEmpty(apkPath)) {
            try {
                String signature = ApkUtil.getSignatures(apkPath);//当前应用App的签名 与服务端的签名对比后返回值
                if (StringUtil.isNotEmpty(signature)) {
                    // An empty signature from the installed APK also leaves the result at 0
                    // instead of counting as a mismatch.
                    if (StringUtil.equals(signature, app.mSignatures)) {//如果签名是一样的
                        checkResult = 1;//校验通过并相同
                    }else if (isSystemApp) {
                        checkResult = 3;//系统应用签名不同
                    }else {
                        checkResult = 2;//签名有冲突
                    }
                }
            }catch(Exception e) {
                LQLog.logW(e.getMessage(), e);
            }
        }
        return checkResult;
    }
}
