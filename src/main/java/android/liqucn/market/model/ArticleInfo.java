/*
 * Extends a related-article entry with the author, time, share link and upvote count for the
 * article being shown.
 */
package android.liqucn.market.model;

import com.google.gson.annotations.SerializedName;

public class ArticleInfo extends RelateArticle {
    private static final long serialVersionUID = 1l;
    @SerializedName("Author")
    public String mArticleInfoAuthor;
    /**
     * Hides the inherited mArticleInfoUrl, so access through a RelateArticle reference reads the
     * parent's field instead.
     */
    @SerializedName("URL")
    public String mArticleInfoUrl;
    @SerializedName("time")
    public String mArticleInfoTime;
    @SerializedName("relate_app_ids")
    public String mArticleInfoApp;
    @SerializedName("shareUri")
    public String mShareUri;
    @SerializedName("up")
    public String mArticleInfoup;
}
