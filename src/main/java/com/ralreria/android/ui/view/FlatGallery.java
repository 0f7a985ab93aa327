/*
 * Shows every item of a BaseAdapter at once as one horizontal row inside a scroll view, creating a
 * fresh view for each item with no recycling. The static performLayout runs the private layout().
 * layout() empties the row, asks the adapter for every view, tags each with its index, adds it
 * with a left gap of mSpacing and measures the row. setAdapter and the observer's onInvalidated
 * only empty the row. Item taps reach OnItemClickListener through each child's click listener or
 * through the row's touch listener on finger up, and the scroll offset plus the row width go to
 * OnScrollChangeListener on every scroll change and layout.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralreria.android.R;

import java.util.ArrayList;

/**
 * 扁平的非View-recycle Gallery
 */
public class FlatGallery extends HorizontalScrollView {

    /**
     * Last horizontal scroll offset, kept so onLayout can report it again together with the
     * current row width.
     */
    private int mScroll;
    /**
     * Index of the child that last received a touch event, read from its tag; the row's touch
     * listener reports it on finger up.
     */
    private int mPostion;
    private Context mContext;
    private boolean mDataChanged = false;
    private boolean mChildTouched=false;
    
    /**
     * The single horizontal row that holds all item views; it is the scroll view's only direct
     * child.
     */
    private LinearLayout mLayout;
    /**
     * Width of the row as measured by layout(), which is the full scrollable content width passed
     * to the scroll listener.
     */
    private int mMeasuredWidth;
    
