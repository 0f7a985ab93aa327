/*
 * Shows the APK files found on the device in a sortable list and lets the user delete them one at
 * a time or all at once. On start a cached list is restored from the application object and pruned
 * of files that no longer exist. LoadThread then scans the app files folder, the market root
 * folder and its subfolders, and the external download folder, posting progress and sorted
 * snapshots to mManagerHandler. mTmpList holds every found entry and is shared with the scan
 * thread under its own lock. mAppList is the adapter's list and is refilled from sorted copies of
 * mTmpList; on destroy mTmpList is cached for the next visit.
 */
package com.ralreria.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.liqu.market.util.ApkUtil;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.FileUtil;
import android.liqucn.util.HanziToPinyin;
import android.liqucn.util.LQLog;
import android.liqucn.util.SafeHandler;
import android.liqucn.util.StringUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.ui.activity.ManageApkActivity;
import com.ralreria.android.ui.adapter.ManageApkAdapter;
import com.ralreria.android.ui.dialog.NormalDialog;
import com.ralreria.android.ui.util.ComparatorFactory;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 管理apk文件fragment
 */
public class ManageApkFragment extends BaseListFragment 
{
	/**
	 * Key under which mTmpList is stored in MarketApplication in onDestroy and read back in
	 * setupAppData.
	 */
	private static final String KEY_LIST = ManageApkFragment.class.getSimpleName()+ ".LIST";
	/**
	 * Request code from onMoreOperateClick that turns on delete mode instead of sorting.
	 */
	private static final int DELETE_BUNDLE = 0;

	/**
	 * Sort codes held in mSortBy; onMoreOperateClick stores any non-zero request code there, and
	 * sort ignores values other than these three.
	 */
	private static final int SORT_BY_NAME = 1;
	private static final int SORT_BY_DATE = 2;
	private static final int SORT_BY_SIZE = 3;
	/**
	 * Message code for scan progress; obj carries the path being scanned and arg1 the stage
	 * percent (5, 10, 40, 60, 90 or 100).
	 */
	private static final int APK_LOADING=4;
	
	private BaseAdapter<IItem> mAdapter;
	
	/**
	 * Backing list handed to ManageApkAdapter in onCreate, so changing it and calling
	 * notifyDataSetChanged redraws the rows.
	 */
	private List<IItem> mAppList;
	//暂时存储扫描到的apk列表
	private List<IItem> mTmpList;
	/**
	 * Built once in onCreate and chosen by mSortBy in sort.
	 */
	private Comparator<App> mNameComparator;
	private Comparator<App> mDateComparator;
	private Comparator<App> mSizeComparator;
	/**
	 * Turns app names into mSortKey values in getApkFileInfo.
	 */
	private HanziToPinyin mHanziToPinyin;
	private LoadThread mLoadThread;
	/**
	 * True when entries were restored before the scan started; the scan then merges into mTmpList,
	 * dropping duplicates by path, instead of clearing it.
	 */
	private boolean mHasDataMode;
	private Button mDeleteAllButton;
	private ProgressBar progressBar;
	private TextView textView;

