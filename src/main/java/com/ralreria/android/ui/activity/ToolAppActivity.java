/*
 * Shows the tool apps that AppInfoProvider loads for the toolapp_info table as a grid whose last
 * cell is an add entry, and lets the user launch, remove or add apps. The list is reloaded,
 * followed by notifyDataSetChanged, in onResume, after each removal, and after AddAppListActivity
 * returns result 1 for request 1. A long press toggles isShowDelete, the shared flag that turns
 * app taps into deletions and shows delete badges. Back, or a touch outside any item, turns it
 * off.
 */
package com.ralreria.android.ui.activity;

import android.app.Activity;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ToolAppActivity extends Activity {
	private DataBaseHandler dbhelper;
	private AppInfoProvider provider;
	private List<AppInfo> list;
	private CommonGridView gv_appslist;
	private ArrayList<AppUsageDTO> toolAppSet;
	private AppManagerAdapter adapter;
	/**
	 * While true, taps on app cells delete instead of launching. The adapter reads this field
	 * directly in getView.
	 */
	private boolean isShowDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_app);
		provider = new AppInfoProvider(this);
		dbhelper = new DataBaseHandler(this);

		toolAppSet = new ArrayList<AppUsageDTO>();
		list = new ArrayList<AppInfo>();
		
		gv_appslist = (CommonGridView) findViewById(R.id.gv_appslist);
		adapter = new AppManagerAdapter();
		gv_appslist.setAdapter(adapter);

		gv_appslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In both modes the last position is the add entry, so it is never deleted.
				if (isShowDelete && position != list.size() - 1) {
					// Deletes by package name, then rebuilds list from the table rather than
					// removing one element.
					dbhelper.removeLimitedAppInfo("toolapp_info", list.get(position).getPackageName());
					list = provider.getCommonToolApps(ToolAppActivity.this, toolAppSet, "toolapp_info");
					adapter.notifyDataSetChanged();
				} else {
					if (position != list.size() - 1) {
						PackageManager packageManager = getPackageManager();
						Intent intent = new Intent();
						intent = packageManager.getLaunchIntentForPackage(list.get(position).getPackageName());
						ToolAppActivity.this.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
						try {
							// Delete mode is off on this path, so onBackPressed starts the home
							// screen and finishes this activity before the chosen app is started.
							// Any exception while starting the app is caught and shown as a toast.
							ToolAppActivity.this.onBackPressed();
							startActivity(intent);
							
							MobclickAgent.onEvent(ToolAppActivity.this, "toolstart");
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "这个应用可能有问题，无法启动", Toast.LENGTH_SHORT).show();
							e.printStackTrace();

						}
					} else {
						Intent intent = new Intent(ToolAppActivity.this, AddAppListActivity.class);
						Bundle value = new Bundle();
						value.putString("addtool", "addtool");

						// toolSize is list.size() as a string, or "0" when the list is null or
						// empty. Request code 1 is matched in onActivityResult.
						if (list != null && list.size() > 0) {
							value.putString("toolSize", list.size() + "");
						} else {
							value.putString("toolSize", "0");
						}
						intent.putExtras(value);
						ToolAppActivity.this.overridePendingTransition(R.anim.slide_down_out_fast,R.anim.slide_up_in_fast);
						startActivityForResult(intent, 1);
					}
				}
			}
		});

		gv_appslist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Each long press, on any cell including the add entry, flips delete mode.
				// Returning true keeps a click from following the long press.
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

		gv_appslist.setOnTouchInvalidPositionListener(new CommonGridView.OnTouchInvalidPositionListener() {

			@Override
			public boolean onTouchInvalidPosition(int arg0) {
				// A touch on a point of the grid with no item leaves delete mode.
				isShowDelete = false;
				adapter.setIsShowDelete(isShowDelete);
				return false;
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, passing toolAppSet to the provider each time, so the grid
		// matches the table after returning from elsewhere.
		list = provider.getCommonToolApps(this, toolAppSet, "toolapp_info");
		adapter.notifyDataSetChanged();

	}
	@Override
	public void onBackPressed() {
		
		// The first back press only leaves delete mode; the next one starts the home screen and
		// finishes this activity.
		if (isShowDelete) {
			isShowDelete = false;
			adapter.setIsShowDelete(isShowDelete);
			adapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 1 with result code 1 reloads the grid; any other result leaves the list as
		// it is.
		if (requestCode == 1 && resultCode == 1) {
			list = provider.getCommonToolApps(this, toolAppSet, "toolapp_info");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads list and isShowDelete from the activity on every call, so replacing list and calling
	 * notifyDataSetChanged is enough to refresh the grid.
	 */
	class AppManagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only triggers a redraw; getView reads the activity's own isShowDelete field.
		 */
		public void setIsShowDelete(boolean isShowDelete) {
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppInfo appInfo = list.get(position);
			Holder holder = null;
			View view = null;
			// Inflates a cell once and caches its views in a Holder set as the view's tag;
			// recycled cells reuse that Holder.
			if (convertView == null) {
				holder = new Holder();
				view = View.inflate(ToolAppActivity.this, R.layout.gridview_appslist_item, null);
				holder.iv_app_icon = (ImageView) view.findViewById(R.id.iv_app_icon);
				holder.iv_del_icon = (ImageView) view.findViewById(R.id.iv_del_icon);
				holder.tv_app_name = (TextView) view.findViewById(R.id.tv_app_name);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}

			// The final position always shows the add icon and label without a delete badge,
			// whatever its AppInfo holds. Other positions show their app's icon and name, with a
			// badge only in delete mode.
			if (position != list.size() - 1) {
				holder.iv_app_icon.setImageDrawable(appInfo.getIcon());
				if (holder.iv_del_icon != null) {
					holder.iv_del_icon.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
				}
				holder.tv_app_name.setText(appInfo.getAppName());
			} else if (position == list.size() - 1) {
				// 最后一项为“添加”入口
				holder.iv_app_icon.setImageDrawable(getResources().getDrawable(R.drawable.addapp));
				if (holder.iv_del_icon != null) {
					holder.iv_del_icon.setVisibility(View.GONE);
				}
				holder.tv_app_name.setText("添加");
			}

			return view;
		}

	}

	private class Holder {
		ImageView iv_app_icon;
		ImageView iv_del_icon;
		TextView tv_app_name;
	}
}
