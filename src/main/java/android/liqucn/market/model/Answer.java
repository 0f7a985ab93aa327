/*
 * Holds one reply as Gson reads it from JSON, each field filled from the key named in its
 * annotation, with counts and times kept as text.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

public class Answer implements IItem {

    private static final long serialVersionUID = 1l;
    @SerializedName("reply_id")
    public String mReply_id;
    @SerializedName("content")
    public String mContent;
    @SerializedName("user_icon")
    public String mUser_icon;
    @SerializedName("user_name")
    public String mUser_name;
    @SerializedName("user_phone")
    public String mUserphone;
    @SerializedName("r_time")
    public String mRTime;
    /**
     * The upvote count is a string, so callers must parse it before doing arithmetic.
     */
    @SerializedName("up_num")
    public String mUpNum;
    @SerializedName("flag_up")
    public String mflag_up;

}
