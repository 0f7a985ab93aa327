/*
 * Lists the installed apps sorted by the pinyin of their names, with a side index bar, and returns
 * the tapped app to the calling screen. setupViews connects the adapter, index bar and click
 * handler and shows the loading state. setupData loads and sorts the apps on a background thread,
 * then fills the list on the main thread. A tap puts the app's name, package name and PNG icon
 * bytes into a result Intent with AddQuestionActivity.ADDAPPRESULTCODE and finishes the screen.
 */
package com.ralreria.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.App;
import android.liqu.market.util.ApkUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.ralreria.android.R;
import com.ralreria.android.ui.adapter.ContactAdapter;
import com.ralreria.android.ui.view.EnhanceListView;
import com.ralreria.android.ui.view.SideBar;
import com.ralreria.android.util.PingYinUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description:提出问题的应用列表界面
 */
@SuppressLint("DefaultLocale")
public class PublishActivity extends BaseListActivity {

	/**
	 * 应用列表对应的适配器
	 */
	private ContactAdapter contactAdapter;
	/**
	 * The same list view returned by getListView, shared by the adapter and the index bar.
	 */
	private EnhanceListView contacts_list;

	/**
	 * 侧边索引
	 */
	private SideBar indexbar;

	/**
	 * 存放应用列表
	 */
	private List<App> apps = new ArrayList<App>();

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 始终隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_publish);

		getActivityHelper().setTitleBarBackButton();
		getActivityHelper().setTitleBarTitle("添加应用");
		setupViews();
		setupData();
	}

	@Override
	protected void setupData() {
		super.setupData();
		new AsyncTask<Void, Void, List<App>>() {// 后台处理获取本机应用

					@Override
					protected List<App> doInBackground(Void... params) {
						List<App> applist = ApkUtil.getInstalledAppList(
								PublishActivity.this, false, true, false);

						if (applist != null && applist.size() > 0) {
							// Names are compared by their uppercased pinyin, so an app whose
							// pinyin starts with "B" sorts before one starting with "Z". Any
							// exception leaves the result at 0, and the pair then counts as equal.
							Collections.sort(applist, new Comparator<App>() {

								@Override
								public int compare(App a1, App a2) {
									int result = 0;
									try {
										result = PingYinUtil
												.getPingYin(a1.mName.trim())
												.toUpperCase()
												.compareTo(
														PingYinUtil
																.getPingYin(a2.mName
																		.trim())
																.toUpperCase());
									} catch (Exception e) {

									}
									return result;
								}
							});
						}

						return applist;
					}

					@Override
					protected void onPostExecute(List<App> result) {
						// 如果由第三方应用，则更新ListView

						if (result != null && result.size() != 0) {
							changeLoadingViewState(true);
							indexbar.setVisibility(View.VISIBLE);
							apps.addAll(result);
							contactAdapter.setContacts(result);
							contactAdapter.notifyDataSetChanged();
							getListView().performLoadFinish();
						}
					}

				}.execute();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		indexbar = (SideBar) findViewById(R.id.indexbar);
		contactAdapter = new ContactAdapter(this, apps);
		contacts_list = getListView();
		contacts_list.setAdapter(contactAdapter);
		indexbar.setListView(contacts_list);
		// Hidden until the background load has produced apps to index.
		indexbar.setVisibility(View.GONE);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent data = new Intent(PublishActivity.this,
								AddQuestionActivity.class);

						// Returns name, package and PNG icon bytes to the caller.
						data.putExtra("appname", apps.get(position).mName);
						data.putExtra("packagename",
								apps.get(position).mPackageName);
						data.putExtra("appicon",
								Bitmap2Bytes(drawableToBitmap(apps
										.get(position).mIconDrawable)));
						// The caller tells this result apart by ADDAPPRESULTCODE.
						setResult(AddQuestionActivity.ADDAPPRESULTCODE, data);
						finish();
					}
				});

		changeLoadingViewState(false);
	}

	/**
	 * Renders the drawable at its intrinsic size, using ARGB_8888 unless it reports itself opaque,
	 * in which case RGB_565 is used.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE
						? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
