package com.ralreria.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreria.android.R;
import com.ralreria.android.database.DataBaseHandler;
import com.ralreria.android.ui.adapter.AppInfoProvider;
import com.ralreria.android.ui.base.AppInfo;
import com.ralreria.android.ui.base.AppUsageDTO;
import com.ralreria.android.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AddAppListActivity extends Activity {

	Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	private ListView lv_appslist;
	private RelativeLayout rl_add_app;
	private ImageView return_icon;
	private Button btn_ok;
	private AddAppListAdapter adapter;
	private List<HashMap<String, Object>> listData;// ListView的显示数据内容
	private AppInfoProvider provider;
	private List<AppInfo> list;
	private DataBaseHandler dbhelper;
	private String getToolPager;
	private String getCommonPager;
	private int addedSize = 0;
	private ArrayList<AppUsageDTO> appSet = new ArrayList<AppUsageDTO>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPageAttribute();// 设置页面属性
		setContentView(R.layout.activity_add_app_list);

		provider = new AppInfoProvider(AddAppListActivity.this);
		dbhelper = new DataBaseHandler(AddAppListActivity.this);

		Bundle bundle = getIntent().getExtras();
		// getExtras() must not be null. If neither "addtool" nor "addcommon" is present, list
		// stays null and initRadioButton throws.
		if (bundle.getString("addtool") != null) {
			/* 添加工具 */
			getToolPager = getIntent().getStringExtra("addtool");
			// toolSize and commonSize are sent as strings, and parseInt throws on null or
			// non-numeric values.
			addedSize = Integer.parseInt(getIntent().getStringExtra("toolSize"));
			appSet = dbhelper.getLimitedAppUsageDtl("toolapp_info", "app_name");
			list = provider.addCommonToolAppsList(AddAppListActivity.this, appSet, "toolapp_info");
		}else if(bundle.getString("addcommon") != null){
			/* 添加常用*/
			getCommonPager = getIntent().getStringExtra("addcommon");
			addedSize = Integer.parseInt(getIntent().getStringExtra("commonSize"));
			appSet = dbhelper.getLimitedAppUsageDtl("commonapp_info", "app_name");
			list = provider.addCommonToolAppsList(AddAppListActivity.this, appSet, "commonapp_info");
		}

		lv_appslist = (ListView) findViewById(R.id.lv_apps);
		rl_add_app = (RelativeLayout) findViewById(R.id.rl_add_app);
		return_icon = (ImageView) findViewById(R.id.return_icon);
		return_icon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent returnDesk = new Intent(AddAppListActivity.this, DeskActivity.class);
				startActivity(returnDesk);
				finish();
			}

		});

		WallpaperManager wpm = WallpaperManager.getInstance(this);// 背景与桌面背景保持一致
		// This cast assumes the wallpaper is a BitmapDrawable.
		BitmapDrawable wpd = (BitmapDrawable) wpm.getDrawable();
		Bitmap map = wpd.getBitmap();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		int ceil = map.getWidth();
		int inHeight = map.getHeight();

		Bitmap newbmp = null;
		// The wallpaper is cropped from its top-left corner to at most the screen size, because
		// createBitmap cannot exceed the source bounds.
		if(metric.widthPixels<=ceil){
			ceil = metric.widthPixels;
		}
		if(metric.heightPixels<=inHeight){
			inHeight = metric.heightPixels;
		}
		newbmp = Bitmap.createBitmap(map, 0, 0, ceil, inHeight);
		@SuppressWarnings("deprecation")
		Drawable draw = new BitmapDrawable(newbmp);
		rl_add_app.setBackgroundDrawable(draw);

		// isCheckMap must be filled before the adapter is set, because getView reads it.
		initRadioButton();
		listData = getData();
		adapter = new AddAppListAdapter();
		lv_appslist.setAdapter(adapter);

		lv_appslist.setOnScrollListener(new AbsListView.OnScrollListener(){

			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				Log.e("scrollState", scrollState+"");

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});


		btn_ok = (Button) findViewById(R.id.btn_ok);
		//点击整个ListView的Item，实现选中和取消选中
		lv_appslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RadioButton temp = (RadioButton) view.findViewById(R.id.rb_addapp_item);
				if (temp.isChecked()) {
					temp.setChecked(false);
					adapter.notifyDataSetChanged();
				} else {
					temp.setChecked(true);
					adapter.notifyDataSetChanged();
				}
			}
		});


		/*点击确定按钮  返回到桌面页面*/
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = getIntent();  // 获取返回的Intent
				int selected = 0;
				if(isCheckMap != null && isCheckMap.size() > 0){  // 勾选的数目
					// Keys 0..size-1 all exist because initRadioButton fills them. After that,
					// unchecking only stores false, so get(i) is never null.
					for (int i = 0; i < isCheckMap.size(); i++) {
						if(isCheckMap.get(i)){
							selected++;
						}
					}
				}

				// The check allows up to 16 in total, while the message says 15. For example, 10
				// added plus 6 selected equals 16 and is accepted.
				if(addedSize+selected>16){
					Toast.makeText(AddAppListActivity.this, "最多只可添加15个哦", Toast.LENGTH_SHORT).show();
				}else{

					if(isCheckMap != null && isCheckMap.size() > 0){
						for (int i = 0; i < isCheckMap.size(); i++) {
							if(i < list.size() && i <= isCheckMap.size() && isCheckMap.get(i) != null && isCheckMap.get(i)){
								if("addtool".equals(getToolPager)){
									dbhelper.insertLimitedAppInfo("toolapp_info", list.get(i).getPackageName());
								}
								if("addcommon".equals(getCommonPager)){
									dbhelper.insertLimitedAppInfo("commonapp_info", list.get(i).getPackageName());
									// Stores the count minus one under "commons". This runs once
									// per selected app, always with the same value.
									Utils.getInstance(AddAppListActivity.this).save("commons", addedSize+selected-1);
								}
							}
						}
					}

					Bundle mBundle = new Bundle();
					mBundle.putString("addlist", "addlist");
					data.putExtras(mBundle);
					if("addtool".equals(getToolPager)){
						// The result code tells the caller which list changed: 1 means tools and 0
						// means common.
						setResult(1, data);
					}else if("addcommon".equals(getCommonPager)){
						setResult(0, data);
					}
					getToolPager = "";
					getCommonPager = "";
					Toast.makeText(AddAppListActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
				}
				Intent returnDesk = new Intent(AddAppListActivity.this, DeskActivity.class);
				startActivity(returnDesk);
				finish();
			}
		});
	}

	/*定义一个类来存放显示条目中、包含的控件*/
	private class Holder{
		ImageView iv_app_icon;
		TextView tv_app_name;
		RadioButton rb_addapp_item;
	}

	@SuppressLint("NewApi")
	private void setPageAttribute() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setAttributes(params);
	}

	class AddAppListAdapter extends BaseAdapter{
		@Override
		public int getCount() {//返回要显示在ListView列表当中的长度
			return list.size();
		}

		@Override
		public Object getItem(int position) {//获得适配器当中的数据集合当中的数据
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {//返回item的id，即其位置
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			AppInfo app = list.get(position);
			Holder holder = null;
			/* 判断view是否为null */
			if(view == null){
				holder = new Holder();
				/* 得到listview的条目布局 */
				view = View.inflate(AddAppListActivity.this, R.layout.listview_app_item, null);
				/* 获得条目中的控件*/
				holder.iv_app_icon = (ImageView) view.findViewById(R.id.iv_app_icon);
				holder.tv_app_name = (TextView) view.findViewById(R.id.tv_app_name);
				holder.rb_addapp_item = (RadioButton) view.findViewById(R.id.rb_addapp_item);
				view.setTag(holder);
			}else{
				holder = (Holder) view.getTag();//利用tag进行优化
			}

			holder.iv_app_icon.setImageDrawable(app.getIcon());
			holder.tv_app_name.setText(app.getAppName());
			//把每个item单选按钮对应的boolean型变量绑定到listData上面
			holder.rb_addapp_item.setTag(listData.get(position).get("radioid").toString());
			//先判断，当前item对应的boolean型变量是不是在Map当中，如果在则表示对应的单选按钮设置为true
			if (isCheckMap != null && isCheckMap.containsKey(position)) {
				holder.rb_addapp_item.setChecked(isCheckMap.get(position));
			} else {
				holder.rb_addapp_item.setChecked(false);
			}

			final Holder holders = holder;
			holder.rb_addapp_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int selectId = Integer.parseInt(buttonView.getTag().toString());

					if(isChecked){
						isCheckMap.put(selectId,isChecked);
					}else{
						// Unchecking stores false rather than removing the key, which keeps the
						// size equal to list.size() for the loops in btn_ok.
						isCheckMap.remove(selectId);
						holders.rb_addapp_item.setChecked(false);
						isCheckMap.put(selectId,isChecked);
					}
				}
			});
			return view;
		}
	}

	private void initRadioButton() {
		//遍历list的长度，将每个ListView项初始化为未勾选
		for (int i = 0; i < list.size(); i++) {
			isCheckMap.put(i, false);
		}
	}

	//初始化数据
	private List<HashMap<String, Object>> getData() {
		//数据集合
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		//按list的长度，为每个item记录其radioid
		for (int i = 0; i < this.list.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("radioid", i);
			list.add(map);
		}
		return list;
	}

}
