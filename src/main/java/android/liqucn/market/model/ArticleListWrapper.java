/*
 * One page of articles plus a next-page address and a web address.
 */
package android.liqucn.market.model;

import android.liqu.market.model.Article;
import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleListWrapper implements IItem {

    private static final long serialVersionUID = 1l;
    /**
     * The explicit import means this list holds the other package's Article, not the one declared
     * beside this class.
     */
    @SerializedName("article_list")
    public List<Article> mArticleList;
    @SerializedName("more_url")
    public String mMoreUrl;
    @SerializedName("web_url")
    public String mWebUrl;

}
