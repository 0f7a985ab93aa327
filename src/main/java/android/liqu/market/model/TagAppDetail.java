/*
 * Gson model of one tag: its id from "tag_id", its name from "class_name", and the apps filed
 * under it from "apps".
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagAppDetail implements IItem {

    private static final long serialVersionUID = 1L;

    /**
     * 标签ID
     */
    @SerializedName("tag_id")
    public long mId;

    /**
     * 标签名称
     */
    @SerializedName("class_name")
    public String mTagName;

    /**
     * 标签下的app列表
     */
    @SerializedName("apps")
    public List<App> mTagAppList;

}
