package com.ralreria.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreria.android.R;
import com.ralreria.android.ui.adapter.AppInfoProvider;
import com.ralreria.android.ui.base.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * "Recently used" tab of the desk: the apps LatestAppService recorded, latest first; a tap
 * launches the app.
 */
public class LatestAppActivity extends Activity {

    private List<AppInfo> mList = new ArrayList<AppInfo>();
    private AppInfoProvider mProvider;
    private LatestAppAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProvider = new AppInfoProvider(this);
        // Same four-column grid as the other desk tabs.
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        setContentView(grid);
        mAdapter = new LatestAppAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(mList.get(position).getPackageName());
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "这个应用可能有问题，无法启动", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, as LatestAppService may have recorded new usage meanwhile.
        mList = mProvider.getLatestApps();
        mAdapter.notifyDataSetChanged();
    }

    private class LatestAppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(LatestAppActivity.this, R.layout.gridview_appslist_item, null);
                convertView.findViewById(R.id.iv_del_icon).setVisibility(View.GONE);
            }
            AppInfo info = mList.get(position);
            ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(info.getIcon());
            ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(info.getAppName());
            return convertView;
        }
    }
}