    /**间距宽度*/
    private int mSpacing;
    /**
     * Item views in adapter order, filled by layout() and emptied by reset().
     */
    private ArrayList<View> mViewList;
    private BaseAdapter mAdapter;
    private OnItemClickListener mOnItemClicked;
    private OnScrollChangeListener mOnScrollChangeListener;
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // layout() sets each tag to the adapter index, so the tag is the item position; a view
            // without an Integer tag, or no listener, gives no callback.
            Object tag = v.getTag();
            if(tag!=null && tag instanceof Integer && mOnItemClicked!=null){
                mOnItemClicked.onItemClick(FlatGallery.this, v, (Integer)tag);
            }
        }
    };
	/**
	 * Position of the last ACTION_DOWN on the gallery, used by onTouchEvent to judge the drag
	 * direction.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	
	    // 请求数据的观察者
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (FlatGallery.this) {
                mDataChanged = true;
            }
            // Only flags the change and schedules a redraw and layout; the item views are rebuilt
            // only when layout() runs again.
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, drops every item view at once, leaving the row empty until the
            // next layout().
            reset();
            invalidate();
            requestLayout();
        }
    };

    public FlatGallery(Context context) {
        this(context, null);
    }

    public FlatGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlatGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mViewList = new ArrayList<View>();
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.FlatGallery);
        // Index 0 of the FlatGallery styleable is read as a pixel offset for the gap between
        // items, 0 when absent.
        mSpacing =  array.getDimensionPixelOffset(0, 0);
        array.recycle();
        init();
    }
    
    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setFocusable(false);
        
        // The row wraps its content, so its width grows with the items and the scroll view can
        // scroll across it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        mLayout = new LinearLayout(mContext);
        mLayout.setLayoutParams(params);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mLayout);
    }
    
    public int getCount() {
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.getCount();
    }

    private synchronized void reset() {
        mViewList.clear();
        // removeAllViewsInLayout removes the children without a layout request per removal;
        // requestLayout then schedules one pass for the emptied row.
        mLayout.removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 设置Adapter
     * @param adapter
     */
    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        // Replacing the adapter empties the row; the new items appear only after performLayout.
        reset();
    }
    
    public BaseAdapter getAdapter(){ 
        return mAdapter;
    }

    /**
     * 设置点击事件的回调方法
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClicked = listener;
    }
    
    /**
     * 设置滚动回调事件的接口
     * @param listener
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener){
        mOnScrollChangeListener = listener;
    }
    
    /**
     * 设置间距
     * @param spacing
     */
    public void setSpacing(int spacing){
        // Takes effect only for views added by the next layout(); margins of existing items are
        // not changed.
        mSpacing = spacing;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mScroll = l;
        if(mOnScrollChangeListener!=null){
            mOnScrollChangeListener.onScrollChanged(l, mMeasuredWidth);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reports the stored offset after every layout, so the listener learns a new content width
        // even without any scrolling.
        if(mOnScrollChangeListener!=null){
            mOnScrollChangeListener.onScrollChanged(mScroll, mMeasuredWidth);
        }
    }

    /**
     * The only entry to the private layout(); call it after setAdapter to fill the row.
     */
    public static void performLayout(FlatGallery g) {
        g.layout();
    }
    
    public interface OnScrollChangeListener{
        void onScrollChanged(int l, int mMeasuredWidth);
    }
    
    public interface OnItemClickListener{
        void onItemClick(FlatGallery parent, View v, int tag);
    }
    
    
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
    	int action = ev.getAction();
    	switch(action){
    	case MotionEvent.ACTION_DOWN:
	    	mLastMotionX = ev.getX();
	        mLastMotionY = ev.getY();
	        break;
    	case MotionEvent.ACTION_MOVE:
    		float yDiff = Math.abs(ev.getY()-mLastMotionY);
            float xDiff = Math.abs(ev.getX()-mLastMotionX);
            // Ratio of vertical to horizontal movement since the down event; e.g. dx 100 and dy 40
            // give 0.4, below 0.577, so the parent may not intercept and the drag stays here. With
            // dx 0 the ratio is infinite or NaN and the parent is left alone.
            float r = yDiff/ xDiff;
    		if(r<0.577){
	    		getParent().requestDisallowInterceptTouchEvent(true);
	    		
    		}
    		break;
    	}
    	
		// The event is always passed on, so the scroll view still scrolls whatever the ratio.
		return super.onTouchEvent(ev);
	}


	/**
     * layout
     */
    private void layout() {
        if (mAdapter == null) {
            return;
        }
        // Starting from an empty row keeps repeated calls from adding the items twice.
        reset();
        int size = getCount();
        int i;
        View view = null;
        
        for (i = 0; i < size; i++) {
            view = mAdapter.getView(i, null, null);
            view.setTag(i);
            
            LinearLayout.LayoutParams params = null;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if(lp==null){
                //给孩子包装
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = mSpacing;
            }else{
                //复制原有布局参数
                params = new LinearLayout.LayoutParams(lp);
                params.leftMargin = mSpacing;
            }
            //第一个孩子除掉左侧的间隔
            if(i==0){
                // E.g. three items with spacing 8 get left margins 0, 8 and 8, adding 16 px of
                // gaps to the row width.
                params.leftMargin = 0;
            }
            mLayout.addView(view, i, params);
            view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
            // The shared click listener maps the tag back to the item position.
            view.setOnClickListener(mOnClickListener);
            
            //记录按下的子项位置，供mLayout抬起时回调点击
           view.setOnTouchListener(
                    new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Records the position on every event; returning false leaves the
							// event to the child's own click handling.
							mPostion = (Integer)v.getTag();
						             int action = event.getAction();
						             switch(action){
						             case MotionEvent.ACTION_DOWN:
						            	 mChildTouched=true;
						            	 break;
						             case MotionEvent.ACTION_CANCEL:
						            	 mChildTouched=true;
						            	 break;
						             }
						             return false;
						         
						}
					}
            		);
            
            
            mViewList.add(view);
        }
        
        //计算
        mLayout.measure(mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight());
        // This measured width becomes the content width reported to the scroll listener.
        mMeasuredWidth = mLayout.getMeasuredWidth();
        mLayout.layout(0, 0, mMeasuredWidth, mLayout.getMeasuredHeight());
        mLayout.requestLayout();
        
        mLayout.setOnTouchListener(
        		new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reports a click for the last touched child only after a down or cancel
                        // on a child has set mChildTouched.
                        if(event.getAction()==MotionEvent.ACTION_UP && mChildTouched){
                        	Integer position = mPostion;
                        	if(position!=null
	                            	&&position instanceof Integer 
	                                && mOnItemClicked!=null){
			                       // The row itself, not the touched child, is passed as the view
			                       // argument.
			                       mOnItemClicked.onItemClick(FlatGallery.this, v, position);
                                    
                                }
                        		
                        }
                        return false;
                    }
        		}
                );
        
        mDataChanged = false;
    }

    
}
