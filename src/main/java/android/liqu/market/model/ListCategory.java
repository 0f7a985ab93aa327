/*
 * Gson model of the filter choices for a list: two Category lists from cat1 and cat2, and a sort
 * list from orderby.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ListCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("cat1")
	public List<Category> mCategoryList1;

	@SerializedName("cat2")
	public List<Category> mCategoryList2;

	@SerializedName("orderby")
	public List<Category> mCategorySortList;

}
