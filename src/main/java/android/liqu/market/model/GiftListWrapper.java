/*
 * Gson model of one page of gifts with a more_url address and an Ad, the same shape as the app and
 * ring list pages.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GiftListWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("game_list")
	public List<Gift> mGiftList;

	@SerializedName("more_url")
	public String mMoreUrl;

	@SerializedName("ad")
	public Ad mAd;

}
