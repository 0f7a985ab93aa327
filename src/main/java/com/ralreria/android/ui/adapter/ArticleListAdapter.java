/*
 * Adapts a list of IItem into ArticleItemView rows, casting each item to Article and passing every
 * row the same default icon and icon-load listener. Padding set with setPadding is applied only
 * when a row view is first created, and -1 for a side keeps that view's own padding.
 */
package com.ralreria.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.IItem;
import android.liqucn.adapter.BaseAdapter;
import android.liqu.market.model.Article;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.view.item.ArticleItemView;

import java.util.List;

/**
 * 资讯列表适配器
 */
public class ArticleListAdapter extends BaseAdapter<IItem> {
    private Drawable mDefaultDrawable;

    private ImageCache.OnIconLoadCompleteListener mIconListener;
    
    /**
     * 是否需要修改padding，默认为false
     */
    private boolean mChangePadding = false;
    /**
     * -1 is the sentinel that means this side keeps the value the row view already has.
     */
    private int mLeftPadding = -1;
    private int mTopPadding = -1;
    private int mRightPadding = -1;
    private int mBottomPadding = -1;

    public ArticleListAdapter(Context context, List<IItem> list, ImageCache.OnIconLoadCompleteListener iconListener){
        super(context, list);
        mIconListener = iconListener;
        mDefaultDrawable = context.getResources().getDrawable(R.drawable.ic_icon_default);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleItemView itemView = null;
        // Padding is applied only to newly created views, and recycled views keep the padding they
        // were created with, so setPadding should be called before rows are first shown.
        if(convertView == null){
        	itemView = new ArticleItemView(getContext());
        	if(mChangePadding){
        		// For example, setPadding(10, -1, 10, -1) gives a left padding of 10, keeps the
        		// original top, uses 10 on the right and keeps the original bottom.
        		int left = (mLeftPadding != -1) ? mLeftPadding : itemView.getRootView().getPaddingLeft();
        		int top = (mTopPadding != -1) ? mTopPadding : itemView.getRootView().getPaddingTop();
        		int right = (mRightPadding != -1) ? mRightPadding : itemView.getRootView().getPaddingRight();
        		int bottom = (mBottomPadding != -1) ? mBottomPadding : itemView.getRootView().getPaddingBottom();
        		itemView.getRootView().setPadding(left, top, right, bottom);
        	}
        }else{
            itemView = (ArticleItemView)convertView;
        }
        // Each item must be an Article; any other IItem makes this cast throw ClassCastException.
        itemView.setData(position, (Article)getItem(position),
                mDefaultDrawable, mIconListener);
        return itemView;
    }
    
	/**
	 * 重新定义内边距，-1 表示保留原值
	 */
    public void setPadding(int left, int top, int right, int bottom){
    	// Turning this on is what makes getView apply the stored values; until then the four
    	// fields are ignored.
    	mChangePadding = true;
    	mLeftPadding = left;
    	mTopPadding = top;
    	mRightPadding = right;
    	mBottomPadding = bottom;
    }
}
