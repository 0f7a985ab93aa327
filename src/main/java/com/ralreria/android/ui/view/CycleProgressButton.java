/*
 * Draws a button whose progress runs as a stroke around a stadium-shaped outline, with an optional
 * state-aware inner drawable and an icon bitmap on top. Measuring stores the size and calls
 * layoutProgress, which splits the outline into five pieces and records their cumulative lengths.
 * onDraw maps progress 0–100 onto that total length, drawing each finished piece whole and the
 * current one partly. onSizeChanged derives the inner rectangle shared by the inner drawable and
 * the icon, and rebuilds the icon bitmap at that size. Only a constructor taking an attribute set
 * exists.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class CycleProgressButton extends Button{
	private PaintFlagsDrawFilter drawFilter;
	Paint mProgressPaint;
	private Context mContext;
	private int mProgress;
	/**
	 * Stroke width in pixels once setProgressWidth runs in the constructor; it is also the inset
	 * for the outline and the inner rectangle.
	 */
	private float mProgressWidth = -1;
	private Drawable mIconDrawable;
	private Bitmap mIconBitmap;
	private Rect mIconSrcRect;
	private Rect mIconDstRect;
	private int mWidth;
	private int mHeight;
	private RectF mOvalRect1;
	private RectF mOvalRect2;
	/**
	 * Cumulative outline length at the end of each piece, indexed 0 to 5; element 5 is the full
	 * length.
	 */
	float[] mSegmentX;
	float mProgressLength;
	PointF[] mCenters;
	/**
	 * Outline points: top centre, top right, bottom right, bottom left and top left.
	 */
	PointF[] mPoints;
	private Rect mInnerDrawableRect;
	private int mProgressColor;
	private Drawable mInnerDrawable;
	
	public CycleProgressButton(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        mContext = context;
        mIconDstRect = new Rect();
        mIconSrcRect = new Rect();
        mInnerDrawableRect = new Rect();
        mProgressColor = Color.WHITE;
        mSegmentX = new float[6];
        mCenters = new PointF[2];
        mPoints = new PointF[5];
        initCycleProgressButton();
    }
	
	private void initCycleProgressButton(){
		mProgressColor=Color.argb(255, 129, 182, 47);
		mProgressPaint = new Paint();
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(mProgressColor);
        this.setProgressWidth(4.0f);
        // Enables anti-aliasing and bitmap filtering on the canvas before the inner drawable is
        // drawn.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	}
	
	public static Bitmap createBitmap(Drawable drawable, int width, int height)
    {
        Bitmap bitmap = null;
        // Returns null for a missing drawable or a non-positive size, e.g. before the view has a
        // size.
        if (drawable == null || width <= 0 || height <= 0)
        {
            return bitmap;
        }

        // Opaque drawables get RGB_565; anything with transparency needs ARGB_8888 to keep alpha.
        Config bConfig = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Config.ARGB_8888
                : Config.RGB_565;

        try
        {
            bitmap = Bitmap.createBitmap(width, height, bConfig);
            if (bitmap != null)
            {
                Canvas canvas = new Canvas(bitmap);

                Rect previous = drawable.getBounds();
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
                drawable.setBounds(previous);
            }
        }
        catch (OutOfMemoryError e)
        {
            Log.e("liqu_market", e.getMessage(), e);
        }
        catch (Throwable e)
        {
            Log.e("liqu_market", e.getMessage(), e);
        }
        return bitmap;
    }
	
	private void initIconBitmap(){
		if(mIconDrawable!=null){
			try {
				// The inner rectangle is empty until onSizeChanged, so a drawable set earlier
				// yields null here and is rebuilt once the size is known.
				mIconBitmap=	createBitmap(mIconDrawable,mInnerDrawableRect.width(),mInnerDrawableRect.height());
			} catch (Throwable e) {
				Log.e("liqu_market", e.getMessage(), e);
			}
		}
	}
	
	private void drawProgress(Canvas canvas){
		// Turns the percentage into a length along the outline; in the 200x80 example below, 50
		// gives about 239.38.
		float progressX = (float) (mProgressLength * mProgress / 100.0);
		
		if (progressX < mSegmentX[1]) {
			canvas.drawLine(mPoints[0].x, mPoints[0].y, mPoints[0].x + progressX,
					mPoints[0].y, mProgressPaint);
		} else {
			canvas.drawLine(mPoints[0].x, mPoints[0].y, mPoints[1].x, mPoints[1].y,
					mProgressPaint);// 上横线
			if (progressX < mSegmentX[2]) {// 右圆弧线
				// Angle 270 is the top of the oval in Android's clockwise convention, so the arc
				// sweeps down the right side in proportion to progress through this piece.
				float sweepAngle = 180 * ((progressX - mSegmentX[1]) / (mSegmentX[2] - mSegmentX[1]));
				canvas.drawArc(mOvalRect1, 270, sweepAngle, false, mProgressPaint);
			} else {
				canvas.drawArc(mOvalRect1, 270, 180, false, mProgressPaint);
				if (progressX < mSegmentX[3]) {
					// At 50 in the example, 239.38 minus 179.38 gives a 60-pixel line drawn
					// leftward from the bottom right point.
					float lineWidth = progressX - mSegmentX[2];// 下横线
					canvas.drawLine(mPoints[2].x, mPoints[2].y, mPoints[2].x - lineWidth,
							mPoints[3].y, mProgressPaint);
				} else {
					canvas.drawLine(mPoints[2].x, mPoints[2].y, mPoints[3].x, mPoints[3].y,
							mProgressPaint);// 下横线
					if (progressX < mSegmentX[4]) {// 左圆弧线
						float sweepAngle = 180 * ((progressX - mSegmentX[3]) / (mSegmentX[4] - mSegmentX[3]));
						// Starts at 90, the bottom, and sweeps clockwise up the left side.
						canvas.drawArc(mOvalRect2, 90, sweepAngle, false, mProgressPaint);
					} else {
						canvas.drawArc(mOvalRect2, 90, 180, false, mProgressPaint);
						if (progressX < mSegmentX[5]) {
							float lineWidth = progressX - mSegmentX[4];// 上横线
							canvas.drawLine(mPoints[4].x, mPoints[4].y, mPoints[4].x
									+ lineWidth, mPoints[4].y, mProgressPaint);
						} else {
							canvas.drawLine(mPoints[4].x, mPoints[4].y, mPoints[0].x, mPoints[0].y,
									mProgressPaint);// 上横线
						}
					}
				}
			}
		}
	}
	
	protected void drawIcon(Canvas canvas)
	{
		// Skips drawing once release has recycled the bitmap, or when creation returned null.
		if (mIconBitmap != null && !(mIconBitmap.isRecycled()))
		{
			canvas.save();
			canvas.drawBitmap(mIconBitmap, mIconSrcRect, mIconDstRect, getPaint());
			canvas.restore();
		}
	}
	
	/**
	 * After this, drawIcon skips the recycled bitmap and onDraw skips the cleared inner drawable.
	 */
	public void release()
    {
		setOnClickListener(null);
		setTag(null);
		if(mIconBitmap!=null && !mIconBitmap.isRecycled()){
			mIconBitmap.recycle();
		}
		if(mIconDrawable!=null){
			mIconDrawable.setCallback(null);
			mIconDrawable = null;
		}
		if(mInnerDrawable!=null){
			mInnerDrawable.setCallback(null);
			mInnerDrawable=null;
		}
		mContext = null;
    }
	
	/**
	 * A new width reshapes the outline only at the next measure, because layoutProgress reads it
	 * there.
	 */
	public void setProgressWidth(float f){
		  mProgressWidth = f;
	      mProgressPaint.setStrokeWidth(f);
	}
	
	public void setProgress(int i){
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0. postInvalidate also works off
		// the UI thread.
		if(i < 0){
			i = 0;
		}else if(i > 100){
			i = 100;
		}
		mProgress=i;
		postInvalidate();
	}
	
	public void setIconDrawable(Drawable drawable){
		mIconDrawable = drawable;
		initIconBitmap();
		postInvalidate();
	}
	
	public void setIconResource(int resId){
		setIconDrawable(getContext().getResources().getDrawable(resId));
	}
	
	public void setInnerDrawable(int res){
		mInnerDrawable = getResources().getDrawable(res);
		// Together with verifyDrawable, this lets the drawable's own invalidations redraw the
		// button.
		mInnerDrawable.setCallback(this);
		if (mInnerDrawable.isStateful())
		{
			// Picks up the button's current state now rather than at the next state change.
			mInnerDrawable.setState(getDrawableState());
		}
		if (getVisibility() == View.VISIBLE)
		{
			mInnerDrawable.setVisible(true, false);
		}
		else
		{
			mInnerDrawable.setVisible(false, false);
		}
		postInvalidate();
	}
	
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		if (mInnerDrawable != null)
		{
			if (mInnerDrawable.isStateful())
			{
				mInnerDrawable.setState(getDrawableState());
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Draw order: the button's own content, then progress, then the inner drawable, then the
		// icon on top.
		drawProgress(canvas);
		if (mInnerDrawable != null){
			canvas.setDrawFilter(drawFilter);
			mInnerDrawable.setBounds(mInnerDrawableRect);

			// The OR is zero only when both scroll offsets are zero; otherwise the drawable is
			// shifted by the scroll and shifted back afterwards.
			if ((getScrollX() | getScrollY()) == 0)
			{
				mInnerDrawable.draw(canvas);
			}
			else
			{
				canvas.translate(getScrollX(), getScrollY());
				mInnerDrawable.draw(canvas);
				canvas.translate(-getScrollX(), -getScrollY());
			}
		}
		drawIcon(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = measureWidth(widthMeasureSpec);
		int measuredHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
		// Runs after the new size is stored, so the outline matches the latest measure.
		layoutProgress();
	}
	
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;
		// For AT_MOST and UNSPECIFIED, the background's intrinsic height replaces the spec size
		// and is not limited by it; with no background the spec size stands.
		if (specMode != MeasureSpec.EXACTLY) {
			if (getBackground() != null) {
				result = getBackground().getIntrinsicHeight();
			}
		}
		mHeight = result;
		return result;
	}
	
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;
		if (specMode != MeasureSpec.EXACTLY) {
			if (getBackground() != null) {
				result = getBackground().getIntrinsicWidth();
			}
		}
		mWidth = result;
		return result;
	}
	
	private void layoutProgress(){
		 // 各段终点处的累计进度长度
		 mSegmentX[0] = 0;
		 // Example with width 200, height 80 and stroke 4: the half line is 60 and each semicircle
		 // is π·76/2 ≈ 119.38, giving ends at 60, 179.38, 299.38, 418.76 and 478.76. Integer
		 // division truncates odd differences. The shape assumes width is at least height.
		 mSegmentX[1] = (mWidth - mHeight) / 2;
		 mSegmentX[2] = (float) (mSegmentX[1] + Math.PI
		 * (mHeight - mProgressWidth) / 2.0);
		 mSegmentX[3] = mSegmentX[2] + (mWidth - mHeight);
		 mSegmentX[4] = (float) (mSegmentX[3] + Math.PI
		 * (mHeight - mProgressWidth) / 2.0);
		 mSegmentX[5] = mSegmentX[4] + (mWidth - mHeight) / 2;
		 mProgressLength = mSegmentX[5];
		
		 mCenters[0] = new PointF(mHeight / 2, mHeight / 2);
		 mCenters[1] = new PointF((mWidth - mHeight) / 2, mHeight / 2);
		
		 // Straight lines lie at y = stroke width on top and height minus stroke width below, with
		 // x running between height/2 and width minus height/2, where the semicircles join.
		 mPoints[0] = new PointF(mWidth / 2, (int) mProgressWidth);
		 mPoints[1] = new PointF(mWidth - mHeight / 2, (int) mProgressWidth);
		
		 mPoints[2] = new PointF(mWidth - mHeight / 2, mHeight
		 - (int) mProgressWidth);
		 mPoints[3] = new PointF(mHeight / 2,  mHeight
		 - (int) mProgressWidth);
		
		 mPoints[4] = new PointF(mHeight / 2, (int) mProgressWidth);
		
		 // The left circle has diameter equal to the height, inset by the stroke width; mOvalRect1
		 // is the same circle shifted right by width minus height.
		 mOvalRect2 = new RectF(mProgressWidth, mProgressWidth, mHeight
		 - mProgressWidth, mHeight - mProgressWidth);
		 mOvalRect1 = new RectF(mProgressWidth + (mWidth - mHeight),
		 mProgressWidth, mHeight - mProgressWidth + (mWidth - mHeight),
		 mHeight - mProgressWidth);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Inset by the stroke width minus one pixel, so 200x80 with stroke 4 gives (3,3,197,77),
		// which is 194 by 74.
		mInnerDrawableRect = new Rect((int)mProgressWidth - 1, (int)mProgressWidth - 1,
				(int)(w - mProgressWidth + 1), (int)(h - mProgressWidth + 1));
		// The source covers the whole bitmap, so the icon is drawn 1:1 into the inner rectangle.
		mIconSrcRect
				.set(0, 0, mInnerDrawableRect.width(), mInnerDrawableRect.height());
		mIconDstRect.set(mInnerDrawableRect.left, mInnerDrawableRect.top,
				mInnerDrawableRect.right, mInnerDrawableRect.bottom);
		initIconBitmap();
	}
	 
	@Override
	protected boolean verifyDrawable(Drawable who)
	{
		// Accepts invalidations from the inner drawable; any other drawable goes to the button's
		// own check.
		if (who == mInnerDrawable )
		{
			return true;
		}
		return super.verifyDrawable(who);
	}
	
}
