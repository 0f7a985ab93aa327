package com.ralreria.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralreria.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the centre square of a picture; OK saves it as a PNG in the cache folder and returns its
 * path as "crop_image", cancel returns RESULT_CANCELED.
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_PATH = "path";
    /**
     * Longest side the picture is decoded at.
     */
    private static final int MAX_SIDE = 1280;

    private Bitmap mClipBitmap;

    public static void startActivity(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        findViewById(R.id.clip_ok).setOnClickListener(this);
        findViewById(R.id.clip_cancel).setOnClickListener(this);
        mClipBitmap = clipSquare(getIntent().getStringExtra(EXTRA_PATH));
        ((ImageView) findViewById(R.id.clip_image)).setImageBitmap(mClipBitmap);
    }

    /**
     * Null when the file cannot be decoded.
     */
    private Bitmap clipSquare(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_ok && mClipBitmap != null) {
            File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            File file = new File(dir, "clip_image.png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                mClipBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                Intent data = new Intent();
                data.putExtra("crop_image", file.getAbsolutePath());
                setResult(RESULT_OK, data);
            } catch (IOException e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
