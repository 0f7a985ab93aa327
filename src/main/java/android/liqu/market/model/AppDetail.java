/*
 * Extends App with the fields of an app's detail page: description, category, screenshots and
 * their size, related, hot and older-version apps, related articles, permissions, developer,
 * comment and share addresses, and certification badges. Gson fills the inherited App keys and
 * these extra keys from one JSON object, and none of the SerializedName keys here repeats a key
 * from App.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppDetail extends App {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds one height and one width, read from photo_info, which sits beside the list of
	 * screenshot addresses.
	 */
	public static class ScreenshotInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("photo_height")
		public int mHeight;

		@SerializedName("photo_width")
		public int mWidth;

	}

	/**
	 * Badge with an icon address and a short text, read from the save_tags list.
	 */
	public static class CertTag implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("icon")
		public String mIconUrl;

		@SerializedName("word")
		public String mText;

	}

	@SerializedName("intro")
	public String mDescription;

	@SerializedName("nodename")
	public String mCategory;

	@SerializedName("update_explain")
	public String mUpdateDescription;

	@SerializedName("arr_photo")
	public List<String> mScreenshotList;

	@SerializedName("photo_info")
	public ScreenshotInfo mScreenshotInfo;

	@SerializedName("hot_apps")
	public List<App> mHotApps;

	@SerializedName("relate_apps")
	public List<App> mRelateAppList;

	@SerializedName("history_version")
	public List<App> mHistoryVersion;

	@SerializedName("relate_articles")
	public List<Article> mRelateArticles;

	@SerializedName("permissions")
	public List<String> mPermissions;

	@SerializedName("developer")
	public String mDeveloper;

	@SerializedName("tags_id")
	public String mTagId;

	@SerializedName("more_comment")
	public String mCommentListUrl;

	@SerializedName("add_comment_post_url")
	public String mCommentAddUrl;

	/**
	 * shareUri
	 * */
	@SerializedName("shareUri")
	public String mShareUrl;

	@SerializedName("game_package_id")
	public long mGamePackageId;

	@SerializedName("save_tags")
	public List<CertTag> mCertTagList;

	@SerializedName("author")
	public String mAuthor;

	@SerializedName("privacyAgreement")
	public String privacyAgreement;

}
