/*
 * A minimal app reference attached to an article: a title and an icon address, both read by Gson.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

public class ArticleApp implements IItem {
    private static final long serialVersionUID = 1l;
    @SerializedName("app_title")
    public String mAppTitle;
    @SerializedName("icon")
    public String mAppicon;
}
