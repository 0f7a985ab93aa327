/*
 * Binds a list of comments to a RecyclerView, creating a new CommentItemView for each view holder
 * and handing each comment to it through setData. The list is held by reference, so the owning
 * fragment fills it and then calls notifyDataSetChanged.
 */
package com.ralreria.android.scroll.common.adapter;

import android.content.Context;
import android.liqu.market.model.Comment;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreria.android.ui.view.item.CommentItemView;

import java.util.List;

public class CommentRecyclerAdapter extends RecyclerView.Adapter<CommentRecyclerAdapter.RelateCommentViewHolder> {

    private Context context;
    private List<Comment> mCommentList;

    public CommentRecyclerAdapter(Context context, List<Comment> mCommentList){
        this.context = context;
        this.mCommentList = mCommentList;
    }

    @Override
    public RelateCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is built in code with only a context, not inflated against the parent, so it
        // takes no layout params from the RecyclerView here.
        CommentItemView commentItemView = new CommentItemView(context);
        return new RelateCommentViewHolder(commentItemView);
    }

    @Override
    public void onBindViewHolder(RelateCommentViewHolder holder, int position) {
        holder.bind(mCommentList.get(position));
    }

    @Override
    public int getItemCount() {
        return mCommentList.size();
    }

    class RelateCommentViewHolder extends RecyclerView.ViewHolder{

        CommentItemView view;

        public RelateCommentViewHolder(CommentItemView view) {
            super(view);
            this.view = view;
        }

        public void bind(Comment comment){
            view.setData(comment);
        }
    }
}
