/*
 * A minimal reference to a related article: its title, index id and address.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

public class RelateArticle implements IItem{
    private static final long serialVersionUID = 1l;
    @SerializedName("title")
	 public String mArticleInfoTitle;
	 @SerializedName("IndexID")
	 public String mArticleInfoIndexId;
	 /**
	  * With no annotation, Gson reads this field from a JSON key named mArticleInfoUrl.
	  */
	 public String mArticleInfoUrl;
}
