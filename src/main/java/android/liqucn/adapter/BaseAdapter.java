/*
 * ArrayAdapter base that keeps a direct reference to the backing list and lends out one
 * LayoutInflater, created the first time it is needed.
 */
package android.liqucn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

public class BaseAdapter<T> extends ArrayAdapter<T> {

	public List<T> mItems;// ListView同步与mItems相关
	public LayoutInflater mLayoutInflater;

	public BaseAdapter(Context context, List<T> items) {
		super(context, 0, items);
		// Automatic notify is off, so any code that changes the list must call
		// notifyDataSetChanged itself.
		setNotifyOnChange(false);
		mItems = items;
	}

	@Override
	public int getCount() {
		// Counts from mItems, the same list handed to ArrayAdapter, and gives 0 when it is null.
		return mItems == null ? 0 : mItems.size();
	}

	public List<T> getItems() {
		return mItems;
	}

	public LayoutInflater getLayoutInflater() {
		// The lock keeps two threads from each creating an inflater on first use.
		synchronized (this) {
			if (mLayoutInflater == null) {
				mLayoutInflater = LayoutInflater.from(getContext());
			}
		}
		return mLayoutInflater;
	}
}
