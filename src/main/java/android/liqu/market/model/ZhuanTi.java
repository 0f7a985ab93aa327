package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Same JSON keys as Subject, but the id here is a long. Both classes can be filled from the same
 * server object.
 */
public class ZhuanTi implements IItem {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long mId; //专题的id
    @SerializedName("name")
    public String mName; //名字
    @SerializedName("icon")
    public String mIconUrl; //专题图哦~

    @SerializedName("Intro")
    public String Intro;
    @SerializedName("shareUri")
    public String shareUri;
    /**
     * Stored as a raw number. The unit is whatever the server sends, and no conversion happens
     * here.
     */
    @SerializedName("publish_date")
    public long mDate;
    @SerializedName("relate_apps")
    public List<App> mReList;

}
