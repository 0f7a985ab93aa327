/*
 * Adapter that groups items into rows of mColumnNum, so the list shows one row per group while
 * getItemCount still gives the item total. The click listener is only stored here, for row views
 * to fetch.
 */
package android.liqucn.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 完成GridView每一行的数据绑定
 */
public class BaseGridListAdapter<T> extends BaseAdapter<T> {
	// 每行数量
	private int mColumnNum = 2;
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		public void onItemClick(View v, Object object);
	}

	public BaseGridListAdapter(Context context, List<T> items) {
		super(context, items);
	}

	@Override
	public int getCount() {
		// Rows are the item count divided by the column count, rounded up: 5 items in 2 columns
		// give 5/2+1 = 3 rows, and 4 items give 2.
		int size = getItemCount();
		if (size % mColumnNum != 0) {
			return size / mColumnNum + 1;
		}
		return size / mColumnNum;
	}

	/**
	 * Must be positive; 0 makes getCount divide by zero.
	 */
	public void setColumnNum(int columnNum) {
		this.mColumnNum = columnNum;
	}

	public int getItemCount() {
		return super.getCount();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}
}
