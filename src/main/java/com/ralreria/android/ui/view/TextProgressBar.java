/*
 * Draws one line of text over the normal progress bar, either left, right or centred across the
 * view, and always centred down it. Text, colour, size, gravity and side padding are read once
 * from styled attributes in the constructor. The setters update the shared Paint and then call
 * postInvalidate, so they may be called off the UI thread.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.liqucn.util.StringUtil;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ralreria.android.R;

/**
 * 提供文字属性的ProgressBar，携带文字的进度条
 */
public class TextProgressBar extends ProgressBar {

	private Paint mPaint;
	private Rect mBounds;

	private int mTextColor;
	private float mTextSize;
	private String mText;
	private int mGravity;
	private float mPaddingLeft;
	private float mPaddingRight;
	
    /**
     * Compared with the integer gravity attribute; any value other than 1 or 2 takes the centred
     * branch in onDraw.
     */
    private static final int GRAVITY_LEFT = 1;
    private static final int GRAVITY_RIGHT = 2;
    private static final int GRAVITY_CENTER = 3;
    
	public TextProgressBar(Context context) {
		this(context, null);
		
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 索引: 0 gravity, 1 paddingLeft, 2 paddingRight, 3 text, 4 textColor, 5 textSize
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
		mText = StringUtil.makeSafe(array.getString(3));
		mTextColor = array.getColor(4, Color.BLACK);
		// The fallback of 16 is a raw pixel value, because getDimension returns pixels.
		mTextSize = array.getDimension(5, 16);
		mGravity = array.getInt(0, GRAVITY_CENTER);
		mPaddingLeft = array.getDimension(1, 0);
		mPaddingRight = array.getDimension(2, 0);
		array.recycle();
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(mTextSize);

		mBounds = new Rect();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.getTextBounds(mText, 0, mText.length(), mBounds);
		// Text bounds are measured from the baseline, so subtracting their centre Y puts the
		// middle of the text on the middle of the view: with a height of 40 and bounds from -12 to
		// 0, the baseline lands at 26 and the text spans 14 to 26.
		float y = getHeight() / 2 - mBounds.centerY();
		float x = 0;
		if (mGravity == GRAVITY_LEFT) {
			x = mPaddingLeft;
		} else if (mGravity == GRAVITY_RIGHT) {
			// Places the text's right edge paddingRight from the view's right edge; clamping at 0
			// makes long text start at the left edge instead of off-screen.
			x = getWidth() - mPaddingRight - mBounds.right;
			x = x < 0 ? 0 : x;
		} else {
			x = getWidth() / 2 - mBounds.centerX();
		}
		canvas.drawText(mText, x, y, mPaint);
	}

	public String getText() {
		return mText;
	}

	/**
	 * Looks the string up through the view's context; the method is synchronized on the view like
	 * onDraw, so the text is not swapped in the middle of a draw.
	 */
	synchronized public void setText(int id) {
		mText = getContext().getString(id);
		this.postInvalidate();
	}

	synchronized public void setText(String text) {
		if (text != null) {
			mText = text;
		} else {
			// Null becomes an empty string, so onDraw measures and draws empty text rather than
			// null.
			mText = "";
		}
		this.postInvalidate();
	}

	public int getTextColor() {
		return mTextColor;
	}

	synchronized public void setTextColor(int textColor) {
		mTextColor = textColor;
		mPaint.setColor(mTextColor);
		this.postInvalidate();
	}

	public float getTextSize() {

		return mTextSize;
	}

	synchronized public void setTextSize(float textSize) {

		mTextSize = textSize;
		mPaint.setTextSize(mTextSize);
		this.postInvalidate();
	}

}
