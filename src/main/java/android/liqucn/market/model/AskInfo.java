/*
 * The full record of one question as shown in detail, with the asker, creation time, body text and
 * optional image.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

public class AskInfo implements IItem{
    private static final long serialVersionUID = 1l;
	 @SerializedName("ask_id")
	 public String mAsk_id;
	 @SerializedName("Title")
	 public String mTitle;
	 @SerializedName("user_icon")
	 public String mUser_icon;
	 @SerializedName("user_phone")
	 public String mUserphone;
	 @SerializedName("user_name")
	 public String mUser_name;
	 /**
	  * Filled from w_time, whereas Ask reads its time from the time key.
	  */
	 @SerializedName("w_time")
	 public String mCreateTime;
	 @SerializedName("content")
	 public String mAskcontent;
	 @SerializedName("image")
	 public String mImage;
	 @SerializedName("icon")
	 public String mIcon;
	 @SerializedName("flag")
	 public String mFlag;
}
