/*
 * Hosts the market's main screen: four bottom tabs that swap fragments, plus background work
 * started once from onCreate. Each network job is registered with CacheManager under its own
 * request id, and the single mOnCacheListener routes each answer by that id. Results are stored in
 * preferences, the database or Helper's static fields, or broadcast locally to mReceiver, which
 * updates the badge and fragments. Timestamps in preferences limit the client-update check, the
 * tag download and the update notification to once per 24 hours. A client update found earlier is
 * shown again from the stored values without a request. Another job, started only when the
 * package's HIGHDOWNLOAD metadata is "h01", scans browser download folders for a recent file and
 * opens that app's detail page.
 */
package com.ralreria.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.liqu.market.model.App;
import android.liqu.market.model.AppListWrapper;
import android.liqu.market.model.IItem;
import android.liqu.market.model.IgnoreUpdate;
import android.liqu.market.model.Patch;
import android.liqu.market.model.Update;
import android.liqu.market.util.ApkUtil;
import android.liqucn.market.model.ChannelItem;
import android.liqucn.market.model.GuessCategory;
import android.liqucn.util.LQLog;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.StringUtil;
import android.liqucn.util.codec.MD5;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreria.android.Configs;
import com.ralreria.android.MarketApplication;
import com.ralreria.android.MarketConstants;
import com.ralreria.android.R;
import com.ralreria.android.Settings;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.database.SQLHelper;
import com.ralreria.android.download.DownloadManager;
import com.ralreria.android.listener.PermissionRequest;
import com.ralreria.android.listener.ThemeChange;
import com.ralreria.android.manager.MyActivityManager;
import com.ralreria.android.provider.PackageInfos;
import com.ralreria.android.ui.fragment.FindAppFragment;
import com.ralreria.android.ui.fragment.GamesFragment;
import com.ralreria.android.ui.fragment.HomePageFragment;
import com.ralreria.android.ui.fragment.MyManagerFragment;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.UpdatePopwindow;
import com.ralreria.android.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements
        View.OnClickListener, ThemeChange, PermissionRequest {
    /**
     * The request ids below are keys shared by registration and mOnCacheListener; each must stay
     * distinct, since the listener picks its branch only by id.
     */
    private static final int PERMISSION_REQUESTCODE = 2;
    public static final int VIEW_TYPE_APP = 1;
    private static final int REQUEST_ID_UPDATE_COUNT = 1;
    private static final int REQUEST_ID_PATCH_LIST = 2;
    private static final int REQUEST_ID_CLIENT_UPDATE = 3;
    private static final int REQUEST_ID_HIGHDOWN = 6;
    private static final int REQUEST_ID_GUESS_LIKE = 888;
    private static final int REQUEST_ID_ALL_TAG = 1000;

    /**
     * Time of the last back press that showed the exit toast; 0 means no such press yet.
     */
    private long lastBackPressedTime;
    /**
     * Both lists are rebuilt on each non-empty update-count answer and then published through
     * Helper.updateList and Helper.ignoreList.
     */
    private List<IItem> mUpdateList;
    private List<IItem> mIgnoreList;
    /**
     * Kept so setupHighDownload starts no second scan while one is still alive.
     */
    private HighDownloadThread mHighDownloadThread;
    private UpdatePopwindow updatePopwindow = null;
    private Update updateInfo;

    public ImageView homeport;
    public static View mScreen;
    public static int unReadNum;
    private HomePageFragment homePageFragment;
    private GamesFragment gamesFragment;
    private FindAppFragment appFragment;
    private MyManagerFragment myFragment;
    private FragmentManager fragmentManager;
    private Fragment showFg;
    private RadioButton mTabCareful, mTabGames, mTabFindApp, mTabMy;
    /**
     * Holds the delayed update notification so a confirmed back-press exit can cancel it before it
     * fires.
     */
    private Timer timer;
    /**
     * Set from the launch intent; when true, one back press exits with no confirmation.
     */
    private boolean deskstart = false;
    /**
     * Delay in milliseconds between checks of whether the main layout has a size, used by both
     * popup runnables.
     */
    private int detchTime = 5;
    private Handler mHandler;
    List<ChannelItem> selectedChanal = new ArrayList<ChannelItem>();
    List<ChannelItem> unselectedChanal = new ArrayList<ChannelItem>();
    List<ChannelItem> waitSelectedChanl = new ArrayList<ChannelItem>();
    /**
     * Replaced by the guess-like and all-tags answers; the all-tags task also reads it on a
     * background thread.
     */
    private GuessCategory categoryList = new GuessCategory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews runs before any request is registered, because callbacks use homePageFragment
        // and the receiver uses homeport. The update-count request is registered only in an
        // AsyncTask's onPostExecute, which runs on the main thread after onCreate returns, so
        // mReceiver is registered before its broadcast can be sent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        deskstart = getIntent().getBooleanExtra("deskstart", false);
        mHandler = new Handler();
        setupViews();
        // The flag defaults to true and is cleared only after a guess-like answer is saved; a
        // failed request sets it again so the next start retries.
        if (PreferenceManager.getInstance(getApplicationContext()).getSharedBoolean("reset_homepage_tag", true)) {
            setupGuesslikeData();
        }
        if (isNeedToRequestTag()) {
            getAllTags();
        }
        setupUpdateNumData();
        setupHighDownload();
        registerIntentReceiver();
        setupClientUpdateData();
        // Starts the push wake-ups; PushReceiver sets each next one.
        Helper.schedulePostAlarm(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dropping the fragment manager's saved state keeps it from restoring old fragments;
        // setupViews builds the visible tab again from scratch.
        if (outState != null)
            outState.remove("android:support:fragments");
    }

    /*
     * 移除已添加的Fragment，并从欢迎页重新启动
     */
    @Override
    protected void protectApp() {
        // The removals are committed before WelcomeActivity starts and this activity finishes, so
        // no old tab fragment outlives the restart.
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (homePageFragment != null) transaction.remove(homePageFragment);
            if (gamesFragment != null) transaction.remove(gamesFragment);
            if (appFragment != null) transaction.remove(appFragment);
            if (myFragment != null) transaction.remove(myFragment);
            transaction.commit();
        }
        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        unregisterIntentReceiver();
        super.onDestroy();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        mTabCareful = (RadioButton) findViewById(R.id.home_tab_careful);
        mTabGames = (RadioButton) findViewById(R.id.home_tab_game);
        mTabFindApp = (RadioButton) findViewById(R.id.home_tab_findapp);
        mTabMy = (RadioButton) findViewById(R.id.home_tab_my);
        RadioButton[] tabs = new RadioButton[]{mTabCareful, mTabGames,
                mTabFindApp, mTabMy};
        // An empty StateListDrawable removes each radio button's default check mark, leaving only
        // the tab's own styling.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(this);
            tabs[i].setButtonDrawable(new StateListDrawable());
        }

        fragmentManager = getSupportFragmentManager();
        // A restart through isChange carries "nightMode", so the activity reopens on the "my" tab
        // instead of the home tab.
        if (getIntent().getBooleanExtra("nightMode", false)) {
            boolean isNew = false;
            if (myFragment == null) {
                myFragment = new MyManagerFragment();
                myFragment.setThemeChangeListener(this);
                myFragment.setPermissionListener(this);
                isNew = true;
            }
            showFragment(myFragment, 4, isNew);
            mTabMy.setChecked(true);
        } else {
            boolean isNew = false;
            if (homePageFragment == null) {
                homePageFragment = new HomePageFragment();
                isNew = true;
            }
            showFragment(homePageFragment, 1, isNew);
            mTabCareful.setChecked(true);
        }
        homeport = (ImageView) findViewById(R.id.img_home_port);
        mScreen = findViewById(R.id.view_screen);
        mScreen.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // isNew is true only when a fragment is built in this call; showFragment uses it with the
        // tag lookup to choose between add and show.
        boolean isNew = false;
        switch (view.getId()) {
            case R.id.title_back_button:
                onBackPressed();
                break;
            case R.id.view_screen:
                // first-visit cover: shown once, hidden on tap
                mScreen.setVisibility(View.GONE);
                PreferenceManager.putBoolean(this, "first_boot_screen", false);
                break;
            case R.id.home_tab_careful:
                mTabCareful.setChecked(true);
                if (homePageFragment == null) {
                    homePageFragment = new HomePageFragment();
                    isNew = true;
                }
                showFragment(homePageFragment, 1, isNew);
                MobclickAgent.onEvent(MainActivity.this, "mainRecommend");
                break;
            case R.id.home_tab_game:
                mTabGames.setChecked(true);
                if (gamesFragment == null) {
                    gamesFragment = new GamesFragment();
                    isNew = true;
                }
                showFragment(gamesFragment, 2, isNew);
                MobclickAgent.onEvent(MainActivity.this, "game");

                break;
            case R.id.home_tab_findapp:
                mTabFindApp.setChecked(true);
                if (appFragment == null) {
                    appFragment = new FindAppFragment();
                    isNew = true;
                }
                showFragment(appFragment, 3, isNew);
                MobclickAgent.onEvent(MainActivity.this, "findapp");

                break;
            case R.id.home_tab_my:
                mTabMy.setChecked(true);
                if (myFragment == null) {
                    myFragment = new MyManagerFragment();
                    myFragment.setThemeChangeListener(this);
                    myFragment.setPermissionListener(this);
                    isNew = true;
                }
                showFragment(myFragment, 4, isNew);
                MobclickAgent.onEvent(MainActivity.this, "my");

                break;
        }
    }

    /**
     * index picks the tag "TAG" + index, so each tab gets one tag. Example: the first tap on the
     * games tab creates gamesFragment with isNew true; it is neither added nor found under "TAG2",
     * so it is added with that tag while the current fragment is hidden. Later taps only hide the
     * current fragment and show this one.
     */
    private void showFragment(Fragment fragment, int index, boolean isNew) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A fragment counts as existing if it is added, if its tag is already in the manager, or
        // if the caller did not just create it; any of these shows it rather than adding a second
        // copy.
        if (fragment.isAdded() || getSupportFragmentManager().findFragmentByTag("TAG" + index) != null || !isNew) {
            if (showFg != null) {
                transaction.hide(showFg).show(fragment);
            } else {
                transaction.show(fragment);
            }
        } else {
            if (showFg != null) {
                transaction.hide(showFg).add(R.id.linear_fragment, fragment, "TAG" + index);
            } else {
                transaction.add(R.id.linear_fragment, fragment, "TAG" + index);
            }
        }
        // showFg is updated even when the commit below is skipped because the activity is
        // finishing.
        showFg = fragment;
        if (!this.isFinishing()) {
            // executePendingTransactions applies the change at once, so isAdded and the tag lookup
            // are current on the next tab tap; state loss is allowed so a commit after state
            // saving does not throw.
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    protected void setupUpdateNumData() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Building the update parameters can be slow, so it runs off the main thread; the
                // request is registered back on the main thread.
                return Helper.getUpdateParams(MainActivity.this);
            }

            @Override
            protected void onPostExecute(String param) {
                RequestInfo ri = ApiRequest.getAppUpdateListRequest(param);
                CacheManager.getInstance(MainActivity.this).register(
                        REQUEST_ID_UPDATE_COUNT, ri, mOnCacheListener);
            }
        }.execute();
    }

    private void setupHighDownload() {
        // The scan runs only when metadata HIGHDOWNLOAD is "h01" and no earlier run set
        // "highdown_finish"; both listener branches that finish the job set that flag.
        Object highDown = ApkUtil.getMetaData(this, "HIGHDOWNLOAD");
        if (highDown != null && StringUtil.equals(highDown.toString(), "h01")
                && !PreferenceManager.getInstance(this).getSharedBoolean("highdown_finish", false)) {
            if (mHighDownloadThread == null || !mHighDownloadThread.isAlive()) {
                try {
                    mHighDownloadThread = new HighDownloadThread();
                    mHighDownloadThread.start();
                } catch (Exception e) {
                    LQLog.logE(e.getMessage(), e);
                }
            }
        }
    }

    private class HighDownloadThread extends Thread {

        @Override
        public void run() {
            Configs configs = Configs.getInstance(MainActivity.this);
            List<String> pathList = configs.getBrowserDownPathList();
            if (pathList == null || pathList.isEmpty()) {
                return;
            }
            File highDownFile = null;
            for (String path : pathList) {
                File browserDownDir = new File(Environment.getExternalStorageDirectory(), path);
                if (browserDownDir.exists()) {
                    File[] files = browserDownDir.listFiles();
                    if (files == null || files.length == 0) {
                        continue;
                    }
                    for (File file : files) {
                        String name = file.getName();
                        if (!name.matches("^highdown_[A-Za-z0-9_\\.]*_[0-9]*._liqu(.)*")) {
                            continue;
                        }
                        Log.d("path", "path = " + path + "  file = " + file.getName());
                        // Keeps the most recently modified match, carried across folders, so a
                        // newer file in a later folder replaces an earlier pick.
                        if (highDownFile == null || highDownFile.lastModified() < file.lastModified()) {
                            highDownFile = file;
                        }
                    }
                    // 超过12小时的文件不再使用
                    if (highDownFile != null && (highDownFile.lastModified() + 12 * 60 * 60 * 1000) < System.currentTimeMillis()) {
                        highDownFile = null;
                    }
                }
            }

            if (highDownFile != null) {
                String name = highDownFile.getName();
                // The package name is the text between the first and second underscore. Example:
                // "highdown_com.example.app_42._liqu" gives startIndex 9 and packageName
                // "com.example.app".
                int startIndex = name.indexOf('_') + 1;
                int endIndex = name.indexOf('_', startIndex);
                String packageName = name.substring(startIndex, endIndex);
                // A file naming this market's own package ends the job for good without opening
                // any detail page.
                if (StringUtil.equals(packageName, MarketConstants.PACKAGE_NAME)) {
                    PreferenceManager.getInstance(MainActivity.this).putSharedBooleanAsyn(
                            "highdown_finish", true);
                    return;
                }

                List<String> packageNameList = new ArrayList<String>();
                packageNameList.add(packageName);
                RequestInfo ri = ApiRequest.getAppListByPackageRequest(packageNameList, null);
                CacheManager.getInstance(MainActivity.this).register(REQUEST_ID_HIGHDOWN, ri,
                        mOnCacheListener);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An "exit" extra closes the activity; otherwise the new intent replaces the stored one,
        // so later getIntent calls see its extras.
        if (intent.getBooleanExtra("exit", false)) {
            finish();
        } else {
            super.onNewIntent(intent);
            setIntent(intent);
            int homeAction = intent.getIntExtra("key_home_action", 6);
            // Action 9 runs protectApp, which clears the tab fragments and restarts from
            // WelcomeActivity; the default 6 and other values do nothing here.
            if (homeAction == 9) {
                protectApp();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (deskstart) {
            Helper.cancelUpdateNotification(this);
            finish();
            return;
        }
        // Two presses within 3000 ms exit. Example: a press at 10,000 ms shows the toast; a press
        // at 12,000 ms differs by 2,000 ms and finishes, while one at 14,000 ms differs by 4,000
        // ms and only shows the toast again.
        if (lastBackPressedTime == 0
                || System.currentTimeMillis() - lastBackPressedTime > 3000) {
            lastBackPressedTime = System.currentTimeMillis();
            GlobalUtil.shortToast(this, R.string.toast_exit_press_back_again);

        } else {
            // Cancelling the timer drops an update notification still waiting in its 30-second
            // delay.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            Helper.cancelUpdateNotification(this);
            finish();
        }

    }

    private void registerIntentReceiver() {
        // Local broadcasts stay inside the app; the registration is paired with the unregister
        // call in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("liqu.intent.action.UPDATE_NUM_CHANGE");
        filter.addAction("liqu.intent.action.APK_PACKAGE_INSTALLED");
        filter.addAction("liqu.intent.action.APK_PACKAGE_UNINSTALLED");
        filter.addAction("liqu.intent.action.change.night.model");
        filter.addAction("liqu.intent.action.install.apk.error");

        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                filter);
    }

    private void unregisterIntentReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the update-count, night-mode and install-error actions have a branch here.
            if (intent.getAction().equals(
                    "liqu.intent.action.UPDATE_NUM_CHANGE")) {
                // The count comes from Helper.sendUpdateNumChangeBroadcast; it is stored in
                // Helper.updateNum for views built later and pushed to the "my" fragment only when
                // it is attached.
                int num = intent.getIntExtra("num", 0);
                Helper.updateNum = num;
                if (myFragment != null && myFragment.isAdded()) {
                    myFragment.setUpdateNum(num);
                }
                if (num > 0) {
                    homeport.setVisibility(View.VISIBLE);
                } else {
                    homeport.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals(
                    "liqu.intent.action.change.night.model")) {
                // A night-mode change finishes this instance; isChange is the path that starts a
                // fresh one.
                finish();

            } else if (intent.getAction().equals("liqu.intent.action.install.apk.error")) {
                if (MainActivity.this != null) {
                    // Resetting both values makes the restart of the check below go to the
                    // network: the stored code -1 is below any installed code, and a check time of
                    // -1 is more than a day in the past.
                    PreferenceManager.getInstance(MainActivity.this).putSharedInt("client_update_version_code", -1);
                    PreferenceManager.getInstance(MainActivity.this).putSharedLong("client_update_checktime", -1);
                    setupClientUpdateData();
                }
            }
        }
    };

    private OnCacheListener mOnCacheListener = new OnCacheListener() {

        @Override
        public void onCacheSuccess(int requestId, RequestInfo ri, Object response) {
            // Counts updates shown to the user; apps ignored at exactly the offered version code
            // are not counted.
            int appCount = 0;

            if (requestId == REQUEST_ID_UPDATE_COUNT) {
                AppListWrapper wrapper = ApiResponse
                        .getAppList((String) response);
                if (wrapper == null || wrapper.mAppList == null) {
                    return;
                }

                if (wrapper != null && wrapper.mAppList != null
                        && wrapper.mAppList.size() > 0) {

                    Map<String, IgnoreUpdate> ignoreUpdateMap = new DatabaseHelper(
                            MainActivity.this).getIgnoreUpdateMap();
                    mUpdateList = new ArrayList<IItem>();
                    mIgnoreList = new ArrayList<IItem>();
                    StringBuffer buffer = new StringBuffer();
                    for (App app : wrapper.mAppList) {
                        // An app is put in the ignore list whenever its package has an ignore
                        // entry, whatever the version; only the count below compares version
                        // codes.
                        if (ignoreUpdateMap
                                .containsKey(app.mPackageName)) {
                            mIgnoreList.add(app);
                        } else {
                            mUpdateList.add(app);
                        }
                        IgnoreUpdate ignoreUpdate = ignoreUpdateMap
                                .get(app.mPackageName);
                        // Example: an app ignored at version 10 and now offered at 11 stays in
                        // mIgnoreList but is still counted and named.
                        if (ignoreUpdate != null
                                && ignoreUpdate.mVersionCode == app.mVersionCode) {
                            continue;
                        }
                        appCount++;
                        // Only the first two counted names go into the text. Example: counted apps
                        // A, B and C give "A、B等应用更新了" with appCount 3, and a single app A gives
                        // "A更新了".
                        if (appCount == 1) {
                            buffer.append(app.mName);

                        } else if (appCount == 2) {
                            buffer.append("、");
                            buffer.append(app.mName);
                        }

                    }

                    Helper.updateList = mUpdateList;
                    Helper.ignoreList = mIgnoreList;
                    Helper.ignoreMap = ignoreUpdateMap;
                    if (appCount > 0) {
                        if (appCount > 2) {
                            buffer.append("等应用更新了");
                        } else {
                            buffer.append("更新了");
                        }
                        // The broadcast returns to mReceiver, which sets Helper.updateNum and
                        // shows or hides the homeport badge.
                        Helper.sendUpdateNumChangeBroadcast(LocalBroadcastManager.getInstance(MainActivity.this), appCount);
                        if (Settings.getInstance(MainActivity.this)
                                .isNotificationVersionUpdate() && isNeedToNotification()) {
                            final int updateNum = appCount;
                            final String nomessage = buffer.toString();
                            timer = new Timer();
                            TimerTask timertask = new TimerTask() {

                                @Override
                                public void run() {
                                    Helper.postUpdateNotification(MainActivity.this,
                                            updateNum, nomessage);
                                }
                            };
                            // The notification is posted 30,000 ms later on the timer's own
                            // thread, unless a back-press exit cancels the timer first.
                            timer.schedule(timertask, 30000);
                            PreferenceManager.getInstance(MainActivity.this)
                                    .putSharedLongAsyn("client_notify_time", System.currentTimeMillis());

                        }
                    }

                    // Patches are requested for the whole answer list, ignored apps included.
                    requestPatchList(wrapper.mAppList);
                }
            } else if (requestId == REQUEST_ID_PATCH_LIST) {
                List<Patch> list = ApiResponse.getPatchList((String) response);
                if (list != null && list.size() > 0) {
                    try {
                        // The patches are kept both in the database and in the application object;
                        // a failure in either is logged and the answer is dropped.
                        new DatabaseHelper(MainActivity.this).addToPatach(list);
                        MarketApplication app = (MarketApplication) getApplication();

                        app.putPatch(list);
                    } catch (Exception e) {
                        LQLog.logE(e.toString(), e);
                    }
                }
            } else if (requestId == REQUEST_ID_CLIENT_UPDATE) { // 在线版本更新
                final Update update = ApiResponse
                        .getClientUpdate((String) response);
                if (update == null) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.market.example");
                    intent.setData(content_url);
                    intent.setClassName("com.android.browser",
                            "com.android.browser.BrowserActivity");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LQLog.logE(e.toString(), e);
                    }


                    return;
                }
                if (update != null
                        && update.mVersionCode > ApkUtil.getVersionCode(MainActivity.this)) {
                    PreferenceManager.getInstance(MainActivity.this).putSharedLongAsyn("client_update_checktime", System.currentTimeMillis());
                    // For a forced update, a version the user chose to ignore at exactly this code
                    // shows no popup and stores no details.
                    if (update.mForceUpdate) {
                        Map<String, IgnoreUpdate> ignoreUpdateMap = new DatabaseHelper(
                                MainActivity.this).getIgnoreUpdateMap(MarketConstants.PACKAGE_NAME);
                        IgnoreUpdate ignoreUpdate = ignoreUpdateMap.get(MarketConstants.PACKAGE_NAME);
                        if (ignoreUpdate != null && update.mVersionCode == ignoreUpdate.mVersionCode) {
                            return;
                        }
                    }
                    // Saved details let setupClientUpdateData show the same popup on a later start
                    // without asking the server, as long as the stored code stays above the
                    // installed one.
                    PreferenceManager.getInstance(MainActivity.this).putSharedInt("client_update_version_code", update.mVersionCode);
                    PreferenceManager.getInstance(MainActivity.this).putSharedString("client_update_version_name", update.mVersionName);
                    PreferenceManager.getInstance(MainActivity.this).putSharedString("client_update_message", update.mMessage);
                    PreferenceManager.getInstance(MainActivity.this).putSharedString("client_update_url", update.mDownloadUrl);
                    PreferenceManager.getInstance(MainActivity.this).putSharedBoolean("client_update_force", update.mForceUpdate);
                    final UpdatePopwindow updatePopwindow = new UpdatePopwindow(
                            MainActivity.this, update);
                    updatePopwindow.setAttribute();
                    updatePopwindow.initView();
                    // 等待布局完成后再显示更新弹窗
                    Runnable popupRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The popup needs a laid-out anchor, so the runnable polls every
                            // detchTime ms until the current activity's main view has a non-zero
                            // width and height.
                            View view = MyActivityManager.getInstance()
                                    .getCurrentActivity()
                                    .findViewById(R.id.main);
                            if (view != null && view.getWidth() > 0
                                    && view.getHeight() > 0) {
                                updatePopwindow.showAtLocation(view,
                                        Gravity.CENTER, 0, 0);
                                mHandler.removeCallbacks(this);
                            } else {
                                mHandler.postDelayed(this, detchTime);
                            }
                        }

                    };
                    mHandler.post(popupRunnable);
                }

            } else if (requestId == REQUEST_ID_HIGHDOWN) {
                // On success the detail page opens in a new task and "highdown_finish" is set, so
                // setupHighDownload starts no further scan.
                App app = ApiResponse.getAppDetail((String) response);
                if (app == null) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, AppDetailActivity.class);
                intent.putExtra("extra_id", app.mId);
                intent.putExtra("extra_title", app.mName);
                intent.putExtra("extra_view_type", VIEW_TYPE_APP);
                intent.putExtra("extra_show_go_home", true);
                intent.putExtra("extra_is_highdown", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                PreferenceManager.getInstance(MainActivity.this).putSharedBooleanAsyn(
                        "highdown_finish", true);
            } else if (requestId == REQUEST_ID_GUESS_LIKE) {
                categoryList = ApiResponse.getGuessTags((String) response);
                if (categoryList != null) {
                    // The user's channels are replaced outright, not merged, and the home fragment
                    // is told to rebuild its channel view if it exists.
                    SQLHelper.getInstance(MainActivity.this).deleteAllUserChannel();
                    SQLHelper.getInstance(MainActivity.this).saveUserChannel(categoryList.mGuessTags);
                    PreferenceManager.getInstance(getApplicationContext()).putSharedBoolean("reset_homepage_tag", false);
                    if (homePageFragment != null) {
                        homePageFragment.setChangelView();
                    }
                }
            } else if (requestId == REQUEST_ID_ALL_TAG) {
                categoryList = ApiResponse.getGuessTags((String) response);
                if (categoryList != null) {
                    // Database writes run off the main thread; both tag lists are merged into
                    // unselectedChanal, a null list being skipped, and they replace all stored
                    // channels.
                    new AsyncTask<GuessCategory, Void, Void>() {
                        @Override
                        protected Void doInBackground(GuessCategory... params) {
                            categoryList = params[0];
                            unselectedChanal.clear();
                            if (categoryList.mYXTags != null) {
                                unselectedChanal.addAll(categoryList.mYXTags);
                            }
                            if (categoryList.mRJTags != null) {
                                unselectedChanal.addAll(categoryList.mRJTags);
                            }
                            SQLHelper.getInstance(MainActivity.this).deleteAllChannel();
                            SQLHelper.getInstance(MainActivity.this).saveOtherChannel(unselectedChanal);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            //缓存保存成功
                            PreferenceManager.getInstance(MainActivity.this).putSharedLongAsyn("client_get_tag_time", System.currentTimeMillis());
                        }
                    }.execute(categoryList);
                }
            }
        }

        @Override
        public void onCacheFailed(int requestId, RequestInfo ri, CacheException e) {
            // Failures undo the gates so the next start retries: guess-like sets the reset flag
            // again, and all-tags removes its time key, making the read default -1 and the 24-hour
            // check pass.
            if (requestId == REQUEST_ID_GUESS_LIKE) {
                PreferenceManager.getInstance(MainActivity.this).putSharedBoolean("reset_homepage_tag", true);
            } else if (requestId == REQUEST_ID_ALL_TAG) {
                PreferenceManager.getInstance(MainActivity.this).removeShare("client_get_tag_time");
            } else if (requestId == REQUEST_ID_UPDATE_COUNT) {
                Log.e("REQUEST_ID_UPDATE_COUNT", "" + e.toString());

            }
        }

    };

    /**
     * 筛选本机已装应用，向服务器获取补丁信息
     *
     * @param list 可更新应用列表
     */
    private void requestPatchList(List<App> list) {
        // Builds one comma-separated entry per installed app: package, MD5 of the installed APK,
        // offered version code and installed version code, joined by "|". Example:
        // "com.a|<md5>|12|10,com.b|<md5>|5|4". Apps not installed are skipped, and an exception is
        // logged before the loop moves to the next app.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                StringBuffer patchParam = new StringBuffer();
                for (App app : list) {
                    try {
                        App installedApp = ApkUtil
                                .getInstalledApp(MainActivity.this,
                                        app.mPackageName, true, false, false);
                        if (installedApp == null) {
                            continue;
                        }
                        if (patchParam.length() > 0) {
                            patchParam.append(",");
                        }
                        patchParam.append(app.mPackageName);
                        patchParam.append("|");
                        patchParam.append(MD5.getFileMD5(new File(
                                installedApp.mFilePath)));
                        patchParam.append("|");
                        patchParam.append(app.mVersionCode);
                        patchParam.append("|");
                        patchParam.append(installedApp.mVersionCode);
                    } catch (Exception e) {
                        LQLog.logE(e.toString(), e);
                    }
                }
                return patchParam.toString();
            }

            @Override
            protected void onPostExecute(String param) {
                // With no installed app in the list the string is empty and no patch request is
                // made.
                if (param.length() > 0) {
                    RequestInfo ri = ApiRequest.getPatchListRequest(param);
                    CacheManager.getInstance(MainActivity.this).register(
                            REQUEST_ID_PATCH_LIST, ri, mOnCacheListener);
                }
            }
        }.execute();
    }

    private void setupClientUpdateData() {
        // A stored code above the installed one means an update was found earlier, so it is shown
        // again from preferences; otherwise the server is asked, at most once per 24 hours. The
        // default -1 is below any installed code.
        int updateVersionCode = PreferenceManager.getInstance(this).getSharedInt("client_update_version_code", -1);
        if (updateVersionCode > ApkUtil.getVersionCode(MainActivity.this)) {
            final int updateVersionCode_Putin = updateVersionCode;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean isForceUpdate = PreferenceManager.getInstance(MainActivity.this).getSharedBoolean("client_update_force", false);
                    Map<String, IgnoreUpdate> ignoreUpdateMap = new DatabaseHelper(
                            MainActivity.this).getIgnoreUpdateMap(MarketConstants.PACKAGE_NAME);
                    IgnoreUpdate ignoreUpdate = ignoreUpdateMap.get(MarketConstants.PACKAGE_NAME);
                    // The popup is skipped when the user ignored exactly this version, or when the
                    // client's own download is running, queued or paused.
                    if (ignoreUpdate != null && updateVersionCode_Putin == ignoreUpdate.mVersionCode) {
                        return false;
                    }
                    PackageInfos pinfo = PackageInfos.getPackageInfo(getContentResolver(), MarketConstants.PACKAGE_NAME);
                    if (pinfo != null) {
                        int downloadState = pinfo.getDownloadState(MainActivity.this);
                        if (DownloadManager.isDownloadRunning(downloadState)
                                || DownloadManager.isDownloadQueue(downloadState)
                                || DownloadManager.isDownloadPause(downloadState)) {
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean) {
                        updateInfo = new Update();
                        updateInfo.mDownloadUrl = PreferenceManager.getInstance(MainActivity.this).getSharedString("client_update_url", "");
                        updateInfo.mForceUpdate = PreferenceManager.getInstance(MainActivity.this).getSharedBoolean("client_update_force", false);
                        updateInfo.mVersionCode = PreferenceManager.getInstance(MainActivity.this).getSharedInt("client_update_version_code", 0);
                        updateInfo.mMessage = PreferenceManager.getInstance(MainActivity.this).getSharedString("client_update_message", "");
                        // An existing popup window is reused; it is set up again before the
                        // runnable below shows it.
                        if (updatePopwindow == null)
                            updatePopwindow = new UpdatePopwindow(
                                    MainActivity.this, updateInfo);

                        updatePopwindow.setAttribute();
                        updatePopwindow.initView();
                        // 等待布局完成后再显示更新弹窗
                        Runnable popupRunnable = new Runnable() {
                            @Override
                            public void run() {
                                View view = MyActivityManager.getInstance()
                                        .getCurrentActivity()
                                        .findViewById(R.id.main);
                                if (view != null && view.getWidth() > 0
                                        && view.getHeight() > 0) {
                                    updatePopwindow.showAtLocation(view,
                                            Gravity.CENTER, 0, 0);
                                    mHandler.removeCallbacks(this);
                                } else {
                                    mHandler.postDelayed(this, detchTime);
                                }
                            }

                        };
                        mHandler.post(popupRunnable);

                    }
                }
            }.execute();
        } else {
            if (isNeedToCheckClientUpdate()) {
                RequestInfo ri = ApiRequest.getClientUpdateRequest();
                CacheManager.getInstance(MainActivity.this).register(REQUEST_ID_CLIENT_UPDATE, ri, mOnCacheListener);
            }
        }
    }

    //判断是否需要检查新版本
    private boolean isNeedToCheckClientUpdate() {
        // All three checks compare against 24 * 60 * 60 * 1000 = 86,400,000 ms; a missing key
        // reads as -1, so the check passes at once.
        long checktime = PreferenceManager.getInstance(this).getSharedLong("client_update_checktime", -1);
        return System.currentTimeMillis() > checktime + 24 * 60 * 60 * 1000;
    }

    //判断是否通知
    private boolean isNeedToNotification() {
        long checktime = PreferenceManager.getInstance(this).getSharedLong("client_notify_time", -1);
        return System.currentTimeMillis() > checktime + 24 * 60 * 60 * 1000;
    }

    //判断是否需要请求标签
    private boolean isNeedToRequestTag() {
        long checktime = PreferenceManager.getInstance(this).getSharedLong("client_get_tag_time", -1);
        return System.currentTimeMillis() > checktime + 24 * 60 * 60 * 1000;
    }

    protected void setupGuesslikeData() {
        RequestInfo ri = ApiRequest.getSuggestLikeRequest();
        CacheManager.getInstance(this).register(REQUEST_ID_GUESS_LIKE, ri, mOnCacheListener);
    }

    /**
     * Returns packages of installed non-system apps, leaving out names starting with any
     * configured filter prefix and this app's own package. Any exception is swallowed and the list
     * gathered so far is returned.
     */
    public List<String> getInstalledAppPackageList(Context context) {
        List<String> appList = new ArrayList<String>();
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> appInfos = packageManager
                    .getInstalledApplications(0);

            List<String> filterList = Configs.getInstance(getApplicationContext()).getFilterList();
            if (appInfos == null) {
                return appList;
            }
            for (ApplicationInfo info : appInfos) {
                if (!ApkUtil.isSystemApp(info)) {
                    boolean isFilter = false;
                    for (String filter : filterList) {
                        if (info.packageName.startsWith(filter)) {
                            isFilter = true;
                            break;
                        }
                    }
                    if (!isFilter && !"com.ralreria.android".equals(info.packageName)) {
                        appList.add(info.packageName);
                    }
                }
            }

        } catch (Exception e) {
        }
        return appList;
    }

    /**
     * 获取所有的标签
     */
    private void getAllTags() {
        RequestInfo ri = ApiRequest.getAllTagsRequest();
        CacheManager.getInstance(this).register(REQUEST_ID_ALL_TAG, ri, mOnCacheListener);
    }

    private void deleteUserChanaldata() {
        // Removes from waitSelectedChanl each item whose id matches an item in selectedChanal;
        // Iterator.remove avoids a ConcurrentModificationException during the walk.
        for (int i = 0; i < selectedChanal.size(); i++) {
            Iterator<ChannelItem> it = waitSelectedChanl.iterator();
            while (it.hasNext()) {
                ChannelItem chanl = it.next();
                if (chanl.getId().equals(selectedChanal.get(i).getId())) {
                    it.remove();
                }
            }
        }
    }

    private void deleteChanaldata() {
        // Same id matching as deleteUserChanaldata, applied to unselectedChanal, so channels
        // already chosen are not offered again.
        for (int i = 0; i < selectedChanal.size(); i++) {
            Iterator<ChannelItem> iterator = unselectedChanal.iterator();
            while (iterator.hasNext()) {
                ChannelItem chaninfo = iterator.next();
                if (chaninfo.getId().equals(selectedChanal.get(i).getId())) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library's activity results pass through here so its login and share flows can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void isChange(boolean ischange) {
        // Starting a new instance with "nightMode" and then finishing this one rebuilds every view
        // under the new theme and opens the "my" tab.
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.putExtra("nightMode", true);
        startActivity(intent);
        overridePendingTransition(R.anim.start_anim, R.anim.out_anim);
        finish();
    }


    @Override
    public void isRequest(boolean isRequest) {
        Log.e("666666isRequest", "is");
    }

}
