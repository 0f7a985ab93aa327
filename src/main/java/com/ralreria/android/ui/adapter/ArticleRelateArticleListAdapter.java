/*
 * Shows the titles of related articles as a plain list, with one inflated row per Article, and the
 * position is used as the item id.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.liqu.market.model.Article;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreria.android.R;

import java.util.List;

public class ArticleRelateArticleListAdapter extends BaseAdapter {
	private Context context;
	private List<Article> mArticleList;
	
	public ArticleRelateArticleListAdapter(Context context,List<Article> mArticleList) {
		this.context = context;
		this.mArticleList = mArticleList;
	}
	
	@Override
	public int getCount() {
		return mArticleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArticleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no view is recycled
		// and no state carries over between rows.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_article_relate_articles, null);
		Article article = (Article) getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.txt_relate_fi);
		title.setText(article.mArticleTitle);
		return convertView;
	}

}
