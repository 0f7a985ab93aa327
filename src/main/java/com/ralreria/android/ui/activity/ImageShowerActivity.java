/*
 * Shows one image full screen from the "imgUrl" extra, loading remote URLs through the image
 * loader and anything else as a local file path. A loading dialog is shown for a fixed two seconds
 * whatever the load does, and any touch on the screen closes the activity.
 */
package com.ralreria.android.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralreria.android.R;
import com.ralreria.android.ui.view.MaxImageLoadingDialog;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImageShowerActivity extends BaseActivity {

    private ImageView maxImg;
    private String imgUrl;

    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageshower);
        maxImg = (ImageView) findViewById(R.id.maximg);
        // 取得参数
        imgUrl = getIntent().getStringExtra("imgUrl");
        setImagview();

        // The dialog is dismissed by the timer, not by load completion, so it can outlast or cut
        // short the actual load.
        final MaxImageLoadingDialog myDialog = new MaxImageLoadingDialog(
                ImageShowerActivity.this);
        myDialog.show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                myDialog.dismiss();

            }
        }, 2000);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including the first press, finishes the activity.
        finish();
        return true;
    }

    /**
     * 设置网络或者本地图片
     */
    private void setImagview() {

        // Copies the shared options but uses the default icon for the stub, empty-URI and failure
        // cases.
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .cloneFrom(DisplayImageOptionsHelper.getCommonDisplayImageOptions())
                .showStubImage(R.drawable.ic_icon_default)
                .showImageForEmptyUri(R.drawable.ic_icon_default)
                .showImageOnFail(R.drawable.ic_icon_default)
                .build();

        if (StringUtil.isEmpty(imgUrl)) {
            maxImg.setVisibility(View.GONE);
        } else if (imgUrl.contains("http")) {

            // Any string containing "http" anywhere is treated as remote; every other non-empty
            // string is opened as a file path.
            ImageLoaderHelper.displayImage(imgUrl, maxImg,
                    null, option);

        } else {
            // A missing or undecodable file yields null, leaving the view visible but empty.
            Bitmap bm = getLoacalBitmap(imgUrl);
            maxImg.setImageBitmap(bm);
            maxImg.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            // BitmapFactory.decodeStream returns null when the data cannot be decoded.
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
