/*
 * Bottom sheet that lets the user choose between an app's APK and its data packages. The list
 * shows one row for the app followed by one row per package, and only one row is checked at a
 * time. Tapping the checked package row shows or hides that package's description. setApp and
 * setDataPackageList must be called before the dialog is first shown, because the adapter is
 * created only then. Button clicks go through a handler that calls the listener with the checked
 * row index and then dismisses the dialog.
 */
package com.ralreria.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.liqu.market.model.App;
import android.liqucn.util.FileUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreria.android.R;

import java.util.List;

public class DataPackageDialog extends BaseBottomDialog {

    private App mApp;
    private Button mButtonPositive;
    private Button mButtonNegative;

    private ListView mListView;
    private DialogAdapter mAdapter;
    private List<App.DataPackage> mDataPackageList;
    /**
     * The checked row: 0 is the app itself, and n is package n-1 of mDataPackageList.
     */
    private int mCheckedItem = 0;
    /**
     * Whether the checked row shows its description. It has an effect only on package rows.
     */
    private boolean mShowMessage = true;

    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;

    /**
     * Shared by both buttons. The click message is queued before the dismiss message, so the
     * listener runs while the dialog is still open.
     */
    private View.OnClickListener mButtonHandler = new View.OnClickListener() {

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

            // Post a message to dismiss the dialog
            mHandler.obtainMessage(MSG_DISMISS_DIALOG).sendToTarget();
        }
    };

    public DataPackageDialog(Context context) {
        super(context);
    }

    /**
     * Read only by the adapter. The adapter is created in onCreate, and only when both this list
     * and the app are set.
     */
    public void setDataPackageList(List<App.DataPackage> list) {
        mDataPackageList = list;
    }

    public void setApp(App app) {
        mApp = app;
    }

    /**
     * Stored and read at click time. The listener's which argument is the checked row index.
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

        setContentView(R.layout.dialog_data_package);

        setupViews();
    }

    private void setupViews() {
        mListView = (ListView) findViewById(android.R.id.list);


        // Tapping the checked row toggles its description, and tapping another row checks that row
        // and shows its description. With row 2 checked, tapping 2 hides the description, and
        // tapping 3 checks row 3 with its description shown.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             public void onItemClick(AdapterView<?> parent,
                                                                     View v, int position, long id) {
                                                 if (mCheckedItem == position) {
                                                     mShowMessage = !mShowMessage;
                                                 } else {
                                                     mCheckedItem = position;
                                                     mShowMessage = true;
                                                 }
                                                 mAdapter.notifyDataSetChanged();
                                             }
                                         }
        );

        // If the app or the package list is missing, no adapter is set and the list stays empty.
        if (mApp != null && mDataPackageList != null) {
            mAdapter = new DialogAdapter(getContext());
            mListView.setAdapter(mAdapter);
        }

        setupButtons();
    }

    private void setupButtons() {

        // In this layout, positive is button1 and negative is button2.
        mButtonPositive = (Button) findViewById(R.id.button1);
        mButtonPositive.setOnClickListener(mButtonHandler);

        mButtonNegative = (Button) findViewById(R.id.button2);
        mButtonNegative.setOnClickListener(mButtonHandler);
    }

    /**
     * Turns the app and its packages into rows. It reads mCheckedItem and mShowMessage on every
     * getView, so notifyDataSetChanged redraws the selection.
     */
    private class DialogAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private Resources mResources;

        public DialogAdapter(Context context) {

            mResources = context.getResources();
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // One extra row for the app. Two packages give three rows, and positions 1 and 2 map
            // to list indexes 0 and 1.
            return mDataPackageList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed, and rows are built straight from mApp and mDataPackageList by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so the steps below reset every part of the row. A reused view may
            // still show another row's description or check state.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.dialog_data_package_item, null);
            }

            TextView text = (TextView) convertView.findViewById(R.id.text);
            TextView message = (TextView) convertView.findViewById(R.id.message);
            View line = convertView.findViewById(R.id.line);
            // The description and divider start hidden and are shown only for the checked package
            // row while mShowMessage is set.
            line.setVisibility(View.GONE);
            message.setVisibility(View.GONE);

            // Row 0 describes the APK, with its precomputed size text in green, and never shows a
            // description.
            if (position == 0) {
                String sizeText = "<font color=\"#64c400\">"
                    + mApp.mSizeText
                    + "</font>";
                text.setText(Html.fromHtml(
                        mResources.getString(R.string.dialog_data_package_text_apk, mApp.mName)
                                + " " + sizeText));
            } else {
                // Package rows are offset by one to make room for the app row, and the size text
                // is built by FileUtil from mSize.
                App.DataPackage dataPackage = mDataPackageList.get(position - 1);
                String sizeText = "<font color=\"#64c400\">"
                        + FileUtil.formatFileSize(dataPackage.mSize)
                        + "</font>";
                text.setText(Html.fromHtml(
                        mResources.getString(R.string.dialog_data_package_text, dataPackage.mTitle)
                        + " " + sizeText));
                if (position == mCheckedItem && mShowMessage) {
                    line.setVisibility(View.VISIBLE);
                    message.setText(Html.fromHtml(dataPackage.mDescription));
                    message.setVisibility(View.VISIBLE);
                }
            }

            // The check mark and the background color both follow mCheckedItem, so the checked row
            // is highlighted.
            CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            checkbox.setChecked(position == mCheckedItem);

            if (position == mCheckedItem) {
                convertView.setBackgroundColor(DataPackageDialog.this.getContext().getResources().getColor(R.color.dialog_item_bg_checked));
            } else {
                convertView.setBackgroundColor(DataPackageDialog.this.getContext().getResources().getColor(R.color.dialog_item_bg_normal));
            }



            return convertView;
        }

    }

    private final static int MSG_CLICK_BUTTON_POSITIVE = 0x2;
    private final static int MSG_CLICK_BUTTON_NEGATIVE = 0x3;
    private final static int MSG_DISMISS_DIALOG = 0x1;
    // Alert Dialog handler
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // which is mCheckedItem: 0 when the app row is chosen, and k when package k-1 is
            // chosen.
            switch (msg.what) {
                case MSG_CLICK_BUTTON_POSITIVE:
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick(DataPackageDialog.this, mCheckedItem);
                    }
                    break;
                case MSG_CLICK_BUTTON_NEGATIVE:
                    if (mNegativeButtonListener != null) {
                        mNegativeButtonListener.onClick(DataPackageDialog.this, mCheckedItem);
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    dismiss();
            }
        }
    };
}
