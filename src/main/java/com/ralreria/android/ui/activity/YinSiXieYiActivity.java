/*
 * Full-screen page that shows the privacy policy text and closes from its back button.
 */
package com.ralreria.android.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;

public class YinSiXieYiActivity extends BaseActivity {
    private TextView agreement;
    private TextView agree_button;
    private ImageView back;

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useryinsi);
        back = findViewById(R.id.back_left);
        agreement = findViewById(R.id.agreement);
        agree_button = findViewById(R.id.agree_button);
        // The resource holds HTML, so it is parsed for display instead of showing raw markup.
        agreement.setText(Html.fromHtml(getResources().getString(R.string.yinsizhengce)));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult hands RESULT_CANCELED to a caller that used
                // startActivityForResult, so WelcomeActivity records no agreement from this page.
                finish();
            }
        });
    }

}
