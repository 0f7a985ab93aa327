/*
 * Hosts a three-tab home screen whose background is the top-left crop of the system wallpaper,
 * with a circular entrance icon that opens MainActivity and a search box that opens
 * SearchWindowPage. onCreate sets everything up in order: the views, a one-time seeding of two app
 * tables, the tabs, the fling threshold and gesture detector, and the Home-key receiver, and then
 * it starts LatestAppService. Horizontal flings anywhere on the screen move between tabs with
 * wrap-around, because dispatchTouchEvent feeds every touch to the detector before the views see
 * it. Pressing Home finishes the activity through a broadcast receiver that onDestroy unregisters.
 */
package com.ralreria.android.ui.activity;

import android.app.TabActivity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.ralreria.android.R;
import com.ralreria.android.database.DataBaseHandler;
import com.ralreria.android.service.LatestAppService;
import com.ralreria.android.ui.view.CircleImageView;
import com.ralreria.android.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class DeskActivity extends TabActivity {
	private TabHost tabHost;
	private DataBaseHandler dbhelper;
	private int tabCount = 0;
	private int flaggingWidth;
	private int currentTabID;
	private GestureDetector gestureDetector;
	private RelativeLayout rl_appslist;
	private EditText et_search_input;
	private CircleImageView ci_entrance_icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, because window features must be
		// set before content is installed.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_desk);
		rl_appslist = (RelativeLayout) findViewById(R.id.rl_appslist);
		WallpaperManager mwpm = WallpaperManager.getInstance(DeskActivity.this);
		// The cast requires the wallpaper drawable to be a BitmapDrawable.
		BitmapDrawable d = (BitmapDrawable) mwpm.getDrawable();
		Bitmap bm = d.getBitmap();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Crops from the wallpaper's top-left corner to at most the screen size in each direction.
		// A 1080x1920 screen over a 2160x1920 wallpaper keeps the left 1080x1920, and a wallpaper
		// smaller than the screen is used whole.
		Bitmap b = Bitmap
				.createBitmap(bm, 0, 0, metrics.widthPixels <= bm.getWidth() ? metrics.widthPixels : bm.getWidth(),
						metrics.heightPixels <= bm.getHeight() ? metrics.heightPixels : bm.getHeight());
		BitmapDrawable drawable = new BitmapDrawable(b);
		rl_appslist.setBackgroundDrawable(drawable);

		ci_entrance_icon = (CircleImageView) findViewById(R.id.ci_entrance_icon);
		ci_entrance_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DeskActivity.this, MainActivity.class);
				intent.putExtra("deskstart", true);
				startActivity(intent);
			}
		});

		et_search_input = (EditText) findViewById(R.id.et_search_input);
		setEditAction(et_search_input);

		dbhelper = new DataBaseHandler(this);
		// Seeds commonapp_info and toolapp_info only on first run. The flag is saved after both
		// calls, so if either call throws, seeding runs again on the next launch.
		if (!Utils.getInstance(this).getBoolean("init_common_tool_db", false)) {
			dbhelper.InitLimitedAppInfo("commonapp_info");
			dbhelper.InitLimitedAppInfo("toolapp_info");
			Utils.getInstance(this).save("init_common_tool_db", true);
		}

		tabHost = getTabHost();
		// Each tab hosts a whole activity started from an Intent, with the same string as tag and
		// label. The call order fixes the indices 0 to 2 that the fling wrap-around cycles
		// through.
		initWidget("常用应用", CommonAppActivity.class);
		initWidget("最近使用", LatestAppActivity.class);
		initWidget("工具应用", ToolAppActivity.class);
		tabHost.setCurrentTab(0);

		// 获取tab标签数量
		tabCount = tabHost.getTabWidget().getChildCount();

		// 简单获取了手机屏幕的宽度，若要实现tab差值效果，可以再确定一下一些常量值，根据路径gesture的dx的来生成flaggingWidth
		flaggingWidth = metrics.widthPixels / 5;

		// 手势
		gestureDetector = new GestureDetector(new TabHostTouch());

		// 注册广播接收者
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// 按下Home键
		registerReceiver(homeReceiver, homeFilter);

		// Called on every creation of this activity; repeated startService calls reach the one
		// running service instance rather than creating another.
		startService(new Intent(DeskActivity.this, LatestAppService.class));
		
		MobclickAgent.onEvent(this, "frequentlyused");

	}

	/**
	 * A tap on the box opens the search page instead of taking input here. SearchWindowPage's
	 * return icon plays this slide pair in reverse.
	 */
	private void setEditAction(EditText editView2) {
		editView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DeskActivity.this, SearchWindowPage.class);
				startActivity(intent);
				DeskActivity.this.overridePendingTransition(R.anim.slide_down_out_fast, R.anim.slide_up_in_fast);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports a handled fling, the event is rewritten to ACTION_CANCEL
		// before normal dispatch. The tab views then get a cancel instead of the original event
		// and do not treat the swipe as a click.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 左右滑动切换tab
	 */
	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
		/**
		 * flaggingWidth is a fifth of the screen width, for example 216 px on a 1080 px screen. A
		 * tab switches only when horizontal travel exceeds vertical travel and is at least that
		 * far. e1.getX() - e2.getX() is negative when the finger moves right, which selects the
		 * previous tab. With three tabs, previous from 0 wraps to 2 and next from 2 wraps to 0. It
		 * returns true only when a tab changed, which is what makes dispatchTouchEvent cancel the
		 * event.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// 横向位移大于纵向位移，则视为左右滑动
			if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
				if (e1.getX() - e2.getX() <= -flaggingWidth || e1.getX() - e2.getX() >= flaggingWidth) {
					// 上一页
					if (e1.getX() - e2.getX() <= -flaggingWidth) {
						currentTabID = (tabHost.getCurrentTab() - 1);
						if (currentTabID < 0) {
							currentTabID = tabCount - 1;
						}
						tabHost.setCurrentTab(currentTabID);
						// Every switch, in either direction, resets the search box hint to the
						// same text.
						et_search_input.setHint("搜索软件、游戏");
						
					} else if (e1.getX() - e2.getX() >= flaggingWidth) {// 下一页
						currentTabID = (tabHost.getCurrentTab() + 1);
						if (currentTabID > tabCount - 1) {
							currentTabID = 0;
						}
						tabHost.setCurrentTab(currentTabID);
						et_search_input.setHint("搜索软件、游戏");
					}

					return true;
				}
			}
			return false;
		}
	}

	/**
	 * true adds FLAG_FULLSCREEN and clears the force-not-fullscreen flag. false adds
	 * force-not-fullscreen without clearing FLAG_FULLSCREEN, so both flags stay set if fullscreen
	 * was on before.
	 */
	public void setFullScreen(boolean p) {
		if (p) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	/**
	 * Adds one tab whose content is the activity class kls, which the TabHost starts through the
	 * Intent.
	 */
	private void initWidget(String tag, Class kls) {
		Intent intent = new Intent().setClass(this, kls);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(intent));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// An unregister failure is logged and not rethrown, so onDestroy still returns normally.
		if (homeReceiver != null) {
			try {
				unregisterReceiver(homeReceiver);
			} catch (Exception e) {
				Log.e("TT", "unregisterReceiver homeReceiver failure :" + e.getCause());
			}
		}
	}

	/**
	 * Reacts only to ACTION_CLOSE_SYSTEM_DIALOGS whose reason extra equals homekey, by finishing
	 * the activity. A null or different reason is ignored.
	 */
	private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
		final String SYS_KEY = "reason";
		final String SYS_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYS_KEY);
				if (reason != null) {
					if (reason.equals(SYS_HOME_KEY)) {
						// 按下Home键时关闭页面
						DeskActivity.this.finish();
					}
				}
			}
		}
	};
}
