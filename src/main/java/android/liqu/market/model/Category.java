/*
 * Gson model of a list filter category with an id, a name, tags, and a request address and
 * parameter. Equality compares the id, name, address and parameter, but not the tags.
 */
package android.liqu.market.model;

import android.liqucn.util.StringUtil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Category implements IItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Sub tag of a category; it reads the same three JSON keys as AppTag but is a separate type.
	 */
	public static class CategoryTag implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("tag_name")
		public String mName;

		@SerializedName("tag_id")
		public int mId;

		@SerializedName("tag_name_pinyin")
		public String mPinyin;

	}

	@SerializedName("id")
	public int mId;

	@SerializedName("cat_name")
	public String mName;

	@SerializedName("cat_tag")
	public List<CategoryTag> mTags;

	@SerializedName("request_url")
	public String mUrl;

	@SerializedName("request_param")
	public String mRequestParam;

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (this == o)
			return true;
		if (!(o instanceof Category))
			return false;
		// hashCode is not overridden to match.
		Category anotherCategory = (Category) o;
		// Each check returns false at the first mismatch, starting with the cheap int comparison,
		// and mTags never takes part.
		if (mId != anotherCategory.mId)
			return false;
		if (!StringUtil.equals(mName, anotherCategory.mName))
			return false;
		if (!StringUtil.equals(mUrl, anotherCategory.mUrl))
			return false;
		if (!StringUtil.equals(mRequestParam, anotherCategory.mRequestParam))
			return false;
		return true;
	}

}
