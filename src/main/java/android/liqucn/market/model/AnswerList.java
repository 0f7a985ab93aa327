/*
 * Wraps one page of replies with the address used to fetch the next page.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnswerList implements IItem {

    private static final long serialVersionUID = 1l;

    @SerializedName("reply_list")
    public List<Answer> mReplay_list;
    /**
     * Gson leaves this null when the more_url key is absent.
     */
    @SerializedName("more_url")
    public String mMoreUrl;
}
