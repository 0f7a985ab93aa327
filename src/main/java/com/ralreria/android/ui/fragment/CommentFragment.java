/*
 * Shows the comment list for one app in a ListView and handles the responses to adding a comment.
 * onCreate reads the app detail passed in the arguments and keeps its comment list URL.
 * onActivityCreated starts a load through the cache manager unless that URL is empty.
 * onCacheSuccess and onCacheFailed tell the two request kinds apart by id. A list result replaces
 * the list contents; an add-comment result dismisses the wait dialog, shows a toast and clears
 * CoreConstants.POSTIP.
 */
package com.ralreria.android.ui.fragment;

import android.liqu.market.model.AppDetail;
import android.liqu.market.model.Comment;
import android.liqu.market.model.CommentListWrapper;
import android.liqu.market.model.States;
import android.liqucn.CoreConstants;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralreria.android.R;
import com.ralreria.android.api.ApiRequest;
import com.ralreria.android.api.ApiResponse;
import com.ralreria.android.cache.RequestInfo;
import com.ralreria.android.cache.exception.CacheException;
import com.ralreria.android.ui.adapter.CommentAdapter;
import com.ralreria.android.ui.dialog.LoadingDialogFragment;
import com.ralreria.android.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment{

	private View mRootView;
	private List<Comment> mCommentList;
	private AppDetail appDetail;
	private CommentAdapter mAdapter;
	private ListView relate_list;
	private String mCommentUrl;
	/**
	 * Request ids that tell the cache callbacks which request a result belongs to.
	 */
	private static final int REQUEST_ID_ADD_COMMENT = 1;
	private static final int REQUEST_ID_COMMENT_LIST = 256;

	private boolean isClear = false;
	/**
	 * mIsLoading blocks a second list request while one is in flight; mReachEnd, once set, stops
	 * setupData for good.
	 */
	private volatile boolean mIsLoading;
	private volatile boolean mReachEnd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the arguments to carry a serializable AppDetail under "extra_data"; onCreate
		// cannot continue without it.
		appDetail = (AppDetail) getArguments().getSerializable("extra_data");
		mCommentUrl = appDetail.mCommentListUrl;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_relate_comment_list, null);    	
		setupViews(inflater, mRootView);    	
		return mRootView;
	}
	@Override
	protected void setupViews(LayoutInflater inflater, View rootView) {
		super.setupViews(inflater, rootView);
		relate_list = (ListView)rootView.findViewById(R.id.relate_list);
		mCommentList = new ArrayList<Comment>();
		mAdapter = new CommentAdapter(getActivity(),mCommentList);
		relate_list.setAdapter(mAdapter);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An empty URL means there is nothing to fetch, so mReachEnd is set and setupData will not
		// issue a request.
		if(StringUtil.isEmpty(mCommentUrl)){
			mReachEnd = true;
		}else{
			setupData();
		}
	}

	public void setupData(){
		// Both the base retry buttons and onActivityCreated call this; the guard drops calls made
		// while a request is pending or after the end is reached.
		if (mReachEnd || mIsLoading) {
			return;
		}

		mIsLoading = true;
		RequestInfo request = ApiRequest.getCommentRequest(mCommentUrl);
		// The result comes back through onCacheSuccess or onCacheFailed with
		// REQUEST_ID_COMMENT_LIST.
		getCacheManager().register(REQUEST_ID_COMMENT_LIST, request, this);
	}

	@Override
	public void onCacheSuccess(int actionId, RequestInfo info, Object response) {
		if(actionId == REQUEST_ID_COMMENT_LIST){
			CommentListWrapper commentlistw = ApiResponse.getCommentList((String)response);
			if(commentlistw == null){
				mIsLoading = false;
				return;
			}else{
				// The list is replaced only when the response holds comments; an empty or missing
				// list leaves the current items shown.
				if(commentlistw.mCommentList!=null && commentlistw.mCommentList.size()>0){
					mCommentList.clear();
					mCommentList.addAll(commentlistw.mCommentList);
					mAdapter.notifyDataSetChanged();
				}
				// The flag is cleared on every outcome, including the null parse just above and a
				// failure, so a later retry can run.
				mIsLoading = false;
			}
		}else if (actionId == REQUEST_ID_ADD_COMMENT){
			States states = ApiResponse.getStates((String) response);
			// Only a parsed state whose message is "lose" shows the error toast; any other
			// outcome, including an unparsed response, shows the success toast.
			if (states != null && states.getMessage().equals("lose")){
				dismissWaitDialog();
				GlobalUtil.shortToast(getActivity(), R.string.comment_toast_send_error);
			}else {
				dismissWaitDialog();
				GlobalUtil.longToast(getActivity(), R.string.comment_toast_send_success);
			}
			// Cleared after every add-comment response, whether it succeeded or failed.
			CoreConstants.POSTIP = "";
		}else{
			super.onCacheSuccess(actionId, info, response);
		}
	}

	@Override
	public void onCacheFailed(int actionId, RequestInfo info, CacheException e) {
		if (actionId == REQUEST_ID_COMMENT_LIST) {
			mIsLoading = false;
		}else if (actionId == REQUEST_ID_ADD_COMMENT) {
			dismissWaitDialog();
			GlobalUtil.shortToast(getActivity(), R.string.comment_toast_send_error);
			CoreConstants.POSTIP = "";
		}else {
			super.onCacheFailed(actionId, info, e);
		}
	}


	private void showWaitDialog() {
		LoadingDialogFragment.show(getActivity(), getFragmentManager(), null,
				false, null);
	}

	private void dismissWaitDialog() {
		LoadingDialogFragment.dismiss(getFragmentManager());
	}
	public void setClear(boolean isClear) {
		this.isClear = isClear;
	}
}
