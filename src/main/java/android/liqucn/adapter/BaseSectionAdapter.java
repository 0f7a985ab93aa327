package android.liqucn.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.SectionIndexer;

import java.util.List;

/**
 * List adapter split into sections: setSectionIndexer gives the section names and how many rows
 * each has, rows following each other in section order. Subclasses map list positions to item
 * positions in getRealPosition.
 */
public abstract class BaseSectionAdapter<T> extends android.widget.BaseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener {

	private final Context mContext;
	protected List<T> mItems;
	private String[] mSections = new String[0];
	private int[] mPositions = new int[0];
	private int mCount;

	public BaseSectionAdapter(Context context, List<T> items) {
		mContext = context;
		mItems = items;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Maps a list position to an index into mItems; getItem relies on it.
	 */
	protected abstract int getRealPosition(int sectionPosition);

	@Override
	public int getCount() {
		// Counts items, not the section total mCount set by setSectionIndexer.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(getRealPosition(position));
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when items change.
		return position;
	}

	/** counts[i] rows belong to sections[i] */
	public void setSectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		// sections and counts must be the same length. Example: counts {3, 2, 4} give start
		// positions {0, 3, 5} and mCount 9.
		mPositions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	@Override
	public int getPositionForSection(int section) {
		// -1 for an unknown section index.
		if (section < 0 || section >= mPositions.length) {
			return -1;
		}
		return mPositions[section];
	}

	/** -1 when the position lies in no section */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		int section = 0;
		// Linear scan. Empty sections share a start, and the last of them wins: starts {0, 3, 3,
		// 5} put position 3 in section 2.
		while (section + 1 < mPositions.length && position >= mPositions[section + 1]) {
			section++;
		}
		return section;
	}

	/**
	 * Empty on purpose, for subclasses to override.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
