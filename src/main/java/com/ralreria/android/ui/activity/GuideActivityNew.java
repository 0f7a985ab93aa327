/*
 * Runs a first-launch tag picker with two pages of six floating labels, from which the user
 * chooses up to five, each pick adding 20 to a round progress bar. Installed packages are listed
 * in the background and sent to the server, whose reply fills the label texts and the channel
 * lists; a failed or short reply falls back to the built-in contents and local channels. Clicking
 * the bar while it is not full, or flinging sideways, swaps the visible page; finishing tops the
 * picks up to seven channels and writes picked and unpicked channels through ChannelManage. A
 * user-registration request runs alongside and stores the returned id and profile in preferences.
 */
package com.ralreria.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.liqu.market.model.UserState;
import android.liqu.market.util.ApkUtil;
import android.liqucn.CoreConstants;
import android.liqucn.market.model.ChannelItem;
import android.liqucn.market.model.ChannelManage;
import android.liqucn.market.model.GuessCategory;
import android.liqucn.util.LQLog;
import android.liqucn.util.PreferenceManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreria.android.Configs;
import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.view.FloatView;
import com.ralreria.android.ui.view.FloatViewHelper;
import com.ralreria.android.ui.view.RoundProgressBarWidthNumber;
import com.ralreria.android.util.GlobalUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 新手引导页
 */
@SuppressLint("NewApi")
public class GuideActivityNew extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {
	/**
	 * Shows the pick progress; when it reaches its max, a click saves the channels instead of
	 * switching page.
	 */
	RoundProgressBarWidthNumber progressBar;
	RelativeLayout relativeLayout;
	private TextView textView;
	/**
	 * Page-one labels use colors[0..5]; page-two labels use colors[6..11], so a page-two label at
	 * index i uses colors[i + 6].
	 */
	FloatView floatView1[] = new FloatView[6];
	FloatView floatView2[] = new FloatView[6];
	ImageView imageViews[] = new ImageView[2];
	/**
	 * Filled with twelve colors in onCreate, one per label across both pages.
	 */
	private int colors[] = null;
	// 每一面的floatView第一次取得的内容
	// FIXME:此处到服务器获取推荐标签
	String[][] contents = { { "杀毒", "来电归属地", "宠物", "时钟", "交友", "枪战" },
			{ "3D", "Gameloft", "彩票", "查农历", "隐私保护", "飞机" } };
	// 第一页的 第二页的flag
	boolean[] flag1 = { false, false, false, false, false, false };
	/**
	 * flag1[i] and flag2[i] are true while the label at index i on that page is filled as
	 * selected; changeData clears and recomputes them for the page it brings in.
	 */
	boolean[] flag2 = { false, false, false, false, false, false };
	// 当前显示的是哪一页？first true = page1 false = page2
	boolean isOpen = true;
	// 引导页View滑动计数
	int count = 0;
	// 已经选择标签的个数
	int selectedNum = 0;
	// progressBar的默认进度
	int defaultProgress = 0;

	// 已选频道（标签）
	List<String> selectedTags = new ArrayList<String>();
	// 已选频道
	List<ChannelItem> selectedChanal = new ArrayList<ChannelItem>();

	// TODO:未选频道的添加方式
	// 未选频道全部,有研究全部频道或者首先获取未选频道
	List<ChannelItem> unselectedChanal = new ArrayList<ChannelItem>();

	// 因为返回的GuessTags的个数不一定为12 所以定义一个待选频道
	List<ChannelItem> waitSelectedChanl = new ArrayList<ChannelItem>();
	// 本地预置Chanl list
	List<ChannelItem> bendiChanal = new ArrayList<ChannelItem>();

