/*
 * Shows a bottom dialog with an optional message and up to two buttons. The setters only store
 * texts and listeners, and onCreate applies them once, so they must be set before the dialog is
 * first shown. Each button click posts its click message and then a dismiss message to one
 * Handler. Because the queue keeps that order, the listener runs before dismiss, and both
 * listeners receive 0 as the second argument.
 */
package com.ralreria.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralreria.android.R;

/**
 * 底部对话框，多用于显示多个按钮.
 */
public class NormalDialog extends BaseBottomDialog {
	private static final int MSG_DISMISS_DIALOG = 1;
	private static final int MSG_CLICK_BUTTON_POSITIVE = 2;
	private static final int MSG_CLICK_BUTTON_NEGATIVE = 3;

	/**
	 * Applied only when non-empty; otherwise the layout's own text stays in place.
	 */
	private CharSequence mMessage;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private Button mButtonPositive;
	private Button mButtonNegative;
	private OnClickListener mPositiveButtonListener;
	private OnClickListener mNegativeButtonListener;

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
	 * Created without a Looper, so it binds to the looper of the thread that constructs the
	 * dialog.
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
					// Listeners may be null; the button still shows if it has text, and a tap then
					// only dismisses the dialog.
					mPositiveButtonListener.onClick(NormalDialog.this, 0);
				}
				break;
			case MSG_CLICK_BUTTON_NEGATIVE:
				if (mNegativeButtonListener != null) {
					mNegativeButtonListener.onClick(NormalDialog.this, 0);
				}
				break;
			default:
				break;
			}
		}
	};

	public NormalDialog(Context context) {
		super(context);
	}

	public void setMessage(CharSequence message) {
		mMessage = message;
	}

	public void setMessage(int messageId) {
		// Resources.getText keeps any styling in the resource text, whereas getString would drop
		// it.
		mMessage = getContext().getResources().getText(messageId);
	}

	public void setPositiveButton(int textId, OnClickListener listener) {
		mPositiveButtonText = getContext().getText(textId);
		mPositiveButtonListener = listener;
	}

	public void setPositiveButton(CharSequence text, OnClickListener listener) {
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
	}

	public void setNegativeButton(int textId, OnClickListener listener) {
		mNegativeButtonText = getContext().getText(textId);
		mNegativeButtonListener = listener;
	}

	public void setNegativeButton(CharSequence text, OnClickListener listener) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_normal);
		setupViews();
	}

	private void setupViews() {
		if (!TextUtils.isEmpty(mMessage)) {
			TextView messageView = (TextView) findViewById(R.id.dialog_message);
			messageView.setText(mMessage);
		}
		setupButtons();
	}

	private void setupButtons() {
		mButtonPositive = (Button) findViewById(R.id.button1);
		mButtonPositive.setOnClickListener(mButtonHandler);
		// Empty or null text hides the button entirely. For example, calling only
		// setPositiveButton leaves just button1 visible, and a dialog with neither text shows no
		// buttons.
		if (TextUtils.isEmpty(mPositiveButtonText)) {
			mButtonPositive.setVisibility(View.GONE);
		} else {
			mButtonPositive.setText(mPositiveButtonText);
			mButtonPositive.setVisibility(View.VISIBLE);
		}

		mButtonNegative = (Button) findViewById(R.id.button2);
		mButtonNegative.setOnClickListener(mButtonHandler);
		if (TextUtils.isEmpty(mNegativeButtonText)) {
			mButtonNegative.setVisibility(View.GONE);
		} else {
			mButtonNegative.setText(mNegativeButtonText);
			mButtonNegative.setVisibility(View.VISIBLE);
		}
	}
}
