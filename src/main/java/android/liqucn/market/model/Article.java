/*
 * Describes one article in a list, with its view count, comment count and time as strings, plus
 * the apps it relates to.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Article implements IItem {
    private static final long serialVersionUID = 1l;

    @SerializedName("article_title")
    public String mArticleTitle;

    @SerializedName("URL")
    public String mURL;

    @SerializedName("count_view")
    public String mPageView;

    @SerializedName("count")
    public String mCommentcount;

    @SerializedName("time")
    public String mArticleTime;

    @SerializedName("article_id")
    public String mArticleId;
    /**
     * Each related app carries only a title and an icon; the list is null when relate_app is
     * absent from the JSON.
     */
    @SerializedName("relate_app")
    public List<ArticleApp> mApps;

}
