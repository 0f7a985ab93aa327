/*
 * Offers a popup with two buttons that each put a home-screen shortcut on the launcher and then
 * dismiss the popup. One button makes a shortcut that starts the app's launcher activity; the
 * other makes a separate desk shortcut through GlobalUtil. The constructor inflates the layout
 * into a static view and stores the activity statically, so the latest instance's values are the
 * ones every instance and both static helpers read. After construction, callers call setAttribute
 * and initView; initView wires both buttons to onClick, which dispatches to the two private
 * creators. Each creator first asks GlobalUtil whether a shortcut with that title exists, then
 * reports success, failure or duplication with a toast.
 */
package com.ralreria.android.ui.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.ui.activity.WelcomeActivity;
import com.ralreria.android.util.GlobalUtil;

@SuppressLint("InflateParams")
public class CreateShortCutPop extends PopupWindow implements View.OnClickListener {

	private Button btn_app_desk;
	private Button btn_common_desk;
	/**
	 * Static, so constructing another popup replaces the view that earlier instances and the
	 * static helpers read.
	 */
	private static View vPopWindow;
	private static Activity activity;
	private ImageView imageView;
	public CreateShortCutPop(Activity Activity) {
		super(Activity);
		activity = Activity;
		vPopWindow = LayoutInflater.from(activity).inflate(
				R.layout.setting_create_shortcut_pop, null, true);

	}

	public void setAttribute(){
		setContentView(vPopWindow);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup receive key events such as back.
		setFocusable(true);
	}
	
	public void initView(){
		btn_app_desk =(Button)vPopWindow.findViewById(R.id.btn_app_desk);
		btn_common_desk=(Button)vPopWindow.findViewById(R.id.btn_common_desk);
		btn_app_desk.setOnClickListener(this);
		btn_common_desk.setOnClickListener(this);
		imageView = (ImageView) vPopWindow.findViewById(R.id.iv_commontool_name);
		// The image comes from GlobalUtil.getDeskFolderIcon using the stored activity.
		imageView.setImageBitmap(GlobalUtil.getDeskFolderIcon(activity));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_app_desk:
			createAppShortCut();
			// The popup closes whatever the result, since the outcome is shown only in the toast.
			dismiss();
			break;
		case R.id.btn_common_desk:
			createDeskShortCut();
			dismiss();
			break;
		default:
			break;
		}
	}
	private void createDeskShortCut(){
		// The duplicate check uses the shortcutname string as the title, while the app shortcut
		// checks app_name, so the two shortcuts are tracked separately.
		if(!GlobalUtil.shortcutExists(vPopWindow.getContext(), MarketConstants.PACKAGE_NAME, vPopWindow.getContext().getString(R.string.shortcutname))){
			try {	
				GlobalUtil.createDeskShortCut(vPopWindow.getContext());
				Toast.makeText(vPopWindow.getContext(), "快捷方式创建成功", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(vPopWindow.getContext(), "快捷方式创建出错", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(vPopWindow.getContext(), "该快捷方式已存在", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void createAppShortCut(){
		if(!GlobalUtil.shortcutExists(vPopWindow.getContext(), MarketConstants.PACKAGE_NAME, vPopWindow.getContext().getString(R.string.app_name))){
			try {
				// The shortcut starts WelcomeActivity as a MAIN intent in the LAUNCHER category.
				Intent shortcutIntent = new Intent(vPopWindow.getContext(), WelcomeActivity.class);
				shortcutIntent.setAction("android.intent.action.MAIN");
				shortcutIntent.addCategory("android.intent.category.LAUNCHER");
				GlobalUtil.createShortCut(vPopWindow.getContext(), shortcutIntent);
				Toast.makeText(vPopWindow.getContext(), "快捷方式创建成功", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(vPopWindow.getContext(), "快捷方式创建出错", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(vPopWindow.getContext(), "该快捷方式已存在", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	 /**   
     * 判断是否存在桌面快捷方式   
     */    
    public static boolean hasInstallShortcut(Context context, String iconName) {    
        boolean hasInstall = false;    
        String AUTHORITY = "com.android.launcher.settings";    
        int systemversion = Build.VERSION.SDK_INT;    
        Log.i("Build.VERSION.SDK==========>", ""+systemversion);    
        // Chooses the launcher settings provider by API level: below 8 it uses the first
        // authority, and from 8 up it uses launcher2. For example, API 19 queries the launcher2
        // favorites table.
        if(systemversion >= 8){    
            AUTHORITY = "com.android.launcher2.settings";    
        }   
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");    
        // Only the title column is fetched, matched exactly against iconName, and any returned row
        // means installed. A null cursor, as when no such provider exists, leaves the result
        // false.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[] {    
                    "title"    
                }, "title=?",     
                new String[] {    
                    iconName    
                }, null);    
        if (cursor != null && cursor.getCount() > 0) {    
            hasInstall = true;    
        }    
          
        return hasInstall;    
    }    
    /**
     * 删除桌面快捷方式
     */
    public static void delShortcut(Context context, String iconName){    
        //删除快捷方式的Action    
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");    
        //快捷方式名称    
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, iconName);   
        // The target intent names the stored activity's class, and the broadcast goes through the
        // static popup view's context, so a popup must have been constructed before this is
        // called.
        Intent intent = new Intent();
		intent.setClass(activity, activity.getClass());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        vPopWindow.getContext().sendBroadcast(shortcut);    
    }    
}
