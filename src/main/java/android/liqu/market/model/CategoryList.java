/*
 * Gson model holding three CategoryEntry lists, each read from its own short key: wy, rj and dj.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryList implements IItem {

	private static final long serialVersionUID = 1L;

	@SerializedName("wy")
	public List<CategoryEntry> mWy;

	@SerializedName("rj")
	public List<CategoryEntry> mRj;

	@SerializedName("dj")
	public List<CategoryEntry> mDj;

}
