/*
 * Shows the strings from the "permission_list" extra as a plain list, one row per string in list
 * order, with a back button that closes the screen.
 */
package com.ralreria.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralreria.android.R;

import java.util.ArrayList;

public class AppDetailAgreementActivity extends BaseActivity {
    private ImageView back;
    private ListView permission_list;
    @Override
    protected int getStatusBarColor() {
        // Uses the default background color for the status bar, unlike the transparent detail
        // screens.
        return getResources().getColor(R.color.default_background);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appdetail_agreement);
        back = (ImageView) findViewById(R.id.back_left);
        permission_list = (ListView) findViewById(R.id.permission_list);
        Intent intent = getIntent();
        // Callers must put the list under the exact key permission_list.
        ArrayList<String> stringArrayListExtra=intent.getStringArrayListExtra("permission_list");
        // simple_list_item_1 renders each string as a single text row.
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,stringArrayListExtra);
        permission_list.setAdapter(arrayAdapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this screen.
                AppDetailAgreementActivity.this.finish();
            }
        });
    }
}