	/**
	 * Replaced by the parsed server reply; when mGuessTags is null, addTags takes channels from
	 * unselectedChanal instead.
	 */
	private GuessCategory categoryList = new GuessCategory();

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	}

	public static void launch(Context context) {
		GlobalUtil.startActivity(context, GuideActivityNew.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Must be built before either request returns, because both callbacks index into this
		// array when styling page one.
		colors = new int[] { getResources().getColor(R.color.guide1),
				getResources().getColor(R.color.guide2),
				getResources().getColor(R.color.guide3),
				getResources().getColor(R.color.guide4),
				getResources().getColor(R.color.guide5),
				getResources().getColor(R.color.guide6),
				getResources().getColor(R.color.guide7),
				getResources().getColor(R.color.guide8),
				getResources().getColor(R.color.guide9),
				getResources().getColor(R.color.guide10),
				getResources().getColor(R.color.guide11),
				getResources().getColor(R.color.guide12) };
		relativeLayout = (RelativeLayout) this
				.findViewById(R.id.relative_guide);
		floatView1[0] = (FloatView) this.findViewById(R.id.float1);
		floatView1[1] = (FloatView) this.findViewById(R.id.float2);
		floatView1[2] = (FloatView) this.findViewById(R.id.float3);
		floatView1[3] = (FloatView) this.findViewById(R.id.float4);
		floatView1[4] = (FloatView) this.findViewById(R.id.float5);
		floatView1[5] = (FloatView) this.findViewById(R.id.float6);
		floatView2[0] = (FloatView) this.findViewById(R.id.float7);
		floatView2[1] = (FloatView) this.findViewById(R.id.float8);
		floatView2[2] = (FloatView) this.findViewById(R.id.float9);
		floatView2[3] = (FloatView) this.findViewById(R.id.float10);
		floatView2[4] = (FloatView) this.findViewById(R.id.float11);
		floatView2[5] = (FloatView) this.findViewById(R.id.float12);
		imageViews[0] = (ImageView) this.findViewById(R.id.imageView_tag1);
		imageViews[1] = (ImageView) this.findViewById(R.id.imageView_tag2);
		textView = (TextView) this.findViewById(R.id.textView_start);
		textView.setOnClickListener(this);
		progressBar = (RoundProgressBarWidthNumber) this
				.findViewById(R.id.progress);
		// The bar starts at 0, and setProgress moves it in steps of 20 from defaultProgress.
		progressBar.setProgress(defaultProgress);
		progressBar.setOnClickListener(this);
		// Both requests report to mOnCacheListener, which tells them apart by request id.
		setupGuesslikeData();
		setgetUserIdData();
		// Created before any touch can arrive; onTouchEvent and dispatchTouchEvent call it without
		// a null check.
		detector = new GestureDetector(this);
		// 设置浮动效果初始化
		for (int i = 0; i < floatView2.length; i++) {
			if (FloatViewHelper.getAndroidOSVersion() >= 11) {
				FloatViewHelper.getInstance(this)
						.bubbleFloatHigh(floatView2[i], 5000, 8, -1).start();
			} else {
				FloatViewHelper.getInstance(this)
						.bubbleFloatLow(floatView2[i], 5000, 8, -1).start();
			}
			floatView2[i].setOnClickListener(this);
			floatView2[i].setVisibility(View.INVISIBLE);
		}
	}

	// 本地预置
	public void setBendiChanal() {
		bendiChanal.add(new ChannelItem("1", "杀毒", 2, 0, "rj"));
		bendiChanal.add(new ChannelItem("4", "来电归属地", 3, 0, "rj"));
		bendiChanal.add(new ChannelItem("8", "宠物", 4, 0, "rj"));
		bendiChanal.add(new ChannelItem("17", "时钟", 5, 0, "rj"));
		bendiChanal.add(new ChannelItem("39", "交友", 6, 0, "rj"));
		bendiChanal.add(new ChannelItem("53", "枪战", 7, 0, "rj"));
		bendiChanal.add(new ChannelItem("54", "3D", 8, 0, "rj"));
		bendiChanal.add(new ChannelItem("57", "Gameloft", 9, 0, "rj"));     
		bendiChanal.add(new ChannelItem("61", "彩票", 10, 0, "rj"));
		bendiChanal.add(new ChannelItem("82", "查农历", 11, 0, "rj"));
		bendiChanal.add(new ChannelItem("87", "隐私保护", 12, 0, "rj"));
		bendiChanal.add(new ChannelItem("145", "飞机", 13, 0, "rj"));
	}

	/** 向服务器请求标签数据 */
	protected void setupGuesslikeData() {
		// The package scan runs off the main thread; onPostExecute registers the request back on
		// the main thread with the collected package names.
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				return getInstalledAppPackageList(GuideActivityNew.this);
			}

			@Override
			protected void onPostExecute(List<String> result) {
				RequestInfo requestInfo = ApiRequest
						.getSuggestLikeRequest(result);
				LQLog.logE(requestInfo.mUri);
				CacheManager.getInstance(GuideActivityNew.this).register(
						REQUEST_ID_GUESS_LIKE, requestInfo, mOnCacheListener);
			}
		}.execute();
	}

	/**
	 * Registers the user-registration request; its result is handled in the REQUEST_ID_ADD_USER
	 * branches of mOnCacheListener.
	 */
	private void setgetUserIdData() {
		
		RequestInfo requestInfo = ApiRequest
				.getAddUserRequest(GuideActivityNew.this);

		// FIXME：如果接口有问题是否也要添加缓存
		CacheManager.getInstance(this).register(REQUEST_ID_ADD_USER,
				requestInfo, mOnCacheListener);
	}
	

	// 向服务器请求数据
	private static final int REQUEST_ID_GUESS_LIKE = 1;
	private static final int REQUEST_ID_ADD_USER = 2;
	/**
	 * Handles both requests. A guess-tag reply with at least twelve usable tags drives page one
	 * and the channel lists; otherwise control passes to the fallback in onCacheFailed.
	 */
	private OnCacheListener mOnCacheListener = new OnCacheListener() {
		@Override
		public void onCacheSuccess(int requestId, RequestInfo requestInfo,
				Object response) {
			if (requestId == REQUEST_ID_GUESS_LIKE) {

				categoryList = ApiResponse.getGuessTags((String) response);

				// 此处添加服务器返回数据
				if (categoryList != null) {

					if (categoryList.mGuessTags != null) {
						// With fewer than twelve guess tags, back tags are appended one at a time.
						// For example, 9 guess tags and 5 back tags reach 12 after three appends,
						// which fills the pages once; the last two are still appended, giving 14.
						if (categoryList.mGuessTags.size() < 12) {

							for (int k = 0; categoryList.mBackTags != null && k < categoryList.mBackTags.size(); k++) {
								categoryList.mGuessTags
										.add(categoryList.mBackTags.get(k));
								if (categoryList.mGuessTags.size() == 12) {

									// Row 0 of contents takes guess tags 0 to 5 and row 1 takes
									// tags 6 to 11.
									for (int h = 0; h < 2; h++) {
										for (int j = 0; j < 6; j++) {
											if (h == 0) {
												contents[h][j] = categoryList.mGuessTags.get(j).name;
											} else {
												contents[h][j] = categoryList.mGuessTags.get(j + 6).name;
											}

										}
									}
									for (int i = 0; i < floatView1.length; i++) {
										floatView1[i].setTextColor(colors[i]);

										floatView1[i].setText(contents[0][i]);

										if (FloatViewHelper.getAndroidOSVersion() >= 11) {
											FloatViewHelper.getInstance(GuideActivityNew.this).bubbleFloatHigh(floatView1[i], 5000, 8, -1).start();
										} else {
											FloatViewHelper.getInstance(GuideActivityNew.this).bubbleFloatLow(floatView1[i], 5000, 8, -1).start();
										}
										floatView1[i].setOnClickListener(GuideActivityNew.this);
									}
								}
							}
							// Still fewer than 12 tags: the local fallback fills the pages and channels.
							if (categoryList.mGuessTags.size() < 12) {
								// Clearing mGuessTags makes addTags use its fallback branch. The
								// early return skips the server list filling below, so
								// onCacheFailed supplies the local channels instead.
								categoryList.mGuessTags = null;
								onCacheFailed(requestId, requestInfo, null);
								return;
							}

						} else {

							// Twelve or more tags: only the first twelve become label texts,
							// though every guess tag is still added to unselectedChanal below.
							for (int h = 0; h < 2; h++) {
								for (int j = 0; j < 6; j++) {
									if (h == 0) {
										contents[h][j] = categoryList.mGuessTags
												.get(j).name;
									} else {
										contents[h][j] = categoryList.mGuessTags
												.get(j + 6).name;
									}

								}
							}

							for (int i = 0; i < floatView1.length; i++) {
								floatView1[i].setTextColor(colors[i]);

								floatView1[i].setText(contents[0][i]);

								if (FloatViewHelper.getAndroidOSVersion() >= 11) {
									FloatViewHelper.getInstance(GuideActivityNew.this)
											.bubbleFloatHigh(floatView1[i],
													5000, 8, -1).start();
								} else {
									FloatViewHelper.getInstance(GuideActivityNew.this)
											.bubbleFloatLow(floatView1[i],
													5000, 8, -1).start();
								}
								floatView1[i].setOnClickListener(GuideActivityNew.this);
							}
						}
					}

					// Every guess tag starts as unselected; back tags are added too unless
					// contains finds them already there, as with back tags appended during a
					// top-up.
					if (categoryList.mGuessTags != null) {
						unselectedChanal.addAll(categoryList.mGuessTags);
					}
					if (categoryList.mBackTags != null) {
						for (ChannelItem item : categoryList.mBackTags) {
							if (categoryList.mGuessTags == null || !categoryList.mGuessTags.contains(item)) {
								unselectedChanal.add(item);
							}
						}
						// The full back-tag list is the filler pool that addChanaldata draws from
						// when fewer than seven channels are picked.
						waitSelectedChanl.addAll(categoryList.mBackTags);
					}
				}

			}

			else if (requestId == REQUEST_ID_ADD_USER) {
				//用户注册 
				UserState states = ApiResponse.getUserId((String) response);
				// Only a non-null reply whose message equals "success" and that carries data is
				// stored; the same data value goes under both user_temp_id and user_id.
				if (states != null) {

					if (states.mMsg.equals("success")) {
						if (states.mData != null) {
							PreferenceManager
									.getInstance(GuideActivityNew.this)
									.putSharedString("user_temp_id",
											states.mData);
							PreferenceManager
							.getInstance(GuideActivityNew.this)
							.putSharedString(
									"user_id",
									states.mData);
							PreferenceManager
							.getInstance(GuideActivityNew.this)
							.putSharedString(
									"user_name",
									states.mUser_name);
							PreferenceManager
							.getInstance(GuideActivityNew.this)
							.putSharedString(
									"head_url",
									states.mIcon);

						}
					} 
				}

				// Cleared after the registration reply whatever its content, and again in
				// onCacheFailed, so both outcomes leave it empty.
				CoreConstants.POSTIP = "";
			}
		}

		@Override
		public void onCacheFailed(int requestId, RequestInfo requestInfo,
				CacheException error) {
			// Fallback for a failed or short guess-tag reply: page one shows contents[0], which
			// still holds the built-in texts on this path, and the local channels become both the
			// unselected list and the filler pool.
			if (requestId == REQUEST_ID_GUESS_LIKE) {
				// 无网络服务器取不到值的时候默认加上本地预置
				for (int i = 0; i < floatView1.length; i++) {
					floatView1[i].setTextColor(colors[i]);

					floatView1[i].setText(contents[0][i]);

					if (FloatViewHelper.getAndroidOSVersion() >= 11) {
						FloatViewHelper.getInstance(GuideActivityNew.this)
								.bubbleFloatHigh(floatView1[i], 5000, 8, -1)
								.start();
					} else {
						FloatViewHelper.getInstance(GuideActivityNew.this)
								.bubbleFloatLow(floatView1[i], 5000, 8, -1)
								.start();
					}
					floatView1[i].setOnClickListener(GuideActivityNew.this);
				}
				setBendiChanal();
				// unselectedChanal and waitSelectedChanl receive the same twelve ChannelItem
				// objects here.
				unselectedChanal.addAll(bendiChanal);
				waitSelectedChanl.addAll(bendiChanal);
			}else if(requestId == REQUEST_ID_ADD_USER){
				CoreConstants.POSTIP = "";
			}
		}
	};
	GestureDetector detector = null;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views reach the detector here; its result becomes this
		// method's return value.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event is also fed to the detector before normal dispatch, so a fling that starts
		// on a label still switches pages while the label keeps getting its clicks.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.progress:
			// 3.0以上，而且处于动画移动状态不能点击
			if (FloatViewHelper.isMove) {// 判断是否处于动画状态
			} else {
				// 防止频繁点击
				progressBar.setClickable(false);
				progressBar.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressBar.setClickable(true);
					}
				}, 500);
				// At max, five picks have been made (5 × 20 = 100); below it, the click switches
				// to the other page.
				if (progressBar.getProgress() == progressBar.getMax()) {
					// Must run before the saves so selectedChanal is topped up to seven and those
					// extra channels are out of unselectedChanal.
					addChanaldata();
					if (isOpen) {
						// Starts the finishing animation on whichever page isOpen marks as
						// visible. deleteAllChannel runs first so the saved user and other
						// channels replace any stored ones rather than adding to them.
						FloatViewHelper.getInstance(this).start(floatView1,
								progressBar);

						ChannelManage.getManage(
								MarketApplication
										.getInstance().getSQLHelper())
								.deleteAllChannel();
						ChannelManage.getManage(
								MarketApplication
										.getInstance().getSQLHelper())
								.saveUserChannel(selectedChanal);
						ChannelManage.getManage(
								MarketApplication
										.getInstance().getSQLHelper())
								.saveOtherChannel(unselectedChanal);
					} else {
						FloatViewHelper.getInstance(this).start(floatView2,
								progressBar);
						ChannelManage.getManage(
								MarketApplication
										.getInstance().getSQLHelper())
								.deleteAllChannel();
						ChannelManage.getManage(
								MarketApplication
										.getInstance().getSQLHelper())
								.saveUserChannel(selectedChanal);
						ChannelManage.getManage(
								MarketApplication
										.getInstance().getSQLHelper())
								.saveOtherChannel(unselectedChanal);
					}
					// The picks stay the home channels: MainActivity no longer replaces them.
					PreferenceManager.getInstance(this).putSharedBoolean("reset_homepage_tag", false);

				} else {
					changeData(true);
				}

			}
			break;
		// Each label case follows one pattern. A selected label is deselected: its channel goes
		// back to unselected, its fill and color are reset, and progress drops by 20. Otherwise,
		// unless checkCount blocks a sixth pick, the label is selected and filled with its own
		// color as border, and progress rises by 20.
		case R.id.float2:
			if (flag1[1]) {
				deleteTags(floatView1[1].getText());
				floatView1[1].setFill(false);
				floatView1[1].setTextColor(colors[1]);
				flag1[1] = false;
				setProgress(false);
			} else {
				if (!checkCount(v)) {
					addTags(floatView1[1].getText());
					// The name is recorded even if addTags found no matching channel, because
					// changeData uses selectedTags to re-mark labels when a page is shown again.
					selectedTags.add(floatView1[1].getText());
					floatView1[1].setTextColor(Color.WHITE);
					floatView1[1].setBorderColor(colors[1]);
					floatView1[1].setFill(true);
					flag1[1] = true;
					setProgress(true);
				}
			}
			break;
		case R.id.float3:
			if (flag1[2]) {
				deleteTags(floatView1[2].getText());
				floatView1[2].setFill(false);
				floatView1[2].setTextColor(colors[2]);
				flag1[2] = false;
				setProgress(false);
			} else {
				if (!checkCount(v)) {
					addTags(floatView1[2].getText());
					selectedTags.add(floatView1[2].getText());
					floatView1[2].setTextColor(Color.WHITE);
					floatView1[2].setBorderColor(colors[2]);
					floatView1[2].setFill(true);
					flag1[2] = true;
					setProgress(true);
				}

			}
			break;
		case R.id.float6:
			if (flag1[5]) {
				deleteTags(floatView1[5].getText());
				floatView1[5].setFill(false);
				floatView1[5].setTextColor(colors[5]);
				flag1[5] = false;
				setProgress(false);
			} else {
				if (!checkCount(v)) {
					addTags(floatView1[5].getText());
					selectedTags.add(floatView1[5].getText());
					floatView1[5].setTextColor(Color.WHITE);
					floatView1[5].setBorderColor(colors[5]);
					floatView1[5].setFill(true);
					flag1[5] = true;
					setProgress(true);
				}

			}

			break;
		case R.id.float5:
			if (flag1[4]) {
				deleteTags(floatView1[4].getText());
				floatView1[4].setFill(false);
				floatView1[4].setTextColor(colors[4]);
				flag1[4] = false;
				setProgress(false);
			} else {
				if (!checkCount(v)) {
					addTags(floatView1[4].getText());
					selectedTags.add(floatView1[4].getText());
					floatView1[4].setTextColor(Color.WHITE);
					floatView1[4].setBorderColor(colors[4]);
					floatView1[4].setFill(true);
					flag1[4] = true;
					setProgress(true);
				}

			}

			break;
		case R.id.float4:
			if (flag1[3]) {
				deleteTags(floatView1[3].getText());
				floatView1[3].setFill(false);
				floatView1[3].setTextColor(colors[3]);
				flag1[3] = false;
				setProgress(false);
			} else {
				if (!checkCount(v)) {
					addTags(floatView1[3].getText());
					selectedTags.add(floatView1[3].getText());
					floatView1[3].setTextColor(Color.WHITE);
					floatView1[3].setBorderColor(colors[3]);
					floatView1[3].setFill(true);
					flag1[3] = true;
					setProgress(true);
				}

			}

			break;
		// Page-two cases use colors[index + 6], matching the offset used in changeData.
		case R.id.float9:
			if (flag2[2]) {
				deleteTags(floatView2[2].getText());
				floatView2[2].setFill(false);
				floatView2[2].setTextColor(colors[8]);
				flag2[2] = false;
				setProgress(false);
			} else {
				if (!checkCount(v)) {
					addTags(floatView2[2].getText());
					selectedTags.add(floatView2[2].getText());
					floatView2[2].setTextColor(Color.WHITE);
					floatView2[2].setBorderColor(colors[8]);
					floatView2[2].setFill(true);
					flag2[2] = true;
					setProgress(true);
				}

			}

			break;
		case R.id.float10:
			if (flag2[3]) {
				deleteTags(floatView2[3].getText());
				floatView2[3].setFill(false);
				floatView2[3].setTextColor(colors[9]);
				flag2[3] = false;
				setProgress(false);
			} else {
				if (!checkCount(v)) {
					addTags(floatView2[3].getText());
					selectedTags.add(floatView2[3].getText());
					floatView2[3].setTextColor(Color.WHITE);
					floatView2[3].setBorderColor(colors[9]);
					floatView2[3].setFill(true);
					flag2[3] = true;
					setProgress(true);
				}

			}

			break;
		case R.id.float11:
			if (flag2[4]) {
				deleteTags(floatView2[4].getText());
				floatView2[4].setFill(false);
				floatView2[4].setTextColor(colors[10]);
				flag2[4] = false;
				setProgress(false);
			} else {
				if (!checkCount(v)) {
					addTags(floatView2[4].getText());
					selectedTags.add(floatView2[4].getText());
					floatView2[4].setTextColor(Color.WHITE);
					floatView2[4].setBorderColor(colors[10]);
					floatView2[4].setFill(true);
					flag2[4] = true;
					setProgress(true);
				}
			}
			break;
		case R.id.float1:
			if (flag1[0]) {
				deleteTags(floatView1[0].getText());
				floatView1[0].setFill(false);
				floatView1[0].setTextColor(colors[0]);
				flag1[0] = false;
				setProgress(false);
			} else {

				if (!checkCount(v)) {
					addTags(floatView1[0].getText());
					selectedTags.add(floatView1[0].getText());
					floatView1[0].setTextColor(Color.WHITE);
					floatView1[0].setBorderColor(colors[0]);
					floatView1[0].setFill(true);
					flag1[0] = true;
					setProgress(true);
				}
			}
			break;

		case R.id.float12:
			if (flag2[5]) {
				deleteTags(floatView2[5].getText());
				floatView2[5].setFill(false);
				floatView2[5].setTextColor(colors[11]);
				flag2[5] = false;
				setProgress(false);
			} else {

				if (!checkCount(v)) {
					addTags(floatView2[5].getText());
					selectedTags.add(floatView2[5].getText());
					floatView2[5].setTextColor(Color.WHITE);
					floatView2[5].setBorderColor(colors[11]);
					floatView2[5].setFill(true);
					flag2[5] = true;
					setProgress(true);
				}

			}
			break;

		case R.id.float7:
			if (flag2[0]) {
				deleteTags(floatView2[0].getText());
				floatView2[0].setFill(false);
				floatView2[0].setTextColor(colors[6]);
				flag2[0] = false;
				setProgress(false);
			} else {

				if (!checkCount(v)) {
					addTags(floatView2[0].getText());
					selectedTags.add(floatView2[0].getText());
					floatView2[0].setTextColor(Color.WHITE);
					floatView2[0].setBorderColor(colors[6]);
					floatView2[0].setFill(true);
					flag2[0] = true;
					setProgress(true);
				}

			}
			break;
		case R.id.float8:
			if (flag2[1]) {
				deleteTags(floatView2[1].getText());
				floatView2[1].setFill(false);
				floatView2[1].setTextColor(colors[7]);
				flag2[1] = false;
				setProgress(false);
			} else {
				if (!checkCount(v)) {
					addTags(floatView2[1].getText());
					selectedTags.add(floatView2[1].getText());
					floatView2[1].setTextColor(Color.WHITE);
					floatView2[1].setBorderColor(colors[7]);
					floatView2[1].setFill(true);
					flag2[1] = true;
					setProgress(true);
				}
			}
			break;
		// Starts without requiring full progress; it returns without saving while any page-one
		// label has no text. addChanaldata then fills the selection up to seven.
		case R.id.textView_start:
			// 3.0以上，而且处于动画移动状态不能点击
			if (FloatViewHelper.isMove) {// 判断是否处于动画状态

			} else {
				for (int i = 0; i < floatView1.length; i++) {
					if (floatView1[i].getText() == null) {
						return;
					}
				}
				addChanaldata();
				if (isOpen) {
					FloatViewHelper.getInstance(this)
							.start(floatView1, progressBar);
					// 点击后将已选频道加入频道管理
					ChannelManage.getManage(
							MarketApplication
									.getInstance().getSQLHelper())
							.deleteAllChannel();
					ChannelManage.getManage(
							MarketApplication
									.getInstance().getSQLHelper())
							.saveUserChannel(selectedChanal);
					ChannelManage.getManage(
							MarketApplication
									.getInstance().getSQLHelper())
							.saveOtherChannel(unselectedChanal);

				} else {
					FloatViewHelper.getInstance(this).start(floatView2,
							progressBar);
					ChannelManage.getManage(
							MarketApplication
									.getInstance().getSQLHelper())
							.deleteAllChannel();
					ChannelManage.getManage(
							MarketApplication
									.getInstance().getSQLHelper())
							.saveUserChannel(selectedChanal);
					ChannelManage.getManage(
							MarketApplication
									.getInstance().getSQLHelper())
							.saveOtherChannel(unselectedChanal);

				}
				PreferenceManager.getInstance(this).putSharedBoolean("reset_homepage_tag", false);

			}
			break;

		}

	}

	// 因为无法保证服务器返回的是12个数据，所以需要进行类似的下面的这步操作，前七个作为已选频道，后5个作为未选频道
	private void addChanaldata() {
		// 还要考虑后面网络情况异常的情况，将已选频道list已经add完成。
		int size = selectedChanal.size();
		// size is captured before appending, so i - size counts from 0 through the pool as i runs
		// from the current selection size up to 6.
		if (selectedChanal.size() < 7) {

			for (int i = 0; i < selectedChanal.size(); i++) {
				Iterator<ChannelItem> iterator = waitSelectedChanl.iterator();
				while (iterator.hasNext()) {
					ChannelItem channelItem = iterator.next();
					if (channelItem.name.equals(selectedChanal.get(i).getName())) {
						iterator.remove();
					}
				}
			}
			for (int i = selectedChanal.size(); i < 7; i++) {
				// Entries are only read while the pool still has an entry at i - size; with a short
				// pool the selection stays under seven.
				if (waitSelectedChanl.size() > i - size) {
					selectedChanal.add(waitSelectedChanl.get(i - size));
				}
			}
			for (int i = 0; i < selectedChanal.size(); i++) {
				Iterator<ChannelItem> iterator = unselectedChanal.iterator();
				while (iterator.hasNext()) {
					ChannelItem channelItem = iterator.next();
					if (channelItem.name.equals(selectedChanal.get(i).getName())) {
						iterator.remove();
					}
				}
			}

		}
	}

	/**
	 * Fills the hidden page with the next row of contents and swaps it in. count is incremented
	 * for a forward move and decremented for a backward one, wrapping -1 to 1, and count % 2 picks
	 * the row. From count 0, either direction shows row 1 on page two; a further forward move
	 * gives count 2 and row 0 on page one.
	 */
	private void changeData(boolean iscleam) {

		// 滑动 view中数据切换 3.0版本以上
		if (iscleam) {
			count++;
		} else {
			count--;
			if (count < 0)
				count = contents.length - 1;
		}

		// The two indicator images match the two rows of contents, so the index is always 0 or 1
		// here.
		setImageTag(count % contents.length);

		if (isOpen) {
			for (int i = 0; i < floatView2.length; i++) {
				floatView2[i].setFill(false);
				flag2[i] = false;
				floatView2[i].setTextColor(colors[i + 6]);
				// 设置点击时的边框颜色为颜色数组中对应的颜色
				floatView2[i].setText(contents[count % contents.length][i]);
				// Labels whose text was picked earlier are filled again so a pick survives page
				// swaps; all other flags on this page were reset just above.
				if (selectedTags.contains(floatView2[i].getText())) {
					floatView2[i].setTextColor(Color.WHITE);
					floatView2[i].setBorderColor(colors[i + 6]);
					floatView2[i].setFill(true);
					flag2[i] = true;
				}

			}
			// floatView1 退出，floatView2进入

			FloatViewHelper.getInstance(this).exit(floatView1);
			FloatViewHelper.getInstance(this).inCome(floatView2);

			// isOpen is flipped only after the swap animations start, so the next click or fling
			// fills the page now hidden.
			isOpen = false;
		} else {
			for (int i = 0; i < floatView1.length; i++) {
				floatView1[i].setFill(false);
				flag1[i] = false;
				floatView1[i].setTextColor(colors[i]);

				floatView1[i].setText(contents[count % contents.length][i]);
				if (selectedTags.contains(floatView1[i].getText())) {
					floatView1[i].setTextColor(Color.WHITE);
					floatView1[i].setBorderColor(colors[i]);
					floatView1[i].setFill(true);
					flag1[i] = true;
				}
			}

			// floatView2 退出，floatView1进入
			FloatViewHelper.getInstance(this).exit(floatView2);
			FloatViewHelper.getInstance(this).inCome(floatView1);

			isOpen = true;

		}

	}

	/** 将所选取消时，进行数据的删除 */
	public void deleteTags(String name) {
		Iterator<String> iterator = selectedTags.iterator();
		Iterator<ChannelItem> iteratorChannel = selectedChanal.iterator();
		while (iterator.hasNext()) {
			String target = iterator.next();
			if (target.equals(name)) {
				iterator.remove();
				while (iteratorChannel.hasNext()) {
					ChannelItem channelItem = iteratorChannel.next();
					if (name.equals(channelItem.name)) {
						iteratorChannel.remove();
						unselectedChanal.add(channelItem);
					}
				}

			}
		}

	}

	/** 将所选加入其中，进行数据的加入 
	 * @param str */
	public void addTags(String str) {
		if (categoryList != null) {
			if (categoryList.mGuessTags != null) {
				Iterator<ChannelItem> iterator = categoryList.mGuessTags
						.iterator();
				Iterator<ChannelItem> iteratorChannel = unselectedChanal
						.iterator();
				while (iterator.hasNext()) {
					ChannelItem target = iterator.next();
					if (target.name.equals(str)) {
						selectedChanal.add(target);
					}
				}
				while (iteratorChannel.hasNext()) {
					ChannelItem channelItem = iteratorChannel.next();
					if (channelItem.name.equals(str)) {
						iteratorChannel.remove();
					}
				}
			} else {
				Iterator<ChannelItem> iteratorUnChannel = unselectedChanal
						.iterator();
				while (iteratorUnChannel.hasNext()) {
					ChannelItem channelItem = iteratorUnChannel.next();
					if (channelItem.name.equals(str)) {
						iteratorUnChannel.remove();
						selectedChanal.add(channelItem);
					}
				}
			}
		}
	}

	/** 标签浮动效果 */
	public void setStartAnimation(View label) {
		if (label != null) {
			ObjectAnimator floatAnimatorInY = ObjectAnimator.ofFloat(label,
					"alpha", 1, 0, 1);// 浮动
			floatAnimatorInY.setDuration(5000);
			floatAnimatorInY.setInterpolator(new LinearInterpolator());
			floatAnimatorInY.setRepeatCount(ValueAnimator.INFINITE);
			floatAnimatorInY.start();
		}
	}

	/**
	 * Moves selectedNum by one and progress by 20, clamped to 0..100, and animates the bar from
	 * the old value to the new one over 500 ms. defaultProgress stores the target right away so a
	 * second change made during the animation starts from the right value; for example, 80 plus a
	 * pick gives 100.
	 */
	private void setProgress(boolean isAdd) {
		int progress = 0;
		// 根据属性动画写进度条进度变化
		if (isAdd) {
			selectedNum++;
			progress = defaultProgress + 20;
			if (progress >= 100) {
				progress = 100;
			}
			ObjectAnimator animator = ObjectAnimator.ofInt(progressBar,
					"progress", defaultProgress, progress);
			animator.setDuration(500);
			animator.setInterpolator(new LinearInterpolator());
			animator.setRepeatCount(0);
			animator.start();
			defaultProgress = progress;
		} else {
			selectedNum--;
			progress = defaultProgress - 20;
			if (progress <= 0) {
				progress = 0;
			}
			ObjectAnimator animator = ObjectAnimator.ofInt(progressBar,
					"progress", defaultProgress, progress);
			animator.setDuration(500);
			animator.setInterpolator(new LinearInterpolator());
			animator.setRepeatCount(0);
			animator.start();
			defaultProgress = progress;
		}
		// The label reads as a start prompt only when the bar reaches its max, and as a next-batch
		// prompt otherwise.
		if (progress == progressBar.getMax()) {
			progressBar.setText("开始体验");
		} else {
			progressBar.setText("换一批");
		}
	}

	/**
	 * Runs before a pick is counted, so selectedNum at 5 blocks a sixth. The blocked label shows
	 * the limit message for 600 ms and then gets its own text back.
	 */
	public boolean checkCount(final View v) {
		if (selectedNum >= 5) {
			// 最多可以选择5个，临时替换标签文字作提示
			final FloatView textView2 = (FloatView) v;
			final String text = textView2.getText();
			textView2.setText("最多选5个");
			textView2.postDelayed(new Runnable() {
				@Override
				public void run() {
					textView2.setText(text);
				}
			}, 600);

			return true;
		} else
			return false;
	}

	/**
	 * Resets both indicator images, then marks index i as focused; i must be 0 or 1.
	 */
	private void setImageTag(int i) {
		for (int j = 0; j < imageViews.length; j++) {
			imageViews[j].setImageResource(R.drawable.ic_screenshot_normal);
		}
		imageViews[i].setImageResource(R.drawable.ic_screenshot_focused);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Only flings longer than 300 px horizontally switch pages, and both directions go through
	 * changeData. For example, a start x of 600 and an end x of 200 counts as forward. Shorter
	 * flings return false; flings during an animation return true without acting.
	 */
	@Override
	public boolean onFling(MotionEvent start, MotionEvent end,
			float velocityX, float velocityY) {
		boolean flag = true;
		if (FloatViewHelper.isMove) {// 判断是否处于动画状态
		} else {
			if (start.getX() - end.getX() > 300) {
				changeData(true);
			}
			else if (start.getX() - end.getX() < -300) {
				// TODO:判断已选标签是否大于第一步要求的标签，否的话提示最少选择5个
				changeData(false);
			} else {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public RelativeLayout getLayout() {
		return relativeLayout;
	}

	/**
	 * Lists installed non-system packages whose names do not start with any prefix from the
	 * Configs filter list. Any exception ends the scan early and returns the names collected so
	 * far, possibly none.
	 */
	public List<String> getInstalledAppPackageList(Context context) {
		List<String> pkgList = new ArrayList<String>();
		try {
			PackageManager packageManager = context.getPackageManager();
			List<ApplicationInfo> packageList = packageManager
					.getInstalledApplications(0);

			List<String> filterList = Configs.getInstance(
					getApplicationContext()).getFilterList();

			if (packageList != null) {
				for (ApplicationInfo info : packageList) {
					// 系统程序不作为标签提交给服务器
					if (ApkUtil.isSystemApp(info)) {
						continue;
					}
					boolean filtered = false;
					for (String filterPgk : filterList) {
						if (info.packageName.startsWith(filterPgk)) {
							filtered = true;
							break;
						}
					}

					if (filtered) {
						continue;
					}

					pkgList.add(info.packageName);
				}
			}
		} catch (Exception e) {
		}
		return pkgList;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking pairs onPageStart here with onPageEnd in onPause, using the
		// activity's simple class name as the page name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
}
