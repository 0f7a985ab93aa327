/*
 * Tag with a numeric id, a display name and a pinyin name, filled by Gson or built directly
 * through the three-argument constructor.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppTag implements Serializable {

	private static final long serialVersionUID = 1L;

	public AppTag() {

	}

	public AppTag(int id, String name, String namePinyin) {
		mId = id;
		mName = name;
		mNamePinyin = namePinyin;
	}

	@SerializedName("tag_id")
	public int mId;

	@SerializedName("tag_name")
	public String mName;

	@SerializedName("tag_name_pinyin")
	public String mNamePinyin;

}
