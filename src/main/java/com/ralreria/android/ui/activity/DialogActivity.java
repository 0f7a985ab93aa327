/*
 * Shows a fixed notice dialog in Chinese with an illustration and a single acknowledge button that
 * closes it.
 */
package com.ralreria.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;

public class DialogActivity  extends BaseActivity{
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice);

        TextView title = (TextView) findViewById(R.id.dialog_title);
        TextView content = (TextView) findViewById(R.id. dialog_content);
        title.setText("开启提示");
        content.setText("请您在本页或已下载\\已安装的服务选项中找到“星河商店-自动安装”，点击开启。遇到系统弹窗一直点击确认即可。");
        ImageView imageView = (ImageView) findViewById(R.id.img_dialog);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.auto_dialog);

        Button positive = (Button) findViewById(R.id.btn_dialog);
        positive.setVisibility(View.VISIBLE);
        positive.setText("我知道了");
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the back handling, so the button closes the screen exactly as
                // Back would.
                onBackPressed();
            }
        });

    }
}
