/*
 * Shows a list of related articles that it receives ready-made in its arguments, without any
 * network request. onCreate reads the list from the "article_list" serializable extra, and
 * onCreateView binds it to a RelateArticleListAdapter in a ListView without dividers.
 */
package com.ralreria.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralreria.android.R;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.adapter.RelateArticleListAdapter;

import java.util.List;

public class RelateArticleListFragment1 extends Fragment {


	private View mRootView;
	private ListView relate_list;

	public List mArticleList;
	protected RelateArticleListAdapter mAdapter;
	
	
	public RelateArticleListFragment1() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read here because onCreate runs before onCreateView, so mArticleList is
		// set by the time the adapter is built.
		loadFromArguments(getArguments());
	}
	
	private void loadFromArguments(Bundle arguments) {
		Intent intent = BaseActivity.fragmentArgumentsToIntent(arguments);
		// getSerializableExtra returns null when the extra is absent, and that value is passed
		// straight to the adapter.
		mArticleList = (List)intent.getSerializableExtra("article_list");
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	mRootView = inflater.inflate(R.layout.fragment_relate_article_list, null);
    	setupViews(inflater, mRootView);
    	return mRootView;
    }
    
    protected void setupViews(LayoutInflater inflater, View view) {
		relate_list = (ListView)view.findViewById(R.id.relate_list);
		// Removes the separators between rows.
		relate_list.setDivider(null);
		mAdapter = new RelateArticleListAdapter(getActivity(),mArticleList);
    	relate_list.setAdapter(mAdapter);
	}
    
}
