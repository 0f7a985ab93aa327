/*
 * A user's profile together with a numeric code and message, all read by Gson from JSON.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

public class UserInfo implements IItem{
	 @SerializedName("code")
	 public int mCode;
	 @SerializedName("msg")
	 public String mMsg;
	 @SerializedName("user_id")
	 public String mUser_id;
	 @SerializedName("user_name")
	 public String mUser_name;
	 @SerializedName("user_icon")
	 public String mUser_icon;
	 @SerializedName("user_gender")
	 public String mUser_gender;
	 /**
	  * The phone key fills mPhone_num, while the user_phone key fills mPhone_model.
	  */
	 @SerializedName("phone")
	 public String mPhone_num;
	 @SerializedName("user_phone")
	 public String mPhone_model;
	 @SerializedName("user_birthday")
	 public String mUser_birthday;
}
