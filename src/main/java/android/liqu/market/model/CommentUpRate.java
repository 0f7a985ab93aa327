/*
 * Up and down vote totals and the positive rate for an app's comments, each held as a String
 * rather than a number.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentUpRate implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("upNum")
	public String upNum;//支持
	
	@SerializedName("downNum")
	public String downNum;//反对

	@SerializedName("upRate")
	public String upRate;//好评率
}
