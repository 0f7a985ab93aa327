package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreria.android.R;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/**
 * The messages of a feedback conversation, the user's on the right and the developer's on the
 * left, each with its time.
 */
public class ReplyAdapter extends BaseAdapter {

    private final Context mContext;
    private final Conversation mConversation;

    public ReplyAdapter(Context context, Conversation conversation) {
        mContext = context;
        mConversation = conversation;
    }

    @Override
    public int getCount() {
        // Count and items are read from the conversation on every call, so new replies show after
        // notifyDataSetChanged without a copy held here.
        return mConversation.getReplyList().size();
    }

    @Override
    public Object getItem(int position) {
        return mConversation.getReplyList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.reply_item, parent, false);
        }
        // The root of reply_item must be a LinearLayout, since its gravity is set below.
        Reply reply = (Reply) getItem(position);
        // The constant is the receiver of equals, so a null type works; any type other than the
        // user's goes to the start side.
        boolean fromUser = Reply.TYPE_USER_REPLY.equals(reply.type);
        ((LinearLayout) convertView).setGravity(fromUser ? Gravity.END : Gravity.START);
        ((TextView) convertView.findViewById(R.id.reply_content)).setText(reply.content);
        ((TextView) convertView.findViewById(R.id.reply_date)).setText(
                DateFormat.format("yyyy-MM-dd HH:mm", reply.created_at));
        return convertView;
    }
}
