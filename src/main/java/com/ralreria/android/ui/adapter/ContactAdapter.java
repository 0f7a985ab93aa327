/*
 * Adapts a list of App entries into contact rows grouped by the first letter of each name's
 * pinyin. getView compares each row's pinyin initial with the row above. It shows a letter header
 * and its two divider lines only where that initial changes, so the list must already be sorted by
 * pinyin for each letter to head one group. Header text comes from AtoZ, and getSectionForPosition
 * lets a letter index find the first row of a group.
 */
package com.ralreria.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.liqu.market.model.App;
import android.liqucn.adapter.BaseAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.util.PingYinUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人适配器
 */
@SuppressLint({ "InflateParams", "DefaultLocale" })
public class ContactAdapter extends BaseAdapter<App> {

	private Context context;
	// getCount, getItem and getView all read this field rather than the list given to the base
	// class. setContacts therefore changes what is shown, but it does not call
	// notifyDataSetChanged itself.
	private List<App> contacts;

	public ContactAdapter(Context context, List<App> list) {
		super(context, list);

		this.contacts = list;
		this.context = context;

	}

	public void setContacts(List<App> contacts) {
		this.contacts = contacts;

	}

	public List<App> getContacts() {
		return contacts;
	}

	@Override
	public int getCount() {

		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public App getItem(int position) {

		return contacts == null ? null : contacts.get(position);
	}

	@Override
	public long getItemId(int position) {

		return contacts.get(position).mId;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler hodler = null;
		if (convertView == null) {
			hodler = new Hodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_list_item, null);
			hodler.tv_letter = (TextView) convertView
					.findViewById(R.id.tv_letter);
			hodler.contact = (TextView) convertView.findViewById(R.id.contact);
			hodler.line = convertView.findViewById(R.id.line_letter);
			hodler.linedown = convertView.findViewById(R.id.line_letter_down);
			hodler.phone = (ImageView) convertView.findViewById(R.id.phone);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		// The first row always carries a header, even when AtoZ returns "#" for it.
		if (position == 0) {
			hodler.tv_letter.setVisibility(View.VISIBLE);
			hodler.tv_letter.setText(AtoZ(position));
			hodler.line.setVisibility(View.VISIBLE);
			hodler.linedown.setVisibility(View.VISIBLE);
		} else {
			String preLetter = getFirstLetter(contacts.get(position - 1).mName);
			String letter = getFirstLetter(contacts.get(position).mName);
			// TextUtils.equals treats two nulls as equal. A changed initial gets a header only if
			// isAtoZ accepts it, so after a row starting with A, a row starting with B shows "B".
			// Every other case hides all three header views, which also clears them on a recycled
			// row.
			if (!TextUtils.equals(preLetter, letter) && isAtoZ(letter)) {
				hodler.tv_letter.setVisibility(View.VISIBLE);
				hodler.tv_letter.setText(AtoZ(position));
				hodler.line.setVisibility(View.VISIBLE);
				hodler.linedown.setVisibility(View.VISIBLE);
			} else {

				hodler.tv_letter.setVisibility(View.GONE);
				hodler.line.setVisibility(View.GONE);
				hodler.linedown.setVisibility(View.GONE);

			}

		}
		hodler.contact.setText(contacts.get(position).mName);
		hodler.phone.setImageDrawable(contacts.get(position).mIconDrawable);
		return convertView;
	}

	/**
	 * 汉字转换为汉语拼音首字母，英文字符不变
	 * 
	 * @param chinese
	 *            汉字
	 * @return 大写的拼音首字母
	 */
	private String getFirstLetter(String chinese) {
		// Returns null for a null name, an empty string when the pinyin is empty, and otherwise
		// the upper-cased first pinyin character.
		String pinyinName = null;
		if (chinese == null) {
			return null;
		}
		pinyinName = PingYinUtil.getPingYin(chinese);
		if (TextUtils.isEmpty(pinyinName)) {
			return "";
		}
		pinyinName = pinyinName.substring(0, 1);

		return pinyinName.toUpperCase();
	}

	// Header text for a row: the upper-cased first pinyin character if it matches [a-zA-Z],
	// otherwise "#", including when the pinyin is empty.
	private String AtoZ(int position) {

		String pinyin = PingYinUtil.getPingYin(contacts.get(position).mName);
		if (TextUtils.isEmpty(pinyin)) {
			return "#";
		}
		String str = pinyin.toUpperCase().substring(0, 1);
		Pattern pattern = Pattern.compile("[a-zA-Z]");
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {

			return str;
		} else {

			return "#";
		}

	}

	private boolean isAtoZ(String str) {

		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// The given letter is passed through getPingYin again before the single-character ASCII
		// letter test.
		str = PingYinUtil.getPingYin(str).toUpperCase().substring(0, 1);
		Pattern pattern = Pattern.compile("[a-zA-Z]");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	// A linear scan returning the index of the first row whose upper-cased pinyin starts with c,
	// or -1 when none does or there is no list. c must be upper case to match: with pinyin "an"
	// and "bo", 'B' gives 1 and 'b' gives -1.
	public int getSectionForPosition(char c) {
		if (contacts != null) {
			for (int i = 0; i < contacts.size(); i++) {
				String l = PingYinUtil.getPingYin(contacts.get(i).mName);
				if (!TextUtils.isEmpty(l)) {
					char firstChar = l.toUpperCase().charAt(0);
					if (firstChar == c)
						return i;
				}
			}
		}
		return -1;
	}

	// Holds the row's child views in the view tag, so a recycled row skips findViewById.
	private class Hodler {

		TextView contact;
		TextView tv_letter;
		View line, linedown;
		ImageView phone;
	}
}
