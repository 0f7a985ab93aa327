/*
 * Gson model of a push message with an id, a title, text, an image, a type and an app id; the two
 * TYPE constants hold values for mType.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Push implements Serializable {

	public static final String TYPE_MESSAGE = "news";

	public static final String TYPE_APP = "over_top";

	@SerializedName("id")
	public int mId;

	@SerializedName("name")
	public String mTitle;

	@SerializedName("message")
	public String mMessage;

	@SerializedName("photo")
	public String mImageUrl;

	@SerializedName("type")
	public String mType;

	@SerializedName("appId")
	public int mAppId;

}
