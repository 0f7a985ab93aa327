/*
 * Gson model of an ad with a numeric id and an image address, nested in the app, gift and ring
 * list wrappers.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ad implements Serializable {

	private static final long serialVersionUID = -8577042669888842189L;

	@SerializedName("id")
	public long mId;

	@SerializedName("image")
	public String mImageUrl;

}
