/*
 * A search entry page that paints the same wallpaper crop as DeskActivity behind its layout. A
 * query typed in the box is sent to SearchActivity either from the search icon or from the key
 * listener, and the return icon goes back to DeskActivity. setPage must run after setContentView,
 * because it looks up the layout it paints.
 */
package com.ralreria.android.ui.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreria.android.R;
import com.umeng.analytics.MobclickAgent;

public class SearchWindowPage extends Activity {
	private ImageView img_search;
	private ImageView return_icon;
	private EditText et_search;
	private LinearLayout ll_search_new;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_window_page);
		// setPage looks up ll_search_new itself and paints it with the top-left wallpaper crop,
		// cut to at most the screen size.
		setPage(ll_search_new);
		et_search = (EditText) findViewById(R.id.et_search_input);
		et_search.setOnKeyListener(onkey);
		img_search = (ImageView) findViewById(R.id.img_searchbar);
		img_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoSearchPage(et_search);
			}
		});
		return_icon = (ImageView) findViewById(R.id.return_icon);
		return_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Goes back by starting DeskActivity and finishing this page, playing in reverse
				// the animation pair DeskActivity used to open it.
				Intent intent = new Intent(SearchWindowPage.this, DeskActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up_in_fast, R.anim.slide_down_out_fast);
				finish();
			}
		});
	}

	View.OnKeyListener onkey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Key code 66 on key-down starts the search and consumes the event. Its key-up and all
			// other keys pass through to the EditText.
			if (keyCode == 66 && event.getAction() == KeyEvent.ACTION_DOWN) {
				gotoSearchPage(et_search);
				return true;
			}
			return false;

		}
	};

	private void gotoSearchPage(EditText et_search2) {

		// Only a non-empty trimmed query is sent, under the KEYWORD extra. For "  abc "
		// SearchActivity gets "abc", while a blank box does nothing and records no event.
		if (et_search2.getText().toString().trim() != null && et_search2.getText().toString().trim().length() > 0) {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("KEYWORD", et_search2.getText().toString().trim());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_up_in_fast, R.anim.slide_down_out_fast);
			MobclickAgent.onEvent(this, "buttonsearch");
		}
	}

	private void setPage(LinearLayout ll_search_new2) {
		ll_search_new = (LinearLayout) findViewById(R.id.ll_search_new);
		WallpaperManager mwpm = WallpaperManager.getInstance(SearchWindowPage.this);
		BitmapDrawable d = (BitmapDrawable) mwpm.getDrawable();
		Bitmap bm = d.getBitmap();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Bitmap b = Bitmap
				.createBitmap(bm, 0, 0, metrics.widthPixels <= bm.getWidth() ? metrics.widthPixels : bm.getWidth(),
						metrics.heightPixels <= bm.getHeight() ? metrics.heightPixels : bm.getHeight());
		BitmapDrawable drawable = new BitmapDrawable(b);
		ll_search_new.setBackgroundDrawable(drawable);
	}
}
