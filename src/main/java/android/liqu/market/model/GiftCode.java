/*
 * Holds a single gift activation code read from the code key.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 礼包激活码
 * */
public class GiftCode implements Serializable {

	private static final long serialVersionUID = 303369952502710265L;

	@SerializedName("code")
	public String mCode;

}
