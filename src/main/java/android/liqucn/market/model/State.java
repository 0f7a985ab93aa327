/*
 * The result of a server call, as a numeric code and a message, mapped by Gson.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

public class State implements IItem{
    private static final long serialVersionUID = 1l;
	@SerializedName("code")
	public int mCode;
	@SerializedName("msg")
	public String mMsg;
}
