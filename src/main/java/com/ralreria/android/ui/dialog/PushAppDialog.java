/*
 * Shows a pushed message with an image in a dialog. Tapping the image area counts as the positive
 * action and the close button as the negative one. setPush must be called before the dialog is
 * first shown, because onCreate reads mPush to fill the views. Each tap queues a listener message
 * and then a dismiss message on mHandler, so the listener runs before the dialog closes.
 */
package com.ralreria.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.liqu.market.model.Push;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.cache.ImageCache;

/**
 * 推送内容对话框
 * 
 */
@SuppressLint("HandlerLeak")
public class PushAppDialog extends Dialog
{
	private OnClickListener mPositiveButtonListener;
	private OnClickListener mNegativeButtonListener;

	/**
	 * Read only in setupViews; a null value at that point throws a NullPointerException on the
	 * first field access.
	 */
	private Push mPush;

	private static final int MSG_DISMISS_DIALOG = 1;
	private static final int MSG_CLICK_BUTTON_POSITIVE = 2;
	private static final int MSG_CLICK_BUTTON_NEGATIVE = 3;

	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_DISMISS_DIALOG:
				dismiss();
				break;

			case MSG_CLICK_BUTTON_POSITIVE:
				// Listeners are optional; a null one is skipped, and the dismiss message that
				// follows still closes the dialog.
				if (mPositiveButtonListener != null)
				{
					mPositiveButtonListener.onClick(PushAppDialog.this,
							DialogInterface.BUTTON_POSITIVE);
				}
				break;

			case MSG_CLICK_BUTTON_NEGATIVE:
				if (mNegativeButtonListener != null)
				{
					mNegativeButtonListener.onClick(PushAppDialog.this,
							DialogInterface.BUTTON_POSITIVE);
				}
				break;
			}
		}
	};

	public PushAppDialog(Context context)
	{
		super(context, R.style.Theme_Dialog);
	}

	public void setPush(Push push)
	{
		mPush = push;
	}

	public void setPositiveButton(OnClickListener listener)
	{
		mPositiveButtonListener = listener;
	}

	public void setNegativeButton(OnClickListener listener)
	{
		mNegativeButtonListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_push_app);

		setupViews();
	}

	private void setupViews()
	{
		// A null or empty message hides the text view entirely instead of leaving a blank line.
		if (TextUtils.isEmpty(mPush.mMessage))
		{
			findViewById(R.id.message).setVisibility(View.GONE);
		}
		else
		{
			TextView message = (TextView) findViewById(R.id.message);
			message.setText(mPush.mMessage);
		}

		final ImageView pushImageView = (ImageView) findViewById(R.id.push_image);
		final ImageView defaultImageView = (ImageView) findViewById(R.id.default_image);

		// A non-null return is shown right away, and the listener covers a load that finishes
		// later. On failure nothing is changed, so the default image stays visible.
		Drawable drawable = ImageCache.get(getContext(), mPush.mImageUrl,
				new ImageCache.OnIconLoadCompleteListener()
				{
					@Override
					public void onLoadComplete(String imageUrl, boolean success, Drawable drawable)
					{
						if (success)
						{
							pushImageView.setImageDrawable(drawable);
							defaultImageView.setVisibility(View.GONE);
						}
					}
				});
		if (drawable != null)
		{
			pushImageView.setImageDrawable(drawable);
			defaultImageView.setVisibility(View.GONE);
		}

		// The whole image area, not just the picture, triggers the positive action.
		findViewById(R.id.image_root).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mHandler.obtainMessage(MSG_CLICK_BUTTON_POSITIVE).sendToTarget();
				mHandler.obtainMessage(MSG_DISMISS_DIALOG).sendToTarget();
			}
		});

		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mHandler.obtainMessage(MSG_CLICK_BUTTON_NEGATIVE).sendToTarget();
				mHandler.obtainMessage(MSG_DISMISS_DIALOG).sendToTarget();
			}
		});
	}
}
