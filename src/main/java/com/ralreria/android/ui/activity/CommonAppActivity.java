/*
 * Shows a grid of the user's common apps loaded by AppInfoProvider from the "commonapp_info"
 * table, and the grid treats whatever item is last in the list as an add tile. A tap on an app
 * launches it, or removes it when delete mode is on; a tap on the add tile opens
 * AddAppListActivity. A long press toggles delete mode, and a touch on an empty spot or a back
 * press leaves it. The list is reloaded in onResume and when the add screen returns, and the
 * adapter reads the activity's list and isShowDelete fields directly.
 */
package com.ralreria.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreria.android.R;
import com.ralreria.android.database.DataBaseHandler;
import com.ralreria.android.ui.adapter.AppInfoProvider;
import com.ralreria.android.ui.base.AppInfo;
import com.ralreria.android.ui.base.AppUsageDTO;
import com.ralreria.android.ui.view.CommonGridView;
import com.ralreria.android.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 常用工具 */
public class CommonAppActivity extends Activity  {

	private DataBaseHandler dbhelper;
	private Context mContext;
	/**
	 * Replaced, not edited, on each reload; its last position is drawn as the add tile.
	 */
	private List<AppInfo> list;
	private CommonGridView gv_appslist;
	private AppInfoProvider provider;
	private AppManagerAdapter adapter;
	/**
	 * Read by the adapter's getView to show or hide each app's delete badge.
	 */
	private boolean isShowDelete = false;
	/**
	 * Passed to every getCommonToolApps call.
	 */
	private ArrayList<AppUsageDTO> commonAppSet;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_app);
		commonAppSet = new ArrayList<AppUsageDTO>();
		dbhelper = new DataBaseHandler(this);
		provider = new AppInfoProvider(mContext);
		list = new ArrayList<AppInfo>();
		gv_appslist = (CommonGridView) findViewById(R.id.gv_appslist);
		adapter = new AppManagerAdapter();
		gv_appslist.setAdapter(adapter);
		gv_appslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (isShowDelete) {
					// With four items, positions 0 to 2 are apps and 3 is the add tile.
					if (position != (list.size() - 1)) {
					// 删除
					dbhelper.removeLimitedAppInfo("commonapp_info", list.get(position).getPackageName());
					list.remove(position);
					list=provider.getCommonToolApps(CommonAppActivity.this,commonAppSet,"commonapp_info");
					Utils.getInstance(CommonAppActivity.this).save("commons", list.size());
					adapter.notifyDataSetChanged();
					} else{
						//添加
						Bundle bundle = new Bundle();
						Intent intent = new Intent(CommonAppActivity.this,AddAppListActivity.class);
						// Tells AddAppListActivity it was opened for common apps and how many
						// items the list holds as a string; the count includes the add tile.
						bundle.putString("addcommon", "addcommon");
						if (list != null && list.size() > 0) {
							bundle.putString("commonSize",list.size()+"");
						} else {
							bundle.putString("commonSize","0");
						}
						intent.putExtras(bundle);
						// Request code 0 is the one onActivityResult checks.
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.slide_down_out_fast, R.anim.slide_up_in_fast);
						}
					} else {
						if (position != (list.size() - 1)) {
						// 一键启动
						PackageManager packageManager = getPackageManager();
						Intent intent = new Intent();
						intent = packageManager.getLaunchIntentForPackage(list.get(position).getPackageName());
						overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
							try{
								// Delete mode is off in this branch, so onBackPressed goes to the
								// home screen and finishes this activity before the app is
								// launched; any exception from the launch is caught and shown as a
								// toast.
								onBackPressed();
								startActivity(intent);
								//友盟统计
								MobclickAgent.onEvent(CommonAppActivity.this, "commonstart");
							}catch (Exception e) {
								Toast.makeText(getApplicationContext(), "这个应用可能有问题，无法启动", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}else {
							//添加
							Bundle bundle = new Bundle();
							Intent intent = new Intent(CommonAppActivity.this,AddAppListActivity.class);
							bundle.putString("addcommon", "addcommon");
							if (list != null && list.size() > 0) {
								bundle.putString("commonSize",list.size()+"");
							} else {
								bundle.putString("commonSize","0");
							}
							intent.putExtras(bundle);
							startActivityForResult(intent, 0);
							overridePendingTransition(R.anim.slide_down_out_fast, R.anim.slide_up_in_fast);
						}
					}
				}
			});
		//长按
		gv_appslist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Returning true consumes the long press so no click follows it.
				if (isShowDelete) {
					isShowDelete = false;
				} else {
					isShowDelete = true;
				}
				adapter.setIsShowDelete(isShowDelete);
				adapter.notifyDataSetChanged();
				return true;
			}
		});	
		//触摸事件
		gv_appslist.setOnTouchInvalidPositionListener(new CommonGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int arg0) {
				// Returning false leaves the touch unconsumed for the grid.
				isShowDelete=false;
				adapter.setIsShowDelete(isShowDelete);
				return false;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reloads only for request 0 with result code 0, the value of RESULT_CANCELED.
		if (requestCode==0&&resultCode==0) {
			list = provider.getCommonToolApps(CommonAppActivity.this,
					commonAppSet, "commonapp_info");
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume so changes made elsewhere appear.
		list = provider.getCommonToolApps(this, commonAppSet,"commonapp_info");
		adapter.notifyDataSetChanged();
	}

	class AppManagerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count includes the add tile.
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Only refreshes; getView reads the activity's isShowDelete field, so callers set that
		 * field first.
		 */
		public void setIsShowDelete(boolean isShowDelete) {
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			final AppInfo appInfo = list.get(position);
			View view = null;
			// A recycled row reuses the holder stored in its tag instead of looking up its views
			// again.
			if (convertView == null) {
				holder = new Holder();
				view = View.inflate(CommonAppActivity.this,
						R.layout.gridview_appslist_item, null);
				holder.iv_app_icon = (ImageView) view.findViewById(R.id.iv_app_icon);
				holder.iv_del_icon = (ImageView) view.findViewById(R.id.iv_del_icon);
				holder.tv_app_name = (TextView) view.findViewById(R.id.tv_app_name);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}
			// The last position shows the add icon and the "添加" label with the delete badge
			// hidden; its AppInfo is not used.
			if(position==list.size()-1){
				
				if (position == list.size() - 1) {
					holder.iv_app_icon.setImageDrawable(getResources().getDrawable(R.drawable.addapp));
					if (holder.iv_del_icon != null) {
						holder.iv_del_icon.setVisibility(View.GONE);
					}
					holder.tv_app_name.setText("添加");
				}
			}else{
				holder.iv_app_icon.setImageDrawable(appInfo.getIcon());
				if (holder.iv_del_icon != null) {
					// The badge shows only in delete mode.
					holder.iv_del_icon.setVisibility(isShowDelete ? View.VISIBLE: View.GONE);
				}
				holder.tv_app_name.setText(appInfo.getAppName());
			}
			return view;
		}
	}

	// 优化viewholder
	private class Holder {
		ImageView iv_app_icon, iv_del_icon;
		TextView tv_app_name;
	}

	@Override
	public void onBackPressed() {
		// The first back press only leaves delete mode; the next opens the home screen and
		// finishes this activity instead of returning to the previous screen.
		if(isShowDelete){
			isShowDelete=false;
			adapter.setIsShowDelete(isShowDelete);
			adapter.notifyDataSetChanged();
		}else{
			Intent mIntent = new Intent(Intent.ACTION_MAIN);
			mIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(mIntent);
			finish();
		}
	}
	
	
}
