/*
 * Holds two keyword lists that Gson reads from the keywords and all_keywords keys, and implements
 * Serializable directly.
 */
package android.liqucn.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomeHotKeyword implements Serializable {
    private static final long serialVersionUID = 1l;

    @SerializedName("keywords")
    public List<String> mKeywordList;
    @SerializedName("all_keywords")
    public List<String> mAllKeywordList;
}
