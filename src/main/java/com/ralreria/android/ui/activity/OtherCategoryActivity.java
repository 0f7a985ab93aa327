/*
 * Shows the "other" channels loaded from the database as a paged grid, with two lists (RJ and YX)
 * that the two radio buttons switch between. setupData must run before initView, because initView
 * builds the PageHelper from the list that setupData loads. The refresh text steps through pages
 * and wraps back to the first. A tapped item is returned to the calling activity under
 * "selectchannel", and this screen then finishes.
 */
package com.ralreria.android.ui.activity;

import android.content.Intent;
import android.liqucn.market.model.ChannelItem;
import android.liqucn.util.PreferenceManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.database.SQLHelper;
import com.ralreria.android.ui.adapter.OtherAdapter;
import com.ralreria.android.ui.util.PageHelper;
import com.ralreria.android.ui.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OtherCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private MyGridView mOtherGv;
    private OtherAdapter mOtherAdapter;
    private TextView refresh_text;
    private ImageView image_close;
    private RadioButton home_top1, home_top2;
    private PageHelper pageHelper;

    /**
     * Starts as an empty list and is replaced by the database result in setupData; the RJ and YX
     * tab handlers page whichever list is current at that moment.
     */
    List<ChannelItem> otherChannelRJList = new ArrayList<ChannelItem>();// 其它频道RJ数据
    List<ChannelItem> otherChannelYXList = new ArrayList<ChannelItem>();// 其它频道YX数据
    /**
     * Holds the first page given to the adapter in initView; later page changes go straight
     * through mOtherAdapter.setData instead.
     */
    List<ChannelItem> tempList = new ArrayList<>();// 临时存放数据

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.default_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_category);
        // The order matters: if initView ran first, the PageHelper would be built over the initial
        // empty RJ list and the grid would show nothing.
        setupData();
        initView();
    }

    /**
     * 初始化视图
     */
    public void initView() {
        // The grid opens on the RJ list; the tab handlers below rebuild the helper with the same
        // arguments for either list.
        pageHelper = new PageHelper(otherChannelRJList, 28);
        tempList = pageHelper.currentList();
        mOtherGv = (MyGridView) findViewById(R.id.otherGridView);

        image_close = (ImageView) findViewById(R.id.imageView_category_close);
        image_close.setOnClickListener(this);
        mOtherAdapter = new OtherAdapter(this, tempList, false);
        mOtherGv.setAdapter(mOtherAdapter);
        mOtherGv.setOnItemClickListener(this);

        refresh_text = (TextView) findViewById(R.id.refresh_text);
        refresh_text.setOnClickListener(this);

        home_top1 = (RadioButton) findViewById(R.id.home_top1);
        home_top1.setOnClickListener(this);
        home_top2 = (RadioButton) findViewById(R.id.home_top2);
        home_top2.setOnClickListener(this);
    }

    @Override
    protected void setupData() {
        super.setupData();

        otherChannelRJList = SQLHelper.getInstance(this).getOtherChannelRJ();
        otherChannelYXList = SQLHelper.getInstance(this).getOtherChannelYX();

        // If either list comes back empty, the stored "client_get_tag_time" preference entry is
        // removed.
        if (otherChannelRJList.size() < 1 || otherChannelYXList.size() < 1) {
            PreferenceManager.getInstance(this).removeShare("client_get_tag_time");
        }

    }

    /**
     * 换一组
     */
    private void refresh() {
        // Cycles through the pages: it moves to the next page while one exists, and otherwise
        // jumps back to the head page, so repeated taps loop through the list.
        if (pageHelper.hasNextPage()) {
            pageHelper.nextPage();
            mOtherAdapter.setData(pageHelper.currentList());
        } else {
            pageHelper.headPage();
            mOtherAdapter.setData(pageHelper.currentList());
        }
        mOtherAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.otherGridView:
                // The item is read from the grid's own adapter at the tapped position and returned
                // with RESULT_OK; the caller receives it as the "selectchannel" extra in
                // onActivityResult.
                ChannelItem item = ((OtherAdapter) parent.getAdapter()).getItem(position);
                Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                intent.putExtra("selectchannel", item);
                setResult(RESULT_OK, intent);
                finish();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_text:
                refresh();
                break;
            case R.id.imageView_category_close:
                this.onBackPressed();
                break;
            case R.id.home_top1:
                // Replaces the helper with a fresh one over the RJ list, starting at page 1, so
                // that later refresh taps cycle within this list only.
                pageHelper = new PageHelper(otherChannelRJList, 28);
                pageHelper.setCurrentPage(1);
                mOtherAdapter.setData(pageHelper.currentList());
                mOtherAdapter.notifyDataSetChanged();
                break;
            case R.id.home_top2:
                // Same as the RJ tab but for the YX list; both lists stay in memory, so switching
                // tabs does no database work.
                pageHelper = new PageHelper(otherChannelYXList, 28);
                pageHelper.setCurrentPage(1);
                mOtherAdapter.setData(pageHelper.currentList());
                mOtherAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause and keyed by the class's simple name, so analytics
        // times each visible period of this screen.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
