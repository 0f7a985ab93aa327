/*
 * Centered, full-width alert dialog with a fixed title and two buttons. Both buttons share one
 * click listener, which posts a button message and then a dismiss message to a handler. The
 * handler calls the matching listener, if there is one, and then closes the dialog, so the
 * listener runs first. Listeners are read only when the message is handled, so they can be set at
 * any time before the click.
 */
package com.ralreria.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralreria.android.R;

public class HistoryAlertDialog extends Dialog {

    private Button mButtonPositive;
    private Button mButtonNegative;

    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;

    /**
     * Shared by both buttons. Any other view that used it would skip the button message but still
     * dismiss the dialog.
     */
    private View.OnClickListener mButtonHandler = new View.OnClickListener() {

        public void onClick(View v) {
            Message m = null;
            if (v == mButtonPositive) {
                m = Message.obtain(mHandler, MSG_CLICK_BUTTON_POSITIVE);
            } else if (v == mButtonNegative) {
                m = Message.obtain(mHandler, MSG_CLICK_BUTTON_NEGATIVE);
            }

            // The button message goes into the queue before the dismiss message, so the listener
            // sees the dialog still showing.
            if (m != null) {
                m.sendToTarget();
            }

            // Post a message to dismiss the dialog
            mHandler.obtainMessage(MSG_DISMISS_DIALOG).sendToTarget();
        }
    };

    /**
     * Uses the app dialog theme and centers the window with no decor padding. Its width fills the
     * screen, and its height wraps the content.
     */
    public HistoryAlertDialog(Context context) {
        super(context, R.style.Theme_Dialog);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    /**
     * Only stores the listener. A null listener means the click just closes the dialog.
     */
    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        mPositiveButtonListener = listener;
    }

    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        mNegativeButtonListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setupViews, because the title and buttons are looked up in this layout.
        setContentView(R.layout.dialog_history_alert);

        setupViews();
    }

    private void setupViews() {
        TextView title = (TextView) findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_alert_title);

        setupButtons();
    }

    private void setupButtons() {

        // Here positive is button1 and negative is button2, the reverse of ApkAlertDialog.
        mButtonPositive = (Button) findViewById(R.id.button1);
        mButtonPositive.setOnClickListener(mButtonHandler);

        mButtonNegative = (Button) findViewById(R.id.button2);
        mButtonNegative.setOnClickListener(mButtonHandler);
    }


    /**
     * Message codes for the handler, and only their being distinct matters.
     */
    private final static int MSG_CLICK_BUTTON_POSITIVE = 0x2;
    private final static int MSG_CLICK_BUTTON_NEGATIVE = 0x3;
    private final static int MSG_DISMISS_DIALOG = 0x1;
    // Alert Dialog handler
    private Handler mHandler = new Handler() {

        // The handler uses the default constructor, so it is bound to the looper of the thread
        // that created the dialog. Both listeners get which = 0, so the buttons are told apart
        // only by which listener is called.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CLICK_BUTTON_POSITIVE:
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick(HistoryAlertDialog.this, 0);
                    }
                    break;
                case MSG_CLICK_BUTTON_NEGATIVE:
                    if (mNegativeButtonListener != null) {
                        mNegativeButtonListener.onClick(HistoryAlertDialog.this, 0);
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    dismiss();
            }
        }
    };

}
