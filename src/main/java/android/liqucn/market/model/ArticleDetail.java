/*
 * Bundles an article's own info with related articles, related apps, and the addresses used to
 * post and load its comments.
 */
package android.liqucn.market.model;

import android.liqu.market.model.App;
import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleDetail implements IItem {
    private static final long serialVersionUID = 1l;
    @SerializedName("article_info")
    public ArticleInfo mArticleInfo;

    @SerializedName("articles")
    public List<RelateArticle> mRelateAticles;

    @SerializedName("apps")
    public List<App> mRelateApps;

    /**
     * The target for posting a new comment, which is kept apart from the address held in
     * mArticleCommentsUrl.
     */
    @SerializedName("add_comment_post_url")
    public String mAddArticleCommentsUrl;

    @SerializedName("article_comments")
    public String mArticleCommentsUrl;
    
    @SerializedName("flag_up")
    public String mFlag_up;

}
