/*
 * Gson model of one page of an app list: the apps, a more_url address, a web address, category
 * filters, tags and an ad.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppListWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("apps")
	public List<App> mAppList;

	@SerializedName("more_url")
	public String mMoreUrl;

	@SerializedName("web_url")
	public String mWebUrl;

	@SerializedName("list_cat")
	public ListCategory mListCategory;

	@SerializedName("tag_list")
	public List<AppTag> mAppTagList;

	@SerializedName("ad")
	public Ad mAd;

}
