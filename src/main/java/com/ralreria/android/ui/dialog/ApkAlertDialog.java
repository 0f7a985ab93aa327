/*
 * Bottom-anchored, full-width alert dialog with a fixed title, a checkbox and two buttons. Both
 * buttons share one click listener, which posts a button message and then a dismiss message to a
 * handler. The handler calls the registered listener, if there is one, and then closes the dialog,
 * so a listener runs before the dismiss. Listeners can be set any time before the click, because
 * they are read only when the message is handled.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralreria.android.R;

public class ApkAlertDialog extends Dialog {

    private Button mButtonPositive;
    private Button mButtonNegative;
    private CheckBox mCheckbox;


    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;

    /**
     * Shared by both buttons. A view that is neither button gets no button message but still
     * dismisses the dialog.
     */
    private View.OnClickListener mButtonHandler = new View.OnClickListener() {

        public void onClick(View v) {
            Message m = null;
            if (v == mButtonPositive) {
                m = Message.obtain(mHandler, MSG_CLICK_BUTTON_POSITIVE);
            } else if (v == mButtonNegative) {
                m = Message.obtain(mHandler, MSG_CLICK_BUTTON_NEGATIVE);
            }

            // The button message is queued ahead of the dismiss message, so the handler calls the
            // listener while the dialog is still showing.
            if (m != null) {
                m.sendToTarget();
            }

            // Post a message to dismiss the dialog
            mHandler.obtainMessage(MSG_DISMISS_DIALOG).sendToTarget();
        }
    };

    /**
     * Uses the app dialog theme and pins the window to the bottom edge with no decor padding. It
     * stretches the window to full width, and the height follows the content.
     */
    public ApkAlertDialog(Context context) {
        super(context, R.style.Theme_Dialog);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    /**
     * Only stores the listener, which is looked up when the click message is handled. A null
     * listener means the click just dismisses the dialog.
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

        // The layout must be set before setupViews, because its findViewById calls need it.
        setContentView(R.layout.dialog_apkmanager_alert);

        setupViews();
    }

    private void setupViews() {
        TextView title = (TextView) findViewById(R.id.dialog_title);
        title.setText(R.string.dialog_alert_title);

        mCheckbox = (CheckBox) findViewById(R.id.checkbox);

        setupButtons();
    }

    private void setupButtons() {

        // Here positive is the view with id button2 and negative is button1. The other two-button
        // dialogs in this package use the reverse mapping.
        mButtonPositive = (Button) findViewById(R.id.button2);
        mButtonPositive.setOnClickListener(mButtonHandler);

        mButtonNegative = (Button) findViewById(R.id.button1);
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

        // The handler was built with the default constructor, so it runs on the looper of the
        // thread that created the dialog. Listeners get which = 0 for both buttons, so they tell
        // the buttons apart only by which listener is called.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CLICK_BUTTON_POSITIVE:
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick(ApkAlertDialog.this, 0);
                    }
                    break;
                case MSG_CLICK_BUTTON_NEGATIVE:
                    if (mNegativeButtonListener != null) {
                        mNegativeButtonListener.onClick(ApkAlertDialog.this, 0);
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    dismiss();
            }
        }
    };

}
