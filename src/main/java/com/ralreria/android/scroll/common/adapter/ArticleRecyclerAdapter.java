/*
 * Shows related articles as title rows in a RecyclerView and opens the article detail screen when
 * a title is tapped. The adapter keeps the caller's list reference, so later changes to that list
 * appear after a notify call.
 */
package com.ralreria.android.scroll.common.adapter;

import android.content.Context;
import android.liqu.market.model.Article;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreria.android.R;
import com.ralreria.android.ui.activity.ArticleDetailActivity;

import java.util.List;

public class ArticleRecyclerAdapter extends RecyclerView.Adapter<ArticleRecyclerAdapter.RelateArticleViewHolder> {

    private Context context;
    private List<Article> mRelateArticleList;

    public ArticleRecyclerAdapter(Context context, List<Article> mRelateArticleList){
        this.context = context;
        this.mRelateArticleList = mRelateArticleList;
    }

    @Override
    public RelateArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_relate_articles, null);
        return new RelateArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RelateArticleViewHolder holder, int position) {
        holder.bind(mRelateArticleList.get(position));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because the RecyclerView asks for this count as soon as the
        // adapter is attached.
        return mRelateArticleList.size();
    }

    class RelateArticleViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        public RelateArticleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }

        public void bind(Article article){
            titleView.setText(article.mArticleTitle);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (article != null) {
                        // A t parameter is joined with an ampersand, so the URL is expected to
                        // already carry a query string. For example, a URL ending in ?id=5 becomes
                        // ?id=5&t= followed by twice the current milliseconds, a value that
                        // changes on each tap.
                        ArticleDetailActivity.launch(context, article.mArticleId, article.mURL + "&t="
                                + System.currentTimeMillis() * 2, article.mArticleTitle);
                    }
                }
            });
        }
    }
}
