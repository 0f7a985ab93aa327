/*
 * Holds one RecyclerView row and caches the TextView found under R.id.recycler_item, so binding
 * code can reach it without repeated lookups.
 */
package com.ralreria.android.ui.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreria.android.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    TextView view;

    public BaseViewHolder(View itemView) {
        super(itemView);
        view = (TextView) itemView.findViewById(R.id.recycler_item);
    }
}
