/*
 * Collects user feedback and sends it through the Umeng feedback agent. The user picks a problem
 * category from a popup list, enters contact details and a description, and submits. setupViews
 * builds the shared category list `datas` and its adapter, and shows the first category. It also
 * wires the submit button, the category row and the detail field's send key, and the button and
 * send key both lead to sendData. sendData saves the contact text into the agent's user info and
 * uploads it on a worker thread; a non-empty description is then added to the default conversation
 * and synced with this fragment as the listener, and onSendUserReply clears the form.
 */
package com.ralreria.android.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreria.android.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 反馈
 * 
 */
@SuppressLint("InflateParams")
public class FeedbackFragment extends BaseFragment implements View.OnClickListener, SyncListener, TextView.OnEditorActionListener {

	public FeedbackFragment() {
		super();
	}

	private LinearLayout spinnerlayout;

	private Conversation defaultConversation;
	private FeedbackAgent agent;

	private EditText edtConnectWays, edtDetail;
	TextView tvType;

	private PopupWindow popupWindow;
	ListView listView;
	private MyspinnerAdapter adapter;
	LinearLayout layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, which is why the class carries the InflateParams suppression.
		View rootView = inflater.inflate(R.layout.fragment_feedback, null);
		setupViews(inflater, rootView);
		return rootView;
	}

	@Override
	protected void setupViews(LayoutInflater inflater, View rootView) {
		super.setupViews(inflater, rootView);
		rootView.findViewById(R.id.submit).setOnClickListener(this);
		tvType = (TextView) rootView.findViewById(R.id.textView2);
		edtConnectWays = (EditText) rootView.findViewById(R.id.connect_ways);
		edtDetail = (EditText) rootView.findViewById(R.id.edt_detail);
		// setSpinnerData creates both `datas` and `adapter`, so it must run before
		// adapter.getItem(0) below, which shows the first category, "安装", as the initial choice.
		setSpinnerData();
		tvType.setText((CharSequence) adapter.getItem(0));
		spinnerlayout = (LinearLayout) rootView.findViewById(R.id.spinnerid);
		spinnerlayout.setOnClickListener(this);
		edtDetail.setOnEditorActionListener(this);
		edtConnectWays.setOnClickListener(this);
		// The agent is created last in setup and sendData depends on it, so no submit path can
		// work before setupViews has run.
		agent = new FeedbackAgent(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spinnerid:
			// The border is applied only while the list has entries; setSpinnerData adds four, so
			// this holds unless the adapter's refresh replaced them with an empty list.
			if (datas.size()>0) {
				spinnerlayout.setBackgroundResource(R.drawable.bg_edt_border);
			}
			showWindow(spinnerlayout, tvType);
			break;
		case R.id.submit:
			sendData();
			break;
		default:
			break;
		}

	}

	/**
	 * Category names shared by the adapter, the popup's item click handler and the initial label;
	 * the list is created in setSpinnerData.
	 */
	List<String> datas;

	private void setSpinnerData() {
		datas = new ArrayList<String>();
		datas.add("安装");
		datas.add("崩溃");
		datas.add("耗电");
		datas.add("其他");
		adapter = new MyspinnerAdapter();
	}

	private void sendData() {
		String qType = tvType.getText().toString();
		String connectWays = edtConnectWays.getText().toString();
		String qDetail = edtDetail.getText().toString();
		// When the agent has no stored user info or no contact map, new ones are created so the
		// put below always has a map to write into.
		UserInfo info = agent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> map = info.getContact();
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// The "plain" entry is overwritten on every submit with the current field text, even when
		// that text is empty.
		map.put("plain", connectWays);
		info.setContact(map);
		agent.setUserInfo(info);
		// updateUserInfo runs off the main thread and its result is only logged. It starts before
		// the description check, so the contact details are uploaded even when the
		// empty-description toast is shown and nothing else is sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean result = agent.updateUserInfo();
				LQLog.logD(result+"");
			}
		}).start();
		if (StringUtil.isNotEmpty(qDetail)) {
			// The reply joins category and text with a colon; for example, category "崩溃" and
			// description "闪退" send "崩溃:闪退". sync(this) later calls back onSendUserReply or
			// onReceiveDevReply.
			defaultConversation = agent.getDefaultConversation();
			defaultConversation.addUserReply(qType + ":" + qDetail);
			defaultConversation.sync(this);
		} else {
			Toast.makeText(getActivity(), "请填写问题描述", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 按钮的下拉列表
	 * 
	 * @param position
	 */
	public void showWindow(View position, final TextView txt) {
		// A new popup and list view are built each time the row is tapped, and the popup width is
		// set to the category row's current width.
		layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.spinner_dropdown, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(position);
		popupWindow.setWidth(spinnerlayout.getWidth());
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击外部popueWindow消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 加了上面这三句，点击外部和back键成功触发OnDismisslistener
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(position, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes `datas`, the same list the adapter draws from, so the label
				// gets the tapped row's text. Clearing the field is safe because the next tap
				// builds a new popup.
				txt.setText(datas.get(position));
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	// 自己设计的下拉列表的adapter
	class MyspinnerAdapter extends BaseAdapter {
		/**
		 * Taken from getActivity() when the adapter is constructed; this happens inside
		 * setupViews, while the fragment is attached.
		 */
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		public MyspinnerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_dropdown_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.myspinner_dropdown_txt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(datas.get(position));
			return convertView;
		}

		/**
		 * Replaces the contents of the shared list in place instead of swapping the reference, so
		 * the popup's click handler keeps reading the same list the adapter shows.
		 */
		public void refresh(List<String> data) {
			datas.clear();
			datas.addAll(data);
			notifyDataSetChanged();
		}

		public void add(String item) {
			datas.add(item);
			notifyDataSetChanged();
		}

		public void add(ArrayList<String> items) {
			datas.addAll(items);
			notifyDataSetChanged();
		}

		public class ViewHolder {
			TextView textView;
			RelativeLayout layout;
		}
	}

	@Override
	public void onReceiveDevReply(List<Reply> arg0) {

	}

	/**
	 * Called after the synced reply has been sent: both text fields are cleared, and the chosen
	 * category stays on the label for the next report.
	 */
	@Override
	public void onSendUserReply(List<Reply> arg0) {
		edtConnectWays.setText("");
		edtDetail.setText("");
		Toast.makeText(getActivity(), "反馈成功", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Handles only the keyboard's send action, returning true to consume it. Other actions return
	 * false, so default handling continues.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			result = true;
			sendData();
			InputMethodManager immm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (immm.isActive()) {
				// The keyboard is hidden using the token of the view that currently has focus.
				immm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
		}
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page statistics are keyed by the simple class name; onPause closes the same page name.
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName()); // 统计页面
	}

}
