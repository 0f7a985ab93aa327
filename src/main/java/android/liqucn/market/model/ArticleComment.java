/*
 * Holds one comment on an article as Gson maps it from JSON, including its rating, vote counts and
 * a nested list of replies.
 */
package android.liqucn.market.model;

import android.liqu.market.model.CommentReply;
import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleComment implements IItem {
    private static final long serialVersionUID = 1l;
    @SerializedName("user_name")
    public String mUser_name;
    @SerializedName("user_icon")
    public String mUser_icon;
    @SerializedName("tags")
    public String mTags;
    @SerializedName("version")
    public String mVersion;
    @SerializedName("rating")
    public String mRating;
    @SerializedName("index_id")
    public String mIndex_id;
    @SerializedName("comment_id")
    public String mComment_id;
    /**
     * The comment text arrives under the data key, not under content.
     */
    @SerializedName("data")
    public String mContent;
    @SerializedName("date")
    public String mDate;
    @SerializedName("up")
    public String mUpNum;
    /**
     * Read from the app_up key, which is separate from the up count above.
     */
    @SerializedName("app_up")
    public String mLike;
    @SerializedName("reply_count")
    public String mReply_count;
    /**
     * Replies are nested inline under the huifu key; the list is null when that key is absent.
     */
    @SerializedName("huifu")
    public List<CommentReply> mCommentReply;
    @SerializedName("flag_up")
    public String mFlag_up;

}
