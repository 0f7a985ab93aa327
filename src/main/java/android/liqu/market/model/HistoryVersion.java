package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

/**
 * One past version of an app, built by the constructor instead of parsed.
 */
public class HistoryVersion implements IItem {

	private static final long serialVersionUID = 1L;

	@SerializedName("packageName")
	public String mPackageName;
	@SerializedName("PublishDate")
	public long mPublishDate;
	@SerializedName("SoftSize")
	public String mSoftSize;
	@SerializedName("versionCode")
	public int mVersionCode;
	@SerializedName("versionName")
	public String mVersionName;
	@SerializedName("gengxinshuoming")
	public String mGengxinshuoming;
	@SerializedName("file_url")
	public String mDownloadUrl;
	/**
	 * Default icon used when nothing overwrites this field; Gson replaces it when "icon" is
	 * present.
	 */
	@SerializedName("icon")
	public String mIconUrl = "https://images.market.example/mini/120x120/img/h98/h82/img_localize_948aa115d0ac4f2da62e699fabd40592_512x512_120x120.png";
	/*
	 * 是否能更新
	 */
	public boolean isUpdate = false;

	/**
	 * Sets every field except the icon and isUpdate, which keep their defaults.
	 */
	public HistoryVersion(String packageName, long publishDate, String softSize, int versionCode, String versionName, String gengxinshuoming,
			String downloadUrl) {
		// Calls Object's constructor; IItem adds no state.
		super();
		mPackageName = packageName;
		mPublishDate = publishDate;
		mSoftSize = softSize;
		mVersionCode = versionCode;
		mVersionName = versionName;
		mGengxinshuoming = gengxinshuoming;
		mDownloadUrl = downloadUrl;
	}

	/**
	 * @return the mPackageName
	 */
	public String getmPackageName() {
		return mPackageName;
	}

	/**
	 * @param packageName the mPackageName to set
	 */
	public void setmPackageName(String packageName) {
		mPackageName = packageName;
	}

	/**
	 * @return the mPublishDate
	 */
	public long getmPublishDate() {
		return mPublishDate;
	}

	/**
	 * @param publishDate the mPublishDate to set
	 */
	public void setmPublishDate(long publishDate) {
		mPublishDate = publishDate;
	}

	/**
	 * @return the mSoftSize
	 */
	public String getmSoftSize() {
		return mSoftSize;
	}

	/**
	 * @param softSize the mSoftSize to set
	 */
	public void setmSoftSize(String softSize) {
		mSoftSize = softSize;
	}

	/**
	 * @return the mVersionCode
	 */
	public int getmVersionCode() {
		return mVersionCode;
	}

	/**
	 * @param versionCode the mVersionCode to set
	 */
	public void setmVersionCode(int versionCode) {
		mVersionCode = versionCode;
	}

	/**
	 * @return the mVersionName
	 */
	public String getmVersionName() {
		return mVersionName;
	}

	/**
	 * @param versionName the mVersionName to set
	 */
	public void setmVersionName(String versionName) {
		mVersionName = versionName;
	}

	/**
	 * @return the mGengxinshuoming
	 */
	public String getmGengxinshuoming() {
		return mGengxinshuoming;
	}

	/**
	 * @param gengxinshuoming the mGengxinshuoming to set
	 */
	public void setmGengxinshuoming(String gengxinshuoming) {
		mGengxinshuoming = gengxinshuoming;
	}

	/**
	 * @return the mDownloadUrl
	 */
	public String getmDownloadUrl() {
		return mDownloadUrl;
	}

	/**
	 * @param downloadUrl the mDownloadUrl to set
	 */
	public void setmDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}

}
