/*
 * A ring row built on the app-row base, adding a duration text and a listen/pause button. setData
 * records the position and tag, fills the texts and looks up PackageInfos for the ring's package,
 * which the getPackageInfos override returns to the base. setButton lets the base set up its own
 * button, then sets the listen button's label and tag by comparing this row's position with the
 * one now playing. A click sends a local broadcast with a start or stop action, chosen by that
 * tag, carrying the position and tag.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.IItem;
import android.liqu.market.model.Ring;
import android.liqucn.adapter.BaseAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;
import com.ralreria.android.provider.PackageInfos;

public class RingItemView extends BaseAppItemView {

	private BaseAdapter<IItem> mAdapter;

	private TextView mDurationTextView;

	private Button mListenButton;

	private Ring mItem;

	private PackageInfos mPackageInfos;

	private int mPosition;

	private String mTag;

	public RingItemView(Context context, BaseAdapter<IItem> adapter) {
		super(context, adapter);
		mAdapter = adapter;
		initRingItemView();
	}

	private void initRingItemView() {
		setupViews(R.layout.ring_item);
		mDurationTextView = (TextView) findViewById(R.id.duration_text);
		mListenButton = (Button) findViewById(R.id.listen_button);
		mListenButton.setOnClickListener(mOnRingClickListener);
		// mButtonBusiness comes from the base setup in setupViews, so this must follow the
		// setupViews call.
		mButtonBusiness.setRingItem(true);
	}

	/**
	 * Field initializers run before the constructor body, so this is set when initRingItemView
	 * registers it.
	 */
	private OnClickListener mOnRingClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer cmd = (Integer) v.getTag();
			// The tag set in setButton picks the action. For example, row 3 while position 3 is
			// playing has the pause label and the second tag, so a click sends the stop action
			// with position 3.
			if (cmd.intValue() == 16384) {
				Intent intent = new Intent("liqu.intent.action.RING_START");
				intent.putExtra("position", mPosition);
				intent.putExtra("tag", mTag);
				LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
			} else if (cmd.intValue() == 16385) {
				Intent intent = new Intent("liqu.intent.action.RING_STOP");
				intent.putExtra("position", mPosition);
				intent.putExtra("tag", mTag);
				LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
			}
		}
	};

	public void setData(int position, Ring ring,
			Drawable defaultIcon,
			ImageCache.OnIconLoadCompleteListener iconListener,
			String tag,
			int currentPlayingPosition) {
		// Stored for the broadcast extras, so a click reports the values from this row's latest
		// bind.
		mTag = tag;
		mPosition = position;
		mItem = ring;

		mTitleTextView.setText(ring.mName);
		mSizeTextView.setText(ring.mSizeText);
		mDownloadTextView.setText(ring.mDownloadNumLabel);
		mDurationTextView.setText(ring.mDuration);

		// Looked up on every bind and stored before setButton, so getPackageInfos answers for this
		// ring while the base sets up its button.
		mPackageInfos = PackageInfos.getPackageInfo(getContext().getContentResolver(), ring.mPackageName);
		setButton(currentPlayingPosition);
	}

	protected void setButton(int currentPlayingPosition) {
		// The base gets -1 as its position argument, along with the bound ring.
		super.setButton(-1, mItem);
		// Only the playing row shows pause. A currentPlayingPosition matching no row, such as -1,
		// leaves every row on listen.
		if (mPosition == currentPlayingPosition) {
			mListenButton.setText(R.string.btn_pause);
			mListenButton.setTag(Integer.valueOf(16385));
		} else {
			mListenButton.setText(R.string.btn_listen);
			mListenButton.setTag(Integer.valueOf(16384));
		}
	}

	@Override
	protected PackageInfos getPackageInfos() {
		return mPackageInfos;
	}
}
