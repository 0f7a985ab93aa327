/*
 * The detail view of a question: its info, plus the address to post a reply and the address for
 * its answers.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

public class AskDetail implements IItem{

    private static final long serialVersionUID = 1l;
	 @SerializedName("ask_info")
	 public AskInfo mAskInfo;
	 @SerializedName("add_reply_post_url")
	 public String mReply_url;
	 @SerializedName("answer_url")
	 public String mAnswer_url;
}
