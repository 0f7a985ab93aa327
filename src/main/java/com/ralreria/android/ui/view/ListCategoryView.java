/*
 * Drives a filter bar of up to four drop-down rows (main list, first category, second category,
 * sort), each tagged with a type string. Tapping a row hands the listener that row's list and
 * checked index and marks the row open. The caller reports the choice back through
 * onCheckedChange, which stores it, relabels the row and sends onDataRefresh a URL built from the
 * chosen category URL plus the sort parameter. setData rebuilds the rows and keeps each checked
 * index only while its list matches the previous data; onDialogDismiss closes every row.
 */
package com.ralreria.android.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.liqu.market.model.Category;
import android.liqu.market.model.ListCategory;
import android.liqucn.util.StringUtil;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreria.android.R;

import java.util.List;

public class ListCategoryView extends LinearLayout{
    
    /**
     * These type strings are set as view tags in init and are the keys that the click handler,
     * getCheckedItem and onCheckedChange use to pick a row.
     */
    public static final String TYPE_CATEGORY1 = "cat1";
    public static final String TYPE_CATEGORY2 = "cat2";
    public static final String TYPE_SORT = "sort";
    public static final String TYPE_MAIN = "main";
    
    /**
     * Item views are rows holding a text child and an image child; the line views are dividers
     * whose visibility follows the second-category and sort rows.
     */
    private View mItemView1;
    private View mItemView2;
    private View mLineView1;
    private View mLineView2;
    private View mSortItemView;
    private View mMainLineView;
    private View mMainItemView;

    private OnItemClickListener mListener;
    
    private ListCategory mData;
    /**
     * Checked indexes per row; setData keeps them while the matching list is unchanged, and
     * refreshData resets them to 0 otherwise.
     */
    private int mCategory1CheckItem;
    private int mCategory2CheckItem;
    private int mSortCheckedItem;
    /**
     * Blocks taps on the three category rows only; the main row still responds.
     */
    private boolean mDisable;
    private List<Category> mMainData;
    private int mMainCheckedItem;
    /**
     * Set only by onCheckedChange, apart from setData resetting the URL; together they form the
     * URL passed to onDataRefresh.
     */
    private String mCurrentUrl;
    private String mCurrentSort;
    
