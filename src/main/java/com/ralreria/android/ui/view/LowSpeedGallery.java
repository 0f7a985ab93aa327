/*
 * Gallery that ignores fling velocity and moves at most one item per fling, by sending a left or
 * right D-pad key press chosen by horizontal drag distance.
 */
package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class LowSpeedGallery extends Gallery{
	

	public LowSpeedGallery(Context context) {
		super(context);
	}

	public LowSpeedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LowSpeedGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    public boolean  onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	// Drags of 20 px or less either way are ignored and return false; e.g. a finger moving 35
    	// px rightward gives diff 35 and one D-pad left step.
    	final int len = 20;
    	float diff = e2.getX() - e1.getX();
        if (diff > len) {
        	//向左移动
        	onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            return true;
        } else if (diff < -len) {
        	//向右移动
          onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
          return true;
        }
        return false;
    }
    
	
}
