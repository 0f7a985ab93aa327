/*
 * Binds one Comment into a row showing the commenter's avatar, date and text, and opens the
 * comment detail screen on click. setData stores the comment, so it must run before onClick, which
 * reads the comment's id.
 */
package com.ralreria.android.ui.view.item;

import android.content.Context;
import android.liqu.market.model.Comment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreria.android.R;
import com.ralreria.android.ui.activity.CommentDetailActivity;
import com.ralreria.android.ui.view.CircleImageView;
import com.ralreria.android.util.DisplayImageOptionsHelper;
import com.ralreria.android.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CommentItemView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private TextView mContentTextView, mDateTextView;
    private Comment mComment;
    private CircleImageView mHead;

    public CommentItemView( Context context ) {
        super( context );
        this.context = context;
        initAppDetailScreenshotItemView();
    }

    /**
     * Inflates the comment item layout into this view and caches the date, content and avatar
     * views that setData fills.
     */
    private void initAppDetailScreenshotItemView() {
        LayoutInflater.from( getContext() ).inflate( R.layout.comment_item, this );
        mDateTextView = (TextView) findViewById( R.id.date_txt );
        mContentTextView = (TextView) findViewById( R.id.content_txt );
        mHead = (CircleImageView) findViewById( R.id.imageView_app_comment_head );
    }

    public void setData( Comment comment ) {
        mComment = comment;
        // The head drawable stands in while loading, for an empty avatar URL and on failure, so
        // the round avatar always shows an image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom( DisplayImageOptionsHelper.getCommonDisplayImageOptions() )
                .showStubImage( R.drawable.head )
                .showImageForEmptyUri( R.drawable.head )
                .showImageOnFail( R.drawable.head )
                .build();
        ImageLoaderHelper.displayImage( comment.mUser_icon, mHead, null, options );
        mDateTextView.setText( comment.mDate );
        mContentTextView.setText( comment.mContent );
    }

    @Override
    public void onClick( View v ) {
        // Passes "app" together with the bound comment's id; mComment is null until setData runs.
        CommentDetailActivity.startActivity( context, "app", mComment.mComment_id );
    }
}
