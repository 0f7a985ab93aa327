package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

public  class Subject implements IItem {  // 专题id、名字、图片Url、简介

    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    public String mName;
    @SerializedName("id")
    public int mId;
    @SerializedName("icon")
    public String mIconUrl;

    @SerializedName("Intro")
    public String mDescription;
    @SerializedName("count_app")
    public int mNum;


}
