package com.ralreria.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh frame around a scrolling view: a header above and a footer below it sit out of
 * sight; pulling the view past its top (or, in Mode.BOTH, past its end) by the header height and
 * letting go calls the listener and keeps the label shown until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView mHeader;
	private final TextView mFooter;
	private final T mRefreshableView;
	private final int mLabelHeight;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private float mStartY;
	private boolean mPulling;
	private boolean mPullDown;
	private boolean mRefreshing;
	private int mPull;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 56dp is both the label height and the pull distance needed to trigger a refresh.
		mLabelHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = makeLabel(context);
		mFooter = makeLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mLabelHeight));
		// The height of 0 is replaced in onMeasure by this view's full height.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mLabelHeight));
	}

	private static TextView makeLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(0xFF999999);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setPull(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The inner view gets this view's whole height, so the header and footer sit outside the
		// visible area.
		mRefreshableView.getLayoutParams().height = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A resting scroll of one label height hides the header. A positive mPull reveals the
		// header; a negative one reveals the footer.
		scrollTo(0, mLabelHeight - mPull);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			checkPullStart(ev);
		}
		// The touch is taken from the child only once a pull has started.
		return mPulling;
	}

	private void checkPullStart(MotionEvent ev) {
		float dy = ev.getY() - mStartY;
		// No new pull starts while refreshing. A pull up needs Mode.BOTH and the view at its end.
		if (!mRefreshing && ((dy > mTouchSlop && isReadyForPullStart())
				|| (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()))) {
			mPulling = true;
			mPullDown = dy > 0;
			// The pull is measured from the point where the slop was passed, so the label does not
			// jump.
			mStartY = ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// reached without interception only when no child took the touch
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mPulling = false;
			return true;
		}
		if (!mPulling) {
			checkPullStart(ev);
			if (!mPulling) {
				return true;
			}
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger distance, capped at one label height in the pull direction; a 100 px
			// drag gives 50.
			int pull = (int) (ev.getY() - mStartY) / 2;
			setPull(mPullDown ? Math.max(0, Math.min(pull, mLabelHeight)) : Math.max(Math.min(pull, 0), -mLabelHeight));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			// A release short of a full label, or a cancel, springs back without refreshing.
			if (Math.abs(mPull) < mLabelHeight || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				setPull(0);
			} else {
				// Set before setPull so the labels switch to the refreshing text. The view stays
				// pulled until onRefreshComplete.
				mRefreshing = true;
				setPull(mPull);
				if (mOnRefreshListener != null) {
					// The sign of mPull tells which end was pulled.
					if (mPull > 0) {
						mOnRefreshListener.onPullDownToRefresh(this);
					} else {
						mOnRefreshListener.onPullUpToRefresh(this);
					}
				}
			}
			break;
		}
		return true;
	}

	private void setPull(int pull) {
		mPull = pull;
		boolean full = Math.abs(pull) >= mLabelHeight;
		mHeader.setText(mRefreshing ? "正在刷新..." : full ? "松开立即刷新" : "下拉刷新");
		mFooter.setText(mRefreshing ? "正在加载..." : full ? "松开加载更多" : "上拉加载更多");
		scrollTo(0, mLabelHeight - pull);
	}
}
