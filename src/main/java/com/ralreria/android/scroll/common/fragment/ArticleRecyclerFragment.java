/*
 * Shows a related-article list in a vertical RecyclerView backed by ArticleRecyclerAdapter. The
 * list comes from the fragment arguments, which are converted to an intent and read as the
 * serializable relate_article_list extra.
 */
package com.ralreria.android.scroll.common.fragment;

import android.content.Intent;
import android.liqu.market.model.Article;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreria.android.R;
import com.ralreria.android.scroll.common.adapter.ArticleRecyclerAdapter;
import com.ralreria.android.ui.activity.BaseActivity;

import java.util.List;

public class ArticleRecyclerFragment extends Fragment {

    private RecyclerView recyclerView;

    public List<Article> mArticleList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mArticleList is filled by the time the adapter is
        // built.
        loadFromArguments(getArguments());
    }
    private void loadFromArguments(Bundle arguments) {
        Intent intent = BaseActivity.fragmentArgumentsToIntent(arguments);
        // The extra must be present, since a missing list reaches the adapter as null and the
        // adapter calls size on it.
        mArticleList = (List<Article>) intent.getSerializableExtra("relate_article_list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = inflate.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArticleRecyclerAdapter adapter = new ArticleRecyclerAdapter(getActivity(), mArticleList);
        recyclerView.setAdapter(adapter);
        return inflate;
    }
}
