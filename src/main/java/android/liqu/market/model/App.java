/*
 * Gson-mapped model of one market app, filled from server JSON through its SerializedName keys and
 * passed around as a Serializable IItem. Besides the JSON fields it keeps local state that has no
 * JSON key, such as install choices, the icon drawable, the installed ApplicationInfo, a sort key
 * and file paths. Tags, data packages and suggested apps are nested models, and each suggested app
 * is itself an App. Two apps are equal when the package name and the version code match, whatever
 * their other fields hold.
 */
package android.liqu.market.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.apache.http.util.LangUtils;

public class App implements IItem {

	private static final long serialVersionUID = 1L;

	/**
	 * One data package listed under the app's data_packe key; it reads SoftSize as a number of
	 * bytes, while App reads the same key as text.
	 */
	public static class DataPackage implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("Intro")
		public String mDescription;

		@SerializedName("Download")
		public String mDownloadUrl;

		@SerializedName("SoftSize")
		public long mSize;

		@SerializedName("package_path")
		public String mUnzipPath;

		@SerializedName("TitleShort")
		public String mTitle;

	}

	@SerializedName("id")
	public long mId;

	@SerializedName("name")
	public String mName;

	@SerializedName("icon")
	public String mIconUrl;

	@SerializedName("packageName")
	public String mHPackageName;

	@SerializedName("package")
	public String mPackageName;

	@SerializedName("cert_md5")
	public String mSignatures;

	@SerializedName("size")
	public long mSize; // Byte

	@SerializedName("sizeText")
	public String mAppSizeText;

	@SerializedName("versionCode")
	public int mVersionCode;

	/**
	 * 新版本
	 * */
	public boolean isUpdate = false;

	@SerializedName("versionName")
	public String mVersionName;

	/**
	 * 推广
	 * */
	public int mType;

	/**
	 * 官方
	 * */
	@SerializedName("authority")
	public boolean mIsGuanfang;

	/**
	 * 网游
	 * */
	@SerializedName("online_game")
	public boolean mIsWangyou;

	/**
	 * 下载地址
	 * 
	 */
	@SerializedName("downloadUri")
	public String mDownloadUrl;

	@SerializedName("file_url")
	public String mFileUrl;

	@SerializedName("PublishDate")
	public long mPublishDate;

	@SerializedName("publish_date")
	public long mDate;

	/**
	 * App签名版本所在安装位置
	 * 
	 * 默认为-1，代表选择默认安装位置
	 */
	public int mInstallLoc = -1;
	/**
	 * 冲突处理选择：1.覆盖先前的应用？ 2.还是并行安装？
	 * 
	 * 默认为-1，代表没有选择安装设置
	 */
	public int mInstallPref = -1;

	@SerializedName("download_total")
	public String mDownloadNumLabel;

	/**
	 * Transient, so Java serialization and Gson both skip the drawable and the application info,
	 * and both are null on an app that has been read back.
	 */
	public transient Drawable mIconDrawable;

	public transient ApplicationInfo mApplicationInfo;

	public boolean mIsSystemApp;

	@SerializedName("tags")
	public List<AppTag> mTags;

	public File mIconFile;

	/**
	 * 列表数据库中的排序位置
	 * */
	public String mSortKey;

	public String mFilePath;

	@SerializedName("gengxinshuoming")
	public String mUpdateFeature;

	@SerializedName("data_packe")
	public List<DataPackage> mDataPackageList;

	@SerializedName("SoftSize")
	public String mSoftSize;

	@SerializedName("download_action_request")
	public String mAnalyticsDownloadUrl;

	@SerializedName("analytics_request")
	public String mAnalyticsRequestUrl;

	@SerializedName("introshort")
	public String mSummary;

	public String mSizeText;

	@SerializedName("hot")
	public String mHot;

	/** "activity", "first", "hot" or another (recommended) badge. */
	@SerializedName("recommend_type")
	public String mRecommendType;

	@SerializedName("suggest_apps")
	public List<App> mSugessAppList;

	/**
	 * Equality uses only the package name joined with the version code, so id, name, URLs and
	 * local state never affect it.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof App))
			return false;
		// Only a non-null App argument reaches the cast.
		App anotherApp = (App) o;
		// String concatenation turns a null package into "null", so package "com.x" at version 3
		// gives "com.x3", and two apps with no package and the same version code compare equal.
		String s1 = mPackageName + mVersionCode;
		String s2 = anotherApp.mPackageName + anotherApp.mVersionCode;
		return LangUtils.equals(s1, s2);
	}

}
