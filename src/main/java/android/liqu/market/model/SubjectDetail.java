package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Detail payload for one subject. It holds the subject header, the list of its apps and an
 * analytics request string.
 */
public  class SubjectDetail implements IItem {

    private static final long serialVersionUID = 1L;


    /**
     * Raw string from the "analytics_request" key. It is stored as sent and not parsed here.
     */
    @SerializedName("analytics_request")
    public String mAnalyticsUrl;

    @SerializedName("zhuantiinfo") // 专题信息类:有专题id、名字、专题图、简介、包含的app数
    public Subject mSubject;// 专题类型的实体类

    @SerializedName("apps")
    public List<App> mAppList; //专题包含的app列表

}
