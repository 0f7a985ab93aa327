/*
 * Banner with an id, an image address and a type from JSON, plus a local File that has no JSON
 * key.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.File;

public class Banner implements IItem {

	@SerializedName("id")
	public int mId;

	@SerializedName("image_url")
	public String mImageUrl;

	@SerializedName("type")
	public String mType;

	public File mIconFile;

}
