/*
 * Gson model of one category node with a text id, a name, an icon address and its sub tags. Unlike
 * Category, whose id is an int, the id here is a String read from nodeid.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CategoryEntry implements IItem {

	private static final long serialVersionUID = 1L;

	public static class CategorySubTag implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("tag_name")
		public String mName;

		@SerializedName("tag_id")
		public int mId;

		@SerializedName("tag_name_pinyin")
		public String mPinyin;

	}

	@SerializedName("nodeid")
	public String mId;

	@SerializedName("name")
	public String mName;

	@SerializedName("icon")
	public String mIcon;

	@SerializedName("arr_tag")
	public List<CategorySubTag> mArrTag;

}
