/*
 * Gson model of an article: its id, title and time, comment and view counts held as text, its
 * address, and the apps it relates to as ArticleApp items.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Article implements IItem {

	private static final long serialVersionUID = 1L;

	@SerializedName("article_id")
	public String mArticleId;

	@SerializedName("article_title")
	public String mArticleTitle;

	@SerializedName("time")
	public String mArticleTime;

	@SerializedName("count")
	public String mCommentcount;

	@SerializedName("count_view")
	public String mPageView;

	@SerializedName("URL")
	public String mURL;

	@SerializedName("relate_app")
	public List<ArticleApp> mApps;

}
