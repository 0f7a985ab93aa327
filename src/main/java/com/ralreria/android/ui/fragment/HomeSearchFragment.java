/*
 * Runs the home search header. Tapping the search box opens SearchActivity, and up to four
 * suggestion slots show hot keywords; tapping a slot launches a search for its keyword. setupData
 * registers the hot-keyword request with the cache manager once the activity exists.
 * onCacheSuccess parses the result into mHotKeyword and fills the slots through setKeywordView.
 * The refresh button draws a random set from the full keyword list and fills the slots through the
 * same method, which also limits the total characters shown. The download views are static and are
 * reassigned on every setupViews, so they refer to the most recently built instance.
 */
package com.ralreria.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.liqucn.market.model.HomeHotKeyword;
import android.liqucn.util.RandomUtil;
import android.liqucn.util.ViewUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.ui.activity.DownloadActivity;
import com.ralreria.android.ui.activity.SearchActivity;
import com.ralreria.android.util.GlobalUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("InflateParams")
public class HomeSearchFragment extends BaseFragment {

    /**
     * Limit on the summed length of the keywords shown at once; the first keyword that would push
     * the sum past it, and every slot after it, is hidden.
     */
    private final static int MAX_WORD = 14;
    public static ImageButton imgBtnDownloadArrow;
    public static ImageView imgBtnDownloadBg;
    public static TextView tvDownloadCount;

    private HomeHotKeyword mHotKeyword;
    private View mSuggestRootView;
    private TextView[] mSuggestTextViewArray;
    /**
     * Lets onCacheSuccess recognise this request; responses with other ids go to the base class.
     */
    private static final int REQUEST_ID_HOT_KEYWORDS = 1;

    public HomeSearchFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_search, null);
        setupViews(inflater, rootView);
        return rootView;

    }

    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        rootView.findViewById(R.id.home_search_text).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GlobalUtil.startActivity(v.getContext(), SearchActivity.class);
            }
        });
        // 搜索建议
        mSuggestRootView = rootView.findViewById(R.id.home_search_suggest_root);
        mSuggestTextViewArray = new TextView[] {
                (TextView) rootView.findViewById(R.id.home_search_suggest1_text),
                (TextView) rootView.findViewById(R.id.home_search_suggest2_text),
                (TextView) rootView.findViewById(R.id.home_search_suggest3_text),
                (TextView) rootView.findViewById(R.id.home_search_suggest4_text) };
        // 点击搜索建议
        View.OnClickListener suggestClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "searchKeywords");
                // The tag is the keyword that setKeywordView placed on this slot, so the search
                // uses the same text the user sees.
                String keyword = (String) v.getTag();
                SearchActivity.launch(v.getContext(), keyword);
            }
        };
        for (TextView textView : mSuggestTextViewArray) {
            textView.setOnClickListener(suggestClick);
        }
        // 换一批搜索建议
        rootView.findViewById(R.id.home_search_refresh_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeKeyword();
            }
        });

        rootView.findViewById(R.id.home_search_download_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                startActivity(intent);
            }
        });
        // The count label is the same view that opens DownloadActivity when tapped above.
        tvDownloadCount = (TextView) rootView.findViewById(R.id.home_search_download_tv);
        imgBtnDownloadArrow = (ImageButton) rootView.findViewById(R.id.home_search_download_button_arrow);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration happens only after the activity is created, with this fragment as the cache
        // callback.
        setupData();
    }

    @Override
    protected void setupData() {
        super.setupData();
        getCacheManager().register(REQUEST_ID_HOT_KEYWORDS, ApiRequest.getHomeHotKeywordsRequest(), this);
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo requestInfo, Object response) {
        if (requestId == REQUEST_ID_HOT_KEYWORDS) {
            // The suggestion area becomes visible only when the response parses into a keyword
            // list.
            mHotKeyword = ApiResponse.getHomeHotKeyword((String) response);
            if (mHotKeyword != null && mHotKeyword.mKeywordList != null) {
                String[] array = new String[mHotKeyword.mKeywordList.size()];
                mHotKeyword.mKeywordList.toArray(array);
                setKeywordView(array);
                ViewUtil.setViewVisibility(mSuggestRootView, View.VISIBLE);
            }
        } else {
            super.onCacheSuccess(requestId, requestInfo, response);
        }
    }

    private void setKeywordView(String... keywords) {
        if (keywords == null || keywords.length == 0) {
            return;
        }
        int totalLength = 0;
        int i = 0;
        // Example with MAX_WORD 14 and keywords of length 5, 5 and 6: the first two fill slots 0
        // and 1 (totals 5 and 10), and the third would make 16, so the loop stops at i = 2. A
        // shorter keyword later in the array is not tried.
        for (; i < keywords.length && i < mSuggestTextViewArray.length; i++) {
            String keyword = keywords[i];
            int length = keyword.length() + totalLength;
            if (length > MAX_WORD) {
                // Stop filling; the remaining slots are hidden below.
                break;
            }
            totalLength += keyword.length();
            TextView textView = mSuggestTextViewArray[i];
            textView.setText(keyword);
            textView.setTag(keyword);
            ViewUtil.setViewVisibility(textView, View.VISIBLE);
        }
        // Slots beyond the keywords shown are hidden; a filled slot is made visible again above.
        for (; i < mSuggestTextViewArray.length; i++) {
            ViewUtil.setViewVisibility(mSuggestTextViewArray[i], View.GONE);
        }
    }

    private void changeKeyword() {
        // Reads the full keyword list kept from the last onCacheSuccess; an empty or missing list
        // leaves the current slots unchanged.
        if (mHotKeyword.mAllKeywordList == null || mHotKeyword.mAllKeywordList.isEmpty()) {
            return;
        }
        Set<String> keywordSet = new HashSet<String>();
        // Draws random indexes until four distinct keywords are collected or 100 draws are made.
        // With fewer than four distinct keywords available, all 100 draws run and the set stays
        // smaller.
        for (int i = 0; i < 100; i++) {
            int size = Math.abs(RandomUtil.randomInt()) % mHotKeyword.mAllKeywordList.size();
            String keywrod = mHotKeyword.mAllKeywordList.get(size);
            keywordSet.add(keywrod);
            if (keywordSet.size() >= mSuggestTextViewArray.length) {
                break;
            }
        }
        // The HashSet gives no draw order, and setKeywordView may still show fewer than the set
        // holds because of MAX_WORD.
        String[] array = new String[keywordSet.size()];
        setKeywordView(keywordSet.toArray(array));
    }
}
