/*
 * Gson model of one page of comments, with a more_url address and the up, down and rate totals for
 * the app.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommentListWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("apps_comm")
	public List<Comment> mCommentList;

	@SerializedName("more_url")
	public String mMoreUrl;

	@SerializedName("app_up")
    public CommentUpRate commentUpRate;
	
}
