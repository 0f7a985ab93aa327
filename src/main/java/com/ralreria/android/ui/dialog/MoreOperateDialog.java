/*
 * Shows a popup list anchored to the top-right corner, just below the title bar, where rows can
 * carry a radio button marking the current choice. Callers store the items, the checked index and
 * a listener through setItems before the dialog is first shown, because onCreate reads them once
 * to build the ListView and its adapter. A row tap records the new index, redraws the rows so the
 * radio check moves, and reports the position to the listener. The dialog does not close on a tap
 * unless the listener closes it.
 */
package com.ralreria.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralreria.android.R;

/**
 * 右上角弹出的对话框，多用于显示列表.
 */
public class MoreOperateDialog extends Dialog {

	private CharSequence[] mItems;
	private DialogAdapter mAdapter;
	private ListView mListView;
	/**
	 * -1 matches no position, so no radio button starts checked.
	 */
	private int mCheckedItem = -1;
	/**
	 * Per-row flag for showing a radio button, indexed by position in getView, so it needs an
	 * entry for every item.
	 */
	private boolean[] mRadioItems;
	private OnClickListener mOnClickListener;

	public MoreOperateDialog(Context context) {
		super(context, R.style.Theme_Dialog_Popup);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
		// Pushing the window down by the title bar height keeps the popup below the bar while
		// Gravity.TOP anchors it; a 48px bar, for example, gives y = 48.
		params.y = getContext().getResources().getDimensionPixelSize(R.dimen.titlebar_height);
		onWindowAttributesChanged(params);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_more_operate);
		// Without items no list is set up, and getListView keeps returning null.
		if (mItems != null) {
			mListView = (ListView) findViewById(android.R.id.list);
			mAdapter = new DialogAdapter(getContext(), mItems);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mCheckedItem = position;
					mAdapter.notifyDataSetChanged();
					if (mOnClickListener != null) {
						mOnClickListener.onClick(MoreOperateDialog.this, position);
					}
				}
			});
		}
	}

	public ListView getListView() {
		return mListView;
	}

	public void setItems(int itemsId, int checkedItem, OnClickListener listener) {
		setItems(getContext().getResources().getTextArray(itemsId), checkedItem, listener);
	}

	public void setItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
		mItems = items;
		mCheckedItem = checkedItem;
		mOnClickListener = listener;
		// This overload gives every row a radio button.
		mRadioItems = new boolean[items.length];
		for (int i = 0; i < mRadioItems.length; i++) {
			mRadioItems[i] = true;
		}
	}

	public void setItems(int itemsId, int checkedItem, boolean[] radioItem, OnClickListener listener) {
		mItems = getContext().getResources().getTextArray(itemsId);
		mCheckedItem = checkedItem;
		mRadioItems = radioItem;
		mOnClickListener = listener;
	}

	private class DialogAdapter extends ArrayAdapter<CharSequence> {

		private LayoutInflater mLayoutInflater;

		public DialogAdapter(Context context, CharSequence[] items) {
			super(context, 0, items);
			setNotifyOnChange(false);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.dialog_more_operate_item, null);
			}

			CharSequence item = getItem(position);
			((TextView) convertView.findViewById(R.id.text1)).setText(item);

			RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radiobutton);
			// Both branches set the visibility, so a recycled row never keeps the radio state of
			// its previous position.
			if (mRadioItems[position]) {
				radioButton.setChecked(position == mCheckedItem);
				radioButton.setVisibility(View.VISIBLE);
			} else {
				radioButton.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}
