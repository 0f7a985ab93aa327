package com.ralreria.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.ralreria.android.R;

/**
 * Agreement text with agree (tv_dialog_ok) and decline (tv_dialog_no) buttons. It cannot be
 * cancelled; either button closes it and is then passed to the click listener.
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {

    private final SpannableString mContent;
    private final String mUrl;
    private final String mTitle;
    private String mOkName;
    private String mNoName;
    private View.OnClickListener mOnClickListener;

    /**
     * url is shown as a link instead of the text when content is null.
     */
    public AgreementDialog(Context context, SpannableString content, String url, String title) {
        super(context, R.style.Theme_Dialog);
        mContent = content;
        mUrl = url;
        mTitle = title;
        // Back and outside taps do not close it, so it ends only through one of the two buttons
        // and the listener always hears the choice.
        setCancelable(false);
    }

    /**
     * The names are read only in onCreate, so they must be set before the dialog is first shown;
     * left unset, both buttons show empty text.
     */
    public AgreementDialog setBtName(String okName, String noName) {
        mOkName = okName;
        mNoName = noName;
        return this;
    }

    public AgreementDialog setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(mTitle);
        TextView content = (TextView) findViewById(R.id.tv_dialog_content);
        if (mContent != null) {
            content.setText(mContent);
            // Lets the clickable spans in the text receive taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            // Keeps a tapped span from being drawn with the default link highlight behind it.
            content.setHighlightColor(Color.TRANSPARENT);
        } else {
            content.setText(mUrl);
            // Marks web URLs in the text as links that open on tap; without this the url stays
            // plain text.
            Linkify.addLinks(content, Linkify.WEB_URLS);
        }
        TextView ok = (TextView) findViewById(R.id.tv_dialog_ok);
        ok.setText(mOkName);
        ok.setOnClickListener(this);
        TextView no = (TextView) findViewById(R.id.tv_dialog_no);
        no.setText(mNoName);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closed first, so the dialog is already going away when the listener runs.
        dismiss();
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }
}
