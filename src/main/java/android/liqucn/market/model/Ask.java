/*
 * Summarises one question in a question list: its title, asker, reply count, time and optional
 * image, all mapped by Gson.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

public class Ask implements IItem {


    private static final long serialVersionUID = 1l;

    @SerializedName("Title")
    public String mTitle;
    /**
     * Receives the content key, so it holds the question text rather than the Title key.
     */
    @SerializedName("content")
    public String mAsktitle;
    @SerializedName("ask_id")
    public String mAsk_id;
    @SerializedName("user_phone")
    public String mUser_phone;
    @SerializedName("user_icon")
    public String mUser_icon;
    @SerializedName("user_name")
    public String mUser_name;
    /**
     * The reply count is text, so parse it before comparing numbers.
     */
    @SerializedName("reply_count")
    public String mReplycount;
    @SerializedName("time")
    public String mAskTime;
    @SerializedName("image")
    public String mImage;
    @SerializedName("icon")
    public String mIcon;
    @SerializedName("flag")
    public String mFlag;

}
