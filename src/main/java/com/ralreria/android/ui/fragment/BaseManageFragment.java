/*
 * Shows how full internal storage and external storage are, each as a progress bar and an
 * "available/total" text label. setupViews must run first, because it binds the bars and labels
 * that the background task later writes to. calculateSpace reads the sizes on a worker thread with
 * an AsyncTask and hands a four-slot result array back to the main thread, where both pairs of
 * views are updated. A volatile flag blocks a second run while one is in flight, and
 * isCalculateSpace lets callers read that flag.
 */
package com.ralreria.android.ui.fragment;

import android.liqucn.util.DeviceUtil;
import android.liqucn.util.FileUtil;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreria.android.R;

import java.io.File;

public abstract class BaseManageFragment extends BaseFragment {

	/**
	 * Container holding the storage views; every other view here is looked up inside it. It is
	 * protected so subclasses can reach it.
	 */
	protected View mSpaceRootView;

	private ProgressBar mPhoneProgressBar;
	private ProgressBar mSdcardProgressBar;

	private TextView mPhoneSpaceTextView;
	private TextView mSdcardSpaceTextView;

	/**
	 * True from the start of a calculation until its onPostExecute finishes. It is volatile so a
	 * read from any thread sees the latest write.
	 */
	private volatile boolean mIsCalculateSpace = false;

	@Override
	protected void setupViews(LayoutInflater inflater, View rootView) {
		super.setupViews(inflater, rootView);

		mSpaceRootView = rootView.findViewById(R.id.space_root);

		mPhoneProgressBar = (ProgressBar) mSpaceRootView
				.findViewById(R.id.phone_progressbar);
		mSdcardProgressBar = (ProgressBar) mSpaceRootView
				.findViewById(R.id.sdcard_progressbar);

		mPhoneSpaceTextView = (TextView) mSpaceRootView
				.findViewById(R.id.phone_space_text);
		mSdcardSpaceTextView = (TextView) mSpaceRootView
				.findViewById(R.id.sdcard_space_text);
	}

	public boolean isCalculateSpace() {
		return mIsCalculateSpace;
	}

	/**
	 * Ignores the call while a task is already running. The flag is cleared only at the end of
	 * onPostExecute.
	 */
	protected void calculateSpace() {
		if (!mIsCalculateSpace) {
			mIsCalculateSpace = true;

			new AsyncTask<Void, Void, Object[]>() {
				@Override
				protected Object[] doInBackground(Void... params) {
					File phone = Environment.getDataDirectory();
					long phoneAvailableBytes = DeviceUtil
							.getAvailableBytes(phone);
					long phoneTotalBytes = DeviceUtil.getTotalBytes(phone);
					// The multiply comes before the divide, in long arithmetic, so integer
					// division does not lose the percentage. Example: total 1000 and available 250
					// give (750*100)/1000 = 75.
					int phonePercent = (int) ((phoneTotalBytes - phoneAvailableBytes)
							* 100 / phoneTotalBytes);

					File sdcard = Environment.getExternalStorageDirectory();
					long sdcardAvailableBytes = DeviceUtil
							.getAvailableBytes(sdcard);
					long sdcardTotalBytes = DeviceUtil.getTotalBytes(sdcard);
					// A zero external total gives 0 percent instead of dividing by zero.
					int sdcardPercent = sdcardTotalBytes == 0 ? 0
							: (int) ((sdcardTotalBytes - sdcardAvailableBytes)
									* 100 / sdcardTotalBytes);

					// Slot order is phone percent, phone text, external percent, external text.
					// onPostExecute casts by these indices, so both places must change together.
					return new Object[] {
							phonePercent,
							FileUtil.formatFileSize(phoneAvailableBytes) + "/"
									+ FileUtil.formatFileSize(phoneTotalBytes),
							sdcardPercent,
							FileUtil.formatFileSize(sdcardAvailableBytes) + "/"
									+ FileUtil
											.formatFileSize(sdcardTotalBytes) };
				}

				@Override
				protected void onPostExecute(Object[] result) {
					setProgressBar((Integer) result[0],
							(String) result[1], mPhoneProgressBar,
							mPhoneSpaceTextView);
					setProgressBar((Integer) result[2],
							(String) result[3], mSdcardProgressBar,
							mSdcardSpaceTextView);

					// Cleared only after both views are updated, so the next calculateSpace call
					// can start a new task.
					mIsCalculateSpace = false;
				}

				private void setProgressBar(int percent,
						String spaceText, ProgressBar progressBar,
						TextView textView) {
					progressBar.setProgress(percent);
					textView.setText(spaceText);
				}
			}.execute();
		}
	}
}
