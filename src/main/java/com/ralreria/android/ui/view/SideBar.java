/*
 * Draws a vertical index of '#' and A–Z in equal slots and maps touches on it to a letter. While a
 * finger is down the letter shows in a separate popup window, and the attached list jumps to that
 * letter's section through a ContactAdapter wrapped in a HeaderViewListAdapter. Scrolling the list
 * moves the highlight to the pinyin initial of the first visible contact. The popup is added to
 * the window manager in init, removed on detach and re-added on attach; setListView must be
 * called, after the list's adapter is set, before any touch.
 */
package com.ralreria.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.liqu.market.model.App;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.ui.adapter.ContactAdapter;
import com.ralreria.android.util.PingYinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边的联系人栏
 * 
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility", "DrawAllocation", "DefaultLocale" })
public class SideBar extends View implements View.OnTouchListener {

	// 27 entries; an index here is both a drawing slot and a touch slot.
	private List<Character> letters;   //字母
	private EnhanceListView listView;

	// Highlighted letter index, set by touches and by list scrolling.
	private int currentItem = 0;

	private WindowManager mWindowManager;
	private TextView mDialogText;
	// Tracks whether the popup is in the window manager, so addView and removeView calls stay
	// paired across attach and detach.
	private boolean mDialogAdded;

	private int unSelectColor = 0xff858c94;
	private int selectColor = 0xffff0000;
	private Context context;

	/**
	 * 初始化布局并设置好监听
	 */
	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SideBar(Context context) {
		this(context, null);
	}

	private void init() {
		letters = toList(new char[] { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
				'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z' });

		// Inflated with no parent, so it can be added as a window of its own.
		mDialogText = (TextView) LayoutInflater.from(context).inflate(
				R.layout.text_dialog, null);
		mDialogText.setVisibility(View.INVISIBLE);

		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// The letter popup lives in its own window while the SideBar is attached. It is not touchable,
		// so touches pass through it, and it is shown only while a finger is down.
		mWindowManager.addView(mDialogText, lp);
		mDialogAdded = true;

		setOnTouchListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mDialogAdded) {
			// Reuses the layout params the popup kept from its first addView in init.
			mWindowManager.addView(mDialogText, mDialogText.getLayoutParams());
			mDialogAdded = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mDialogAdded) {
			mDialogText.setVisibility(View.INVISIBLE);
			mWindowManager.removeView(mDialogText);
			mDialogAdded = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextSize(26);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		float widthCenter = getMeasuredWidth() / 2;
		// Each letter gets an equal slot and is drawn on the bottom edge of its slot: at height
		// 540 the slots are 20 px, so 'A' (index 1) sits at y=40.
		float height = getMeasuredHeight() / letters.size();

		for (int i = 0; i < letters.size(); i++) {
			if (currentItem == i) {
				paint.setColor(selectColor);
			} else {
				paint.setColor(unSelectColor);
			}
			canvas.drawText(String.valueOf(letters.get(i)), widthCenter,
					(i + 1) * height, paint);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// Integer division picks the slot: with height 540, y=45 gives 45/20 = 2, which is
			// 'B'. The clamp below keeps moves above or below the bar on '#' or 'Z'.
			currentItem = y / (getMeasuredHeight() / letters.size());
			if (currentItem >= letters.size()) {
				currentItem = letters.size() - 1;
			} else if (currentItem < 0) {
				currentItem = 0;
			}
			mDialogText.setText("" + letters.get(currentItem));
			mDialogText.setVisibility(View.VISIBLE);
			setBackgroundColor(Color.rgb(0xbb, 0xbb, 0xbb));
			// The list adapter must be a HeaderViewListAdapter wrapping a ContactAdapter, or these
			// casts throw.
			HeaderViewListAdapter ha = (HeaderViewListAdapter) listView
					.getAdapter();
			ContactAdapter adapter = (ContactAdapter) ha.getWrappedAdapter();
			// The letter char is passed where an int position is declared and widens to its code;
			// -1 means no section, and the list is left where it is.
			int listIndex = adapter.getSectionForPosition(letters
					.get(currentItem));
			if (listIndex != -1) {
				listView.setSelection(listIndex);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			mDialogText.setVisibility(View.INVISIBLE);
			setBackgroundColor(Color.TRANSPARENT);
			break;
		default:
			break;
		}
		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}

	public void setListView(EnhanceListView listView) {
		// 先设置adapter再调用
		this.listView = listView;
		// Replaces any scroll listener the list already had.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					HeaderViewListAdapter ha = (HeaderViewListAdapter) view
							.getAdapter();
					ContactAdapter adapter = (ContactAdapter) ha
							.getWrappedAdapter();
					App contact = (App) adapter.getContacts().get(
							firstVisibleItem);
					String firstZm = PingYinUtil.getPingYin(contact.mName).toUpperCase();
					if (TextUtils.isEmpty(firstZm)) {
						currentItem = 0;
					} else {
						// indexOf returns -1 for an initial outside '#' and A–Z, such as a digit,
						// so no letter is highlighted.
						currentItem = letters.indexOf(firstZm.charAt(0));
					}
					invalidate();
				} catch (Exception e) {
					// Any failure, such as a cast or index error, is printed and the highlight
					// stays as it was.
					e.printStackTrace();
				}
			}
		});
	}

	// Returns null for a null or empty array.
	private List<Character> toList(char[] letters) {
		List<Character> letterList = null;
		if (letters != null && letters.length >= 1) {
			letterList = new ArrayList<Character>();
			for (char l : letters) {
				letterList.add(l);
			}
		}
		return letterList;
	}

}
