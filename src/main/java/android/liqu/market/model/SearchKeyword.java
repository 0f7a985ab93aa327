/*
 * Search keyword entry read by Gson from the "keyword" and "superscript" keys and marked
 * Serializable.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.http.util.LangUtils;

public class SearchKeyword implements Serializable {

    private static final long serialVersionUID = 1L;
    @SerializedName("superscript")
    public boolean mIsRecommend;// 是否是推荐
    @SerializedName("keyword")
    public String mText;// 关键字

    /**
     * Two keywords are equal when the texts match (two nulls count as equal) and the recommend
     * flags match; null or any other type gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        else if (this == o)
            return true;
        else if (o instanceof SearchKeyword) {
            SearchKeyword that = (SearchKeyword) o;
            return LangUtils.equals(this.mText, that.mText)
                    && LangUtils.equals(this.mIsRecommend, that.mIsRecommend);
        }
        return false;
    }
}
