/*
 * Gson model of one reply from a Comment's huifu list, with its own id, user name, icon, text and
 * date.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

public class CommentReply implements IItem {

	private static final long serialVersionUID = 1L;

	@SerializedName("comment_id")
	public String mComment_id;

	@SerializedName("user_name")
	public String mUser_name;

	@SerializedName("data")
	public String mData;

	@SerializedName("user_icon")
	public String mUser_icon;

	@SerializedName("date")
	public String mDate;

}
