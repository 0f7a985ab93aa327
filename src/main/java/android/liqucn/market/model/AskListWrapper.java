/*
 * One page of question summaries and the address of the next page, mapped from JSON by Gson.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AskListWrapper implements IItem {
    private static final long serialVersionUID = 1l;
	 @SerializedName("ask_list")
	 public List<Ask> mAsk_list;
	 @SerializedName("more_url")
	 public String mMoreUrl;
}
