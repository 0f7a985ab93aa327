/*
 * Footer shown while a list loads more items; it inflates view_loading_more and switches among
 * three states. Loading shows the animated image and hides the text. Finished and error hide the
 * image and show a message from string resources. The animation starts 200 ms after the view is
 * attached, and isLoadError lets callers ask whether the last load failed.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.liqucn.util.LQLog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;

public class LoadingMoreView extends FrameLayout  {
	private static final int STATUS_LOADING = 0X0001;
	private static final int STATUS_LOAD_FINISH = 0X0002;
	private static final int STATUS_LOAD_ERROR = 0X0003;
	private int mLoadStatus;
	private View mLoadHackView;
	private TextView mLoadViewText ;
	public ImageView mLoadViewImage ;
	private AnimationDrawable mLoadingAnimDrawable;

	public LoadingMoreView(Context context) {
		super(context);
		initLoadingMoreView();
	}

	public LoadingMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadingMoreView();
	}

	private void initLoadingMoreView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_loading_more, this);
		mLoadHackView=findViewById(R.id.load_more_hack);
		mLoadViewText = (TextView)findViewById(R.id.load_txt);
		mLoadViewImage = (ImageView) findViewById(R.id.load_imageview);
		// The image's drawable in the layout has to be an AnimationDrawable, or this cast throws.
		mLoadingAnimDrawable=(AnimationDrawable) mLoadViewImage.getDrawable();
		// Every new footer starts in the loading state.
		performLoading();
	}

	/**
	 * performLoadFinish
	 * @param isHideLoadingView 为true时隐藏load_more_hack视图
	 */
	public void performLoadFinish(boolean isHideLoadingView) {
		LQLog.logD("performLoadFinish");
		// Repeated calls do nothing once the state is finished, so the hack view is hidden only on
		// the first call with true; a later performLoading lets a new finish take effect.
		if(mLoadStatus!=STATUS_LOAD_FINISH){
			mLoadStatus=STATUS_LOAD_FINISH;
			mLoadViewText.setText(R.string.load_more_no);
			mLoadViewText.setVisibility(View.VISIBLE);
			mLoadViewImage.setVisibility(View.GONE);
			if(isHideLoadingView){
				mLoadHackView.setVisibility(View.GONE);
			}
		}
		
	}
	
	public void performLoadFinish() {
		performLoadFinish(false);
	}
	
	public void performLoadError() {
		LQLog.logD("performLoadError");
		// Unlike finish, error is applied on every call and never hides the hack view.
		mLoadStatus=STATUS_LOAD_ERROR;
		mLoadViewText.setText(R.string.load_more_error);
		mLoadViewText.setVisibility(View.VISIBLE);
		mLoadViewImage.setVisibility(View.GONE);
	}
	
	public void performLoading() {
		LQLog.logD("performLoading");
		mLoadStatus=STATUS_LOADING;
		mLoadViewImage.setVisibility(View.VISIBLE);
		mLoadViewText.setVisibility(View.GONE);
	}
	
	public boolean isLoadError(){
		return mLoadStatus==STATUS_LOAD_ERROR;
	}
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mLoadingAnimDrawable.start();
				
			}
		}, 200);
	}
}
