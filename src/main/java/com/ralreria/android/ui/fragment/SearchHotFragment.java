/*
 * Shows the user's most recent searches from the local database as a list, with a clear-all
 * footer, on a SearchActivity. loadHistoryData reads up to 10 entries on a background AsyncTask,
 * then on the main thread refills the shared list, shows or hides the clear button and refreshes
 * the adapter. It then turns off the loading view once the hot-keyword flag is also set. Tapping a
 * row or a hot keyword view calls SearchActivity.performSearch with its text, and insertHistory
 * only writes new entries to the database. Page start and end are reported to Umeng analytics in
 * onResume and onPause.
 */
package com.ralreria.android.ui.fragment;

import android.liqu.market.model.SearchHistory;
import android.liqu.market.model.SearchKeyword;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.market.view.FlowLayout;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.database.DatabaseHelper;
import com.ralreria.android.ui.activity.SearchActivity;
import com.ralreria.android.ui.adapter.SearchHistoryAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchHotFragment extends BaseListFragment {

    private View mRootView;
    /**
     * Created in onCreate and used for reading, adding and clearing search history.
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * The adapter holds this same instance, so loads clear and refill it in place rather than
     * replacing it.
     */
    private List<SearchHistory> mHistoryList;
    private BaseAdapter<SearchHistory> mAdapter;
    private View mClearAllHistoryButton;

    /**
     * The loading view is switched off only when both flags are set. No hot keyword load runs here,
     * so hotLoaded starts set. The history load sets historyLoaded and then checks hotLoaded.
     */
    private AtomicBoolean hotLoaded = new AtomicBoolean(true);
    private AtomicBoolean historyLoaded = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabaseHelper = new DatabaseHelper(getActivity());
        mHistoryList = new ArrayList<SearchHistory>();
        mAdapter = new SearchHistoryAdapter(getActivity(), mHistoryList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_list, null);
        setupViews(inflater, mRootView);
        return mRootView;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        View title = inflater.inflate(R.layout.search_history_clear_item, null);
        // The clear control is the clear_hack view inside the footer layout.
        mClearAllHistoryButton = title.findViewById(R.id.clear_hack);
        mClearAllHistoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes all history and reloads; the reload finds an empty list and hides this
                // button.
                mDatabaseHelper.removeAllFromSearchHistory();
                loadHistoryData();
            }

        });
        // The footer is added before the adapter and as not selectable, so item clicks come only
        // from history rows. getAdapter on the parent then returns the wrapping adapter, whose
        // getItem maps positions correctly.
        getListView().addFooterView(title, null, false);
        getListView().setAdapter(mAdapter);
        getListView().performLoadFinish(true);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Casting the row's context to SearchActivity assumes this fragment is hosted by
                // that activity.
                SearchHistory searchHistory = (SearchHistory) parent
                        .getAdapter().getItem(position);

                ((SearchActivity) view.getContext())
                        .performSearch(searchHistory.mText);
            }

        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first history load starts once the activity exists, after setupViews has created the
        // footer button that onPostExecute toggles.
        loadHistoryData();
    }

    public void loadHistoryData() {
        new AsyncTask<Void, Void, ArrayList<SearchHistory>>() {

            @Override
            protected ArrayList<SearchHistory> doInBackground(Void... params) {
                // Runs off the main thread and asks for at most 10 history entries.
                return mDatabaseHelper.getSearchHistoryList(10);
            }

            @Override
            protected void onPostExecute(ArrayList<SearchHistory> result) {
                // onPostExecute runs on the main thread; a null result leaves the list empty.
                synchronized (mHistoryList) {
                    mHistoryList.clear();
                    if (result != null)
                        mHistoryList.addAll(result);
                }
                // The clear button is visible only when there is history to clear.
                if (mHistoryList.isEmpty()) {
                    mClearAllHistoryButton.setVisibility(View.GONE);
                } else {
                    mClearAllHistoryButton.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
                historyLoaded.set(true);
                if (hotLoaded.get())
                    changeLoadingViewState(true);

            }

        }.execute();
    }

    /**
     * Replaces all children of the container with one inflated view per keyword, each tagged with
     * its SearchKeyword so a single shared listener can read the text on click.
     */
    private void setSearchHotItem(FlowLayout container, List<SearchKeyword> data) {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchKeyword keyword = (SearchKeyword) v.getTag();
                ((SearchActivity) v.getContext()).performSearch(keyword.mText);
            }

        };
        container.removeAllViews();
        for (SearchKeyword keyword : data) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.search_hot_keyword, null);
            view.setOnClickListener(onClickListener);
            view.setTag(keyword);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(keyword.mText);
            ImageView recommendImage = (ImageView) view
                    .findViewById(R.id.recommend_image);
            container.addView(view);
        }
    }

    @Override
    public ArrayAdapter getAdapter() {
        return mAdapter;
    }


    /**
     * Only writes to the database; the shown list picks up the entry on the next loadHistoryData.
     */
    public void insertHistory(String keyword) {
        SearchHistory history = new SearchHistory();
        history.mText = keyword;
        mDatabaseHelper.addToSearchHistory(history);
    }

    /**
     * show and hide toggle the visibility of this fragment's root view through the base class's
     * changeViewState.
     */
    public void show() {
        changeViewState(View.VISIBLE, mRootView);
    }

    public void hide() {
        changeViewState(View.GONE, mRootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is keyed by the simple class name, with onPageStart here matched by
        // onPageEnd in onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

}
