package com.ralreria.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.ralreria.android.R;
import com.ralreria.android.ui.util.ActivityHelper;

/**
 * Base of the app's screens: status bar colour, title bar helper, and the setupViews/setupData
 * hooks that subclasses call themselves after setContentView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String KEY_URI = "_uri";

    /**
     * Set when an activity of this process is created from scratch. A screen restored while it is
     * still false comes back after the process was killed, and protectApp is called.
     */
    private static boolean sAppStarted;

    private ActivityHelper mActivityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getStatusBarColor());
        if (savedInstanceState == null) {
            sAppStarted = true;
        } else if (!sAppStarted) {
            protectApp();
        }
    }

    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    /**
     * Default: back to MainActivity with action 9, which restarts the app from WelcomeActivity.
     */
    protected void protectApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("key_home_action", 9);
        startActivity(intent);
        finish();
    }

    protected void setupViews() {
    }

    protected void setupData() {
    }

    public ActivityHelper getActivityHelper() {
        if (mActivityHelper == null) {
            mActivityHelper = ActivityHelper.createInstance(this);
        }
        return mActivityHelper;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return getActivityHelper().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return getActivityHelper().onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mActivityHelper != null) {
            mActivityHelper.onDestory();
        }
        super.onDestroy();
    }

    /**
     * Copies the intent's extras, and its data URI under "_uri", into fragment arguments.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }
        Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable(KEY_URI, data);
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(extras);
        }
        return arguments;
    }

    /**
     * The reverse of intentToFragmentArguments; null arguments give an empty intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }
        Uri data = arguments.getParcelable(KEY_URI);
        if (data != null) {
            intent.setData(data);
        }
        intent.putExtras(arguments);
        intent.removeExtra(KEY_URI);
        return intent;
    }
}
