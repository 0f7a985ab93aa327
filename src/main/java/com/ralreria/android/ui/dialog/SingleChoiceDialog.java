/*
 * Shows a single-choice list dialog with an optional title header. Each row has a primary text, an
 * optional second line from a parallel array and an optional radio button. The setters only store
 * the title, items, checked index, listener and radio flag, and onCreate reads them once when the
 * dialog is first created, so they must be set beforehand. A row tap records the position, redraws
 * the rows to move the radio check and calls the listener, and the dialog does not close on its
 * own.
 */
package com.ralreria.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralreria.android.R;

/**
 * 通用单选菜单对话框.
 */
public class SingleChoiceDialog extends Dialog {

	private Drawable mIcon;
	private CharSequence mTitle;
	/**
	 * Primary texts, one per row; if this is null the list is never built.
	 */
	private CharSequence[] mItems1;
	/**
	 * Optional second lines, indexed by the same position as mItems1, so when non-null it needs at
	 * least as many entries.
	 */
	private CharSequence[] mItems2;
	private DialogAdapter mAdapter;
	private ListView mListView;
	private int mCheckedItem = -1;
	/**
	 * Defaults to false, so radio buttons stay hidden unless enabled.
	 */
	private boolean mShowRadioButton;
	private OnClickListener mOnClickListener;

	public SingleChoiceDialog(Context context) {
		super(context, R.style.Theme_Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choice);

		// header
		if (!TextUtils.isEmpty(mTitle)) {
			((TextView) findViewById(R.id.dialog_title)).setText(mTitle);
		} else {
			// An empty or null title hides the whole header rather than leaving a blank bar.
			findViewById(R.id.dialog_header_root).setVisibility(View.GONE);
		}

		if (mItems1 != null) {
			mListView = (ListView) findViewById(android.R.id.list);
			mAdapter = new DialogAdapter(getContext(), mItems1, mItems2);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mCheckedItem = position;
					mAdapter.notifyDataSetChanged();
					if (mOnClickListener != null) {
						mOnClickListener.onClick(SingleChoiceDialog.this, position);
					}
				}
			});
		}
	}

	public ListView getListView() {
		return mListView;
	}

	public void setIcon(int iconId) {
		// Ids of 0 or below are ignored, and the previous icon stays in place.
		if (iconId > 0) {
			mIcon = getContext().getResources().getDrawable(iconId);
		}
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * Overrides Dialog.setTitle to only store the text; onCreate later puts it into the layout's
	 * own header instead of the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
	}

	@Override
	public void setTitle(int titleId) {
		if (titleId > 0) {
			mTitle = getContext().getResources().getText(titleId);
		}
	}

	public void setShowRadioButton(boolean show) {
		mShowRadioButton = show;
	}

	/**
	 * Leaves mItems2 untouched, so second lines from an earlier two-array call remain.
	 */
	public void setItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
		mItems1 = items;
		mCheckedItem = checkedItem;
		mOnClickListener = listener;
	}

	public void setItems(CharSequence[] items1, CharSequence[] items2, int checkedItem, OnClickListener listener) {
		mItems1 = items1;
		mItems2 = items2;
		mCheckedItem = checkedItem;
		mOnClickListener = listener;
	}

	public void setItems(int itemsId, int checkedItem, OnClickListener listener) {
		mItems1 = getContext().getResources().getTextArray(itemsId);
		mCheckedItem = checkedItem;
		mOnClickListener = listener;
	}

	public void setItems(int itemsId1, int itemsId2, int checkedItem, OnClickListener listener) {
		mItems1 = getContext().getResources().getTextArray(itemsId1);
		mItems2 = getContext().getResources().getTextArray(itemsId2);
		mCheckedItem = checkedItem;
		mOnClickListener = listener;
	}

	private class DialogAdapter extends ArrayAdapter<CharSequence> {

		/**
		 * Captured when the adapter is built, so later setItems calls do not reach an existing
		 * adapter.
		 */
		private CharSequence[] mItems2;

		private LayoutInflater mLayoutInflater;

		public DialogAdapter(Context context, CharSequence[] items1, CharSequence[] items2) {
			super(context, 0, items1);
			setNotifyOnChange(false);
			mItems2 = items2;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.dialog_singlechoice_item, null);
			}

			CharSequence item = getItem(position);
			((TextView) convertView.findViewById(R.id.text1)).setText(item);

			RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radiobutton);
			// Reads the outer flag on every bind, and both branches set the visibility of the
			// radio button and the second line, so recycled rows carry no stale state.
			if (mShowRadioButton) {
				radioButton.setChecked(position == mCheckedItem);
				radioButton.setVisibility(View.VISIBLE);
			} else {
				radioButton.setVisibility(View.GONE);
			}

			TextView text2TextView = (TextView) convertView.findViewById(R.id.text2);
			if (mItems2 == null) {
				text2TextView.setVisibility(View.GONE);
			} else {
				text2TextView.setText(mItems2[position]);
				text2TextView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

}
