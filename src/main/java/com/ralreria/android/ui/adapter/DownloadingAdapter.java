/*
 * Binds the rows of a download cursor, which must be a DownloadManager.CursorTranslator, to
 * DownloadingItemView rows. Column indexes are looked up once in the constructor. bindView(View,
 * int) reads the cursor's current row, so the cursor must be positioned first: DownloadAdapter
 * does this through moveCursorToPosition, and the CursorAdapter path passes the cursor's own
 * position. Auto-requery is off, so the owner refreshes the cursor.
 */
package com.ralreria.android.ui.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.liqucn.util.LQLog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.Settings;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.download.DownloadManager;
import com.ralreria.android.ui.view.TextProgressBar;
import com.ralreria.android.ui.view.item.DownloadingItemView;

public class DownloadingAdapter extends CursorAdapter {
	private Context mContext;
	private ContentResolver mResolver;
	private DownloadManager.CursorTranslator mCursor;
	private DownloadManager mDownloadManager;
	private Settings mSettings;
	private Resources mResources;
	private Drawable mIconDefaultDrawable;

	private ImageCache.OnIconLoadCompleteListener mIconListener;

	private int mIdColumnId;// _id
	private int mTitleColumnId;// title
	private int mStatusColumnId;// status
	private int mCurrentBytesColumnId;// current_bytes
	private int mTotalBytesColumnId;// total_size
	private int mReasonColumnId;// reason
	private int mVersionNameColumnId;// version_name
	private int mIconUrlColumnId;// description

	public DownloadingAdapter(Context context, Cursor c,
			ImageCache.OnIconLoadCompleteListener iconLoadListener,
			Drawable iconDefaultDrawable) {
		// With auto-requery off, content changes are left to the owning adapter, which registers
		// its own observers and requeries.
		super(context, c, false /* don't auto-requery */);
		mContext = context;
		mResolver = context.getContentResolver();
		// Casting throws ClassCastException if the cursor is not a CursorTranslator.
		mCursor = (DownloadManager.CursorTranslator) c;
		mResources = mContext.getResources();
		mDownloadManager = DownloadManager.getInstance(context
				.getApplicationContext());
		mSettings = Settings.getInstance(context);
		mIconDefaultDrawable = iconDefaultDrawable;
		mIconListener = iconLoadListener;
		// Each lookup throws IllegalArgumentException when its column is missing, so a cursor
		// without any of these eight columns fails here.
		mIdColumnId = c.getColumnIndexOrThrow("_id");
		mTitleColumnId = c.getColumnIndexOrThrow("title");
		mStatusColumnId = c.getColumnIndexOrThrow("status");
		mCurrentBytesColumnId = c.getColumnIndexOrThrow("current_bytes");
		mTotalBytesColumnId = c.getColumnIndexOrThrow("total_size");
		// The icon URL is read from the "description" column.
		mIconUrlColumnId = c.getColumnIndexOrThrow("description");
		mReasonColumnId = c.getColumnIndexOrThrow("reason");
		mVersionNameColumnId = c.getColumnIndexOrThrow("version_name");
	}

	/**
	 * Public no-argument form, so DownloadAdapter can create rows without a parent or cursor.
	 */
	public View newView() {
		return new DownloadingItemView(mContext, mIconListener);
	}

	public void bindView(View view, int position) {
		DownloadingItemView itemView = (DownloadingItemView) view;

		// Any failure while reading the row is logged and swallowed, and the view keeps whatever
		// data it showed before.
		try {
			long downloadId = mCursor.getLong(mIdColumnId);
			String title = mCursor.getString(mTitleColumnId);
			if (TextUtils.isEmpty(title)) {
				// An empty or null title falls back to a string resource.
				title = mResources.getString(R.string.download_missing_title);
			}
			String iconUrl = mCursor.getString(mIconUrlColumnId);
			long total = mCursor.getLong(mTotalBytesColumnId);
			long current = mCursor.getLong(mCurrentBytesColumnId);
			int statusCode = mCursor.getInt(mStatusColumnId);
			int reason = mCursor.getInt(mReasonColumnId);
			// position == 0 marks the row that carries the section header, and the header text
			// includes the cursor's row count.
			itemView.setData(position, downloadId, title, iconUrl,
					mIconDefaultDrawable, total, current, statusCode, reason,
					position == 0, "正在下载（" + mCursor.getCount() + "）");
		} catch (Exception e) {
			LQLog.logW(e.toString());
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return newView();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// CursorAdapter moves the cursor to the row before calling this, so the cursor's position
		// matches the row being bound.
		bindView(view, cursor.getPosition());
	}

	static class ViewHolder {
		TextView titleTextView;
		TextView statusTextView;
		TextProgressBar downloadProgressBar;
		ImageView iconImageView;
		Button operateButton;
	}

	/**
	 * Returns false for a closed cursor or an unreachable row, so callers can skip reading stale
	 * data.
	 */
	boolean moveCursorToChildPosition(int childPosition) {
		if (mCursor.isClosed()) {
			return false;
		}
		return mCursor.moveToPosition(childPosition);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
                public void onClick(View v) {
                }
        };
}