    /**
     * The row type is read from the view tag set in init; a disabled category row returns before
     * the open state is applied, while with no listener the row still turns open.
     */
    private OnClickListener mInnerItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mListener != null){
                String type = (String) v.getTag();
                if(StringUtil.equals(type, TYPE_CATEGORY1)){
                    if(mDisable){
                        return ;
                    }
                    // mData is dereferenced here, so setData must have run before a category row
                    // is tapped.
                    mListener.onClick(v, mData.mCategoryList1, mCategory1CheckItem, type);
                }else if(StringUtil.equals(type, TYPE_CATEGORY2)){
                    if(mDisable){
                        return ;
                    }
                    mListener.onClick(v, mData.mCategoryList2, mCategory2CheckItem, type);
                }else if(StringUtil.equals(type, TYPE_SORT)){
                    if(mDisable){
                        return ;
                    }
                    mListener.onClick(v, mData.mCategorySortList, mSortCheckedItem, type);
                }else if(StringUtil.equals(type, TYPE_MAIN)){
                    mListener.onClick(v, mMainData, mMainCheckedItem, type);
                }
            }
            // The open state (highlight, up arrow) stays until onCheckedChange relabels the row or
            // onDialogDismiss closes all rows.
            changeItemState(v, true);
        }
    };
    
    public ListCategoryView(Context context) {
        super(context);
        init();
    }

    public ListCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ListCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The inflated layout must hold all these ids, and each item row must hold R.id.text and
     * R.id.image, which setItemView and changeItemState look up.
     */
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.list_category_view, this);
        
        mMainItemView = findViewById(R.id.main_item1);
        mMainItemView.setTag(TYPE_MAIN);
        mMainItemView.setOnClickListener(mInnerItemClickListener);
        
        mItemView1 = findViewById(R.id.category_item1);
        mItemView1.setTag(TYPE_CATEGORY1);
        mItemView1.setOnClickListener(mInnerItemClickListener);
        mItemView2 = findViewById(R.id.category_item2);
        mItemView2.setTag(TYPE_CATEGORY2);
        mItemView2.setOnClickListener(mInnerItemClickListener);
        mSortItemView = findViewById(R.id.category_sort_item);
        mSortItemView.setTag(TYPE_SORT);
        mSortItemView.setOnClickListener(mInnerItemClickListener);
        
        mLineView1 = findViewById(R.id.category_line1);
        mLineView2 = findViewById(R.id.category_line2);
        mMainLineView =findViewById(R.id.main_line1);
    }
	/**
	 * mainData must be non-null and non-empty because entry 0 is read; an index of 5 with 3
	 * entries shows entry 0 while mMainCheckedItem stays 5.
	 */
	public void setMainData(List<Category> mainData,int checkedItem) {
		this.mMainData = mainData;
		mMainCheckedItem = checkedItem;
		if(mMainCheckedItem != 0 && mMainCheckedItem < mMainData.size()){
            setItemView(mMainItemView, mMainData.get(mMainCheckedItem).mName, false);
        }else{
            setItemView(mMainItemView, mMainData.get(0).mName, false);
        }
		mMainItemView.setVisibility(VISIBLE);
		mMainLineView.setVisibility(View.VISIBLE);
	}
	/**
	 * refreshData compares the new lists with the previous mData, so it must run before mData is
	 * replaced.
	 */
	public void setData(ListCategory data){
		/**
		 * 根据请求的任务数据，决定显示
		 */
	    refreshData(data);
	    mData = data;
        if(data.mCategoryList1 != null && data.mCategoryList1.size() > 0){
            // Resets the URL to the checked cat1 entry, or the first one when none is in range;
            // the URL changes again only through onCheckedChange.
            if(mCategory1CheckItem != 0 && mCategory1CheckItem < data.mCategoryList1.size()){
                mCurrentUrl = data.mCategoryList1.get(mCategory1CheckItem).mUrl;
                setItemView(mItemView1, data.mCategoryList1.get(mCategory1CheckItem).mName, false);
            }else{
                mCurrentUrl = data.mCategoryList1.get(0).mUrl;
                setItemView(mItemView1, data.mCategoryList1.get(0).mName, false);
            }
        	mItemView1.setVisibility(VISIBLE);
        }else{
        	mItemView1.setVisibility(GONE);
        }
        // The second-category row and the first divider are shown or hidden together.
        if(data.mCategoryList2 != null && data.mCategoryList2.size() > 0){
            if(mCategory2CheckItem != 0 && mCategory2CheckItem < data.mCategoryList2.size()){
                setItemView(mItemView2, data.mCategoryList2.get(mCategory2CheckItem).mName, false);
            }else{
                setItemView(mItemView2, data.mCategoryList2.get(0).mName, false);
            }
        	mItemView2.setVisibility(VISIBLE);
        	mLineView1.setVisibility(VISIBLE);
        }else{
        	mItemView2.setVisibility(GONE);
        	mLineView1.setVisibility(GONE);
        }
        // The sort row only gets its label here; mCurrentSort stays as it was until a sort choice
        // goes through onCheckedChange.
        if(data.mCategorySortList != null && data.mCategorySortList.size() > 0){
            if(mSortCheckedItem != 0 && mSortCheckedItem < data.mCategorySortList.size()){
                setItemView(mSortItemView, data.mCategorySortList.get(mSortCheckedItem).mName, false);
            }else{
                setItemView(mSortItemView, data.mCategorySortList.get(0).mName, false);
            }
            mSortItemView.setVisibility(VISIBLE);
            mLineView2.setVisibility(VISIBLE);
        }else{
            mSortItemView.setVisibility(GONE);
            mLineView2.setVisibility(GONE);
        }
	}
	
	/**
	 * On the first call mData is null, so nothing is reset and the indexes keep their start value
	 * of 0.
	 */
	private void refreshData(ListCategory data){
	    if(mData != null){
	        boolean isSame = equalsList(mData.mCategoryList1, data.mCategoryList1);
	        if(!isSame){
	            mCategory1CheckItem = 0;
	        }
	        isSame = equalsList(mData.mCategoryList2, data.mCategoryList2);
	        if(!isSame){
                mCategory2CheckItem = 0;
            }
	        isSame = equalsList(mData.mCategorySortList, data.mCategorySortList);
            if(!isSame){
                mSortCheckedItem = 0;
            }
	    }
	}
	
	/**
	 * Lists match when both are null, or when they have the same size and each pair at the same
	 * position is equal by Category.equals; one null list, or sizes 3 and 4, gives false.
	 */
	private boolean equalsList(List<Category> list1, List<Category> list2){
	    boolean result = false;
	    if(list1 != null && list2 != null){
	        if(list1.size() == list2.size()){
	            for (int i = 0; i < list1.size(); i++) {
	                boolean isEqual = false;
	                Category c1 = list1.get(i);
	                Category c2 = list2.get(i);
	                isEqual = c1.equals(c2);
	                if(!isEqual){
	                    return false;
	                }
	            }
	            result = true;
	        }
	    }else{
	        result = (list1 == null && list2 == null);
	    }
	    return result;
	}
	
	
	public ListCategory getData(){
		return mData;
	}
	
	public void setOnItemClickListener(OnItemClickListener l){
		this.mListener = l;
	}
	
	public void setDisable(boolean disable){
	    mDisable = disable;
	}
	
	/**
	 * An unknown type returns 0, the same value as a first-entry selection.
	 */
	public int getCheckedItem(String type){
	    return StringUtil.equals(type, TYPE_CATEGORY1) ? mCategory1CheckItem :
            (StringUtil.equals(type, TYPE_CATEGORY2) ? mCategory2CheckItem :
            (StringUtil.equals(type, TYPE_SORT) ? mSortCheckedItem :
                (StringUtil.equals(type, TYPE_MAIN) ? mMainCheckedItem : 0)));
	}
	
	private void setItemView(View v, String name, boolean isOpen){
	    ((TextView)(v.findViewById(R.id.text))).setText(name);
	    changeItemState(v, isOpen);
	}
	
	/**
	 * Open rows get an opaque background and an up arrow; closed rows get a transparent background
	 * and a down arrow.
	 */
	private void changeItemState(View v, boolean isOpen){
	    if(isOpen){
	        v.setBackgroundColor(0xFF333333);
	        ((ImageView)(v.findViewById(R.id.image)))
            .setImageResource(R.drawable.ic_list_category_arrow_up);
	    }else{
	        v.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	        ((ImageView)(v.findViewById(R.id.image)))
            .setImageResource(R.drawable.ic_list_category_arrow_down);
	    }
	}
	
	/**
	 * item must be a valid index into the list for type. A second-category choice also sets the
	 * first-category index to 0 but leaves that row's label unchanged.
	 */
	public void onCheckedChange(String type, int item){
	    if(StringUtil.equals(type, TYPE_CATEGORY1) ){
	        mCategory1CheckItem = item;
	        mCurrentUrl = mData.mCategoryList1.get(item).mUrl;
	        setItemView(mItemView1, mData.mCategoryList1.get(item).mName, false);
	    }else if(StringUtil.equals(type, TYPE_CATEGORY2)){
	        mCategory2CheckItem = item;
	        mCategory1CheckItem = 0;
	        mCurrentUrl = mData.mCategoryList2.get(item).mUrl;
	        setItemView(mItemView2, mData.mCategoryList2.get(item).mName, false);
	    }else if(StringUtil.equals(type, TYPE_SORT)){
            mSortCheckedItem = item;
            mCurrentSort = mData.mCategorySortList.get(item).mRequestParam;
            setItemView(mSortItemView, mData.mCategorySortList.get(item).mName, false);
        }else if(StringUtil.equals(type,TYPE_MAIN)){
        	mMainCheckedItem = item;
        	setItemView(mMainItemView, mMainData.get(item).mName, false);
        }
	    if(mListener != null){
	        if(!StringUtil.equals(type, TYPE_MAIN)){
	        	// With URL u and sort parameter p the listener gets u&p; an empty sort gives u
	        	// alone. Main-row choices skip this call.
	        	mListener.onDataRefresh(mCurrentUrl + (StringUtil.isEmpty(mCurrentSort) ? "" : "&" + mCurrentSort));
	        }
	        // Sent after onDataRefresh for category and sort changes, and alone for main-row
	        // changes.
	        mListener.onCheckedChange(item,type);
	    }
	}
	
	/**
	 * Puts all four rows back in the closed state.
	 */
	public void onDialogDismiss(){
	    changeItemState(mItemView1, false);
        changeItemState(mItemView2, false);
        changeItemState(mSortItemView, false);
        changeItemState(mMainItemView, false);
	}
	
	public static interface OnDataLoadListener{
		public void onLoad(ListCategory data);
	}
	
	/**
	 * onClick receives the tapped row's list and current index; onDataRefresh and onCheckedChange
	 * are driven by onCheckedChange on the view.
	 */
	public static interface OnItemClickListener{
		/**
		 * 子项点击
		 */
		public void onClick(View v, List<Category> categories, int position, String type);
		/**
		 * 选择改变
		 */
		public void onCheckedChange(int position,String type);
		
		public void onDataRefresh(String url);
		
	}
	

}
