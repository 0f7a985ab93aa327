/*
 * Gson model of a game gift pack with an id, a title, content, an end date, an icon and a game
 * package id.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

public class Gift implements IItem {

	private static final long serialVersionUID = 4790916743569166087L;

	@SerializedName("id")
	public long mId;

	@SerializedName("name")
	public String mTitle;

	@SerializedName("content")
	public String mContent;
	@SerializedName("date_end")
	public String mDateEnd;

	@SerializedName("icon")
	public String mIconUrl;

	/**
	 * The same game_package_id key that AppDetail reads into mGamePackageId, which lets a gift be
	 * linked to a detail page.
	 */
	@SerializedName("game_package_id")
	public long mPackageId;

	/**
	 * 激活码<br>
	 * 如果已领取，就是null
	 * */
	@SerializedName("already_send_code")
	public String mReceivedCode;

	/**
	 * 剩余礼包百分比<br>
	 * 如果已领取 是0<br>
	 * 领取过后，要显示50<br>
	 * ;已抢完 是-1<br>
	 * */
	@SerializedName("percent")
	public int mPercent;

}
