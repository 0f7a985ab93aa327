package com.ralreria.android.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity in front (weakly), fed by the application's lifecycle callbacks.
 */
public class MyActivityManager implements Application.ActivityLifecycleCallbacks {

	private static final MyActivityManager sInstance = new MyActivityManager();

	private WeakReference<Activity> mCurrentActivity;

	private MyActivityManager() {
	}

	public static MyActivityManager getInstance() {
		return sInstance;
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity != null ? mCurrentActivity.get() : null;
	}

	private void setCurrentActivity(Activity activity) {
		mCurrentActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		setCurrentActivity(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		setCurrentActivity(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (getCurrentActivity() == activity) {
			mCurrentActivity = null;
		}
	}
}
