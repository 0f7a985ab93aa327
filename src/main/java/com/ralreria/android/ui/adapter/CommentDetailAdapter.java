package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.CommentReply;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.StringUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ralreria.android.R;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.ImageLoaderHelper;

import java.util.List;

/**
 * Replies under a comment: head picture, name ("游客" when empty), text and date.
 */
public class CommentDetailAdapter extends BaseAdapter<CommentReply> {

    private final DisplayImageOptions mHeadOptions;

    public CommentDetailAdapter(Context context, List<CommentReply> items) {
        super(context, items);
        // Built once per adapter: the common options, with R.drawable.head shown while loading,
        // for an empty URI and when loading fails.
        mHeadOptions = new DisplayImageOptions.Builder()
                .cloneFrom(DisplayImageOptionsHelper.getCommonDisplayImageOptions())
                .showStubImage(R.drawable.head)
                .showImageForEmptyUri(R.drawable.head)
                .showImageOnFail(R.drawable.head)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Every field below is set on each call, so a recycled row never keeps the previous
            // reply's head, name, text or date.
            convertView = getLayoutInflater().inflate(R.layout.comment_reply_item, parent, false);
        }
        CommentReply reply = getItem(position);
        ImageLoaderHelper.displayImage(reply.mUser_icon, (ImageView) convertView.findViewById(R.id.reply_head), null, mHeadOptions);
        ((TextView) convertView.findViewById(R.id.reply_name)).setText(StringUtil.isEmpty(reply.mUser_name) ? "游客" : reply.mUser_name);
        ((TextView) convertView.findViewById(R.id.reply_content)).setText(reply.mData);
        ((TextView) convertView.findViewById(R.id.reply_date)).setText(reply.mDate);
        return convertView;
    }
}
