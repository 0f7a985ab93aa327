/*
 * Moves a fixed-width indicator under a scrollable row of tabs as a ViewPager changes page.
 * setTitles stores the page count, the pager and the scroll view, and installs the strip's
 * listener on the pager. Each onMeasure splits the width into one slot per page and centres the
 * indicator in its slot with an image matrix. On each page selection the indicator slides to the
 * new slot, the row is scrolled and the listener gets the new index.
 */
package android.liqucn.market.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.ralreria.android.R;

public class HomePagerTabStrip extends FrameLayout {

	private OnHomeTabChangeListener mListener;
	private ImageView mIndicatorImageView;
	private int mCurrentItem;
	/**
	 * Starts at 1 so the first measure pass can divide by it; setTitles must not pass 0.
	 */
	private int mPagerNum = 1;
	private int mIndicatorWidth;
	private int mWidth;
	private ViewPager mViewPager;
	private HorizontalScrollView mTabScrollView;
	
	private int mOffset;

	public HomePagerTabStrip(Context context) {
		super(context);
		init();
	}

	public HomePagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The indicator keeps this width from the dimension resource; only its offset changes with
		// the measured width.
		mIndicatorWidth = getResources()
				.getDimensionPixelSize(R.dimen.home_tab_width);
		Drawable d = getResources().getDrawable(R.drawable.ic_home_tab_indicator);

		mIndicatorImageView = new ImageView(getContext());
		LayoutParams lp = new LayoutParams(mIndicatorWidth,LayoutParams.WRAP_CONTENT);
		mIndicatorImageView.setLayoutParams(lp);
        mIndicatorImageView.setScaleType(ImageView.ScaleType.MATRIX);
        
        mIndicatorImageView.setImageDrawable(d);
        // addView applies these match-parent, bottom-gravity params, replacing the ones set above.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
		addView(mIndicatorImageView, lp);
		
	}
	
	private void initIndicator(){

        // Centres the indicator in its slot. A 1080 pixel width, 5 pages and a 120 pixel indicator
        // give 216 pixel slots and an offset of 48.
        mOffset = ((mWidth / mPagerNum) - mIndicatorWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mIndicatorImageView.setImageMatrix(matrix);
        if(mCurrentItem>0){
        	mIndicatorImageView.clearAnimation();
        	indicatorScroll(0, mCurrentItem, 0);
        }
	}

	public void setOnHomeTabChangeListener(OnHomeTabChangeListener listener) {
		mListener = listener;
	}

	/**
	 * scrollView must not be null, because every page selection scrolls it.
	 */
	public void setTitles(int pagerNum, ViewPager pager,HorizontalScrollView scrollView){
		this.mPagerNum = pagerNum;
		this.mViewPager=pager;
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		this.mTabScrollView = scrollView;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureWidth(widthMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		initIndicator();
	}


	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
			// We were told how big to be
			result = specSize;
		} else {
			result = 500;
		}
		return result;
	}

	private void indicatorScroll(int current,int position,long duration){
        // A slot is the indicator plus both offsets, so with the numbers above, moving to page 3
        // slides the indicator to 648.
        int itemWidth = mIndicatorWidth+mOffset*2;
        float fromX = current==0?0:current*itemWidth;
        float toX = position==0?0:(itemWidth)*position;
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        mIndicatorImageView.startAnimation(animation);
        // From the fourth tab on the row is scrolled to a fixed position for that tab; the first three
        // tabs reset it to the start.
        if(position>=3){
        	// With 6 pages, a 120 pixel indicator and position 4, the row scrolls to 240.
        	mTabScrollView.scrollTo(mIndicatorWidth*(mPagerNum-position), 0);
        }else if(position<=2){
        	mTabScrollView.scrollTo(0, 0);
        }
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Slides from the previous page before mCurrentItem is updated, then reports the new
			// index.
			indicatorScroll(mCurrentItem,arg0,300);
			mCurrentItem = arg0;
			if(mListener!=null){
				mListener.onTabChange(mCurrentItem);
			}
		
		}
		
	};


	public interface OnHomeTabChangeListener{
		public void onTabChange(int position);
	}
	
	
}
