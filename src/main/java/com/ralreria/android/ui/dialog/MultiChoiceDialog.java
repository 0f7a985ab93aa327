/*
 * Shows a themed dialog with a checkable list of items, optional second-line subtitles and up to
 * two buttons. Callers set the title, items and buttons through setters before the dialog is first
 * shown, since onCreate reads those fields to build the views. Row clicks and checkbox changes
 * both write into mCheckedItems, which is the caller's own array when one was passed, so the
 * caller sees the selection in place. Button clicks go through mHandler as messages, so the button
 * listener runs before the dialog is dismissed.
 */
package com.ralreria.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreria.android.R;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class MultiChoiceDialog extends Dialog {
    // Message codes for mHandler; a button click posts its button code followed by
    // MSG_DISMISS_DIALOG.
    private static final int MSG_DISMISS_DIALOG = 1;
    private static final int MSG_CLICK_BUTTON_POSITIVE = 2;
    private static final int MSG_CLICK_BUTTON_NEGATIVE = 3;
    
    private Button mButtonPositive;
    private Button mButtonNegative;
    
    private ListView mListView;
    private DialogAdapter mAdapter;
    
    private CharSequence mTitle;
    private Drawable mIcon;
    
    private DialogInterface.OnMultiChoiceClickListener mOnClickListener;
    
    private CharSequence[] mItems1;
    private CharSequence[] mItems2;
    // Checked state per item, indexed like mItems1; written by both the row click listener and the
    // row checkbox listener.
    private boolean[] mCheckedItems;
    
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    
    // Both buttons share this handler, which compares the clicked view with the stored buttons to
    // pick the message. The dismiss message is queued after the click message, and the handler
    // processes them in order, so the listener is called while the dialog is still showing and the
    // dialog is dismissed afterwards.
    private View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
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
    
    // Bound to the looper of the thread that constructs the dialog. Each button listener receives
    // 0 as its which argument, not a BUTTON_POSITIVE or BUTTON_NEGATIVE constant.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DISMISS_DIALOG:
                dismiss();
                break;
                
            case MSG_CLICK_BUTTON_POSITIVE:
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(MultiChoiceDialog.this, 0);
                }
                break;
                
            case MSG_CLICK_BUTTON_NEGATIVE:
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(MultiChoiceDialog.this, 0);
                }
                break;
            }
            
        }
    };
    
    public MultiChoiceDialog(Context context) {
        super(context, R.style.Theme_Dialog);
    }
    
    // The title is filled only when it is non-empty, so otherwise the layout's default text stays.
    // The list and the buttons are built only when items were set; without items, the buttons are
    // not wired either.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice);
        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) findViewById(R.id.dialog_title)).setText(mTitle);
        }
        if (mItems1 != null) {
            mListView = (ListView) findViewById(android.R.id.list);
            
            mAdapter = new DialogAdapter(getContext(), mItems1, mItems2);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Toggling the array and then notifying the adapter re-binds the visible rows,
                    // so each checkbox follows the new state. The listener gets the value after
                    // the toggle; for example, clicking an unchecked row reports true.
                    mCheckedItems[position] = !mCheckedItems[position];
                    mAdapter.notifyDataSetChanged();
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(MultiChoiceDialog.this, position, 
                                                 mCheckedItems[position]);
                    }
                }
            });
            
            setupButtons();
        }
    }
    
    // A button whose text is null or empty stays GONE. The container is made visible only if at
    // least one button is visible, so a dialog with no button text shows no button bar. Both
    // buttons get the click handler even when hidden.
    private void setupButtons() {
        mButtonPositive = (Button) findViewById(R.id.button1);
        mButtonPositive.setOnClickListener(mButtonHandler);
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
        if (mButtonPositive.getVisibility() == View.VISIBLE || 
            mButtonNegative.getVisibility() == View.VISIBLE) {
            findViewById(R.id.button_root).setVisibility(View.VISIBLE);
        }
    }
    
    public ListView getListView() {
        return mListView;
    }

    // Ids of 0 or below are ignored, which leaves any earlier icon in place.
    public void setIcon(int resId) {
        if (resId > 0) {
            mIcon = getContext().getResources().getDrawable(resId);
        }
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }
    
    public Drawable getIcon() {
        return mIcon;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }
    
    @Override
    public void setTitle(int resId) {
        // Same guard as setIcon: a non-positive id keeps the previous title. Setting the title
        // after the dialog is created does not change the shown text, because only onCreate copies
        // mTitle into the view.
        if (resId > 0) {
            mTitle = getContext().getResources().getText(resId);
        }
    }

    // Must be called before the dialog is shown, since setupButtons reads the text and the
    // listener only once, in onCreate.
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

    public void setItems(CharSequence[] items, boolean[] checkedItems, 
                         OnMultiChoiceClickListener listener) {
        setItems(items, null, checkedItems, listener);
    }

    // When items2 is given, it supplies one subtitle per row by the same index, so it needs at
    // least as many entries as items1. A null checkedItems is replaced by a new all-false array
    // sized to items1; otherwise the caller's array is kept and updated in place.
    public void setItems(CharSequence[] items1, CharSequence[] items2,
                         boolean[] checkedItems, OnMultiChoiceClickListener listener) {
        mItems1 = items1;
        mItems2 = items2;
        mCheckedItems = checkedItems;
        mOnClickListener = listener;
        if (checkedItems == null) {
            mCheckedItems = new boolean[mItems1.length];
        }
    }
    
    public void setItems(int itemsId, boolean[] checkedItems, OnMultiChoiceClickListener listener) {
        setItems(getContext().getResources().getTextArray(itemsId), null, checkedItems, listener);
    }

    public void setItems(int itemsId1, int itemsId2, boolean[] checkedItems, 
                         OnMultiChoiceClickListener listener) {
        setItems(getContext().getResources().getTextArray(itemsId1), 
                 getContext().getResources().getTextArray(itemsId2), 
                 checkedItems, listener);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////
    // Adapter
    ////////////////////////////////////////////////////////////////////////////////////
    private class DialogAdapter extends ArrayAdapter<CharSequence> {
        private LayoutInflater mLayoutInflater;
        private CharSequence[] mItems2;
        
        /**
         * setNotifyOnChange(false) stops the ArrayAdapter from notifying on its own add and remove
         * calls; refreshes come from the explicit notifyDataSetChanged in the row click listener.
         */
        public DialogAdapter(Context context, CharSequence[] items1, CharSequence[] items2) {
            super(context, 0, items1);
            setNotifyOnChange(false);
            mItems2 = items2;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The checkbox listener is attached once per inflated row and reads the row
                // position from the checkbox tag, so a recycled row always writes to the item it
                // currently shows.
                convertView = mLayoutInflater.inflate(R.layout.dialog_multichoice_item, null);
                ((CheckBox) convertView.findViewById(R.id.checkbox))
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, 
                                                         boolean isChecked) {
                                Integer pos = (Integer) buttonView.getTag();
                                mCheckedItems[pos.intValue()] = isChecked;
                            }
                        });
            }
            CharSequence item1 = getItem(position);
            ((TextView) convertView.findViewById(R.id.text1)).setText(item1);
            CheckBox checkbox = ((CheckBox) convertView.findViewById(R.id.checkbox));
            // The tag is set before setChecked because setChecked may fire the listener. With the
            // new tag in place, the listener writes mCheckedItems[position] back to the same value
            // instead of touching the row's previous item.
            checkbox.setTag(Integer.valueOf(position));
            checkbox.setChecked(mCheckedItems[position]);
            TextView subtitleTextView = (TextView) convertView.findViewById(R.id.text2);
            // With no subtitle array the second line is hidden. Both branches set the visibility,
            // so a recycled row never keeps its old state.
            if (mItems2 == null) {
                subtitleTextView.setVisibility(View.GONE);
            } else {
                subtitleTextView.setText(mItems2[position]);
                subtitleTextView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
