/*
 * Lets a fragment pick one category from a list shown in this activity and get the chosen row back
 * as an activity result. launchForResult packs the category list and the currently checked
 * position as extras; the fragment reads both from its arguments, builds the adapter that
 * highlights the checked row, and on a tap returns the new position with RESULT_OK, or cancels
 * when the same row is tapped again. Pressing back cancels too.
 */
package com.ralreria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.liqu.market.model.Category;
import android.liqucn.adapter.BaseAdapter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.ui.fragment.BaseListFragment;

import java.io.Serializable;
import java.util.List;

public class ListCategoryDialogActivity extends BaseSinglePaneActivity {

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    /**
     * Row adapter that marks exactly the row whose position equals the checked index fixed at
     * construction.
     */
    public static class ListCategoryDialogAdapter extends BaseAdapter<Category> {

        private int mCheckedItem;

        public ListCategoryDialogAdapter(Context context, List<Category> items, int checkedItem) {
            super(context, items);
            mCheckedItem = checkedItem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a reused view keeps its old text, check state and colors until
            // the lines below reset them.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_category_dialog_item, null);
            }

            Category item = getItem(position);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.text);
            nameTextView.setText(item.mName);

            TextView tagTextView = (TextView) convertView.findViewById(R.id.message);
            tagTextView.setText(getTagText(item.mTags));

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            checkBox.setChecked(position == mCheckedItem);

            // Both branches must set text color and background; without the else, a recycled row
            // would stay highlighted after scrolling into an unchecked position.
            if (position == mCheckedItem) {
                nameTextView.setTextColor(getContext().getResources().getColor(
                        R.color.colorPrimary));
                convertView.setBackgroundColor(getContext().getResources().getColor(
                        R.color.dialog_item_bg_checked));
            } else {
                nameTextView.setTextColor(getContext().getResources()
                        .getColor(R.color.text_primary));
                convertView.setBackgroundColor(getContext().getResources().getColor(
                        R.color.dialog_item_bg_normal));
            }
            return convertView;
        }

        /**
         * Joins tag names, each followed by two spaces: tags "A" and "B" give "A  B  ", trailing
         * spaces included. A null or empty list gives an empty string.
         */
        private String getTagText(List<Category.CategoryTag> tags) {
            if (tags != null && !tags.isEmpty()) {
                StringBuffer sb = new StringBuffer();
                for (Category.CategoryTag tag : tags) {
                    sb.append(tag.mName).append("  ");
                }
                return sb.toString();
            }
            return "";
        }
    }

    /**
     * The list must be Serializable, since the cast below throws ClassCastException otherwise;
     * checkedItem is the row position to highlight.
     */
    public static void launchForResult(Fragment fragment, int requestCode,
            List<Category> data, int checkedItem) {
        Intent intent = new Intent(fragment.getActivity(), ListCategoryDialogActivity.class);
        intent.putExtra("extra_data", (Serializable) data);
        intent.putExtra("checked_item", checkedItem);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to full width and height, so taps outside the list land on the
        // fragment's root view, which closes the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected Fragment onCreatePane() {
        return new ListCategoryDialogFragment();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, so the caller receives no new position.
        setResult(RESULT_CANCELED);
        finish();
    }

    public static class ListCategoryDialogFragment extends BaseListFragment {

        private int mCheckedItem;

        private ListCategoryDialogAdapter mAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            List<Category> data = (List<Category>) getArguments()
                    .getSerializable("extra_data");
            // Defaults to 0, so without this extra the first row is treated as checked.
            mCheckedItem = getArguments().getInt("checked_item", 0);
            mAdapter = new ListCategoryDialogAdapter(getActivity(), data, mCheckedItem);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater
                    .inflate(R.layout.fragment_list_category_dialog, null);
            setupViews(inflater, rootView);
            return rootView;
        }

        @Override
        protected void setupViews(LayoutInflater inflater, View rootView) {
            super.setupViews(inflater, rootView);
            // Taps on the root outside the list finish the activity without setting a result.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            getListView().setAdapter(mAdapter);
            getListView().performLoadFinish(true);
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Tapping the already checked row cancels rather than returning an unchanged
                    // position; any other row returns its position under "checked_item", the same
                    // key launchForResult used for input.
                    if (position == mCheckedItem) {
                        getActivity().setResult(RESULT_CANCELED);
                        getActivity().finish();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("checked_item", position);
                        getActivity().setResult(RESULT_OK, data);
                        getActivity().finish();
                    }
                }
            });
        }

        @Override
        public ArrayAdapter getAdapter() {
            return mAdapter;
        }
    }
}
