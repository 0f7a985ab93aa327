/*
 * Shows a row of equal-width titles over a sliding indicator image and keeps it in step with a
 * ViewPager. setTitles builds one inflated view per title and sets the strip's page-change
 * listener on the pager. A tap on a title moves the pager to that index, and the pager's page
 * selection then animates the indicator to the matching slot. Each measure pass records the strip
 * width and recomputes the indicator's centring offset, so titles should be set before the strip
 * is measured.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralreria.android.R;

import java.util.ArrayList;
import java.util.List;

public class PagerTitleStrip extends FrameLayout {

    private LayoutInflater mInflater;
    /**
     * Holds a copy of the list given to setTitles; its size sets the slot width used by the
     * indicator.
     */
    private List<Title> mTitles;

    private LinearLayout mTitleRootLayout;
    private ImageView mIndicatorImageView;

    /**
     * Margin in pixels beside each title; adjacent titles each add one, so inner gaps are twice
     * this.
     */
    private int mTitlePadding;

    //indicator's width
    private int mIndicatorWidth;
    //the offset of the first item for the indicator
    private int mOffset;
    /**
     * Index of the page the indicator was last moved to; it is the start point of the next
     * animation.
     */
    private int mCurrentItem;
    /**
     * Strip width taken from the last measure spec and split evenly among the titles.
     */
    private int mWidth;

    private ViewPager mViewPager;

    public PagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPagerTitleStrip();
    }

    public PagerTitleStrip(Context context) {
        super(context);
        initPagerTitleStrip();
    }

    /**
     * Creates the empty title row first and the indicator second, so the indicator is drawn over
     * the bottom of the row.
     */
    private void initPagerTitleStrip() {
        mInflater = LayoutInflater.from(getContext());
        mTitles = new ArrayList<PagerTitleStrip.Title>();
        mTitlePadding = 1;
        mTitleRootLayout = new LinearLayout(getContext());
        addView(mTitleRootLayout);

        Drawable d = getResources().getDrawable(R.drawable.ic_tab_indicator);
        mIndicatorImageView = new ImageView(getContext());
        // MATRIX scaling lets initIndicator place the drawable with a translation instead of
        // stretching it across the full-width view.
        mIndicatorImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mIndicatorImageView.setImageDrawable(d);
        mIndicatorWidth = d.getIntrinsicWidth();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(mIndicatorImageView, params);
    }

    /**
     * Divides the width by the title count, so at least one title must be set before this runs.
     * With width 720, three titles and a 40 px indicator, the slot is 240 and the offset is (240 -
     * 40) / 2 = 100, centring the drawable under the first slot.
     */
    private void initIndicator() {
        mOffset = (mWidth / mTitles.size() - mIndicatorWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mIndicatorImageView.setImageMatrix(matrix);

        // The new matrix puts the indicator under slot 0, so a later current page is restored with
        // an instant zero-duration move.
        if (mCurrentItem > 0) {
            mIndicatorImageView.clearAnimation();
            indicatorScroll(0, mCurrentItem, 0);
        }
    }

    private void initTitleLayout() {
        final int titleSize = mTitles.size();
        for (int i = 0; i < titleSize; i ++) {
            final Title item = mTitles.get(i);
            View itemView = mInflater.inflate(R.layout.view_pager_title, null);
            // The tag carries the position that the click listener reads back to choose the pager
            // page.
            itemView.setTag(i);
            itemView.setOnClickListener(mOnClickListener);
            TextView txtView = (TextView) itemView.findViewById(R.id.pager_title_txt);
            txtView.setText(item.mText);
            // An icon id of 0, as set by the text-only Title constructor, adds no drawable.
            if (item.mIconResId > 0) {
                txtView.setCompoundDrawablesWithIntrinsicBounds(item.mIconResId, 0, 0, 0);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0F;
            // The first title gets only a right margin and the last only a left one, keeping outer
            // edges flush; a single title takes the first branch.
            if (i == 0) {
                params.rightMargin = mTitlePadding;
            } else if (i == titleSize - 1) {
                params.leftMargin = mTitlePadding;
            } else {
                params.leftMargin = mTitlePadding;
                params.rightMargin = mTitlePadding;
            }
            mTitleRootLayout.addView(itemView, params);
        }
    }

    public void setTitles(List<Title> titles, ViewPager viewPager) {
        mTitles.clear();
        mTitles.addAll(titles);
        mTitleRootLayout.removeAllViews();
        initTitleLayout();
        mViewPager = viewPager;
        // setOnPageChangeListener holds one listener, so this replaces any listener set on the
        // pager earlier.
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        initIndicator();
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position) {
            // The old index is passed before mCurrentItem is updated, so the animation starts from
            // the previous slot.
            indicatorScroll(mCurrentItem, position, 300L);
            mCurrentItem = position;
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    private OnClickListener mOnClickListener = new OnClickListener() {

        public void onClick(View v) {
            Integer index = (Integer) v.getTag();
            if (index == null) {
                return;
            }
            // Only title views created by setTitles carry this listener, so the pager is set by
            // the time a click arrives.
            mViewPager.setCurrentItem(index);
        }
    };

    /**
     * Each index step is one slot width, mIndicatorWidth + 2 * mOffset; with the numbers above,
     * index 2 gives toX = 480. The animation shifts the view on top of the matrix offset, and
     * fill-after keeps it at the end position.
     */
    private void indicatorScroll(int fromIndex, int toIndex, long duration) {
        float fromX = fromIndex == 0 ? 0 : ((mIndicatorWidth + mOffset * 2) * fromIndex);
        float toX = toIndex == 0 ? 0 : ((mIndicatorWidth + mOffset * 2) * toIndex);
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(fromX, toX, 0, 0);
        mTranslateAnimation.setFillAfter(true);
        mTranslateAnimation.setDuration(duration);
        mIndicatorImageView.startAnimation(mTranslateAnimation);
    }

    /**
     * One entry in the strip: its label and an optional drawable resource shown to the left of the
     * text.
     */
    public static class Title {
        public int mIconResId;
        public CharSequence mText;

        public Title(CharSequence text) {
            mText = text;
        }

        public Title(int iconResId, CharSequence text) {
            mIconResId = iconResId;
            mText = text;
        }
    }
}
