/*
 * Search screen that stacks a hot-search fragment and a result fragment in one container and shows
 * one at a time, with isShowResult recording which one is visible. Every search goes through
 * performSearch(String), which fills the edit box, hides the keyboard and suggestions, runs the
 * query in the result fragment, switches to it, and records the keyword in history. Typing is
 * debounced through mSearchHandler with MSG_SUGGEST. Suggestion results come back through
 * onCacheSuccess, which ignores them if the text has changed since the request. A keyword passed
 * in the intent is searched after a delay.
 */
package com.ralreria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.liqucn.util.LQLog;
import android.liqucn.util.SafeHandler;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.CacheManager;
import com.ralreria.android.cache.OnCacheListener;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.adapter.SearchSuggestAdapter;
import com.ralreria.android.ui.fragment.SearchHotFragment;
import com.ralreria.android.ui.fragment.SearchResultFragment;
import com.ralreria.android.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements OnCacheListener {

    /**
     * Set by launch; onCreate also looks at a separate "KEYWORD" char-sequence extra, and each of
     * the two that is present schedules its own delayed search.
     */
    private static final String EXTRA_SEARCH_KEYWORD = "extra_search_keyword";

    private static final int REQUEST_ID_SUGGEST = 1;

    /**
     * SUGGEST_DELAY is the debounce window after each edit; SEARCH_DELAY gives the fragment
     * transaction committed in onCreate time to attach before a search from the intent runs.
     */
    private static final long SUGGEST_DELAY = 100l;
    private static final long SEARCH_DELAY = 500l;

    private static final int MSG_SUGGEST = 1;
    private static final int MSG_SEARCH = 2;

    private ImageView mSearchButton;
    private EditText mSearchEditText;
    private View mSuggestRootView;
    private ListView mSuggestListView;
    private SearchSuggestAdapter mSuggestAdapter;
    private List<String> mSuggestList;
    private FragmentManager fm;
    private boolean isShowResult;

    private SearchHotFragment mSearchHotFragment;
    private SearchResultFragment mSearchResultFragment;

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    private SafeHandler mSearchHandler = new SafeHandler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SUGGEST) {
                requestSuggest();
            } else if (msg.what == MSG_SEARCH) {
                // commit() is asynchronous, so the result fragment may not be attached yet; in
                // that case the scheduled search is dropped, not retried.
                if (mSearchResultFragment.isAdded()) {
                    performSearch((String) msg.obj);
                }
            }
        }
    };

    public static void launch(Context context, String keyword) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_SEARCH_KEYWORD, keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getActivityHelper().setFloatViewHomeButton();
        mSearchHotFragment = new SearchHotFragment();
        mSearchResultFragment = new SearchResultFragment();
        fm = getSupportFragmentManager();
        // Both fragments share container_root and are added in one transaction; showSearchHot and
        // showSearchResult then switch which one is visible.
        fm.beginTransaction().add(R.id.container_root, mSearchHotFragment)
                .add(R.id.container_root, mSearchResultFragment).commit();
        mSuggestList = new ArrayList<String>();
        mSuggestAdapter = new SearchSuggestAdapter(this, mSuggestList);
        setupViews();
        String keyword = getIntent().getStringExtra(EXTRA_SEARCH_KEYWORD);
        if (StringUtil.isNotEmpty(keyword)) {
            mSearchHandler
                    .sendMessageDelayed(
                            mSearchHandler.obtainMessage(MSG_SEARCH, keyword),
                            SEARCH_DELAY);
        }
        new Intent();
        Intent temIntent = getIntent();
        // The message object here is the char sequence as read from the extra, and the handler
        // casts it to String when it runs.
        if ((temIntent.getCharSequenceExtra("KEYWORD") != null)
                && (!"".equals(temIntent.getCharSequenceExtra("KEYWORD")))) {
            mSearchHandler
                    .sendMessageDelayed(
                            mSearchHandler.obtainMessage(MSG_SEARCH,
                                    temIntent.getCharSequenceExtra("KEYWORD")),
                            SEARCH_DELAY);
        }
    }
    /**
     * Assigned inside the Timer task in showSoftInput, so it is written on the timer's background
     * thread.
     */
    InputMethodManager inputManager;

    @Override
    public void onResume() {
        super.onResume();
        showSoftInput();
    }

    private void showSoftInput() {

        mSearchEditText.setFocusable(true);
        mSearchEditText.setFocusableInTouchMode(true);
        mSearchEditText.requestFocus();
        // The keyboard is requested 200 ms later from a java.util.Timer thread, after the focus
        // request above has been made.
        new java.util.Timer().schedule(new java.util.TimerTask() {
            public void run() {
                inputManager = (InputMethodManager) mSearchEditText
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mSearchEditText, 0);
            }

        }, 200);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        findViewById(R.id.search_back_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // getCurrentFocus() returns null when no view has focus, in which case
                        // there is no window token to hide the keyboard from.
                        View focus = getCurrentFocus();
                        if (focus != null) {
                            imm.hideSoftInputFromWindow(focus
                                            .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        finish();
                    }
                });
        mSearchButton = (ImageView) findViewById(R.id.btn_search);
        mSearchEditText = (EditText) findViewById(R.id.edit_search);

        mSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 无内容
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels any pending suggest message, so requestSuggest runs only once
                // 100 ms have passed with no further typing. Clearing the text hides the
                // suggestions instead of scheduling a request.
                mSearchHandler.removeMessages(MSG_SUGGEST);
                if (StringUtil.isEmpty(s.toString())) {
                    mSuggestRootView.setVisibility(View.GONE);
                } else {
                    mSearchHandler.sendEmptyMessageDelayed(MSG_SUGGEST,
                            SUGGEST_DELAY);
                }

            }
        });

        mSearchEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // IME_SEARCH comes from the keyboard's search key; IME_NULL is what an
                        // Enter key press reports. Both run the same search as the button.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == EditorInfo.IME_NULL) {
                            performSearch();
                            return true;
                        }
                        return false;
                    }
                });

        mSuggestRootView = findViewById(R.id.suggest_root);
        mSuggestListView = (ListView) findViewById(R.id.suggest_list);
        mSuggestListView.setAdapter(mSuggestAdapter);
        mSuggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The suggestion adapter holds plain strings, so the tapped item is itself the
                // keyword to search.
                String keyword = (String) parent.getAdapter().getItem(position);
                performSearch(keyword);
                mSuggestRootView.setVisibility(View.GONE);
            }
        });
        // Initial state: suggestions are hidden and the hot-search fragment is shown until the
        // first search.
        mSuggestRootView.setVisibility(View.GONE);
        showSearchHot();
    }

    private void showSearchHot() {
        mSearchHotFragment.show();
        mSearchResultFragment.hide();
        isShowResult = false;
    }

    private void showSearchResult() {
        mSearchHotFragment.hide();
        mSearchResultFragment.show();
        isShowResult = true;
    }

    /**
     * Reads the edit box. Empty or whitespace-only input, such as "   ", shows a toast and stops;
     * anything else is stripped and passed to performSearch(String).
     */
    private void performSearch() {
        String keyword = mSearchEditText.getText().toString();
        if (StringUtil.isEmptyOrWhitespace(keyword)) {
            GlobalUtil.shortToast(this, R.string.toast_search_input_keyword);
            return;
        }
        performSearch(StringUtil.strip(keyword));
    }

    /**
     * setText here triggers afterTextChanged, which schedules a suggest message; onCacheSuccess
     * later skips that suggestion because the result view is already showing the same query.
     * setSelection moves the cursor to the end of the new text.
     */
    public void performSearch(String keyword) {
        mSearchEditText.setText(keyword);
        mSearchEditText.setSelection(keyword.length());
        GlobalUtil.hideKeyboard(this);
        mSuggestRootView.setVisibility(View.GONE);
        mSearchResultFragment.performSearch(keyword);
        showSearchResult();
        mSearchHotFragment.insertHistory(keyword);
    }

    public void requestSuggest() {
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo info, Object data) {
        // info.mObject carries the text the request was made for. For example, a reply for "ab"
        // that arrives after the user has typed "abc" fails the equality check and is dropped.
        if (requestId == REQUEST_ID_SUGGEST) {
            // 确保请求没过期没有被复用
            String currentText = mSearchEditText.getText().toString();
            if (StringUtil.equals(currentText, (String) info.mObject)) {
                // 结果已显示且未更改查询条件 则不需要重新显示联想搜索
                if (isShowResult
                        && StringUtil.equals(mSearchResultFragment.getQuery(),
                        currentText)) {
                    return;
                }
                List<String> list = ApiResponse.getSearchSuggestList((String) data);
                // A null or empty list leaves the previous suggestions and their visibility
                // unchanged.
                if (list != null && !list.isEmpty()) {
                    mSuggestList.clear();
                    mSuggestList.addAll(list);
                    mSuggestAdapter.notifyDataSetChanged();
                    mSuggestRootView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo info,
                              CacheException exception) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        // Removes this activity as a cache listener before teardown, so no cache callback reaches
        // a destroyed activity.
        CacheManager.getInstance(this).unregister(this);
        LQLog.logE("SearchActivity Run Here");
        super.onDestroy();
    }
}
