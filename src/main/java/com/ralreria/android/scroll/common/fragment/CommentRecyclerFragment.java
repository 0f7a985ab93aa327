/*
 * Loads a comment list from a URL given in the fragment arguments and shows it in a vertical
 * RecyclerView. onCreateView builds an empty list and adapter, then setupData registers a cache
 * request under id 256 with this fragment as listener. onCacheSuccess parses the response and
 * replaces the list contents. Callbacks for any other request id are passed to BaseFragment.
 */
package com.ralreria.android.scroll.common.fragment;

import android.content.Intent;
import android.liqu.market.model.Comment;
import android.liqu.market.model.CommentListWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.scroll.common.adapter.CommentRecyclerAdapter;
import com.ralreria.android.ui.activity.BaseActivity;
import com.ralreria.android.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CommentRecyclerFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private List<Comment> mCommentList;
    private String mCommentUrl;
    private CommentRecyclerAdapter mAdapter;
    /**
     * Together with mIsLoading, this flag guards setupData, so a request is registered only when
     * none is in flight and the end has not been reached.
     */
    private volatile boolean mReachEnd;
    private volatile boolean mIsLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFromArguments(getArguments());
    }

    private void loadFromArguments(Bundle arguments) {
        Intent intent = BaseActivity.fragmentArgumentsToIntent(arguments);
        mCommentUrl = intent.getStringExtra("relate_comment_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = inflate.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list and adapter are created before setupData runs, because the success callback
        // writes into them.
        mCommentList = new ArrayList<>();
        mAdapter = new CommentRecyclerAdapter(getActivity(), mCommentList);
        recyclerView.setAdapter(mAdapter);
        setupData();
        return inflate;
    }

    @Override
    public void setupData() {
        if (!mReachEnd && !mIsLoading) {
            mIsLoading = true;
            RequestInfo commentRequest = ApiRequest.getCommentRequest(mCommentUrl);
            // 256 is the id that onCacheSuccess and onCacheFailed match to recognise this request.
            getCacheManager().register(256, commentRequest, this);
        }
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo info, Object data) {
        if (requestId == 256) {
            CommentListWrapper commentListWrapper = ApiResponse.getCommentList((String)data);
            // A response that cannot be parsed only clears the loading flag and leaves the list as
            // it was.
            if(commentListWrapper == null){
                mIsLoading = false;
                return;
            }
            // A missing or empty comment list also leaves the current rows unchanged; otherwise
            // the rows are replaced as a whole, not appended to.
            if (commentListWrapper.mCommentList != null && commentListWrapper.mCommentList.size() > 0) {
                mCommentList.clear();
                mCommentList.addAll(commentListWrapper.mCommentList);
                mAdapter.notifyDataSetChanged();
            }
            mIsLoading = false;
        } else {
            super.onCacheSuccess(requestId, info, data);
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo info, CacheException ce) {
        if (requestId == 256) {
            // Clearing the flag on failure lets a later setupData call register the request again.
            mIsLoading = false;
        } else {
            super.onCacheFailed(requestId, info, ce);
        }
    }


}
