/*
 * Draws a circle centred in the view, either as an outline in the text colour or filled with the
 * border colour, with an optional string centred over it. Sizes, colours and text come from the
 * floatView attributes at construction. The setters change a value and invalidate the view for a
 * redraw.
 */
package com.ralreria.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralreria.android.R;

public class FloatView extends View {
	Paint paint = null;
	private int DEFAULT_TEXT_COLOR=0;
	private final int DEFAULT_TEXT_SIZE = 22;
	private final int DEFAULT_BORDER_WIDTH = 1;
	private final int DEFAULT_BORDER_COLOR=0;
	private final int DEFAULT_RADIUS = 10;
	
	protected int textColor = DEFAULT_TEXT_COLOR;
	/**
	 * Initialisers convert the defaults to pixels, e.g. 22sp at a scale of 2 gives 44; attribute
	 * values read in the constructor then replace them.
	 */
	protected int textSize = sp2px(DEFAULT_TEXT_SIZE);
	protected int borderWidth=dp2px(DEFAULT_BORDER_WIDTH);
	protected int borderColor=DEFAULT_BORDER_COLOR;
	protected int radius = dp2px(DEFAULT_RADIUS);
	protected String text="";
	protected boolean isFill=false;
	public FloatView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		obtainStyledAttributes(attrs);
		paint = new Paint();
	}
	
	public FloatView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	/** 读取布局中设置的自定义属性
     */
    private void obtainStyledAttributes(AttributeSet attrs)
    {
    	// Values are read by position in the floatView styleable: 0 text size, 1 text colour, 2
    	// radius, 3 border colour, 4 border width, 5 text. Reordering that styleable changes what
    	// each read gets.
    	TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.floatView);
    	
        textColor = array
                .getColor(1, DEFAULT_TEXT_COLOR);
        textSize = (int) array.getDimension(0, textSize);
        borderWidth=(int) array.getDimension(4, borderWidth);
        borderColor=array
                .getColor(3, DEFAULT_BORDER_COLOR);
        radius = (int) array.getDimension(2, radius);
        // Null when the attribute is absent; isEmpty in onDraw treats that like an empty string.
        text=array.getString(5);
        array.recycle();
    }
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		if(paint!=null){
			if(isFill){
				paint.setColor(borderColor);
				paint.setStyle(Paint.Style.FILL);
			}else{
				// The outline is drawn in textColor; borderColor is used only as the fill.
				paint.setColor(textColor);
				paint.setStrokeWidth(borderWidth);
				paint.setStyle(Paint.Style.STROKE);
			}
			// The radius is half the smaller side minus 2, in integer arithmetic, so a 100x60 view
			// gives 28.
			canvas.drawCircle(getWidth()/2f, getHeight()/2f, getWidth()>getHeight()?getHeight()/2-2:getWidth()/2-2, paint);
		}
		if(!TextUtils.isEmpty(text)){
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.FILL);
			Rect bounds=new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			// The baseline sits at the centre plus half the text height, which places the text
			// roughly centred vertically.
			canvas.drawText(text, getWidth()/2f-bounds.width()/2, getHeight()/2+bounds.height()/2, paint);
		}
		canvas.restore();
	}
	
	public void setTextColor(int titleTextColor) {
		this.textColor = titleTextColor;
		invalidate();
	}
	
	public void setText(String artistName) {
		this.text=artistName;
		invalidate();
	}
	
	public String getText(){
		return text;
	}
	
	public void setBorderColor(int color){
		borderColor=color;
		invalidate();
	}
	
	public void setFill(boolean isFill){
		this.isFill=isFill;
		invalidate();
	}
	
	protected int dp2px(int dpVal) {
        // The cast truncates, so 1dp at density 1.5 becomes 1 pixel.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
                getResources().getDisplayMetrics());
    }

    protected int sp2px(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
                getResources().getDisplayMetrics());
    }
}
