package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.Comment;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.ui.view.item.CommentItemView;

import java.util.List;

/**
 * Comment list of an app; tapping a row opens the comment detail.
 */
public class CommentAdapter extends BaseAdapter<Comment> {

    public CommentAdapter(Context context, List<Comment> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItemView itemView;
        if (convertView == null) {
            itemView = new CommentItemView(getContext());
            // The listener is set once when the row is created; a recycled row keeps it, so only
            // setData below changes per position.
            itemView.setOnClickListener(itemView);
        } else {
            itemView = (CommentItemView) convertView;
        }
        itemView.setData(getItem(position));
        return itemView;
    }
}
