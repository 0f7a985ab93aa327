package com.ralreria.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.liqucn.util.LQLog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralreria.android.R;

/**
 * 小型加载提示对话框
 */
public class LoadingDialogFragment extends DialogFragment {

	public static final String DIALOG_TAG = "loading_dialog";

	/**
	 * Read when the dialog is built and on each back-key press, so it must be set before show() to
	 * reach the close button.
	 */
	private LoadingDialog.OnClickListener mOnClickListener;

	/**
	 * create dialog fragment.
	 * 
	 * @param message
	 *            - message content.
	 * @param showCloseButton
	 *            - indicate whether show close button or not.
	 * @return dialog fragment
	 */
	public static LoadingDialogFragment newInstance(CharSequence message, boolean showCloseButton) {
		LoadingDialogFragment dialogFragment = new LoadingDialogFragment();
		Bundle args = new Bundle();
		args.putCharSequence("message", message);
		args.putBoolean("show_close_button", showCloseButton);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	public static LoadingDialogFragment show(Context context, FragmentManager fm, CharSequence message) {
		return show(context, fm, message, false, null);
	}

	public static LoadingDialogFragment show(Context context, FragmentManager fm, CharSequence message, boolean hasCancelButton, LoadingDialog.OnClickListener listener) {
		return show(context, fm, message, hasCancelButton, true, listener);
	}

	/**
	 * show LoadingDialogFragment directly.
	 * 
	 * @return dialog fragment
	 */
	public static LoadingDialogFragment show(Context context, FragmentManager fm, CharSequence message, boolean hasCancelButton, boolean cancelable, LoadingDialog.OnClickListener listener) {
		// A null or empty message falls back to the default loading text.
		if (TextUtils.isEmpty(message)) {
			message = context.getString(R.string.dialog_loading_message);
		}
		// Locks on the class so two show or dismiss calls cannot interleave their tag lookup and
		// replacement.
		synchronized (LoadingDialogFragment.class) {
			FragmentTransaction ft = fm.beginTransaction();
			// Only one loading dialog exists per manager: any fragment already under the tag is
			// removed in the same transaction.
			Fragment prev = fm.findFragmentByTag(DIALOG_TAG);
			if (prev != null) {
				ft.remove(prev);
			}
			// DialogFragment.show commits this transaction itself, so the remove lands with the new
			// dialog. No back-stack entry: dismiss removes the dialog with a plain transaction, which
			// would leave the entry behind for the next Back press.
			LoadingDialogFragment newFragment = newInstance(message, hasCancelButton);
			newFragment.setOnClickListener(listener);
			newFragment.setCancelable(cancelable);
			newFragment.show(ft, DIALOG_TAG);
			return newFragment;
		}
	}

	/**
	 * dismiss by FragmentManager.
	 * 
	 * @param fm
	 * @return true if remove successfully, otherwise false. Note - return false
	 *         if loading dialog is not existed.
	 */
	public static boolean dismiss(FragmentManager fm) {
		synchronized (LoadingDialogFragment.class) {
			try {
				Fragment prev = fm.findFragmentByTag(DIALOG_TAG);
				if (prev == null) {
					return false;
				}
				// commit() is asynchronous, so the fragment may still be found by tag until the
				// manager runs pending transactions.
				fm.beginTransaction().remove(prev).commit();
				return true;
			} catch (Exception e) {
				LQLog.logE(e.toString(), e);
				return false;
			}
		}
	}

	public void setOnClickListener(LoadingDialog.OnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		LoadingDialog dialog = new LoadingDialog(getActivity());
		dialog.setMessage(args.getCharSequence("message"));
		dialog.setCloseButton(args.getBoolean("show_close_button"), mOnClickListener);
		// The dialog itself never cancels; only the fragment's cancelable flag decides whether
		// back dismisses it.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The listener gets a null dialog and KEYCODE_UNKNOWN so it can tell a back press
				// from a close-button click.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					if (mOnClickListener != null) {
						mOnClickListener.onClick(null, android.view.KeyEvent.KEYCODE_UNKNOWN);
					}
				}
				// Returning false leaves the back key to the default handling, which cancels only
				// if the fragment is cancelable.
				return false;
			}
		});
		return dialog;
	}

}
