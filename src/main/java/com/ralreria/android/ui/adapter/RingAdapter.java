/*
 * Shows Ring entries in RingItemView rows and plays a ring's preview on request. Rows receive this
 * adapter, its random tag and the playing position. Play and stop requests arrive as local
 * RING_START and RING_STOP broadcasts carrying a tag and a row position, and only broadcasts with
 * this adapter's tag are acted on. A start shows a cancelable loading dialog, calls
 * SoundManager.playUrl on a background thread, records the position and refreshes rows. Stop,
 * cancel, completion and error reset the position to -1.
 */
package com.ralreria.android.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.IItem;
import android.liqu.market.model.Ring;
import android.liqucn.adapter.BaseAdapter;
import android.liqucn.util.RandomUtil;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.ui.dialog.LoadingDialog;
import com.ralreria.android.ui.util.AnalysisUtil;
import com.ralreria.android.ui.util.Helper;
import com.ralreria.android.ui.view.item.RingItemView;
import com.ralreria.android.util.SoundManager;

import java.util.List;

public class RingAdapter extends BaseAdapter<IItem> {
	private Drawable mDefaultDrawable;
	private ImageCache.OnIconLoadCompleteListener mIconListener;
	private Handler mHandler = new Handler();
	/**
	 * -1 means nothing is playing. getView passes this value, together with its own position, to
	 * every row.
	 */
	private int mCurrentPlayingPosition = -1;
	/**
	 * Tells this adapter's broadcasts apart from those of other RingAdapter instances, which
	 * listen for the same two actions.
	 */
	private String mTag;
	private LoadingDialog mLoadingDialog;

	public RingAdapter(Context context, List<IItem> list,
			ImageCache.OnIconLoadCompleteListener iconListener) {
		super(context, list);
		synchronized (RingAdapter.class) {
			mTag = RandomUtil.randomString();
		}
		this.mIconListener = iconListener;
		this.mDefaultDrawable = context.getResources().getDrawable(
				R.drawable.ic_icon_default);
		IntentFilter filter = new IntentFilter();
		filter.addAction("liqu.intent.action.RING_START");
		filter.addAction("liqu.intent.action.RING_STOP");
		// mReceiver is set by a field initializer, which runs before this constructor body, so it
		// is non-null when registered.
		LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver,
				filter);

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String tag = intent.getStringExtra("tag");
			if (tag.equals(mTag)) {
				// A missing position extra falls back to row 0.
				final int position = intent.getIntExtra("position", 0);
				final Ring ring = (Ring) getItem(position);
				if (intent.getAction().equals("liqu.intent.action.RING_START")) {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
							mLoadingDialog = Helper
									.getLoadingDialog(getContext());
							mLoadingDialog
									.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											mCurrentPlayingPosition = -1;
											SoundManager.getInstance()
													.release();
										}
									});
							mLoadingDialog.show();
						}

						@Override
						protected Void doInBackground(Void... params) {
							// The completion and error callbacks post notifyDataSetChanged through
							// mHandler. mHandler belongs to the thread that built the adapter, so
							// the refresh runs there rather than on the callback's thread.
							SoundManager.getInstance().playUrl(
									ring.mDownloadUrl,
									new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											mCurrentPlayingPosition = -1;
											mHandler.post(new Runnable() {

												@Override
												public void run() {
													notifyDataSetChanged();
												}
											});

										}

									}, new MediaPlayer.OnErrorListener() {

										@Override
										public boolean onError(
												MediaPlayer mp, int what,
												int extra) {
											mCurrentPlayingPosition = -1;
											mHandler.post(new Runnable() {

												@Override
												public void run() {
													notifyDataSetChanged();
												}
											});
											return false;
										}
									});
							// Set only after playUrl returns; onPostExecute then refreshes the
							// rows so they can show it.
							mCurrentPlayingPosition = position;
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							if (mLoadingDialog != null) {
								mLoadingDialog.dismiss();
							}
							notifyDataSetChanged();
							// Each started preview reports the ring's analysis view URL.
							AnalysisUtil.analysis(getContext(),
									ring.mAnalysisViewUrl);
						}

					}.execute();
				} else {
					// The stop action releases the player and clears the playing row whichever
					// position the broadcast names.
					mCurrentPlayingPosition = -1;
					SoundManager.getInstance().release();
					notifyDataSetChanged();

				}

			}

		}
	};

	@Override
	protected void finalize() throws Throwable {
		// The receiver stays registered until the adapter is garbage collected and finalize runs.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				mReceiver);
		super.finalize();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RingItemView itemView;
		if (convertView == null) {
			itemView = new RingItemView(getContext(), this);
		} else {
			itemView = (RingItemView) convertView;
		}
		Ring item = (Ring) getItem(position);
		itemView.setData(position, item, mDefaultDrawable, mIconListener, mTag,
				mCurrentPlayingPosition);
		return itemView;
	}
}
