/*
 * Groups channel items into four lists, each read by Gson from its own JSON key.
 */
package android.liqucn.market.model;

import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GuessCategory implements IItem {

    private static final long serialVersionUID = 1l;

    /**
     * Any of these lists stays null if its key is absent, so check before iterating.
     */
    @SerializedName("tags_guess")
    public List<ChannelItem> mGuessTags;

    @SerializedName("yx")
    public List<ChannelItem> mYXTags;

    @SerializedName("rj")
    public List<ChannelItem> mRJTags;

    @SerializedName("tags_back")
    public List<ChannelItem> mBackTags;
}
