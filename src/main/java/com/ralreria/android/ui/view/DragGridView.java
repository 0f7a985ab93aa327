package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralreria.android.ui.adapter.DragAdapter;

/**
 * GridView (full height, for use in a scroll view) whose items are reordered by a long press and
 * drag; the drop hands both positions to DragAdapter.exchange.
 */
public class DragGridView extends GridView {
	private View mDragView;
	private int mDragPosition = INVALID_POSITION;
	private float mDownX, mDownY;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragPosition = position;
				mDragView = view;
				view.setAlpha(0.6f);
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes the grid measure every row at full height. The shift
		// keeps the size within MeasureSpec's size bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The down point is recorded before any long press, so the dragged cell follows the
			// finger from where it first touched.
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		if (mDragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragView.setTranslationX(ev.getX() - mDownX);
			mDragView.setTranslationY(ev.getY() - mDownY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragView.setTranslationX(0);
			mDragView.setTranslationY(0);
			mDragView.setAlpha(1f);
			// Cleared before the exchange; mDragPosition means something only while mDragView is
			// set.
			mDragView = null;
			int drop = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Cancel, a drop on the same cell or on a gap, or an adapter of another type restores
			// the cell without reordering.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && drop != INVALID_POSITION && drop != mDragPosition
					&& getAdapter() instanceof DragAdapter) {
				((DragAdapter) getAdapter()).exchange(mDragPosition, drop);
			}
			break;
		}
		// While dragging, every event is consumed and GridView sees none.
		return true;
	}
}