	private final int MSG_LOADED=1;
	private final int MSG_LOAD_COMPLETE=2;
	/**
	 * MSG_LOADED with a list replaces mAppList with that snapshot, while MSG_LOADED without one
	 * only redraws what was already put into mAppList.
	 */
	private SafeHandler mManagerHandler = new SafeHandler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADED) {
				changeLoadingViewState(true);
				List<IItem> list = (List<IItem>) msg.obj;
				if (list != null) {
					synchronized (mAppList) {
						mAppList.clear();
						mAppList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
					((ManageApkActivity) getActivity())
							.changeTitleCount(mAppList.size());
				} else {
					mAdapter.notifyDataSetChanged();
				}
				// The label shows the total size of all shown files and is refreshed on every
				// MSG_LOADED.
				mDeleteAllButton.setText(getString(R.string.manage_apk_button_delete_all)
						+ "("+ Helper.getTotalSizeFormatText(mAppList)+")");
				
			}else if(msg.what == MSG_LOAD_COMPLETE){
				// The empty view state is changed only after the scan has finished, and only if
				// nothing was found.
				if (mAppList.isEmpty()) {
					changeEmptyViewState(false);
				} 
			}
			//发送进度信息
			else if(msg.what==APK_LOADING){
				textView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				mDeleteAllButton.setVisibility(View.GONE);
				textView.setText("正在扫描  "+msg.obj.toString());
				// The bar advances one step per three messages and never past the stage in arg1;
				// with arg1 = 5 it reaches 1 on the third message, and if progress already exceeds
				// a lower stage it is pulled back to that stage without redrawing the bar.
				time++;
				if(time%3==0){
					progress++;
				}
				if(progress<=msg.arg1){
					progressBar.setProgress(progress);
				}else{
					progress=msg.arg1;
				}
				// Stage 100 ends the scan display: a toast, the delete-all button back, and the
				// progress views hidden.
				if(msg.arg1==100){
					Toast.makeText(getActivity().getApplicationContext(), "扫描完成", Toast.LENGTH_SHORT).show();
					mDeleteAllButton.setVisibility(View.VISIBLE);
					textView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	};
	
	private final BroadcastReceiver mApplicationsReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Download completion needs no action here; the install and uninstall actions fall
			// through to the last branch and only redraw the rows.
			if (action.equals("liqu.intent.action.DOWNLOAD_FINISH")) {
				return;
			} 

			if(action.equals("liqu.intent.action.DELETE_FILE")) 
			{
				String fileName = intent.getStringExtra("extra_file");
				String packageName = intent.getStringExtra("extra_package_name");
				// deleteFile also removes the entry from mTmpList, so the snapshot built below no
				// longer contains it.
				long spaceFreed = deleteFile(fileName, packageName);
				GlobalUtil.shortToast(getActivity(), 
									getResources().getString(R.string.manage_apk_toast_space_free,FileUtil.formatFileSize(spaceFreed)));
				List<IItem> list = new ArrayList<IItem>();
				synchronized (mTmpList) {
					setupList(list, mTmpList);
				}
				// The snapshot goes through the handler like scan results, so mAppList is replaced
				// in one place.
				mManagerHandler.obtainMessage(MSG_LOADED, list).sendToTarget();
				
			}else {
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Counters for the progress bar, changed only by the APK_LOADING branch of the handler.
	 */
	private int time=0;
	private int progress=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		mAppList = new ArrayList<IItem>();
		mTmpList = new ArrayList<IItem>();
		patchFileList = new ArrayList<File>();
		mAdapter = new ManageApkAdapter(getActivity() ,mAppList);
		
		// Name order is the default ascending order; date and size sort descending.
		mNameComparator = ComparatorFactory.createComparator(ComparatorFactory.ORDER_MANAGE_BY_NAME);
		mDateComparator = ComparatorFactory.createComparator(ComparatorFactory.ORDER_MANAGE_BY_DATE, ComparatorFactory.SORT_ORDER_DESC);
		mSizeComparator = ComparatorFactory.createComparator(ComparatorFactory.ORDER_MANAGE_BY_SIZE, ComparatorFactory.SORT_ORDER_DESC);
		mHanziToPinyin = HanziToPinyin.getInstance();
		
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment instance, not its view.
		registerIntentReceivers();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Interrupting makes LoadThread return at its next isInterrupted check.
		if (mLoadThread != null) 
		{
			if (mLoadThread.isAlive()) {
				mLoadThread.interrupt();
			}
			mLoadThread = null;
		}
		
		// Only a non-empty list is stored; setupAppData checks each file again before using it.
		if (mTmpList.size() > 0) 
		{
			MarketApplication.getInstance().putData(KEY_LIST, mTmpList);
		}
		
		unregisterIntentReceivers();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) 
		{
			mAdapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	private void registerIntentReceivers() 
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
		filter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
		filter.addAction("liqu.intent.action.DOWNLOAD_FINISH");
		filter.addAction("liqu.intent.action.DELETE_FILE");

		getLocalBroadcastManager().registerReceiver(mApplicationsReceiver, filter);
	}

	private void unregisterIntentReceivers() 
	{
		getLocalBroadcastManager().unregisterReceiver(mApplicationsReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		final View view = inflater.inflate(R.layout.fragment_manage_apk_list, null);
		setupViews(inflater, view);
		return view;
	}
	
	@Override
	protected void setupViews(LayoutInflater inflater, View view) 
	{
		super.setupViews(inflater, view);
		getListView().setAdapter(mAdapter);
		getListView().performLoadFinish(true);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_manageApk);
		textView = (TextView) view.findViewById(R.id.text_apk_manage);
		mDeleteAllButton = (Button) view.findViewById(R.id.manage_button);
		// The size suffix is added later by the MSG_LOADED handler.
		mDeleteAllButton.setText(R.string.manage_apk_button_delete_all);
		mDeleteAllButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NormalDialog normalDialog = new NormalDialog(getActivity());
				normalDialog.setTitle(R.string.manage_apk_dialog_delete_all_title);
				normalDialog.setMessage(R.string.manage_apk_dialog_delete_all_message);
				normalDialog.setPositiveButton(R.string.btn_yes, new  DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// deleteAll deletes every entry currently in mAppList on a background
						// thread.
						deleteAll();
					}
				});
				normalDialog.setNegativeButton(R.string.btn_no, null);
				normalDialog.show();
			}
		});
		
		TextView emptyView = (TextView)getEmptyView();
		emptyView.setText(R.string.manage_apk_empty);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// changeLoadingViewState(true) is called again when the handler gets MSG_LOADED.
		changeLoadingViewState(false);
		
		setupAppData();
	}

	private void setupAppData() 
	{
		final MarketApplication app = MarketApplication.getInstance();
		List<IItem> list = (List<IItem>)app.getData(KEY_LIST);
		
		// Cached entries whose files were removed elsewhere are pruned before they seed mTmpList.
		if (list != null && list.size() > 0) 
		{
			removeNotExists(list);
			synchronized (mTmpList) 
			{
				mTmpList.clear();
				mTmpList.addAll(list);
			}
		}
		if (mTmpList.size() > 0) 
		{
			// Marks that mTmpList already has entries, so LoadThread merges instead of clearing.
			mHasDataMode = true;
			synchronized (mAppList) 
			{
				mAppList.clear();
			}
			setupList(mAppList, mTmpList);
			if (mAppList.size() > 0) 
			{
				((ManageApkActivity)getActivity()).changeTitleCount(mAppList.size());
				// Sent without a list: mAppList was filled just above, so the handler only redraws
				// and updates the button label.
				mManagerHandler.sendEmptyMessage(MSG_LOADED);
			} 
		} 
		else 
		{
			mHasDataMode = false;
		}
		
		// At most one scan thread is started per instance; if the thread already finished, the
		// current data is only redrawn.
		if (mLoadThread == null) 
		{
			try {
				mLoadThread = new LoadThread();
				mLoadThread.start();
			} catch (Exception e) {
				LQLog.logE(e.getMessage(), e);
			}
		} 
		else if (!mLoadThread.isAlive()) 
		{
			mManagerHandler.sendEmptyMessage(MSG_LOADED);
		}
	}
	
	/**
	 * Drops entries whose file path no longer exists on disk; every entry is cast to App.
	 */
	private void removeNotExists(List<IItem> apks)
	{
		File file;
		synchronized (apks) 
		{
			Iterator<IItem> iter = apks.iterator();
			while(iter.hasNext())
			{
				App apk = (App)iter.next();
				file = new File(apk.mFilePath);
				if (!file.exists()) 
				{
					iter.remove();
				}
			}
		}
	}
	
	/**
	 * Sorts the source list in place by mSortBy and appends it to the target; callers clear or
	 * create the target first, and an empty source leaves it unchanged. The method is synchronized
	 * on the fragment, so two calls never run at once.
	 */
	private synchronized void setupList(List<IItem> list, List<IItem> list2) 
	{
		if (list2.size() > 0) 
		{
			sort(list2);
			list.addAll(list2);
		}
	}
	
	/**
	 * Scan thread: each found APK goes into a local batch, and refreshDisplay moves that batch
	 * into mTmpList and posts a sorted snapshot.
	 */
	private class LoadThread extends Thread
	{
		@Override
		public void run() 
		{

			File[] files;
			
			List<IItem> list = new ArrayList<IItem>();
			// 先读取安装后未删除的安装包
			File fil= getActivity().getFilesDir();
			
			for (File f : fil.listFiles()) {
				//当前扫描到的文件
				setProgress(f.getPath(), 5);
				
				if (f.isFile()&&f.getName().endsWith(".apk")) {
					if (this.isInterrupted()) {
						return;
					}
					Log.e("fileList1", "f.name = "+f.getName());
					App apk = getApkFileInfo(f);
					if (apk != null) {
						list.add(apk);
					}
				} 
			}
			if (this.isInterrupted()) {
				return;
			}
			// 如果是第一次进入该界面,先清空数据
			if (!mHasDataMode) {
				// On a first visit mTmpList is cleared only now; APKs found above are still in the
				// local batch and are added later.
				synchronized (mTmpList) {
					mTmpList.clear();
				}
			}
			
			File dir = new File(MarketConstants.PATH_ROOT);
			if (dir.exists()) 
			{
				File packageFielDir = new File("/data/data/"+MarketConstants.PACKAGE_NAME+"/files");
				// Collects .apk files under the package's files folder through FileUtil.
				files = FileUtil.getFiles(packageFielDir, ".apk", true);
				for (File f : files) 
				{
					setProgress(f.getPath(), 10);
					if (this.isInterrupted()) {
						return;
					}
					Log.e("fileList2", "f.name = "+f.getName());
					App apk = getApkFileInfo(f);
					if (apk != null) 
					{
						list.add(apk);
						//临时显示
						if (list.size() % 4 == 0) 
						{
							// refreshDisplay clears the batch, so an update is posted after each
							// four newly parsed APKs.
							refreshDisplay(list);
						}
					}
				}
				//刷新显示
				tempList.clear();
				if (list.size() > 0) 
				{
					refreshDisplay(list);
				}
				
				// Start of the timed pass over the market root folder; the update right after that
				// pass is posted only if it took over three seconds.
				long startTime = System.currentTimeMillis();

				
				// 然后读取默认下载目录
				files = dir.listFiles();
				for (File f : files) {
					
					setProgress(f.getPath(), 40);
											
					if (this.isInterrupted()) {
						return;
					}
					//安装包目录上面已经扫描过,跳过
					if (f.equals(packageFielDir)) {
						continue;
					}
					if (f.isFile()) {
						if (f.getName().endsWith(".apk")) {
							Log.e("fileList4", "f.name = "+f.getName()+"      "+list.size());
							App apk = getApkFileInfo(f);
							if (apk != null) {
								list.add(apk);
							}
						}
					} else 
					{
						// Subfolders are searched through FileUtil without a progress message per
						// file.
						for (File af : FileUtil.getFiles(f, 
								".apk", true)) 
						{
							Log.e("fileList5", "f.name = "+af.getName()+"      "+list.size());
							App apk = getApkFileInfo(af);
							if (apk != null) 
							{
								list.add(apk);
							}
						}
					}
				}
				// 如果上面的列表大小大于0 并且总共消耗的时间超过3秒就更新界面
						if (list.size() > 0
								&& ((System.currentTimeMillis() - startTime) > 3000)) 
						{
							refreshDisplay(list);
						}
					}

					if (this.isInterrupted()) {
						return;
					}
					if (list.size() > 0) {
						refreshDisplay(list);
					}

					ArrayList<File> dirs = new ArrayList<File>();

					// The external download folder is scanned only when external storage is
					// mounted and the market root folder exists.
					if (GlobalUtil.isExternalMediaMounted()) {
						if (dir.exists()) {
							File extFile = new File(
									Environment.getExternalStorageDirectory(),
									"/LiQuMarket/Download");
							if (extFile.listFiles() != null && extFile.exists()) {
								for (File f : extFile.listFiles()) {
									
									setProgress(f.getPath(), 60);
									
									if (this.isInterrupted()) {
										return;
									}
									if (f.isFile()) {
										if (f.getName().endsWith(".apk")) {
											App apk = getApkFileInfo(f);
											if (apk != null) {
												list.add(apk);
											}
										}
										// Files ending in patch are kept so deleteFile can remove
										// the patches of a deleted package.
										if (f.getName().endsWith("patch")) {
											patchFileList.add(f);
											}
									}else {
										// Subfolders are collected here and searched in the last
										// stage at 90 percent.
										dirs.add(f);
									}
								}
								if (list.size() > 0) {
									refreshDisplay(list);
								}
				}
				// Removes the market root folder from the subfolder list in case it was collected.
				dirs.remove(dir);

				if (this.isInterrupted()) {
					return;
				}
			}

			for (File f : dirs) {
				setProgress(f.getPath(), 90);
				if (this.isInterrupted()) {
					return;
				}
				boolean refresh = false;
				files = FileUtil.getFiles(f,
						".apk", true);
				for (File af : files) {

					// 当前扫描到的文件
					setProgress(af.getPath(), 90);

					if (this.isInterrupted()) {
						return;
					}
					App apk = getApkFileInfo(af);
					if (apk != null) {
						list.add(apk);
						refresh = true;
					}
				}
				// Each subfolder that yielded at least one APK posts one update.
				if (refresh) {
					refreshDisplay(list);
					}
				}
			}
				// 完成
				setProgress("扫描完成", 100);

				// Lets the handler change the empty view if the scan found nothing.
				mManagerHandler.sendEmptyMessage(MSG_LOAD_COMPLETE);
		}

		/**
		 * 刷新显示
		 */
		private void refreshDisplay(List<IItem> list) {
			// Runs under the mTmpList lock, so the main thread never sorts or copies mTmpList
			// while entries are added.
			synchronized (mTmpList) {
			if (mHasDataMode) {
				// With restored data, batch entries whose path is already in mTmpList are dropped
				// so no file appears twice.
				removeSameApk(list, mTmpList);
			}
			//移除同一apk文件.确保显示apk文件不重复
			if (list.size() > 0) {
				mTmpList.addAll(list);
				// Clearing the batch means the caller's list only holds APKs found since the last
				// refresh.
				list.clear();
				List<IItem> tmpList = new ArrayList<IItem>();
				// The handler gets a sorted copy, never mTmpList itself, so it can replace
				// mAppList without holding the lock.
				setupList(tmpList, mTmpList);
				// 显示
				mManagerHandler.obtainMessage(MSG_LOADED, tmpList)
						.sendToTarget();
			}
			}
		}
	}
	
	/**
	 * Returns null only when the fragment is detached; otherwise it returns an App, built from the
	 * file itself when the APK cannot be parsed, with mSortKey set from its name.
	 */
	private App getApkFileInfo(File file) 
	{
		FragmentActivity activity = getActivity();
		if (activity == null) return null;
		
		App apk = ApkUtil.getApkFileInfo(activity, file);
		//解析失败时用文件本身的信息代替
		if(apk == null) 
		{
			 apk = new App();
			 apk.mName = file.getName();
			 apk.mSize = file.length();
			 apk.mSizeText = FileUtil.formatFileSize(apk.mSize);
			 apk.mDate = file.lastModified();
			 apk.mFilePath = file.getAbsolutePath();
		}
		apk.mSortKey = mHanziToPinyin.convert2SortKey(apk.mName);
		return apk;
	}
	
	/**
	 * Removes from the first list every entry whose file path equals that of an entry in the
	 * second list, comparing every pair.
	 */
	private void removeSameApk(List<IItem> tmpApks, List<IItem> apks)
	{
		Iterator<IItem> iter = tmpApks.iterator();
		while(iter.hasNext()) 
		{
			final App tmpApk = (App)iter.next();
			String tpath = tmpApk.mFilePath;
			for (IItem it : apks) 
			{
				App apk = (App)it;
				if (apk.mFilePath.equals(tpath)) 
				{
					iter.remove();
				}
			}
		}
	}
	
	public boolean isDeleteMode() 
	{
		// Delete mode lives in the adapter; this and the calls below cast mAdapter to
		// ManageApkAdapter.
		return ((ManageApkAdapter)mAdapter).isDeleteMode();
	}
	
	public void setDeleteMode(boolean deleteMode) 
	{
		((ManageApkAdapter)mAdapter).setDeleteMode(deleteMode);
	}
	
	public boolean isEmpty() 
	{
		return mAppList.isEmpty();
	}

	/**
	 * Request code 0 switches the adapter to delete mode; any other code becomes mSortBy, and
	 * mTmpList is resorted and copied into mAppList under its lock before a redraw is posted.
	 */
	public void onMoreOperateClick(int requestCode) 
	{
		if (requestCode == DELETE_BUNDLE) 
		{
			((ManageApkAdapter)mAdapter).setDeleteMode(true);
		} 
		else 
		{
			changeLoadingViewState(false);
			mSortBy = requestCode;
			synchronized (mTmpList) {
				sort(mTmpList);
				synchronized (mAppList) 
				{
					mAppList.clear();
				}
				setupList(mAppList, mTmpList);
			}
			mManagerHandler.sendEmptyMessage(MSG_LOADED);
			changeLoadingViewState(true);
		}
	}

	private List<IItem> tempList = new ArrayList<IItem>();
	public void deleteAll() 
	{
		// The total is taken before any deletion so onPostExecute can report it.
		if (mAppList.size() == 0) return;
		final String totalSize = Helper.getTotalSizeFormatText(mAppList);
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>(){
			@Override
			protected void onPreExecute() 
			{
				mDeleteAllButton.setEnabled(false);
				GlobalUtil.showLoadingDialog(getActivity(), getFragmentManager(), false);
				// The list behind the adapter changes on the main thread only.
				if (tempList.size() > 0) {
					mAppList.addAll(tempList);
				}
			}
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				// Each deletion also removes the entry from mTmpList, so the snapshot built below
				// holds only what was not deleted.
				for (IItem it : mAppList) 
				{
					App apk = (App)it;
					deleteFile(apk.mFilePath, apk.mPackageName);
				}
				List<IItem> list = new ArrayList<IItem>();
				synchronized (mTmpList) {
					setupList(list, mTmpList);
				}
				mManagerHandler.obtainMessage(MSG_LOADED, list).sendToTarget();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) 
			{
				mDeleteAllButton.setEnabled(true);
				GlobalUtil.dismissLoadingDialog(getFragmentManager());
				GlobalUtil.shortToast(getActivity(), 
						getResources().getString(R.string.manage_apk_toast_space_free,totalSize));
				// Runs after every shown file was deleted, so the empty view state is changed
				// here.
				changeEmptyViewState(false);
			}
			
		};
		task.execute();
	}

	/**
	 * Deletes one APK file and returns its size in bytes measured before deletion, 0 when the file
	 * does not exist. The download record is removed only for a non-empty package name, a path
	 * under /data/data or the market root, and a record whose downloaded file has this same
	 * absolute path.
	 */
	private long deleteFile(String filePath, String packageName) 
	{
		if (StringUtil.isNotEmpty(packageName)
				&& (filePath.startsWith("/data/data") || filePath
						.indexOf(MarketConstants.PATH_ROOT)!=-1)) 
		{
			ContentResolver resolver = getActivity().getContentResolver();
			PackageInfos pkgInfo = PackageInfos.getPackageInfo(resolver, packageName);
			if (pkgInfo != null) 
			{
				File downloadFile = pkgInfo.getDownloadedFile(resolver);
				if (downloadFile != null
						&& downloadFile.getAbsolutePath().equals(
								new File(filePath).getAbsolutePath())) 
				{
					pkgInfo.deletePackageInfo(resolver, false);
				}
			}
		}
		
		
		long spaceFreed = new File(filePath).length();
		try {
			// Errors while deleting are logged and do not stop the entry from being removed from
			// mTmpList.
			new File(filePath).delete();
			// 如果有用补丁,删除补丁
			if(patchFileList!=null&&patchFileList.size()>0){
				for (int i = 0; i < patchFileList.size(); i++) {
					// A patch matches when its name contains the package name; it is deleted from
					// the external download folder by that name.
					if (patchFileList.get(i).getName().contains(packageName)) {
						File file = new File(Environment
									.getExternalStorageDirectory(),
									"/LiQuMarket/Download/" + patchFileList.get(i).getName());
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			LQLog.logW(e.toString());
		}
		synchronized (mTmpList) {
			removeFromList(mTmpList, filePath);
		}
		return spaceFreed;
	}

	/**
	 * Removes only the first entry with this path, then stops.
	 */
	private void removeFromList(List<IItem> apks, String filePath) 
	{
		synchronized (apks) {
			Iterator<IItem> iter = apks.iterator();
			while (iter.hasNext()) {
				App apk = (App) iter.next();
				if (apk.mFilePath.equals(filePath)) {
					iter.remove();
					return;
				}
			}
		}
	}

	/**
	 * Sorts in place with the comparator for mSortBy; any other value leaves the order unchanged.
	 */
	private void sort(List list) 
	{
		if (mSortBy == SORT_BY_NAME) 
		{
			sortByName(list);
		} 
		else if (mSortBy == SORT_BY_DATE) 
		{
			sortByDate(list);
		} 
		else if (mSortBy == SORT_BY_SIZE) 
		{
			sortBySize(list);
		}
	}
	
	private void sortByName(List<App> list) 
	{
		Collections.sort(list, mNameComparator);
	}
	
	private void sortByDate(List<App> list) 
	{
		Collections.sort(list, mDateComparator);
	}
	
	private void sortBySize(List<App> list) 
	{
		Collections.sort(list, mSizeComparator);
	}
	/**
	 * Date order is used until the user picks another sort.
	 */
	private int mSortBy = SORT_BY_DATE;
	private void setProgress(String s, int pro) {
		Message msg = mManagerHandler.obtainMessage();
		msg.arg1 = pro;
		msg.obj = s;
		msg.what = APK_LOADING;
		// The final stage is delayed one second, so MSG_LOAD_COMPLETE, sent right after it, is
		// handled first.
		if (pro >= 100) {
			mManagerHandler.sendMessageDelayed(msg, 1000);
		} else {
			mManagerHandler.sendMessage(msg);
		}
	}
	//下载目录中扫描到的补丁文件，文件名以patch为结尾
	private List<File> patchFileList;
	@Override
	public ArrayAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());	
	}

}
