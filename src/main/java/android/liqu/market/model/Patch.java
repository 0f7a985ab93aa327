/*
 * Gson model of an incremental update for a package, with COLUMN constants that name the columns
 * of a local table for the same data.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

public class Patch {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_NEW_VERSION_CODE = "new_version_code";
	public static final String COLUMN_NEW_SIZE = "new_size";
	public static final String COLUMN_OLD_MD5 = "old_md5";
	public static final String COLUMN_PATCH_MD5 = "patch_md5";
	public static final String COLUMN_PATCH_SIZE = "patch_size";
	public static final String COLUMN_PATCH_DOWN_URL = "patch_down_url";

	@SerializedName("pname")
	public String mPackageName;
	@SerializedName("version_code_n")
	public int mNewVersionCode;
	/**
	 * Kept apart from mMd5, which is the patch file's own checksum.
	 */
	@SerializedName("old_md5")
	public String mOldMd5;
	/**
	 * 补丁文件的 MD5 值
	 */
	@SerializedName("md5_diff")
	public String mMd5;
	/**
	 * 补丁文件的大小
	 */
	@SerializedName("size_diff")
	public long mSize;

	/**
	 * Text form of mSize; it has no JSON key, so Gson leaves it null.
	 */
	public String mSizeText;

	/**
	 * 合并补丁文件后新版本的大小，大小包括 apk 文件和数据包文件
	 */
	@SerializedName("size_n")
	public long mNewSize;

	/**
	 * Text form of mNewSize, which counts both the apk and any data package; like mSizeText, it
	 * has no JSON key.
	 */
	public String mNewSizeText;

	@SerializedName("download_url_diff")
	public String mDownUrl;

}
