package com.ralreria.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog to pick 男 or 女; the choice goes to the handler.
 */
public class SexSelector {
	private static final String[] SEXES = { "男", "女" };
	private final Context mContext;
	private final ResultHandler mHandler;

	public SexSelector(Context context, ResultHandler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void show() {
		// The setItems list closes the dialog on tap.
		new AlertDialog.Builder(mContext).setTitle("性别").setItems(SEXES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes SEXES, so the handler gets the shown string itself.
				mHandler.handle(SEXES[which]);
			}
		}).show();
	}

	public interface ResultHandler {
		void handle(String sex);
	}
}
