/*
 * Small app reference inside an article, with only a title and an icon address.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

public class ArticleApp implements IItem {
	private static final long serialVersionUID = 1L;

	@SerializedName("app_title")
	public String mAppTitle;

	@SerializedName("icon")
	public String mAppicon;
}
