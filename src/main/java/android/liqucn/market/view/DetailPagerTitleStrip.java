/*
 * Draws a tab strip for a ViewPager, with an indicator made of a line and an arrow beneath it
 * along the bottom edge. setTitles must be called first. It stores the page count and tab views,
 * tags each tab with its index and installs the strip's page listener on the pager. Each onMeasure
 * splits the width into one slot per page and rebuilds the indicator when the slot width changes.
 * When a page is selected, the indicator slides to that slot, the listener is told and the tab
 * colours are updated.
 */
package android.liqucn.market.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.liqucn.util.DeviceUtil;
import android.liqucn.util.LQLog;
import android.liqucn.util.codec.DensityUtil;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralreria.android.R;
import com.umeng.analytics.MobclickAgent;

public class DetailPagerTitleStrip extends FrameLayout {

	/**
	 * Told the new index after each page selection; it may stay null.
	 */
	private OnHomeTabChangeListener mListener;
	private ImageView mIndicatorImageView;
	/**
	 * Index of the selected page. It is the start point of the next slide and is used to restore
	 * the indicator after a remeasure.
	 */
	private int mCurrentItem;
	/**
	 * Starts at 1 so onMeasure can divide the width before setTitles runs; setTitles must not pass
	 * 0.
	 */
	private int mPagerNum = 1;
	private int mIndicatorWidth;
	private int mWidth;
	private ViewPager mViewPager;
	private TextView[] mTabViews;
	private int mOffset;
	/**
	 * Thickness of the indicator line in pixels; init replaces it with one dip.
	 */
	private int mLineHeight = 1;

	public DetailPagerTitleStrip(Context context) {
		super(context);
		init();
	}

	public DetailPagerTitleStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		// The constructor sets up DensityUtil for the static dip2px call
		new DensityUtil(getContext());
		mLineHeight = DensityUtil.dip2px(1);

		// The matrix scale type lets initIndicator shift the image with setImageMatrix.
		mIndicatorImageView = new ImageView(getContext());
		mIndicatorImageView.setScaleType(ImageView.ScaleType.MATRIX);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		addView(mIndicatorImageView, lp);
	}

	/**
	 * Builds a bitmap with a line mLineHeight tall across the top and the arrow resource centred
	 * beneath it. The bitmap width is width times the value DeviceUtil.getScreenDensity returns.
	 * Any exception is logged and null is returned.
	 */
	private Drawable createIndicatorImage(int width) {
		try {
			Bitmap arraw = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_tab_indicator_arrow);
			int height = mLineHeight + arraw.getHeight();
			int w = (int) (width * DeviceUtil.getScreenDensity(getContext()));

			Bitmap bmpLine = Bitmap.createBitmap(w, height,
					Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xff23C478);
			Canvas canvas = new Canvas(bmpLine);
			canvas.drawRect(0F, 0F, w, mLineHeight, paint);
			canvas.drawBitmap(arraw, (w - arraw.getWidth()) / 2, mLineHeight,
					paint);
			return new BitmapDrawable(bmpLine);
		} catch (Exception e) {
			LQLog.logE(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Rebuilds the indicator only when the slot width changes, so repeated measure passes reuse
	 * the bitmap. For example, a 1080 pixel width with 3 pages gives 360 pixel slots.
	 */
	private void initIndicator() {
		int width = mWidth / mPagerNum;
		if (width != mIndicatorWidth) {
			mIndicatorWidth = width;
			Drawable image = createIndicatorImage(width);
			mIndicatorImageView.setLayoutParams(new LayoutParams(
					mIndicatorWidth, LayoutParams.WRAP_CONTENT));
			mIndicatorImageView.setImageDrawable(image);
		}
		// mIndicatorWidth equals the slot width at this point, so this offset comes out as zero.
		mOffset = ((mWidth / mPagerNum) - mIndicatorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		mIndicatorImageView.setImageMatrix(matrix);
		// Restores the selected slot with a zero-length slide; otherwise the indicator would show
		// at the first slot after a remeasure.
		if (mCurrentItem > 0) {
			mIndicatorImageView.clearAnimation();
			indicatorScroll(0, mCurrentItem, 0);
		}
	}

	public void setOnHomeTabChangeListener(OnHomeTabChangeListener listener) {
		mListener = listener;
	}

	/**
	 * pager and tabViews must not be null. Tab i is tagged with i so the click handler knows which
	 * page to show.
	 */
	public void setTitles(int pagerNum, ViewPager pager, TextView[] tabViews) {
		this.mPagerNum = pagerNum;
		this.mViewPager = pager;
		// This replaces any listener the pager already had; getOnPageChangeListener returns this
		// one for callers that need to forward events.
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		this.mTabViews = tabViews;
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				Integer index = (Integer) view.getTag();
				// Records an analytics event for the first three tabs only; other indices just
				// switch page.
				switch (index) {
				  case 0: MobclickAgent.onEvent(getContext(),"details");
				   break;
				  case 1: MobclickAgent.onEvent(getContext(),"comment");
				   break;
				  case 2: MobclickAgent.onEvent(getContext(),"recommend");
				  	break;
				}
				if (index == null) {
					return;
				}

				// Changing the pager page fires onPageSelected, which moves the indicator and
				// recolours the tabs.
				mViewPager.setCurrentItem(index);
			}
		};
		for (int i = 0; i < mTabViews.length; i++) {
			TextView itemView = mTabViews[i];
			itemView.setOnClickListener(listener);
			itemView.setTag(i);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width comes from the spec size, so the indicator follows the width the parent
		// offers.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		initIndicator();
	}

	/**
	 * Slides the indicator from slot current to slot position. With 360 pixel slots, moving from 0
	 * to 2 animates x from 0 to 720. Fill-after keeps the indicator there once the animation ends.
	 */
	private void indicatorScroll(int current, int position, long duration) {
		int itemWidth = mIndicatorWidth + mOffset * 2;
		float fromX = current == 0 ? 0 : current * itemWidth;
		float toX = position == 0 ? 0 : (itemWidth) * position;
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		mIndicatorImageView.startAnimation(animation);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The slide must start from the old mCurrentItem, so that field is updated only
			// afterwards.
			indicatorScroll(mCurrentItem, arg0, 300);
			mCurrentItem = arg0;
			if (mListener != null) {
				mListener.onTabChange(mCurrentItem);
			}
			// The selected tab takes the primary colour and every other tab the unchecked colour.
			if (mTabViews != null) {
				for (int i = 0; i < mTabViews.length; i++) {
					TextView tab = mTabViews[i];
					if (i == arg0) {
						tab.setTextColor(getResources().getColor(
								R.color.colorPrimary));
					} else {
						tab.setTextColor(getResources().getColor(
								R.color.detail_tab_text_uncheck));
					}
				}
			}

		}

	};

	public ViewPager.OnPageChangeListener getOnPageChangeListener() {
		return mOnPageChangeListener;
	}


	public interface OnHomeTabChangeListener {
		public void onTabChange(int position);
	}

}
