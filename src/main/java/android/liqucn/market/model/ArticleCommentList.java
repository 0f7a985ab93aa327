/*
 * One page of article comments plus the address of the following page, read by Gson from JSON.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleCommentList implements IItem {


    private static final long serialVersionUID = 1l;
    @SerializedName("more_url")
    public String mMoreUrl;
    @SerializedName("apps_comm")
    public List<ArticleComment> mArticleComments;

}
