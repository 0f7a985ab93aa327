/*
 * Gson wrapper that reads related articles from relate_articles, the same key AppDetail uses for
 * mRelateArticles.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RelateArticleWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("relate_articles")
	public List<Article> mRelateArticles;
}
