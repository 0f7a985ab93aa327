/*
 * Gson model of one user comment with author, icon, text, version, source tag, date, like data and
 * a list of nested replies.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.http.util.LangUtils;

public class Comment implements IItem {

	private static final long serialVersionUID = 1L;

	@SerializedName("user_name")
	public String mUser_name;

	@SerializedName("user_icon")
	public String mUser_icon;

	@SerializedName("comment")
	public String mComment_id;

	@SerializedName("data")
	public String mContent;

	@SerializedName("version")
	public String mVersion;

	@SerializedName("tags")
	public String mFrom;

	@SerializedName("date")
	public String mDate;

	@SerializedName("flag_up")
	public String mFlag_up;

	@SerializedName("Up")
	public int mLike;

	@SerializedName("up_num")
	public String mUp_num;

	@SerializedName("huifu")
	public List<CommentReply> mReplys;

	/**
	 * Two comments are equal when their tags, date and text match, and two nulls count as a match.
	 * User, version, like counts and replies are not compared, so the same text posted by two
	 * users on the same date with the same tags counts as one comment.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Comment))
			return false;
		// Only a non-null Comment argument reaches the cast.
		Comment anotherComment = (Comment) o;
		if (!LangUtils.equals(mFrom, anotherComment.mFrom))
			return false;
		if (!LangUtils.equals(mDate, anotherComment.mDate))
			return false;
		if (!LangUtils.equals(mContent, anotherComment.mContent))
			return false;
		return true;
	}

}
