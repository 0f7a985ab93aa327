/*
 * Shows a bottom-anchored, full-width alert with a fixed title, a checkbox and two buttons. A tap
 * on either button posts the matching click message and then a dismiss message to the same
 * Handler. The queue runs these in order, so the listener sees the dialog and its checkbox state
 * before the dialog is dismissed. The negative listener always receives 0.
 */
package com.ralreria.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralreria.android.R;

/**
 * 底部对话框，多用于显示2个按钮.
 */
public class NetworkAlertDialog extends Dialog {
	private static final int MSG_DISMISS_DIALOG = 1;
	private static final int MSG_CLICK_BUTTON_POSITIVE = 2;
	private static final int MSG_CLICK_BUTTON_NEGATIVE = 3;

	private CheckBox mCheckbox;
	private Button mButtonPositive;
	private Button mButtonNegative;
	private OnClickListener mPositiveButtonListener;
	private OnClickListener mNegativeButtonListener;

	/**
	 * A view other than the two buttons still dismisses the dialog, because the dismiss message is
	 * sent whatever v is.
	 */
	private View.OnClickListener mButtonHandler = new View.OnClickListener() {
		public void onClick(View v) {
			Message m = null;
			if (v == mButtonPositive) {
				m = Message.obtain(mHandler, MSG_CLICK_BUTTON_POSITIVE);
			} else if (v == mButtonNegative) {
				m = Message.obtain(mHandler, MSG_CLICK_BUTTON_NEGATIVE);
			}
			if (m != null) {
				m.sendToTarget();
			}
			mHandler.obtainMessage(MSG_DISMISS_DIALOG).sendToTarget();
		}
	};

	/**
	 * Created without a Looper, so it binds to the looper of the thread that builds the dialog,
	 * and the listeners run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISMISS_DIALOG:
				dismiss();
				break;
			case MSG_CLICK_BUTTON_POSITIVE:
				if (mPositiveButtonListener != null) {
					// the checkbox state is passed as 1 (checked) or 0
					mPositiveButtonListener.onClick(NetworkAlertDialog.this, mCheckbox.isChecked() ? 1 : 0);
				}
				break;
			case MSG_CLICK_BUTTON_NEGATIVE:
				if (mNegativeButtonListener != null) {
					mNegativeButtonListener.onClick(NetworkAlertDialog.this, 0);
				}
				break;
			default:
				break;
			}
		}
	};

	public NetworkAlertDialog(Context context) {
		super(context, R.style.Theme_Dialog);
		Window w = getWindow();
		w.setGravity(Gravity.BOTTOM);
		// Clearing the decor padding together with a MATCH_PARENT width lets the content span the
		// full window width without the default inset.
		w.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
	}

	public void setPositiveButton(OnClickListener listener) {
		mPositiveButtonListener = listener;
	}

	public void setNegativeButton(OnClickListener listener) {
		mNegativeButtonListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_network_alert);
		setupViews();
	}

	private void setupViews() {
		TextView titleView = (TextView) findViewById(R.id.dialog_title);
		// The title always comes from this one string resource, and no setter changes it.
		titleView.setText(R.string.dialog_alert_title);
		mCheckbox = (CheckBox) findViewById(R.id.checkbox);
		setupButtons();
	}

	private void setupButtons() {
		mButtonPositive = (Button) findViewById(R.id.button1);
		mButtonPositive.setOnClickListener(mButtonHandler);

		mButtonNegative = (Button) findViewById(R.id.button2);
		mButtonNegative.setOnClickListener(mButtonHandler);
	}
}
