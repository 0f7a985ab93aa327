/*
 * Gson model of hot search keywords, split into a game list and an app list.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchHot {

	@SerializedName("game_keywords")
	public List<SearchKeyword> mGameList;

	@SerializedName("apply_keywords")
	public List<SearchKeyword> mSoftList;

}
