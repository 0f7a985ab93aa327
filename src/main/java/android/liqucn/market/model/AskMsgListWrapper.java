/*
 * One page of messages, the next-page address and an unread count.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AskMsgListWrapper implements IItem {
    private static final long serialVersionUID = 1l;
		 @SerializedName("message_list")
		 public List<AskMessage> mAskMsg_list;
		 @SerializedName("more_url")
		 public String mMoreUrl;
	     /**
	      * Unlike the other counts in these models this one is an int, and Gson leaves it 0 when
	      * unread is absent.
	      */
	     @SerializedName("unread")
	     public int mUnread;
		 

}
