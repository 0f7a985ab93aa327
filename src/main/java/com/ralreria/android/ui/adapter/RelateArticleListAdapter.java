package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.Article;
import android.liqucn.adapter.BaseAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.ui.activity.ArticleDetailActivity;

import java.util.List;

/**
 * Titles of the articles related to an app; tapping one opens the article.
 */
public class RelateArticleListAdapter extends BaseAdapter<Article> {

    public RelateArticleListAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_relate_articles, parent, false);
        }
        final Article article = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(article.mArticleTitle);
        // The listener is replaced on each bind, so a recycled row opens its current article, and
        // only taps on the title text open it. The "&t=" part assumes mURL already carries a
        // query.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time appended to the query makes each opened URL different, as in the
                // article recycler list.
                ArticleDetailActivity.launch(getContext(), article.mArticleId,
                        article.mURL + "&t=" + System.currentTimeMillis() * 2, article.mArticleTitle);
            }
        });
        return convertView;
    }
}
