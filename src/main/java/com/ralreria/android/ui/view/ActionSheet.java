package com.ralreria.android.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreria.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu sheet at the bottom of the screen: one row per item and a cancel row below them.
 */
public class ActionSheet extends Dialog {
	private final List<String> mItems = new ArrayList<String>();
	private String mCancelTitle = "取消";
	private MenuItemClickListener mItemClickListener;

	public ActionSheet(Context context) {
		super(context, R.style.Theme_Dialog_Popup);
	}

	/**
	 * Items are appended in call order and duplicates are kept; the listener gets the index in
	 * this order.
	 */
	public void addItems(String... titles) {
		for (String title : titles) {
			mItems.add(title);
		}
	}

	public void setCancelButtonTitle(String title) {
		mCancelTitle = title;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Rows are built here from the current items, cancel title and listener, so set those first.
	 * Each call builds a new layout.
	 */
	public void showMenu() {
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		int gap = dp(8);
		root.setPadding(gap, gap, gap, gap);
		for (int i = 0; i < mItems.size(); i++) {
			final int position = i;
			// Item rows are spaced by 1 px, not dp. The cancel row below them is 8 dp apart.
			addRow(root, mItems.get(i), 1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the listener runs.
					dismiss();
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(position);
					}
				}
			});
		}
		addRow(root, mCancelTitle, gap, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
		// The window is placed at the bottom and made full width after the content is set.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

	private void addRow(LinearLayout root, String text, int topMargin, View.OnClickListener listener) {
		TextView row = new TextView(getContext());
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(16);
		row.setTextColor(0xFF333333);
		row.setBackgroundColor(0xFFFFFFFF);
		row.setOnClickListener(listener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		lp.topMargin = topMargin;
		root.addView(row, lp);
	}

	/**
	 * Truncates: 8 dp gives 12 px at density 1.5 and 21 px at density 2.625.
	 */
	private int dp(int dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density);
	}

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}
}
