/*
 * Gson model of a ringtone with a name, a package, a download address, a size in bytes, a download
 * count, a duration as text and two analytics addresses.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

public class Ring implements IItem {

	private static final long serialVersionUID = 1L;

	@SerializedName("name")
	public String mName;

	@SerializedName("package")
	public String mPackageName;

	@SerializedName("downloadUri")
	public String mDownloadUrl;

	@SerializedName("size")
	public long mSize;

	/**
	 * Text form of mSize; it has no JSON key, so Gson leaves it null.
	 */
	public String mSizeText;

	@SerializedName("download_total")
	public String mDownloadNumLabel;

	@SerializedName("time_long")
	public String mDuration;

	@SerializedName("download_action_request")
	public String mAnalysisDownUrl;

	@SerializedName("analytics_request")
	public String mAnalysisViewUrl;

}
