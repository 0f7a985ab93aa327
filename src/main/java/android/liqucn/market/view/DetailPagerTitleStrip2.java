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

/**
 * Tab strip that draws a sliding indicator (a line with a centred arrow) under a row of tab
 * TextViews and moves it to follow the selected ViewPager page.
 */
public class DetailPagerTitleStrip2 extends FrameLayout {

    private ViewPager mViewPager;
    private ImageView mIndicatorImageView;

    private int mPagerNum = 1;
    private OnHomeTabChangeListener mListener;

    private int mCurrentItem;

    private int mWidth;
    private int mIndicatorWidth;
    private int mLineHeight = 1;
    private int mOffset;
    private TextView[] mTabViews;

    public DetailPagerTitleStrip2(Context context) {
        super(context);
        init();
    }

    public DetailPagerTitleStrip2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 初始化屏幕密度，供 dip2px 使用
        new DensityUtil(getContext());
        // The DensityUtil instance is built first so that the static dip2px call has the screen
        // density to work from.
        mLineHeight = DensityUtil.dip2px(1f);

        mIndicatorImageView = new ImageView(getContext());
        // MATRIX scale type lets initIndicator shift the drawable sideways through the image
        // matrix without rescaling it.
        mIndicatorImageView.setScaleType(ImageView.ScaleType.MATRIX);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        addView(mIndicatorImageView, flp);
    }

    /**
     * Builds a bitmap as tall as the arrow resource plus the line, with the line on top and the
     * arrow centred below it. Returns null if decoding or allocation fails, which leaves the
     * indicator empty.
     */
    private Drawable createIndicatorImage(int width) {
        try {
            Bitmap indicatorBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tab_indicator_arrow);
            int indicatorHeight = indicatorBmp.getHeight() + mLineHeight;
            // The width passed in is already in pixels, yet it is multiplied by density again. For
            // example, 360 px at density 2.0 gives a 720 px bitmap, which is then clipped to the
            // view's layout width.
            int realIndicatorWidth = (int) (width * DeviceUtil.getScreenDensity(getContext()));
            Bitmap bitmap = Bitmap.createBitmap(realIndicatorWidth, indicatorHeight, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xff5dba29);
            Canvas canvas = new Canvas(bitmap);
            // 画线条
            canvas.drawRect(0, 0, realIndicatorWidth, mLineHeight, paint);
            // 画箭头
            canvas.drawBitmap(indicatorBmp, (realIndicatorWidth - indicatorBmp.getWidth()) / 2, mLineHeight, paint);
            return new BitmapDrawable(bitmap);
        } catch (Exception e) {
            LQLog.logE(e.getMessage(), e);

            return null;
        }
    }

    /**
     * Runs on every measure pass. The bitmap is rebuilt only when the per-tab width changes.
     * mPagerNum must not be zero, or the division throws.
     */
    private void initIndicator() {
        int width = mWidth / mPagerNum;
        if (width != mIndicatorWidth) {
            mIndicatorWidth = width;
            Drawable indicatorDrawable = createIndicatorImage(mIndicatorWidth);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mIndicatorWidth, -2);
            mIndicatorImageView.setLayoutParams(lp);
            mIndicatorImageView.setImageDrawable(indicatorDrawable);
        }

        // The indicator width always equals mWidth / mPagerNum here, so this offset always comes
        // out to 0.
        mOffset = (mWidth / mPagerNum - mIndicatorWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mIndicatorImageView.setImageMatrix(matrix);

        // A measure pass resets the matrix, so a non-zero selection is re-applied at once, with no
        // animation, from tab 0.
        if (mCurrentItem > 0) {
            mIndicatorImageView.clearAnimation();
            indicatorScroll(0, mCurrentItem, 0);
        }
    }

    public void setOnHomeTabChangeListener(OnHomeTabChangeListener listener) {
        mListener = listener;
    }

    /**
     * Tags each tab with its index so that a click can select the matching page. This replaces any
     * page-change listener already set on the pager.
     */
    public void setTitles(int pagerNum, ViewPager viewPager, TextView[] titleViews) {
        mPagerNum = pagerNum;
        mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);

        mTabViews = titleViews;

        View.OnClickListener ocl = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Integer i = (Integer) view.getTag();
                // Unboxing the tag for the switch throws if it is null, so the null check below
                // never gets the chance to run. Indices above 2 switch the page without logging an
                // event.
                switch (i) {
                    case 0:
                        MobclickAgent.onEvent(getContext(), "details");
                        break;
                    case 1:
                        MobclickAgent.onEvent(getContext(), "comment");
                        break;
                    case 2:
                        MobclickAgent.onEvent(getContext(), "recommend");
                        break;
                }
                if (i == null) {
                    return;
                }
                mViewPager.setCurrentItem(i);
            }
        };

        for (int i = 0, len = mTabViews.length; i < len; i++) {
            TextView textView = mTabViews[i];
            textView.setOnClickListener(ocl);
            textView.setTag(i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = MeasureSpec.getSize(widthMeasureSpec);

        initIndicator();
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Animates from the previous tab to the new one before mCurrentItem is updated,
            // because the old value is the starting point.
            indicatorScroll(mCurrentItem, position, 300);
            mCurrentItem = position;
            if (mListener != null) {
                mListener.onTabChange(mCurrentItem);
            }

            if (mTabViews != null) {
                for (int i = 0; i < mTabViews.length; i++) {
                    TextView textView = mTabViews[i];
                    if (i == position) {
                        textView.setTextColor(getResources().getColor(R.color.detail_tab_text_checked));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.detail_tab_text_uncheck));
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return mOnPageChangeListener;
    }

    /**
     * Each tab slot is mIndicatorWidth + 2 * mOffset wide. With a 360 px strip and 3 tabs, moving
     * to tab 2 translates the indicator by 240 px. The 0 special case gives the same result as the
     * multiplication.
     */
    private void indicatorScroll(int from, int to, long duration) {
        // 平移动画
        int width = mIndicatorWidth + mOffset * 2;

        float fromPos = from == 0 ? 0 : from * width;
        float toPos = to == 0 ? 0 : to * width;
        TranslateAnimation animation = new TranslateAnimation(fromPos, toPos, 0, 0);
        // Keeps the indicator at its end position after the animation, since the view itself never
        // moves.
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(duration);
        mIndicatorImageView.startAnimation(animation);
    }

    public interface OnHomeTabChangeListener {
        public void onTabChange(int tabIndex);
    }
}
