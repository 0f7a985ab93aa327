package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper for one page of subjects. It also carries an ad and the URL of the next page.
 */
public class SubjectListWrapper implements Serializable {//专题实体类

    private static final long serialVersionUID = 1L;

    @SerializedName("zhuanti_list")
    public List<Subject> mSubjectList;

    @SerializedName("ad")
    public Ad mAd;

    /**
     * If this key is missing from the response, the field stays null.
     */
    @SerializedName("more_url")
    public String mMoreUrl;

}
