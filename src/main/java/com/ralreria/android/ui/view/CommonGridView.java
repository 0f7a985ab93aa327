package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that tells a listener when a tap ends outside every item; the listener returns true to
 * consume the touch.
 */
public class CommonGridView extends GridView {
	private OnTouchInvalidPositionListener mTouchInvalidPositionListener;

	public CommonGridView(Context context) {
		super(context);
	}

	public CommonGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPositionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_UP, so the listener always receives that action code, and down
		// and move events still reach GridView. If the listener returns false, or the tap hits an
		// item, normal handling follows.
		if (mTouchInvalidPositionListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION
				&& mTouchInvalidPositionListener.onTouchInvalidPosition(ev.getActionMasked())) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnTouchInvalidPositionListener {
		boolean onTouchInvalidPosition(int motionEvent);
	}
}
