package com.ralreria.android.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralreria.android.R;
import com.ralreria.android.util.ImageLoaderHelper;

/**
 * Full-screen view of a picture tapped in an article page. "image_urls" holds the page's image
 * URLs joined by commas, "position" the index of the tapped one. Any touch closes it.
 */
public class ShowWebImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageshower);
        String urls = getIntent().getStringExtra("image_urls");
        if (urls == null) {
            return;
        }
        String[] list = urls.split(",");
        int position = getIntent().getIntExtra("position", 0);
        if (position < 0 || position >= list.length) {
            position = 0;
        }
        ImageLoaderHelper.displaySingleImage(list[position].trim(), (ImageView) findViewById(R.id.maximg));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
