/*
 * Shows an app's earlier versions in a list under a header. onCreate turns the fragment arguments
 * back into an Intent and reads the version list and the App from its serializable extras.
 * setupViews then shows the header only when that list is non-empty and gives both the list and
 * the App to a HisVersionAdapter. Because onCreate reads the arguments, they have to be set before
 * the fragment is created.
 */
package com.ralreria.android.ui.fragment;

import android.content.Intent;
import android.liqu.market.model.App;
import android.liqu.market.model.IItem;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralreria.android.R;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.adapter.HisVersionAdapter;

import java.util.List;

public class HistoryListFragment extends Fragment{
	private HisVersionAdapter mAdapter;
	private List<IItem> mHisVersionList;
	private App mApp;
	private View mRootView;
	private ListView relate_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is read once here, so arguments set after creation are not seen.
		this.loadFromArguments(getArguments());
	}

	private void loadFromArguments(Bundle paramBundle) 
	{
		// Reverses the Intent-to-arguments conversion that callers use, so the extras keep their
		// original keys.
		Intent localIntent = BaseActivity.fragmentArgumentsToIntent(paramBundle);
		// An unchecked cast: the stored list is trusted to hold IItem entries.
		mHisVersionList = (List<IItem>) localIntent.getSerializableExtra("hisversion_list");
		mApp = (App) localIntent.getSerializableExtra("app");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_history_list, null);
		setupViews(inflater, mRootView);
		return mRootView;
	}
	
	private TextView head_view;

	protected void setupViews(LayoutInflater inflater, View rootView) {
		relate_list = (ListView) rootView.findViewById(R.id.relate_list);
		relate_list.setDivider(null);
		
		head_view = (TextView) rootView.findViewById(R.id.head_view);
		// The header shows only for a non-null, non-empty list; a null or empty list hides it.
		if(mHisVersionList == null){
			head_view.setVisibility(View.GONE);
		} else if (mHisVersionList.size()>0) {
			head_view.setVisibility(View.VISIBLE);
		} else {
			head_view.setVisibility(View.GONE);	
		}
		mAdapter = new HisVersionAdapter(getActivity(), mHisVersionList);
		// Set right after construction, before the adapter is attached to the ListView.
		mAdapter.setApp(mApp);
		relate_list.setAdapter(mAdapter);
	}
}
