/*
 * Builds the "my" management page: a user header, entries to downloads, updates, APK management,
 * uninstall, settings, about and messages, an update count, download and unread badges, a storage
 * usage bar and a night mode switch. setupViews binds the views and registers this fragment with
 * the application as a download count listener, which onDestroyView removes again. setupViews also
 * starts a background size check of the download folder; if the folder holds more than 500 MB, a
 * message to mHandler shows a dialog that leads to the APK manager. The header views are static so
 * the static login helpers can redraw them, and those helpers read and write the shared preference
 * keys login, user_name, head_url and others. onResume redraws the header and the unread badge
 * each time the page returns.
 */
package com.ralreria.android.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.liqucn.market.model.UserInfo;
import android.liqucn.util.FileUtil;
import android.liqucn.util.PreferenceManager;
import android.liqucn.util.ViewUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.ralreria.android.MarketApplication;
import com.ralreria.android.R;
import com.ralreria.android.business.DownloadCountBusiness;
import com.ralreria.android.listener.PermissionRequest;
import com.ralreria.android.listener.ThemeChange;
import com.ralreria.android.ui.activity.AboutActivity;
import com.ralreria.android.ui.activity.DownloadActivity;
import com.ralreria.android.ui.activity.LoginActivity;
import com.ralreria.android.ui.activity.MainActivity;
import com.ralreria.android.ui.activity.ManageApkActivity;
import com.ralreria.android.ui.activity.ManageAppUninstallActivity;
import com.ralreria.android.ui.activity.MyInfoActivity;
import com.ralreria.android.ui.activity.MyMessageActivity;
import com.ralreria.android.ui.activity.SettingActivity;
import com.ralreria.android.ui.activity.UpdateActivity;
import com.ralreria.android.ui.dialog.ApkAlertDialog;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.GlobalUtil;
import com.ralreria.android.util.ImageLoaderHelper;
import com.ralreria.android.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.Map;

/**
 * 我的管理
 */
public class MyManagerFragment extends BaseFragment implements View.OnClickListener, DownloadCountBusiness.OnDownloadCountChangeListener {
    private SwitchCompat mNightModeSwitch;
    private LinearLayout downoad;
    private LinearLayout apkmanager, setting, uninstall, linear_manage_about;
    private TextView update_appnum;
    private TextView update_introduce;
    private RelativeLayout update_layout;
    /**
     * Public so other code can read the last counts passed to setDownloadNum and setUpdateNum.
     */
    public int mDownloadNum, mUpdateNum;// 更新的个数
    private TextView txt_memory, txt_memory_used, txt_memory_available;
    private static final int PERMISSION_REQUESTCODE = 2;
    private PermissionRequest permissionRequest;
    private TextView mDloadNumTextView;
    private ThemeChange themeChange;
    /**
     * Set in onCreate so setUserVisibleHint skips page tracking until the fragment exists.
     */
    protected boolean isCreated = false;
    private TextView manager_apk_warn;
    private View rootView;
    private TextView mMsgNumTextView;
    /**
     * Static so the static setUserState can reach them; they belong to the latest instance.
     */
    private static ImageView mHeadImageView;
    private static TextView mUserNameTextView;
    private static Button mLoginButton;

    /**
     * Whatever message arrives, a confirm dialog is shown. Its positive button opens the APK
     * manager and its negative button dismisses it; only the folder size check sends here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ApkAlertDialog alertDialog = new ApkAlertDialog(getActivity());
            alertDialog.setPositiveButton(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GlobalUtil.startActivity(getActivity(), ManageApkActivity.class, true);
                }
            });
            alertDialog.setNegativeButton(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            alertDialog.show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    /**
     * Visibility hints before onCreate are ignored, so page start and end events are only paired
     * for a created fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isCreated) {
            return;
        }
        if (isVisibleToUser) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        } else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mymanager, null);
        setupViews(inflater, rootView);
        setupNightModeView(rootView);
        return rootView;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View root) {
        super.setupViews(inflater, root);
        update_appnum = (TextView) root.findViewById(R.id.update_appnum);
        update_introduce = (TextView) root.findViewById(R.id.update_introduce);
        update_layout = (RelativeLayout) root.findViewById(R.id.update_layout);
        downoad = (LinearLayout) root.findViewById(R.id.linear_manage_download);
        apkmanager = (LinearLayout) root.findViewById(R.id.linear_manage_apk);
        manager_apk_warn = (TextView) root.findViewById(R.id.manager_apk_warn);
        uninstall = (LinearLayout) root.findViewById(R.id.linear_manage_uninstall);
        setting = (LinearLayout) root.findViewById(R.id.linear_manage_setting);
        linear_manage_about = (LinearLayout) root.findViewById(R.id.linear_manage_about);

        update_layout.setOnClickListener(this);
        downoad.setOnClickListener(this);
        apkmanager.setOnClickListener(this);
        uninstall.setOnClickListener(this);
        setting.setOnClickListener(this);
        linear_manage_about.setOnClickListener(this);
        // These static fields are overwritten by every new view, so they always point at the
        // latest instance's header.
        mHeadImageView = (ImageView) root.findViewById(R.id.image_manage_head);
        mUserNameTextView = (TextView) root.findViewById(R.id.txt_manage_user_name);
        mLoginButton = (Button) root.findViewById(R.id.btn_manage_login);
        mMsgNumTextView = (TextView) root.findViewById(R.id.txt_manage_msg_num);
        mHeadImageView.setOnClickListener(this);
        mUserNameTextView.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        root.findViewById(R.id.linear_manage_message).setOnClickListener(this);

        mDloadNumTextView = (TextView) root.findViewById(R.id.txt_manage_download_num);
        txt_memory_used = (TextView) root.findViewById(R.id.textview_memory_used);
        txt_memory_available = (TextView) root.findViewById(R.id.textview_memory_available);
        txt_memory = (TextView) root.findViewById(R.id.textview_memory);
        setupManagerApkData();
        setMemory(txt_memory_used, txt_memory_available);
        // Helper.updateNum supplies the update count known at view creation.
        setUpdateNum(Helper.updateNum);

        ((MarketApplication) getActivity().getApplication()).registerDownloadCountChangeListener(this);
    }

    /**
     * Folder size is measured in doInBackground, off the main thread, and compared in
     * onPostExecute on the main thread.
     */
    private void setupManagerApkData() {
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                File storeDir = new File(Environment.getExternalStorageDirectory(), "/LiQuMarket/Download");
                if (!storeDir.exists()) {
                    // mkdir creates only the last folder level and its result is ignored; a folder
                    // that is not there gives the size of an empty folder.
                    storeDir.mkdir();
                }
                return FileUtil.getFolderSize(storeDir);
            }

