/*
 * Shows the about screen: a transparent status bar, the app version after a fixed label, and rows
 * that close the screen, open the user agreement or privacy screens, or open the market site in a
 * browser. All views are looked up and wired in onCreate once the layout is inflated.
 */
package com.ralreria.android.ui.activity;

import android.content.Intent;
import android.liqu.market.util.ApkUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.ui.util.Helper;

public class AboutActivity extends BaseActivity {

    private ImageView back;
    private LinearLayout agreement;
    private LinearLayout yinsi,official,contact_us_root;
    private TextView version_text;

    @Override
    protected int getStatusBarColor() {
        // Replaces BaseActivity's status bar color with the transparent color resource.
        return getResources().getColor(R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.activity_about);
        back = (ImageView) findViewById(R.id.back_left);
        agreement = (LinearLayout) findViewById(R.id.user_agreement_root);
        yinsi = (LinearLayout) findViewById(R.id.yinsi_title_root);
        official = (LinearLayout) findViewById(R.id.official);
        contact_us_root = (LinearLayout) findViewById(R.id.contact_us_root);
        version_text = (TextView) findViewById(R.id.version_text);
        // The version name from ApkUtil is appended right after the label, with no separator in
        // between.
        version_text.setText("示例商店"+ApkUtil.getVersionName(AboutActivity.this));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes only this screen and returns to whatever launched it.
                AboutActivity.this.finish();
            }
        });
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AboutActivity.this,UserAgreementActivity.class);
                startActivity(intent);
            }
        });
        yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AboutActivity.this,YinSiXieYiActivity.class);
                startActivity(intent);
            }
        });
        official.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Helper opens the market's public site in a browser.
                Helper.openBrowser(AboutActivity.this,"https://market.example");
            }
        });
    }


}
