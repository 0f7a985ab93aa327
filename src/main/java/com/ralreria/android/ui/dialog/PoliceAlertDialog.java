/*
 * Shows a bottom-anchored, full-width alert dialog with a fixed title and two buttons, and
 * forwards each button press to an optional listener supplied by the caller. Clicks do not call
 * the listeners directly: the shared click handler posts a button message and then a dismiss
 * message to mHandler. Because the messages are queued in that order, the listener runs first and
 * the dialog is dismissed afterwards. Listeners can be set at any time before a click, since they
 * are read only when the message is handled.
 */
package com.ralreria.android.ui.dialog;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.ralreria.android.R;

/**
 * 报警对话框
 */
@SuppressLint("HandlerLeak")
public class PoliceAlertDialog extends Dialog
{
    /**
     * Either listener may stay null; the handler then skips the callback, and the dialog is still
     * dismissed.
     */
    private OnClickListener mPositiveButtonListener;
    private OnClickListener mNegativeButtonListener;

    private Button mButtonPositive;
    private Button mButtonNegative;

    /**
     * Message codes understood by mHandler; each button click queues a button code followed by
     * MSG_DISMISS_DIALOG.
     */
    private static final int MSG_DISMISS_DIALOG       = 1;
    private static final int MSG_CLICK_BUTTON_POSITIVE   = 2;
    private static final int MSG_CLICK_BUTTON_NEGATIVE   = 3;

    private View.OnClickListener mButtonHandler = new View.OnClickListener() {
        public void onClick(View v)
        {
            // Stays null for a view that is neither button, so in that case only the dismiss
            // message is sent.
            Message m = null;
            if (v == mButtonPositive)
            {
                m = Message.obtain(mHandler, MSG_CLICK_BUTTON_POSITIVE);
            }
            else if (v == mButtonNegative)
            {
                m = Message.obtain(mHandler, MSG_CLICK_BUTTON_NEGATIVE);
            }
            if (m != null)
            {
                m.sendToTarget();
            }

            // Post a message to dismiss the dialog
            mHandler.obtainMessage(MSG_DISMISS_DIALOG).sendToTarget();
        }
    };

    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds the
     * dialog, and the callbacks run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_DISMISS_DIALOG:
                    dismiss();
                    break;

                case MSG_CLICK_BUTTON_POSITIVE:
                    if (mPositiveButtonListener != null)
                    {
                        // Passes 0 as the which argument rather than a DialogInterface button
                        // constant.
                        mPositiveButtonListener.onClick(PoliceAlertDialog.this, 0);
                    }
                    break;

                case MSG_CLICK_BUTTON_NEGATIVE:
                    if (mNegativeButtonListener != null)
                    {
                        mNegativeButtonListener.onClick(PoliceAlertDialog.this, 0);
                    }
                    break;
            }
        }
    };

    public PoliceAlertDialog(Context context)
    {
        super(context, R.style.Theme_Dialog);

        // Window settings are applied in the constructor, before onCreate sets the content. Bottom
        // gravity, zero decor padding and MATCH_PARENT width make the dialog span the screen edge
        // to edge at the bottom.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void setPositiveButton(OnClickListener listener)
    {
        mPositiveButtonListener = listener;
    }

    public void setNegativeButton(OnClickListener listener)
    {
        mNegativeButtonListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_police_alert);

        setupViews();
    }

    private void setupViews()
    {
        TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
        tvTitle.setText(R.string.dialog_alert_title);

        setupButtons();
    }

    private void setupButtons()
    {
        // The button fields are assigned only here, so the identity checks in mButtonHandler can
        // match only after onCreate has run.
        mButtonPositive = (Button) findViewById(R.id.button1);
        mButtonPositive.setOnClickListener(mButtonHandler);

        mButtonNegative = (Button) findViewById(R.id.button2);
        mButtonNegative.setOnClickListener(mButtonHandler);
    }
}
