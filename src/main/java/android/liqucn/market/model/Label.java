/*
 * Pairs a label's title and icon with a type string and a request argument, and implements
 * Serializable directly.
 */
package android.liqucn.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Label implements Serializable {

    private static final long serialVersionUID = 1l;

    /**
     * These are the known values for mType. Compare them with equals, since the field is a plain
     * string filled from JSON and any other value may arrive.
     */
    public static final String TYPE_APP_DETAIL = "app_info";
    public static final String TYPE_APP_LIST = "app_list";
    public static final String TYPE_TAG_LIST = "tag_list";
    public static final String TYPE_GIFT = "libao";
    public static final String TYPE_RANK = "rank";
    public static final String TYPE_REQUIRED = "bibei";
    public static final String TYPE_SUGGEST_LIKE = "guess_like";

    @SerializedName("label_type")
    public String mType; // TYPE_APP_DETAIL , TYPE_APP_LIST and etc.
    @SerializedName("request_arg")
    public String mRequestParam; // app id , tag id and etc.
    @SerializedName("label_title")
    public String mTitle;
    @SerializedName("label_icon")
    public String mIconUrl;
}
