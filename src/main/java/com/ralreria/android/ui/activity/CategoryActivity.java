/*
 * Lets the user review the home page's channels in a drag grid, delete channels, add ones picked
 * in OtherCategoryActivity, and send the result back to the caller. setupData loads the saved
 * channels from SQLHelper and puts two fixed entries in front of them, and initView then binds
 * that combined list to the grid. A click either returns the chosen position, deletes an entry or
 * opens the picker, and picked channels arrive in onActivityResult. On back, a changed or reset
 * list is rewritten to the database and returned with the page index that opened the activity.
 */
package com.ralreria.android.ui.activity;

import android.content.Intent;
import android.liqucn.market.model.ChannelItem;
import android.liqucn.util.PreferenceManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.database.SQLHelper;
import com.ralreria.android.ui.fragment.HomePageFragment;
import com.ralreria.android.ui.adapter.DragAdapter;
import com.ralreria.android.ui.view.DragGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CategoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnClickListener {

	/**
	 * Page index read from the "pageris" extra and returned unchanged as "currentpage" when the
	 * list is saved.
	 */
	int myPosition;
	private DragGridView mUserGv;
	/**
	 * The channels as stored in the database, without the two fixed entries; this is the list that
	 * is saved and returned.
	 */
	ArrayList<ChannelItem> userChannelList;
	/**
	 * Grid contents: the two fixed entries at positions 0 and 1, then userChannelList, so grid
	 * position p is userChannelList index p-2.
	 */
	ArrayList<ChannelItem> useraddlList;
	private DragAdapter mUserAdapter;
	public static final int CHANNELREQUEST = 10000;
	public TextView text_finish;

	@Override
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.default_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		myPosition = getIntent().getIntExtra("pageris", 0);
		// setupData must run before initView, which hands useraddlList to the adapter.
		setupData();
		initView();
	}

	public void initView() {
		mUserGv = (DragGridView) findViewById(R.id.userGridView);
		text_finish = (TextView) findViewById(R.id.textView_category_finish);
		text_finish.setOnClickListener(this);

		mUserAdapter = new DragAdapter(this, useraddlList, true);
		mUserGv.setAdapter(mUserAdapter);
		mUserGv.setOnItemClickListener(this);
	}

	protected void setupData() {
		super.setupData();
		userChannelList = (ArrayList<ChannelItem>) SQLHelper.getInstance(this)
				.getUserChannel();
		useraddlList = new ArrayList<ChannelItem>();
		// These fixed entries live only in the grid list, so they are never written by
		// saveUserChannel.
		useraddlList.add(0, new ChannelItem("-1", "必备", 0, 1, ""));
		useraddlList.add(1, new ChannelItem("-2", "分类", 1, 1, ""));
		useraddlList.addAll(userChannelList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.userGridView:
			// The last child always opens the picker. In delete mode, positions 0 and 1 return a
			// selection instead of being deleted. For example, with five children, 0 returns
			// position 0, 3 deletes its channel and 4 opens OtherCategoryActivity.
			if (mUserAdapter.getIsDeleteVisible()) {
				// 删除状态下，删除时不能删除前两个
				if (position != 0 && position != 1
						&& position < parent.getChildCount() - 1) {
					deleteItem(position);
				} else if (position < parent.getChildCount() - 1) {
					Intent it = new Intent(getApplicationContext(),
							MainActivity.class);
					// The returned position counts the two fixed entries, but the list sent with
					// it does not.
					it.putExtra("userchannel", userChannelList);
					it.putExtra("postion", position);
					setResult(HomePageFragment.CLICKRESULT, it);
					finish();
				} else {
					Intent it = new Intent(CategoryActivity.this,
							OtherCategoryActivity.class);
					startActivityForResult(it, CHANNELREQUEST);
				}
			}
			// 非删除状态下
			else {
				// 正常选择时跳入对应分类
				if (position < parent.getChildCount() - 1) {

					Intent it = new Intent(getApplicationContext(),
							MainActivity.class);
					it.putExtra("userchannel", userChannelList);
					it.putExtra("postion", position);
					setResult(HomePageFragment.CLICKRESULT, it);
					finish();
				} else {
					Intent it = new Intent(CategoryActivity.this,
							OtherCategoryActivity.class);
					startActivityForResult(it, CHANNELREQUEST);
				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * 删除操作
	 * 
	 * @param position
	 */
	public void deleteItem(int position) {
		// 删除频道列表中的数据
		ChannelItem channel = mUserAdapter.getItem(position);
		// Removes the channel from the database, from both lists and from the adapter, so all of
		// them stay in step.
		SQLHelper.getInstance(this).deleteUserChannel(channel);
		useraddlList.remove(channel);
		userChannelList.remove(channel);
		mUserAdapter.setRemove(channel);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Turns on delete mode and returns true, which consumes the long press so no item click
		// follows it.
		mUserAdapter.setDeleteVisible(true);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.textView_category_finish:
			// Sends the finish button through onBackPressed, so it takes the same save-or-leave
			// path as the back key.
			onBackPressed();
			break;

		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results with no intent or no "selectchannel" extra are ignored, and so are channels
		// whose id is already in userChannelList.
		if (requestCode == CHANNELREQUEST) {
			if (data == null) {
				return;
			}

			ChannelItem channel = (ChannelItem) data
					.getSerializableExtra("selectchannel");
			if (channel == null) {
				return;
			}

			// 判断是否重复
			if (!contain(channel)) {
				mUserAdapter.addItem(channel);
				userChannelList.add(channel);
			}
		}
	}

	private boolean contain(ChannelItem channel) {
		for (ChannelItem temp : userChannelList) {
			// Matches by id rather than by object identity, so the incoming channel's id must not
			// be null.
			if (channel.getId().equals(temp.getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		boolean isChange = mUserAdapter.isListChanged();
		boolean isReset = PreferenceManager.getInstance(getApplicationContext())
				.getSharedBoolean("reset_homepage_tag", true);
		// The preference defaults to true, so while it is unset the list is always rewritten. The
		// table is cleared before saving so that deleted channels do not come back.
		if (isChange || isReset) {
			SQLHelper.getInstance(this).deleteAllUserChannel();
			SQLHelper.getInstance(this).saveUserChannel(userChannelList);

			Intent i = new Intent(CategoryActivity.this, MainActivity.class);
			i.putExtra("userchannel", userChannelList);
			i.putExtra("currentpage", myPosition);
			setResult(HomePageFragment.CHANNELRESULT, i);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the class's simple name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

}
