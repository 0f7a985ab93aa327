/*
 * One message tied to a question and a reply, carrying its type, sender, text, date and state, all
 * kept as strings.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

public class AskMessage implements IItem{

    private static final long serialVersionUID = 1l;
	@SerializedName("message_id")
	public String mMssage_id;
	@SerializedName("ask_content")
    public String mAskcontent;
	@SerializedName("create_time")
    public String mCreateTime;
	@SerializedName("mu_id")
    public String mMu_id;
	@SerializedName("reply_id")
    public String mReply_id;
	/**
	 * The message type arrives as a string, so compare it with equals rather than as a number.
	 */
	@SerializedName("message_type")
    public String mMessage_type;
	/**
	 * The body text is read from the data key.
	 */
	@SerializedName("data")
   	 public String mContent;
	@SerializedName("user_name")
	 public String mUser_name;
	@SerializedName("user_icon")
	 public String mUser_icon;
 	@SerializedName("date")
	 public String mDate;
 	@SerializedName("state")
	 public String mState;

}
