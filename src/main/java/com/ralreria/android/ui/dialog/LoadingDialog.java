/*
 * Loading dialog that shows a message and, if enabled, a progress indicator. The message can be
 * set before or after the dialog is created. It is kept in mMessage and copied to the text view
 * once onCreate has found that view, and again on every later setMessage call. The progress flag
 * is read only in onCreate, so it must be set before the dialog is first shown.
 */
package com.ralreria.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralreria.android.R;

public class LoadingDialog extends Dialog {
    private CharSequence mMessage = null;
    private TextView mMessageTextView;
    private boolean mShowProgress = true;

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Dialog);
    }
    
    public void setCloseButton(boolean enable, final OnClickListener listener) {
        
    }

    /**
     * Before onCreate the text view is null, so the message is only stored until onCreate applies
     * it.
     */
    public void setMessage(CharSequence message) {
        mMessage = message;
        setMessage();
    }

    /**
     * Resolves the resource to text right away, and getText keeps any styling in that resource.
     */
    public void setMessage(int messageId) {
        mMessage = getContext().getResources().getText(messageId);
        setMessage();
    }

    public void setShowProgress(boolean showProgress) {
        mShowProgress = showProgress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading);
        mMessageTextView = (TextView) findViewById(R.id.message);

        setMessage();

        // Progress visibility is decided only here, so later setShowProgress calls do not change
        // it.
        if (mShowProgress) {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until onCreate has found the text view. A null message shows empty text.
     */
    private void setMessage() {
        if (mMessageTextView == null) {
            return;
        }
        mMessageTextView.setText(mMessage);

    }
    
    public interface OnClickListener {
		void onClick(DialogFragment dialog, int which);
    }
}
