/*
 * Full-screen popup that shows the version and message of an available update and then installs or
 * downloads it. Callers pass an activity and an Update to the constructor, then call setAttribute
 * and initView before showing the popup. Confirm either installs a package already saved under
 * MarketConstants.PATH_ROOT or starts an UpdateManager download, which re-enables the button
 * through setClick. For a forced update, cancel ends the process.
 */
package com.ralreria.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.liqu.market.model.Update;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.listener.SetClickable;
import com.ralreria.android.manager.MyActivityManager;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.util.UpdateManager;
import com.ralreria.android.util.FileUtils;

import java.io.File;

public class UpdatePopwindow extends PopupWindow implements View.OnClickListener, SetClickable {
	private TextView tv_title, content, tv_pg, tv_tips, btnConfirm,
			btnCancel ;
	private LinearLayout linearLayout,linearLayoutDown;
	private Update updateInfo;
	private UpdateManager manager;
	private ProgressBar pb;
	private Activity activity;
	private View vPopWindow; 
	
	
	/**
	 * Leaves activity, updateInfo and the content view unset, so setAttribute, initView and click
	 * handling rely on the two-argument constructor.
	 */
	public UpdatePopwindow(Context context) {
		super(context);
	}
	
	
	public UpdatePopwindow(Activity activity,
			Update updateInfo) {
		super(activity);
		this.activity = activity;
		this.updateInfo = updateInfo;
        vPopWindow = LayoutInflater.from(activity).inflate(R.layout.pop_update, null,true);
        
	}
	public void setAttribute(){
		this.setContentView(vPopWindow);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		//设置点击popupwindow外屏幕其它地方消失
		this.setOutsideTouchable(true);
		// Giving the popup a non-null background lets it respond to touches outside itself.
		this.setBackgroundDrawable(new BitmapDrawable());
		// An alpha of 1 keeps the host activity's window fully opaque behind the popup.
		backgroundAlpha(1f);
	
	}
	
	public void initView(){
		tv_title = (TextView) vPopWindow.findViewById(R.id.tv_title);
		content = (TextView) vPopWindow.findViewById(R.id.tv_content);
		tv_pg = (TextView) vPopWindow.findViewById(R.id.tv_pg);
		tv_tips = (TextView) vPopWindow.findViewById(R.id.tv_tips);
		btnConfirm = (TextView) vPopWindow.findViewById(R.id.txt_confirm);
		btnCancel = (TextView) vPopWindow.findViewById(R.id.txt_cancel);
		pb = (ProgressBar) vPopWindow.findViewById(R.id.pg);
		linearLayout = (LinearLayout) vPopWindow.findViewById(R.id.linear_update_out);
		linearLayoutDown = (LinearLayout) vPopWindow.findViewById(R.id.linear_update_out_down);
		tv_tips.setText(Html.fromHtml(activity.getString(R.string.update_tip_con)));
		//设置点击监听
		tv_tips.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Forced updates give the surrounding layouts no listener, so tapping around the dialog
		// does not close it.
		if(!this.updateInfo.mForceUpdate){
			linearLayout.setOnClickListener(this);
			linearLayoutDown.setOnClickListener(this);
		}


		// The title uses the version name stored under client_update_version_name, or the
		// installed app's version name if none is stored.
		tv_title.setText(activity.getString(R.string.update_title,PreferenceManager.getInstance(activity).getSharedString("client_update_version_name", ApkUtil.getVersionName(activity))));
		// Markup in the message is parsed and then dropped, so the view shows plain, trimmed text.
		content.setText(Html.fromHtml(updateInfo.mMessage).toString().trim());

	}

	
	//设置窗口背景透明度
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_update_out:
		case R.id.linear_update_out_down:
			//点击其它地方消失popwindow
			dismiss();
		break;
		case R.id.tv_tips:
			if (manager != null)
				manager.setIntercept(true);

			updateBtn();
			break;
		case R.id.txt_confirm://升级按钮
			updateBtn();
			break;

		case R.id.txt_cancel:
			if(updateInfo.mForceUpdate){
				// With a forced update there is no way to continue without upgrading: cancel ends
				// the whole process.
				System.exit(0);
			}else {
				if (manager != null)
					manager.setIntercept(true);
				dismiss();
			}
			break;
		}
	}

	private void updateBtn() {
		// The package name is the app_name string followed by the version code and .apk, so
		// version 25 looks for <app_name>25.apk.
		if (com.ralreria.android.util.Utils.getInstance(activity).FindAllapkFile(activity.getString(R.string.app_name) + updateInfo.mVersionCode + ".apk")) {
			if (com.ralreria.android.util.Utils.getInstance(activity).isApkCanInstall(activity, activity.getString(R.string.app_name) + updateInfo.mVersionCode + ".apk")) {
				if (manager != null)
					manager.setIntercept(true);
				dismiss();
				installApk();
			} else {
				// A package that cannot be installed is deleted before the install-error broadcast
				// is sent.
				deleteApkFiles(".apk");
				if (manager != null)
					manager.setIntercept(true);
				dismiss();
				Helper.sendInstallApkError(LocalBroadcastManager.getInstance(activity));
			}
		} else {
			//开始下载
			manager = new UpdateManager(activity, tv_pg, pb, updateInfo, this);
			manager.setOnClick(this);
			manager.downloadApk();
			btnConfirm.setClickable(false);
		}
	}
	
	
	/**
	 * 通过当前的activity安装已下载的安装包
	 */
	private void installApk() {
		File file = new File(MarketConstants.PATH_ROOT + "/" + activity.getString(R.string.app_name) + updateInfo.mVersionCode + ".apk");
		if (!file.exists())
			return;
		// Installs through whatever activity MyActivityManager reports as current, which may not
		// be the one that opened the popup; if that is null, nothing is installed but the cleanup
		// still runs.
		Activity activity = MyActivityManager.getInstance().getCurrentActivity();
		if (activity != null)
			FileUtils.install(activity, file);
		deleteApkFiles(MarketConstants.PATH_ROOT, ".apk");//删除旧版本的缓存安装包
		deleteApkFiles(".apk.temp");//清理临时文件
	}

	private void deleteApkFiles(String folder, String extension)
	{
		// listFiles returns null for a folder that is missing or unreadable, and that ends the
		// cleanup.
		File[] files = new File(folder).listFiles();
		if (files == null)
			return;

		for (File file : files) {
			if (file.isFile()
					&& file.getName().endsWith(extension)
					&& !file.getName().contains(activity.getString(R.string.app_name) + updateInfo.mVersionCode)) {
				file.delete();
			}
		}
	}

	/**
	 * 删除MarketConstants.PATH_ROOT路径下当前版本对应扩展名的文件
	 */
	private void deleteApkFiles(String extension){
		File file = new File(MarketConstants.PATH_ROOT + "/" + activity.getString(R.string.app_name) + updateInfo.mVersionCode + extension);
		if (!file.exists())
			return;
		file.delete();
	}

	@Override
	public void setClick(boolean boo) {
		if( btnConfirm != null )
			btnConfirm.setClickable(true);
	}
	
	

}
