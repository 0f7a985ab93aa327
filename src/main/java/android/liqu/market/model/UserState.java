/*
 * Gson model of a user reply: a numeric code, a message, a data string, plus the user name and
 * icon as strings.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

public class UserState implements IItem {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    public String mData;

    @SerializedName("code")
    public int mCode;

    @SerializedName("msg")
    public String mMsg;

    @SerializedName("user_name")
    public String mUser_name;

    @SerializedName("icon")
    public String mIcon;

}