            @Override
            protected void onPostExecute(Long appSize) {
                // 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int before it is
                // widened to long for the comparison.
                if (appSize > 500 * 1024 * 1024) {
                    mHandler.sendEmptyMessage(0);
                }
            }

        }.execute();
    }

    /**
     * The switch and the night_mode row both run the same steps. Each sets the switch to the
     * opposite of the stored setting and then calls setNightMode, so the switch always matches the
     * stored value, whatever the click did to it.
     */
    private void setupNightModeView(View root) {
        mNightModeSwitch = (SwitchCompat) root.findViewById(R.id.night_mode_switch);
        mNightModeSwitch.setChecked(getSettings().isNightMode());
        mNightModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSettings().isNightMode()) {
                    mNightModeSwitch.setChecked(false);
                } else {
                    mNightModeSwitch.setChecked(true);
                }
                setNightMode();
            }
        });
        root.findViewById(R.id.night_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSettings().isNightMode()) {
                    mNightModeSwitch.setChecked(false);
                } else {
                    mNightModeSwitch.setChecked(true);
                }
                setNightMode();
            }
        });
    }

    /**
     * Reads the setting again after flipping, so AppCompat gets the new value.
     * setThemeChangeListener must have been called first, because themeChange is dereferenced
     * here.
     */
    private void setNightMode() {
        // flip the state
        getSettings().setNightMode(!getSettings().isNightMode());
        // apply the change
        AppCompatDelegate.setDefaultNightMode(getSettings().isNightMode()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        themeChange.isChange(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_manage_download:
                startActivity(new Intent(getActivity(), DownloadActivity.class));
                break;
            case R.id.update_layout:
                GlobalUtil.startActivity(getActivity(), UpdateActivity.class);
                break;
            case R.id.linear_manage_apk:
                GlobalUtil.startActivity(getActivity(), ManageApkActivity.class, true);
                break;
            case R.id.linear_manage_about:
                GlobalUtil.startActivity(getActivity(), AboutActivity.class, true);
                break;
            case R.id.linear_manage_setting:
                GlobalUtil.startActivity(getActivity(), SettingActivity.class, true);
                break;
            case R.id.linear_manage_uninstall:
                GlobalUtil.startActivity(getActivity(), ManageAppUninstallActivity.class, true);
                break;
            // All three header views go to one place: MyInfoActivity when the login preference is
            // true, otherwise LoginActivity.
            case R.id.btn_manage_login:
            case R.id.image_manage_head:
            case R.id.txt_manage_user_name:
                GlobalUtil.startActivity(getActivity(), PreferenceManager.getInstance(getActivity())
                        .getSharedBoolean("login", false) ? MyInfoActivity.class : LoginActivity.class);
                break;
            case R.id.linear_manage_message:
                GlobalUtil.startActivity(getActivity(), MyMessageActivity.class);
                break;
        }
    }

    /**
     * The count text is always updated. The highlighted background and the needs-update caption
     * are set only when updateNum is above zero; with 3 the view shows "3" and the caption, and
     * with 0 only "0" is written.
     */
    public void setUpdateNum(int updateNum) {
        mUpdateNum = updateNum;

        if (updateNum > 0) {
            if (update_layout != null && update_introduce != null) {
                update_layout.setBackground(getResources().getDrawable(R.drawable.circular_layout));
                update_introduce.setText("个应用需更新");
            }
        }
        if (update_appnum != null) {
            update_appnum.setText("" + updateNum);
        }
    }

    /**
     * Badge rules: 1 to 9 is padded with a space on each side (5 shows " 5 "), 10 and above is
     * shown as is, and zero or less hides the badge. The views are null-checked, so a call before
     * setupViews only stores the count.
     */
    public void setDownloadNum(int downloadNum) {
        mDownloadNum = downloadNum;

        if (mDloadNumTextView != null) {
            if (mDownloadNum > 0 && mDownloadNum < 10) {
                mDloadNumTextView.setText(" " + mDownloadNum + " ");
                ViewUtil.setViewVisibility(mDloadNumTextView, View.VISIBLE);
            } else if (mDownloadNum >= 10) {
                mDloadNumTextView.setText("" + mDownloadNum);
                ViewUtil.setViewVisibility(mDloadNumTextView, View.VISIBLE);
            } else {
                ViewUtil.setViewVisibility(mDloadNumTextView, View.GONE);
            }
        }
    }

    public void setUnReadNum(int num) {
        // Stored in MainActivity's static field so onResume can show the same count again after
        // the view is rebuilt.
        MainActivity.unReadNum = num;
        if (mMsgNumTextView != null) {
            mMsgNumTextView.setText("" + num);
            ViewUtil.setViewVisibility(mMsgNumTextView, num > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stores the account from a login reply under the keys the profile screens read.
     */
    public static void saveUserInfo(UserInfo info) {
        // The application context is used, so this works with no fragment attached. It leaves the
        // login flag unchanged, and setUserState then redraws the header if one exists.
        PreferenceManager pm = PreferenceManager.getInstance(MarketApplication.getInstance());
        pm.putSharedString("user_id", info.mUser_id);
        pm.putSharedString("user_name", info.mUser_name);
        pm.putSharedString("head_url", info.mUser_icon);
        pm.putSharedString("phone", info.mPhone_num);
        pm.putSharedString("model", info.mPhone_model);
        pm.putSharedString("sex", info.mUser_gender);
        pm.putSharedString("birthday", info.mUser_birthday);
        setUserState();
    }

    /**
     * Third-party sign-in: keeps the device's user_id and stores the platform's name, avatar and
     * gender.
     */
    public static void saveUserTempInfo(SHARE_MEDIA media, Map<String, String> values) {
        PreferenceManager pm = PreferenceManager.getInstance(MarketApplication.getInstance());
        pm.putSharedString("user_name", values.get("name"));
        pm.putSharedString("head_url", values.get("iconurl"));
        pm.putSharedString("sex", values.get("gender"));
        // This path is the only one in this class that sets the login flag.
        pm.putSharedBoolean("login", true);
        setUserState();
    }

    /**
     * Shows the stored user in the header; the login button only while logged out.
     */
    public static void setUserState() {
        // Static callers may run before any view exists; with no header bound there is nothing to
        // draw.
        if (mUserNameTextView == null) {
            return;
        }
        PreferenceManager pm = PreferenceManager.getInstance(MarketApplication.getInstance());
        boolean login = pm.getSharedBoolean("login", false);
        String name = pm.getSharedString("user_name", "");
        // Logged out shows the not-logged-in label, logged in with an empty name shows the guest
        // label, otherwise the stored name.
        mUserNameTextView.setText(!login ? "未登录" : name.equals("") ? "游客" : name);
        ImageLoaderHelper.displayImage(pm.getSharedString("head_url", ""), mHeadImageView, null,
                DisplayImageOptionsHelper.getCommonDisplayImageOptions());
        mLoginButton.setVisibility(login ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onChange(int completedNum) {
        setDownloadNum(completedNum);
    }

    /**
     * 设置存储空间
     */
    private void setMemory(TextView memory_used, TextView memory_available) {
        // Used space is total minus available, and the values are later formatted by
        // formatFileSize as byte counts.
        double memory_all = Utils.getInstance(getActivity()).getMemoryAll();
        double memory_aval = Utils.getInstance(getActivity()).getMemoryAvailable();
        double memory = memory_all - memory_aval;
        // 已用内存
        memory_used.setLayoutParams(new LinearLayout.LayoutParams(10, ViewGroup.LayoutParams.WRAP_CONTENT, (float) (memory / memory_all)));
        memory_used.setGravity(Gravity.CENTER);
        // 剩余内存
        memory_available.setLayoutParams(new LinearLayout.LayoutParams(10, ViewGroup.LayoutParams.WRAP_CONTENT, (float) (memory_aval / memory_all)));
        memory_available.setGravity(Gravity.CENTER);

        txt_memory.setText("已用" + Formatter.formatFileSize(getActivity(), (long) memory)
                + "  " + "可用" + Formatter.formatFileSize(getActivity(), (long) memory_aval));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Login state and unread count can change on other screens, so both are redrawn on every
        // return.
        setUserState();
        setUnReadNum(MainActivity.unReadNum);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MarketApplication.getInstance().unregisterDownloadCountChangeListener(this);
    }

    public void setThemeChangeListener(ThemeChange themeChangeListener) {
        this.themeChange = themeChangeListener;
    }

    public void setPermissionListener(PermissionRequest permissionRequest) {
        this.permissionRequest = permissionRequest;
    }
}
