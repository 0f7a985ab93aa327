/*
 * Gson model of one page of ringtones, with a more_url address, Category filters through
 * ListCategory, and an Ad.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RingListWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("apps")
	public List<Ring> mRingList;

	@SerializedName("more_url")
	public String mMoreUrl;

	@SerializedName("list_cat")
	public ListCategory mListCategory;
	
	@SerializedName("ad")
	public Ad mAd;

}
